/*
 * Shows a film's actor, category and description in a panel fragment. showPref posts a sticky
 * PrefEvent to the default EventBus, then adds or replaces this fragment in the container. Once
 * the view exists, the fragment registers and receives that event on the main thread. initViewInfo
 * then queries film info on the io scheduler and fills the text views on the main thread. The
 * subscription lasts from onViewCreated until onDestroyView.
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
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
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

public class VideoPlayPrefFragment extends BaseFragment {
    /**
     * Assigned in onViewCreated and written by the Rx callback, so they must exist before any
     * event is handled.
     */
    private TextView actorText, categoryText;
    private ExpandableTextViewComment expandableTextView;
    /**
     * Static, so the gradient is built once and shared by every instance.
     */
    private static List<Integer> colors;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_pref, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unregistering first keeps a recreated view from leaving the fragment subscribed twice.
        unregisterEventBus();
        categoryText = view.findViewById(R.id.video_pref_actor);
        expandableTextView = view.findViewById(R.id.video_pref_expandable_text);
        actorText = view.findViewById(R.id.video_pref_category);
        // Registration comes after the views are found because the sticky event can be delivered
        // at once, and initViewInfo writes to these views.
        registerEventBus();
    }

    /**
     * A null film does nothing. The colors are read on the calling thread before the database work
     * starts.
     */
    private void initViewInfo(final FilmMain filmMain) {
        if (filmMain != null) {
            final String filmID = filmMain.getFilm_id();
            final int tipColor = ColorUtil.getColor(R.color.video_play_tip);
            final int tipContentColor = ColorUtil.getColor(R.color.video_play_tip_content);
            Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(ObservableEmitter<FilmDBUtil.FilmInfo> e) throws Exception {
                    // Runs on the io scheduler; only onNext is emitted, and no completion follows.
                    FilmDBUtil.FilmInfo filmInfo = FilmDBUtil.getVideoInfo(getContext(), filmID, null);
                    e.onNext(filmInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
                @Override
                public void accept(FilmDBUtil.FilmInfo filmInfo) throws Exception {
                    // When the combined label and value is empty, the localized unknown string is
                    // shown instead.
                    CharSequence actor = TextUtil.getTextWithTip(TextUtil.getString(R.string.actor) + ": ", filmInfo.getActor(), tipColor, tipContentColor);
                    actorText.setText(TextUtil.isEmpty(actor) ? TextUtil.getString(R.string.unknown) : actor);
                    CharSequence category = TextUtil.getTextWithTip(TextUtil.getString(R.string.category) + ": ", filmInfo.getCategory(), tipColor, tipContentColor);
                    categoryText.setText(TextUtil.isEmpty(category) ? TextUtil.getString(R.string.unknown) : category);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Errors from the query or the view update are only logged, so the views keep
                    // whatever text they had.
                    LogUtil.e(throwable);
                }
            });
            // The description comes from the passed film itself, not from the query, so it is set
            // synchronously; a null result hides the view.
            SpannableStringBuilder detail = TextUtil.getTextWithTip(TextUtil.getString(R.string.pref) + ": ", filmMain.getDetail(), tipColor, tipContentColor);
            if (detail != null) {
                expandableTextView.setText(detail);
            } else {
                expandableTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Scales the grade by ten and truncates it to index the cached gradient, so grade 7.35 picks
     * entry 73. The gradient is built lazily from three fixed colors with 100 steps.
     */
    int getColor(double grade) {
        int[] param = new int[]{Color.parseColor("#01d009"), Color.parseColor("#f7e11e"), Color.parseColor("#e12016")};
        if (colors == null) {
            colors = ColorUtil.getLineGradientColors(param, 100);
        }
        return ColorUtil.getColor(colors, (int) (grade * 10));
    }

    /**
     * A null manager skips both the post and the transaction. The sticky post comes first so the
     * new fragment finds the event when it registers. A container that already has children gets
     * replace, an empty one gets add; both need the container's id.
     */
    public static void showPref(FilmMain filmMain, ViewGroup prefContainer, FragmentManager manager) {
        if (manager != null) {
            EventBus.getDefault().postSticky(new PrefEvent(filmMain));
            if (prefContainer.getChildCount() > 0) {
                manager.beginTransaction().replace(prefContainer.getId(), new VideoPlayPrefFragment()).commit();
            } else {
                manager.beginTransaction().add(prefContainer.getId(), new VideoPlayPrefFragment()).commit();
            }
        }
    }

    /**
     * Sticky delivery hands over the last posted PrefEvent on registration, and MAIN mode lets the
     * handler touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceive(PrefEvent event) {
        initViewInfo(event.filmMain);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery once the views this fragment writes to are gone.
        unregisterEventBus();
    }

    /**
     * Carries the film from showPref to the subscriber; a null film is ignored by initViewInfo.
     */
    public static class PrefEvent {
        public FilmMain filmMain;

        public PrefEvent(FilmMain filmMain) {
            this.filmMain = filmMain;
        }

    }
}
