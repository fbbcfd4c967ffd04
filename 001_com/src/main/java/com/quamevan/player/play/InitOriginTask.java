/*
 * On a worker thread, looks up alternative sources for a film, or for one stage of it when the
 * event carries a stage, sorts them and stores them in the OriginOperator. On the main thread,
 * onPostExecute fills the source Spinner with that list and the film's current source. A tapped
 * item goes to OnOriginSelectedListener. The Spinner is held weakly, so if it has been collected
 * the list is not shown.
 */
package com.quamevan.player.play;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class InitOriginTask extends AsyncTask<PlayVideoEvent, Integer, List<FilmDBUtil.SourceInfo>> {

    private OriginOperator _originOperator;
    private PlayVideoEvent playVideoEvent;
    private WeakReference<Spinner> origin;
    private OnOriginSelectedListener onOriginSelectedListener;

    public interface OnOriginSelectedListener {
        void onSelected(FilmDBUtil.SourceInfo item);
    }

    InitOriginTask(PlayVideoEvent playVideoEvent, Spinner origin, OnOriginSelectedListener onOriginSelectedListener,
                    OriginOperator originOperator) {
        this.playVideoEvent = playVideoEvent;
        this.origin = new WeakReference<>(origin);
        this.onOriginSelectedListener = onOriginSelectedListener;
        this._originOperator = originOperator;
    }

    @Override
    protected List<FilmDBUtil.SourceInfo> doInBackground(PlayVideoEvent... playVideoEvents) {

        List<FilmDBUtil.SourceInfo> originList = null;
        if (playVideoEvent.getFilmStage() == null) {
            originList = FilmDBUtil.getDiffOriginFilm(UtilBase.getAppContext(), playVideoEvent.getFilmMain().getFilm_id());
        } else {
            originList = FilmDBUtil.getDiffOriginFilmStages(UtilBase.getAppContext(), playVideoEvent.getFilmMain().getFilm_id(),
                    playVideoEvent.getFilmStage().getStage_index());
        }
        originList = OriginOperator.getSortedOrigins(originList);
        // setOrigins runs on the worker thread, before onPostExecute is called.
        _originOperator.setOrigins(originList);
        return originList;
    }

    @Override
    protected void onPostExecute(List<FilmDBUtil.SourceInfo> filmInfoList) {
        super.onPostExecute(filmInfoList);
        // If the Spinner was collected while the query ran, the sorted list is kept only in the
        // OriginOperator.
        if (origin != null && origin.get() != null) {

            origin.get().init(playVideoEvent.getFilmMain().getSource(), filmInfoList,
                new Spinner.OnSpinnerItemListener() {
                    @Override
                    public void onChecked(View view, int position) {
                        // The reference is checked again on every tap because the Spinner may be
                        // gone by then, and the item is cast to SourceInfo to match the list given
                        // to init.
                        if (origin != null && origin.get() != null) {
                            Object obj = origin.get().getItem(position);
                            origin.get().toggle();
                            onOriginSelectedListener.onSelected((FilmDBUtil.SourceInfo)obj);
                        }
                    }

                    @Override
                    public String getItemText(Object item) {
                        // Any item that is not a SourceInfo gets an empty label.
                        return ((item instanceof FilmDBUtil.SourceInfo) ?
                                ((FilmDBUtil.SourceInfo) item).getFilmMain().getSource() : "");
                    }

                    @Override
                    public Drawable getDrawable(Spinner.Location location, String title, int position) {
                        return VideoUtil.getOriginDrawable(title);
                    }
                });
        }
    }
}
