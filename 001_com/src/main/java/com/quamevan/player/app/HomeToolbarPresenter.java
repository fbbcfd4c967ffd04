package com.quamevan.player.app;

import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home toolbar over the recommend tabs: its search, download and play-history buttons, and the
 * number of downloads in progress on the download button.
 */
public class HomeToolbarPresenter implements View.OnClickListener {

    /** The download engine's answer with the count of downloads in progress (an int). */
    private static final int MSG_DOWNLOAD_REPORT_COUNT = 1035;
    /** Asks the download engine for that count. */
    private static final int MSG_DOWNLOAD_REQ_COUNT = 1036;

    private final View searchButton;
    private final View downloadButton;
    private final View historyButton;
    private final TextView downloadCount;

    public HomeToolbarPresenter(View view) {
        searchButton = view.findViewById(R.id.home_toolbar_search);
        downloadButton = view.findViewById(R.id.home_toolbar_download);
        historyButton = view.findViewById(R.id.home_toolbar_history);
        downloadCount = (TextView) view.findViewById(R.id.home_toolbar_download_count);
        searchButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            UtilBase.startActivity(v.getContext(), UtilBase.getSearchByKeywordsActivityClass());
        } else if (v == downloadButton) {
            UtilBase.startActivity(v.getContext(), UtilBase.getDownloadHistoryActivityClass());
        } else if (v == historyButton) {
            UtilBase.startActivity(v.getContext(), UtilBase.getPlayHistoryActivityClass());
        }
    }

    /**
     * Follows the count of downloads in progress; the last count reported arrives at once.
     */
    public void registerDownloadReceiver() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(new DownloadTaskEvent(MSG_DOWNLOAD_REQ_COUNT, null));
    }

    public void unregisterDownloadReceiver() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadTaskEvent event) {
        if (event.mMsgType != MSG_DOWNLOAD_REPORT_COUNT || !(event.mMsgData instanceof Integer)) {
            return;
        }
        int count = (Integer) event.mMsgData;
        if (count > 0) {
            downloadCount.setText(count > 99 ? "99+" : String.valueOf(count));
            downloadCount.setVisibility(View.VISIBLE);
        } else {
            downloadCount.setVisibility(View.GONE);
        }
    }
}
