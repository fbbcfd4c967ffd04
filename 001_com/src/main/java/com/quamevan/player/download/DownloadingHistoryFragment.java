/*
 * Shows the downloading list in a fragment and drives its toolbar: a select-all toggle, a delete
 * action and a start-all/pause-all button. List setup, selection and deletion go through inherited
 * helpers and the inherited adapter and provider. Bulk start or pause requests are posted on the
 * default EventBus as a DownloadTaskEvent carrying the provider's data. mStartAll holds the
 * button's mode: the click handler flips it after acting, and setStartAllState lets the host
 * resync it from outside.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Use the {@link DownloadingHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadingHistoryFragment extends DownloadFragmentBase {
    /**
     * Bundle keys used only by the two-string factory; onCreate reads them back into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView mTxtStartAll;
    TextView mTxtdelete;
    TextView mTxtselectall;
    /**
     * Stays false until the first setStartAllState call, so that first call always redraws the
     * button whatever mode it is in.
     */
    private boolean mInitStartBtn = false;
    /**
     * True while the button offers play-all, so the next press starts everything; false while it
     * offers pause-all. It starts true to match the play-all text set in onCreateView.
     */
    private boolean mStartAll = true;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView = null;

    public DownloadingHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DownloadingHistoryFragment.
     */
    public static DownloadingHistoryFragment newInstance(String param1, String param2) {
        DownloadingHistoryFragment fragment = new DownloadingHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The handler goes straight into the inherited mMsgRecevier field, not into the arguments. The
     * Bundle stays empty, so onCreate leaves both param strings null.
     */
    public static DownloadingHistoryFragment newInstance(Handler hHandler) {
        DownloadingHistoryFragment fragment = new DownloadingHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.mMsgRecevier = hHandler;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_downloading_history, container, false);


        // mLayoutAction and mLayoutStartAll are inherited fields. They are only filled here, once
        // the view exists, which is why showStartAll checks for null.
        mLayoutAction = (RelativeLayout) mView.findViewById(R.id.layout_action);
        mTxtselectall = (TextView) mView.findViewById(R.id.txt_selectedall);
        mLayoutStartAll = (RelativeLayout) mView.findViewById(R.id.layout_all);

        steupDownloadingListView(mView, R.id.lst_downloading, true, mTxtselectall);

        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // bSelected is true only when every row is already selected, so a press clears the
                // selection; otherwise it selects all. For example, with 3 of 5 selected,
                // bSelected is false, SelectAll(true) runs and the label switches to the
                // not-selected-all text.
                boolean bSelected = (mDownloadedHistoryAdapter.getSelectedCount() ==
                        mDownloadedHistoryAdapter.getCount());

                SelectAll(!bSelected);
                mTxtselectall.setText(bSelected? R.string.downloadhistory_selectedall: R.string.downloadhistory_notselectedall);
            }
        });

        mTxtdelete = (TextView) mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                DeleteAllSelected();
            }
        });

        mTxtStartAll = (TextView) mView.findViewById(R.id.txt_start_all);

        mTxtStartAll.setText(R.string.downloadhistory_play_all);

        mTxtStartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty provider a snackbar appears and the method returns before the mode
                // changes, so the button keeps its current label.
                if (mDownloadedHistoryProvider.getCount() <= 0) {
                    SnackbarUtil.showLongSnackBar(mView, TextUtil.getString(R.string.download_no_task), Toast.LENGTH_LONG);
                    return;
                }

                if (mStartAll) {
                    // Starting is gated by DownloadSettings.isAllowStartTask. When it refuses, the
                    // snackbar and early return leave mStartAll unchanged.
                    boolean bAllStart = DownloadSettings.isAllowStartTask(getContext());
                    if (bAllStart) {
                        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_ALLSTART, mDownloadedHistoryProvider.getDatas());
                        EventBus.getDefault().post(event);
                    }
                    else {
                        SnackbarUtil.showLongSnackBar(mView, TextUtil.getString(R.string.download_start_all), Toast.LENGTH_LONG);
                        return;
                    }
                }
                else {
                    // Pausing has no gate; it posts ALLPAUSE with the provider's full data.
                    DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_ALLPAUSE, mDownloadedHistoryProvider.getDatas());
                    EventBus.getDefault().post(event);
                }

                // The button flips after every press that gets past the empty check, except
                // when starting was refused.
                setStartAllBtn(mStartAll);
            }
        });

        return mView;
    }

    /**
     * Inverts its argument into mStartAll and redraws for the new mode: true shows the play-all
     * icon and text, false shows pause-all. Passing the current mStartAll therefore toggles it.
     * For example, mStartAll true goes through setStartAllBtn(true), becomes false, and the
     * pause-all icon and text appear.
     */
    private void setStartAllBtn(boolean bStart) {
        mStartAll = !bStart;

        int nDrawable = R.drawable.ic_pause_all_24dp;
        int nString = R.string.downloadhistory_pause_all;

        if (mStartAll) {
            nDrawable = R.drawable.ic_play_all_24dp;
            nString = R.string.downloadhistory_play_all;
        }

        // Bounds are set to the intrinsic size because setCompoundDrawables uses the bounds
        // already on the drawable. If the drawable lookup returns null, the old icon stays but the
        // text still updates.
        Drawable drawdelete = ContextCompat.getDrawable(getActivity(), nDrawable);
        if (null != drawdelete) {
            int w = drawdelete.getIntrinsicWidth();
            int h = drawdelete.getIntrinsicHeight();
            drawdelete.setBounds(0, 0, w, h);
            mTxtStartAll.setCompoundDrawables(drawdelete, null, null, null);
        }

        mTxtStartAll.setText(nString);
        mTxtStartAll.invalidate();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The first call always applies. Later calls apply only when mStartAll equals bIsMaxTask,
     * meaning the button does not yet show the requested state. Trace: with mStartAll true and
     * bIsMaxTask true, setStartAllBtn(true) sets mStartAll to false and shows pause-all. A repeat
     * call with true then finds false != true and does nothing.
     */
    public void setStartAllState(boolean bIsMaxTask) {
        if (!mInitStartBtn || mStartAll == bIsMaxTask) {
            mInitStartBtn = true;
            setStartAllBtn(bIsMaxTask);
        }
    }

    public void updateWaittingList(ArrayList<Long> arTask) {
        mDownloadedHistoryAdapter.updateWaittingState(arTask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }




    /**
     * Enters selection mode and posts MSG_DOWNLOAD_SHOWSELECT with true only when the adapter is
     * not already showing selection. It returns false in every case.
     */
    @Override
    public boolean onListViewItemLongClick(AdapterView<?> adapterView, View view, int nPosition, long nId)
    {
        if (!mDownloadedHistoryAdapter.isShowSelected()) {
            setShowSelected(true);

            DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_SHOWSELECT, true);
            EventBus.getDefault().post(event);
        }

        return false;
    }

    /**
     * Does nothing if called before onCreateView has assigned the layout.
     */
    public void showStartAll(boolean bShow) {
        if (mLayoutStartAll != null) {
            int nVisibility = (bShow)? View.VISIBLE: View.GONE;
            mLayoutStartAll.setVisibility(nVisibility);
        }
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
