/*
 * Shows the disclaimer screen. It sets up the toolbar as in the other screens, titles it, and
 * fills the body with the disclaimer string resource. The app name is inserted into the text with
 * String.format. The back button finishes the activity.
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

/**
 * 免责声明界面
 */
public class DisclaimerActivity extends BaseActivity {

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;

    @BindView(R.id.tv_disclaimer)
    TextView tv_disclaimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclaimer_layout);


        ViewUtils.bindViews(this, this);
        //创建并设置Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
            ToolbarUtil.removeShadow(actionBar, toolbar);
        }

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        tv_toolba_title.setText(getResources().getString(R.string.a_disclaimer));



        String strDisclaimer = getResources().getString(R.string.disclaimer);
        // The disclaimer resource acts as a format template. Its first placeholder gets the app
        // name, and a template without a placeholder is shown unchanged.
        strDisclaimer=String.format(strDisclaimer,getResources().getString(R.string.app_name));
        tv_disclaimer.setText(strDisclaimer);
        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerActivity.this.finish();
            }
        });
    }

}
