/*
 * Shows one channel. A ChannelDetailFragment holds the content, under a toolbar whose title is the
 * channel's name. Callers should use show, which first posts a sticky ChannelEvent for the
 * fragment and then starts the activity with the channel id in its extras. In onCreate the name is
 * read from the film database on a background thread. It is sent back as a TitleEvent, which
 * reaches onSetTitle on the main thread, and there it becomes the title. The filter and search
 * buttons start their activities, and filtering passes the same channel id on.
 */
package com.quamevan.player.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.utils.ToolbarUtil;
import com.quamevan.player.filter.channel.ChannelDetailFragment;
import com.altevia.player.db.film.DBFilmManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 频道详情界面
 */
public class ChannelDetailActivity extends BaseActivity {

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @BindView(R.id.imgbt_filter)
    ImageButton imgbt_filter;
    @BindView(R.id.imgbt_search)
    ImageButton imgbt_search;
    /**
     * Holds the activity so the anonymous thread and click listeners can use it as a Context.
     */
    private Context context = this;

    /**
     * Stays -1 only when the intent has no extras; if extras exist but lack the key, getLong
     * yields 0.
     */
    Long channelId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        // Registration has to happen before initView starts the thread, or the TitleEvent could be
        // posted before this instance is a subscriber and be lost.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        ViewUtils.bindViews(this, this);
        //创建并设置Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
            ToolbarUtil.removeShadow(actionBar,toolbar);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, new ChannelDetailFragment())
                .commit();



        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            channelId = bundle.getLong("channelId");
            // The click listeners are installed only here, so without extras both toolbar buttons
            // stay inert.
            initView(channelId);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    private void initView(final Long channelId) {

        // The database read runs off the main thread. Its result comes back through EventBus and
        // is not set on the view directly, because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String channelName = DBFilmManager.getChannelNameById(context, channelId);
                EventBus.getDefault().post(new TitleEvent(channelName));
            }
        }).start();

        imgbt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("channelId", channelId);
                UtilBase.startActivity(context, UtilBase.getFilterActivityClass(), bundle, false);
            }
        });

        imgbt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilBase.startActivity(context,UtilBase.getSearchByKeywordsActivityClass());

            }
        });
    }


    /**
     * The event is posted sticky so that a subscriber which registers after the activity starts
     * still receives the category and channel ids.
     */
    public static void show(Context context, Long channelId, @Nullable Long categoryID, boolean ifNewTask) {
        ChannelDetailFragment.ChannelEvent channelEvent = new ChannelDetailFragment.ChannelEvent(categoryID,channelId);
        EventBus.getDefault().postSticky(channelEvent);
        Bundle bundle = new Bundle();
        bundle.putLong("channelId", channelId);
        UtilBase.startActivity(context, UtilBase.getChannelDetailActivityClass(), bundle, ifNewTask);
    }

    public class TitleEvent {
        public TitleEvent(String s) {
            str = s;
        }

        String str;
        /**
         * Ties the event to the activity instance that created it; every registered
         * ChannelDetailActivity receives each TitleEvent, so this lets onSetTitle ignore titles
         * meant for other instances.
         */
        final ChannelDetailActivity owner = ChannelDetailActivity.this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetTitle(TitleEvent event) {
        // With two channel screens on the back stack, this check keeps each one from taking the
        // other's channel name.
        if (event.owner != this) {
            return;
        }
        tv_toolba_title.setText(event.str);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Turning to landscape is reverted, which keeps the screen in portrait.
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            //如果当前方向为水平
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
