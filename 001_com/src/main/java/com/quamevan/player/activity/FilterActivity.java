/*
 * Shows the filter screen for one channel. It reads the channel id from the extras, sets up the
 * toolbar with a title and a confirm label, and puts a FilterFragment for that id into its
 * container. The back button finishes the activity.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.utils.ToolbarUtil;
import com.quamevan.player.filter.FilterFragment;

/**
 * 筛选界面
 */
public class FilterActivity extends BaseActivity{

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @BindView(R.id.tv_top_right)
    TextView tv_top_right;

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;

    /**
     * -1 when there are no extras; extras without the key give 0 from getLong.
     */
    private Long channelId = -1l;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called before initView so that channelId is set before the fragment is created from it.
        initData();

        setContentView(R.layout.activity_filter);
        ViewUtils.bindViews(this, this);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        //创建并设置Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
            ToolbarUtil.removeShadow(actionBar, toolbar);
        }

        initView();

    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            channelId = bundle.getLong("channelId");
        }
    }

    private void initView() {
        setBtText(tv_toolba_title,getResources().getString(R.string.filter));
        setBtText(tv_top_right,getResources().getString(R.string.ensure));

        // replace rather than add, so a second call leaves only one FilterFragment in the
        // container. commitAllowingStateLoss lets the commit go through even after state has been
        // saved, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_filter_fragment, FilterFragment.getFilterFragment(channelId)).commitAllowingStateLoss();

        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Skips the call when binding left the view null, so a layout without one of these views does
     * not crash.
     */
    private void setBtText(TextView tv,String strText){
        if(tv!=null)
            tv.setText(strText);
    }


}
