/*
 * Shows the comment list of one film, or a no-data message when it has none. onCreate registers on
 * the event bus and reads the film id from the arguments. onCreateView then builds the list and
 * its adapter, and hands the view to the pager if one was set. The adapter reports its comment
 * count back through a callback that switches between the list and the no-data view. A
 * RelatedEvent with action 4 reloads the adapter for another film.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.comment.CommentInfoBean;
import com.quamevan.player.comment.VideoCommentAdapter;
import com.quamevan.player.common.RecyclerViewSpaceItemDecoration;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.filter.RelatedEvent;
import com.quamevan.player.play.widget.NestedViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 视频评论
 */

public class VideoCommentFragment extends BaseFragment {
    RecyclerView recyvComment;
    // 评论内容
    List<CommentInfoBean> data = new ArrayList<>();
    // 显示控制
    VideoCommentAdapter videoCommentAdapter = null;

    // 电影ID
    private Long filmId = null;

    RelativeLayout viewNoData;
    TextView tvNoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_comment, container, false);
        initView(v);
        // The view is handed over only when setVeiwPaper ran before the view was created;
        // otherwise viewPager is null and position stays -1.
        if (viewPager != null) {
            viewPager.setFragmentForPosition(position, v);
        }
        return v;
    }

    private NestedViewPager viewPager;
    private int position = -1;

    /**
     * The pager and the page this fragment is, so the pager can take the page's height.
     */
    public void setVeiwPaper(int position, NestedViewPager viewPager) {
        this.position = position;
        this.viewPager = viewPager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getLong yields 0 when a non-null bundle lacks the key, so filmId is then 0 rather
            // than null; with no arguments at all it stays null.
            filmId = bundle.getLong("filmId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void initView(View v) {
        recyvComment = (RecyclerView) v.findViewById(R.id.recyv_comment);

        // filmId is read here, so onCreate must have filled it before the view is built.
        videoCommentAdapter = new VideoCommentAdapter(
                getContext(),
                filmId,
                getChildFragmentManager(),
                new VideoCommentAdapter.NotifyCommentUi() {
                    @Override
                    public void notifyUi(int commentCount) {
                        // The callback reads viewNoData and recyvComment through the fields, which
                        // initView assigns below, so the adapter must not report a count before
                        // initView returns. A count of 0 or less hides the list and shows the
                        // no-data view; only the positive branch refreshes the adapter.
                        if (commentCount > 0) {
                            // 有评论信息
                            viewNoData.setVisibility(View.GONE);
                            recyvComment.setVisibility(View.VISIBLE);
                            videoCommentAdapter.notifyDataSetChanged();
                        } else {
                            // 没数据
                            viewNoData.setVisibility(View.VISIBLE);
                            recyvComment.setVisibility(View.GONE);
                        }
                    }
                });

        viewNoData = (RelativeLayout) v.findViewById(R.id.view_no_dota);
        tvNoData = (TextView) v.findViewById(R.id.tv_no_data);
        // The no-data text is a format string whose placeholder is filled with the word for
        // comment.
        String msg = String.format(TextUtil.getString(R.string.no_data_comment),
                TextUtil.getString(R.string.comment));
        tvNoData.setText(msg);

        recyvComment.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the list does not start nested scrolls of its own inside the
        // enclosing scrolling layout.
        recyvComment.setNestedScrollingEnabled(false);
        int paddingBottom = (int) getContext().getResources().getDimension(R.dimen.margin_20);
        // Only the fourth spacing argument is non-zero, taken from margin_20 and converted to
        // whole pixels.
        RecyclerViewSpaceItemDecoration recyclerViewSpaceItemDecoration = new RecyclerViewSpaceItemDecoration(0, 0, 0, paddingBottom);

        recyvComment.addItemDecoration(recyclerViewSpaceItemDecoration);
        recyvComment.setItemAnimator(new DefaultItemAnimator());
        recyvComment.setAdapter(videoCommentAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(RelatedEvent relatedEvent) {
        // Only action 4 with a non-negative film id counts. The id is stored even before the view
        // exists, but the adapter is reloaded only once initView has created it.
        if (relatedEvent.action == 4 && relatedEvent.filmId != null && relatedEvent.filmId >= 0) {
            filmId = relatedEvent.filmId;

            if (videoCommentAdapter != null) {
                videoCommentAdapter.initData(relatedEvent.filmId);
            }
        }
    }
}
