/*
 * Shows the about screen. It inflates the layout, binds the annotated views, and sets the toolbar
 * as the action bar with its own back icon turned off. The title and back button in the layout
 * take that role instead. On first creation it places an AboutFragment in the content container.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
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
import com.quamevan.player.me.AboutFragment;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    Toolbar toolbar;

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_myinfo);
        // Binding must come after setContentView so the annotated fields can be found in the
        // inflated layout; before that, tv_toolba_title and imgbt_back would stay null.
        ViewUtils.bindViews(this, this);

        //创建并设置Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
        }


        tv_toolba_title.setText(getResources().getString(R.string.about));

        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        // After a recreation the FragmentManager restores the fragment it already holds, so adding
        // only when there is no saved state avoids stacking a second AboutFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_about, new AboutFragment(), "").commit();
        }
    }

}
