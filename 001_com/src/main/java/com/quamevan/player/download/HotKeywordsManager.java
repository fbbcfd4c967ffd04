package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.FilmMainDao;
import com.altevia.player.db.film.bean.FilmMain;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Hot search keywords: the names of the most played films of the film database.
 */
public class HotKeywordsManager {
    private Context mContext;

    public HotKeywordsManager(Context context) {
        mContext = context;
    }

    /**
     * Looks the names up off the calling thread and answers with a 1405 event holding them, most
     * played first, at most nCount; the list is empty when the database can't be read.
     */
    public void onReqKeywords(final int nCount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> arKeywords = new ArrayList<String>();
                try {
                    List<FilmMain> films = FilmDBUtil.getSession(mContext).getFilmMainDao().queryBuilder()
                            .orderDesc(FilmMainDao.Properties.Playcount).limit(nCount).list();
                    for (FilmMain film : films) {
                        if (film.getName() != null && !arKeywords.contains(film.getName())) {
                            arKeywords.add(film.getName());
                        }
                    }
                } catch (RuntimeException e) {
                    LogUtil.e(e);
                }
                EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_APP_RESPONSEKEYWORDS, arKeywords));
            }
        }).start();
    }
}
