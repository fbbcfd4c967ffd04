/*
 * Shows a film's Douban comments in a RecyclerView, one row per CommentInfoBean. The film-id
 * constructor starts from an empty list and calls initData. initData reads the film's details from
 * DBFilmManager and calls CommentManager.getComments on an io thread. It then refills the list on
 * the main thread and reports the count through NotifyCommentUi. Binding and getItemCount read
 * that same list.
 */
package com.quamevan.player.comment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.CommentVideoBean;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.widget.ExpandableTextViewComment;
import com.quamevan.player.play.R;
import com.altevia.player.db.film.DBFilmManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCommentAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * initData clears and refills this very instance rather than replacing it.
     */
    private List<CommentInfoBean> data;

    public VideoCommentAdapter(Context context, List<CommentInfoBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Told how many comments a film has once they are loaded; 0 when none could be had.
     */
    public interface NotifyCommentUi {
        void notifyUi(int commentCount);
    }

    private NotifyCommentUi notifyCommentUi;
    /**
     * Holds the last load, so a new initData can dispose of it and an older film's result cannot
     * overwrite a newer one.
     */
    private Disposable loading;

    /**
     * Loads the comments of the film with this auto id (film_main.id) at once.
     */
    public VideoCommentAdapter(Context context, Long filmId, FragmentManager fragmentManager, NotifyCommentUi notifyCommentUi) {
        this(context, new ArrayList<CommentInfoBean>());
        this.notifyCommentUi = notifyCommentUi;
        // A null id leaves the list empty, and no notifyUi call is made.
        if (filmId != null) {
            initData(filmId);
        }
    }

    /**
     * Replaces the list with the comments of another film: its name, year, directors and actors
     * are read from the film database and its comments asked of Douban, off the main thread.
     */
    public void initData(final Long filmId) {
        if (loading != null) {
            loading.dispose();
        }
        loading = Observable.fromCallable(() -> {
            CommentVideoBean video = DBFilmManager.getCommentVideoInfo(context, filmId);
            // A film missing from the database yields an empty list, so the callback receives 0
            // through the success path.
            return video == null ? Collections.<CommentInfoBean>emptyList()
                    : CommentManager.getComments(video.videoName, video.directors, video.actors, video.year);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(comments -> {
            data.clear();
            data.addAll(comments);
            if (notifyCommentUi != null) {
                notifyCommentUi.notifyUi(data.size());
            }
        }, throwable -> {
            // Any exception from the database read or getComments ends here, leaving the list as
            // it was and reporting 0.
            LogUtil.e(throwable);
            if (notifyCommentUi != null) {
                notifyCommentUi.notifyUi(0);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // The avatar URL is loaded through GlideUtils, with ic_head_place_holder passed as the
            // placeholder drawable.
            GlideUtils.load(context, data.get(position).avatar_url, ((ItemViewHolder) viewHolder).img_head_comment, R.drawable.ic_head_place_holder);
            ((ItemViewHolder) viewHolder).tv_commentator.setText(data.get(position).commentator);
            ((ItemViewHolder) viewHolder).tv_create_time.setText(data.get(position).create_time);
            ((ItemViewHolder) viewHolder).tv_comment.setText(data.get(position).comment);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_head_comment;
        TextView tv_commentator;
        TextView tv_create_time;
        ExpandableTextViewComment tv_comment;
        TextView tv_score;
        TextView tv_vote_count;

        /**
         * The views are looked up once per holder and reused each time a row is rebound.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            img_head_comment = (ImageView) itemView.findViewById(R.id.img_head_comment);
            tv_commentator = (TextView) itemView.findViewById(R.id.tv_commentator);
            tv_create_time = (TextView) itemView.findViewById(R.id.tv_create_time);
            tv_comment = (ExpandableTextViewComment) itemView.findViewById(R.id.tv_comment);
        }
    }
}
