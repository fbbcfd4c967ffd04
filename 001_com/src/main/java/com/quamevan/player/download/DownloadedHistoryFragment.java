package com.quamevan.player.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The downloaded page of the download centre: finished downloads, the episodes of a series
 * grouped under their film. A tap plays a film or opens the series (1042), a long press starts the
 * select mode.
 */
public class DownloadedHistoryFragment extends DownloadFragmentBase {

    public DownloadedHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * The handler is kept only in a field, like DownloadingHistoryFragment's.
     */
    public static DownloadedHistoryFragment newInstance(Handler hHandler) {
        DownloadedHistoryFragment fragment = new DownloadedHistoryFragment();
        fragment.setArguments(new Bundle());
        fragment.mMsgRecevier = hHandler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_history, container, false);

        mLayoutAction = (RelativeLayout) view.findViewById(R.id.layout_action);
        final TextView txtSelectAll = (TextView) view.findViewById(R.id.txt_selectedall);
        steupDownloadingListView(view, R.id.lst_downloaded, false, txtSelectAll);

        txtSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as on the downloading page.
                boolean bSelected = (mDownloadedHistoryAdapter.getSelectedCount() ==
                        mDownloadedHistoryAdapter.getCount());
                SelectAll(!bSelected);
                txtSelectAll.setText(bSelected ? R.string.downloadhistory_selectedall : R.string.downloadhistory_notselectedall);
            }
        });

        view.findViewById(R.id.txt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAllSelected();
            }
        });
        return view;
    }

    /**
     * Enters the select mode once and tells the host (1018), like the downloading page.
     */
    @Override
    public boolean onListViewItemLongClick(AdapterView<?> adapterView, View view, int nPos, long nId) {
        if (!mDownloadedHistoryAdapter.isShowSelected()) {
            setShowSelected(true);
            EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_SHOWSELECT, true));
        }
        return false;
    }
}
