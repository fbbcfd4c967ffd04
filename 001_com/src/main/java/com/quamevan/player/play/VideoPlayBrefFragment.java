/*
 * Shows the summary page of a film: actor and category lines, an expandable description and an ad
 * slot. showPref posts the film as a sticky PrefEvent and then adds or replaces this fragment in
 * the given container. When the new fragment registers in onViewCreated, the sticky event reaches
 * onEventReceive, which fills the views. Actor and category come from a database lookup on an io
 * thread and are set on the main thread, while the description is set at once from the event's
 * film. The event bus registration spans onViewCreated to onDestroyView.
 */
package com.quamevan.player.play;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.VideoBrefAdCtr;
import com.quamevan.player.common.widget.ExpandableTextViewComment;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 视频简介
 */

public class VideoPlayBrefFragment extends BaseFragment {
    // 分类
    private TextView categoryText;
    // 演员
    private TextView actorText;
    private ExpandableTextViewComment expandableTextView;

    // 广告
    private FrameLayout adContainer;
    // 简介广告控制
    private VideoBrefAdCtr videoBrefAdCtr;

    /**
     * Shared by all instances and built by getColor on first use, so the gradient is computed once
     * per process.
     */
    private static List<Integer> colors;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_bref, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unregistering first means each view creation starts unregistered before registerEventBus
        // runs below.
        unregisterEventBus();

        categoryText = (TextView) view.findViewById(R.id.video_pref_actor);
        expandableTextView = (ExpandableTextViewComment) view.findViewById(R.id.video_pref_expandable_text);
        actorText = (TextView) view.findViewById(R.id.video_pref_category);
        adContainer = (FrameLayout) view.findViewById(R.id.video_pref_ad);
        // Registering only after the views are found matters: a sticky PrefEvent already posted is
        // delivered to onEventReceive as soon as this call registers, and that handler writes to
        // these views.
        registerEventBus();
        showAd();
    }

    private void showAd() {
        // The ad controller is kept across view recreation, and only the container passed in
        // changes. Without a context nothing is shown, and the callback answers every task with
        // null.
        if (videoBrefAdCtr == null) {
            videoBrefAdCtr = new VideoBrefAdCtr();
        }

        if (getContext() != null) {
            videoBrefAdCtr.showAd(getContext(), adContainer, new AdCallback() {
                @Nullable
                @Override
                public Object doSomething(String task, Object... args) {
                    return null;
                }
            });
        }
    }

    private void initViewInfo(FilmMain filmMain) {
        // A null film leaves every view with its layout text.
        if (filmMain != null) {
            final String filmID = filmMain.getFilm_id();

            final int tipColor = ColorUtil.getColor(R.color.video_play_tip);
            final int tipContentColor = ColorUtil.getColor(R.color.video_play_tip_content);

            // 演员分类信息

            Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(ObservableEmitter<FilmDBUtil.FilmInfo> e) throws Exception {
                    // Runs on the io scheduler so the database read stays off the main thread; the
                    // consumer below receives the single emitted result on the main thread.
                    FilmDBUtil.FilmInfo filmInfo = FilmDBUtil.getVideoInfo(getContext(), filmID, null);
                    e.onNext(filmInfo);
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
                    @Override
                    public void accept(FilmDBUtil.FilmInfo filmInfo) throws Exception {
                        CharSequence charSequence = TextUtil.getTextWithTip(TextUtil.getString(R.string.actor) + ": ",
                                filmInfo.getActor(), tipColor, tipContentColor);
                        // Each line falls back to the unknown string when the built text is empty.
                        actorText.setText(TextUtil.isEmpty(charSequence) ? (TextUtil.getString(R.string.unknown)) : charSequence);

                        charSequence = TextUtil.getTextWithTip(TextUtil.getString(R.string.category) + ": ",
                                filmInfo.getCategory(), tipColor, tipContentColor);
                        categoryText.setText(TextUtil.isEmpty(charSequence) ? (TextUtil.getString(R.string.unknown)) : charSequence);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed lookup is only logged, so actor and category keep what they
                        // showed before.
                        LogUtil.e(throwable);
                    }
                });

            // 简介
            SpannableStringBuilder charSequence = TextUtil.getTextWithTip(TextUtil.getString(R.string.pref) + ": ",
                filmMain.getDetail(), tipColor, tipContentColor);
            // A null result from getTextWithTip hides the description view instead of showing it
            // empty.
            if (charSequence != null) {
                expandableTextView.setText(charSequence);
            } else {
                expandableTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据分值从渐变颜色表中取颜色
     */
    int getColor(double score) {
        int stopColors[] = new int[] {
                Color.parseColor("#01d009"),
                Color.parseColor("#f7e11e"),
                Color.parseColor("#e12016")
        };
        if (colors == null) {
            // 100 colors are interpolated through the three stop colors, once for all instances.
            colors = ColorUtil.getLineGradientColors(stopColors, 100);
        }

        // The score is scaled by 10 and truncated to index the table, so 7.5 maps to 75 and 3.99
        // maps to 39.
        return ColorUtil.getColor(colors, (int) (score * 10));
    }

    public static class PrefEvent {
        public FilmMain filmMain;

        public PrefEvent(FilmMain filmMain) {
            this.filmMain = filmMain;
        }
    }

    public static void showPref(FilmMain filmMain, ViewGroup viewGroup, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        // The event is posted sticky before the transaction, so the fragment receives it on
        // registration even though the commit only runs later. A second call replaces the stored
        // PrefEvent with the new film.
        EventBus.getDefault().postSticky(new PrefEvent(filmMain));

        // Replace when the container already holds a child view, add when it is empty.
        if (viewGroup.getChildCount() > 0) {
            fragmentManager.beginTransaction().replace(viewGroup.getId(), new VideoPlayBrefFragment()).commit();
        } else {
            fragmentManager.beginTransaction().add(viewGroup.getId(), new VideoPlayBrefFragment()).commit();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceive(PrefEvent prefEvent) {
        initViewInfo(prefEvent.filmMain);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so events stop reaching views that are
        // gone.
        unregisterEventBus();
    }
}
