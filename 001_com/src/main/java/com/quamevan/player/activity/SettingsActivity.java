/*
 * Inflates the layout, binds the annotated views, installs the toolbar as the action bar with its
 * own title text and back button, then adds SettingsFragment to R.id.fl_fragment_settings.
 * setContentView has to come first, because the binding and the toolbar lookup both search the
 * inflated layout.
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
import com.quamevan.player.me.SettingsFragment;

/**
 * 设置界面: hosts SettingsFragment under a toolbar with a back button, as AboutActivity does.
 */
public class SettingsActivity extends BaseActivity {

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Fills imgbt_back and tv_toolba_title from their @BindView ids; before this both are
        // null, and the calls below would throw.
        ViewUtils.bindViews(this, this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read after setSupportActionBar, so it is the action bar made from the toolbar; it is
        // null-checked before use.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
        }

        tv_toolba_title.setText(getResources().getString(R.string.setting));

        // The layout's own back button closes the screen by finishing the activity.
        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        // A recreated activity already holds the fragment that the system restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_settings, new SettingsFragment(), "").commit();
        }
    }

}
