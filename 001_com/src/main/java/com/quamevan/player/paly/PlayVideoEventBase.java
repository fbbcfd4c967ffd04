/*
 * Describes the item to play: a live flag, the film and episode both as objects and ids, the raw
 * url, the resolved play, download and origin URLs, and a local-path flag. It also carries skip
 * data for the opening and ending. isStage records whether an episode is set: setFilmStageId
 * always marks it, setFilmStage marks it only for a non-null stage, and the constructors leave it
 * false. pickUpExtra fills quality-keyed head and tail maps from a plugin extra. getHeadPos and
 * getTailPos read the current quality's entry, multiply it by 1000 and cache it.
 */
package com.quamevan.player.paly;

import android.support.annotation.Nullable;

import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlayVideoEventBase {
    private boolean isLive;
    private Long filmID;
    private FilmMain filmMain;
    private Long filmStageId;
    private FilmStage filmStage;
    private int groupFlag = 0;
    private boolean isStage = false; // 剧集 还是 视频 。
    private String url;
    private String playUrl;
    private boolean isLocalPath;
    private String downloadUrl;
    private String originUrl;
    // 标记强制使用url进行播放。
    private boolean forceUseUrlPlay = false;
    /**
     * Maps a quality key to a Long; getHeadPos reads the entry stored under the current quality.
     */
    private LinkedHashMap<?, ?> heads;
    private LinkedHashMap<?, ?> tails;
    /**
     * Caches for getHeadPos/getTailPos; 0 means not yet computed.
     */
    private long headPos;
    private long tailPos;
    /**
     * The key for the head and tail maps; while null, the lookups use a null key.
     */
    private String quality = null;
    private int downloadPercent = 0;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public boolean isStage() {
        return isStage;
    }

    /**
     * Fields are stored exactly as given; isStage stays false even when a stage or stage id is
     * passed, since only the setters change it.
     */
    public PlayVideoEventBase(boolean isLive, String url, Long filmID, FilmMain filmMain, Long filmStageId, FilmStage filmStage) {
        this.isLive = isLive;
        this.url = url;
        this.filmID = filmID;
        this.filmStageId = filmStageId;
        this.filmStage = filmStage;
        this.filmMain = filmMain;
    }

    /**
     * Film and stage ids default to -1 when there is no film or episode.
     */
    public PlayVideoEventBase() {
        this(false, null, -1L, null, -1L, null);
    }

    /**
     * filmStage must be non-null with a FilmMain, since the film and its id are read from it.
     */
    public PlayVideoEventBase(boolean isLive, Long filmStageId, FilmStage filmStage) {
        this(isLive, null, filmStage.getFilmMain().getId(), filmStage.getFilmMain(), filmStageId, filmStage);
    }

    public PlayVideoEventBase(boolean isLive, Long filmID, @Nullable FilmMain filmMain) {
        this(isLive, null, filmID, filmMain, -1L, null);
    }

    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }

    public void setPlayUrl(String url, @Nullable String downloadUrl, String originUrl, boolean isLocalPath) {
        this.playUrl = url;
        setDownloadUrl(downloadUrl);
        setOriginUrl(originUrl);
        this.isLocalPath = isLocalPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Long getFilmID() {
        return filmID;
    }

    public void setFilmID(Long filmID) {
        this.filmID = filmID;
    }

    public FilmMain getFilmMain() {
        return filmMain;
    }

    /**
     * Keeps filmID in step with the film; a null film leaves the old filmID in place.
     */
    public void setFilmMain(FilmMain filmMain) {
        this.filmMain = filmMain;
        if (filmMain != null) {
            setFilmID(filmMain.getId());
        }
    }

    public FilmStage getFilmStage() {
        return filmStage;
    }

    /**
     * A null stage clears isStage but leaves filmStageId unchanged.
     */
    public void setFilmStage(FilmStage filmStage) {
        this.filmStage = filmStage;
        if (filmStage != null) {
            setFilmStageId(filmStage.getId());
            isStage = true;
        } else {
            isStage = false;
        }
    }

    public Long getFilmStageId() {
        return filmStageId;
    }

    /**
     * Marks isStage true for any value, including null or -1.
     */
    public void setFilmStageId(Long filmStageId) {
        this.filmStageId = filmStageId;
        isStage = true;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The film name is removed from the episode name, then the two are joined with a space.
     * Example: film "Show" with episode "Show 05" gives "Show  05". With no film the result is "".
     */
    public String getVideoName() {
        String name = "";
        if (filmStage != null && filmMain != null) {
            name = filmMain.getName() + " " +
                    (filmMain.getName() != null ?
                            filmStage.getName().replace(filmMain.getName(), "") : filmStage.getName());
        } else if (filmMain != null) {
            name = filmMain.getName();
        }
        return name;
    }

    public boolean isLocalPath() {
        return isLocalPath;
    }

    public void setLocalPath(boolean localPath) {
        isLocalPath = localPath;
    }

    /**
     * The film's auto id (film_main.id), the same as getFilmID().
     */
    public Long getRealFilmID() {
        return getFilmID();
    }

    public void setRealFilmID(Long realFilmID) {
        setFilmID(realFilmID);
    }

    /**
     * The film's own id (film_main.film_id, shared by its sources); null before the film is known.
     */
    public String getFilmId() {
        return filmMain == null ? null : filmMain.getFilm_id();
    }

    /**
     * The episode's index; null for a film without episodes or before the episode is known.
     */
    public Long getStageIndex() {
        return filmStage == null ? null : filmStage.getStage_index();
    }

    /**
     * How much of a local file is downloaded, in percent; 0 when not known.
     */
    public int getDownloadPercent() {
        return downloadPercent;
    }

    public LinkedHashMap<?, ?> getHeads() {
        return heads;
    }

    public void setHeads(LinkedHashMap<?, ?> heads) {
        this.heads = heads;
    }

    public LinkedHashMap<?, ?> getTails() {
        return tails;
    }

    public void setTails(LinkedHashMap<?, ?> tails) {
        this.tails = tails;
    }

    /**
     * Only HashMap extras are used; anything else leaves heads and tails unchanged.
     */
    public void pickUpExtra(Object extra) {
        if (extra != null && (extra instanceof HashMap)) {
            setHeads(PluginMidWareManager.Companion.pickUpHeadExtra((HashMap) extra));
            setTails(PluginMidWareManager.Companion.pickUpTailExtra((HashMap) extra));
        }
    }

    /**
     * Returns the cached value when it is positive. Otherwise it reads heads for the current
     * quality, and a Long value is multiplied by 1000, e.g. 90 gives 90000, then cached. A missing
     * or non-Long entry gives 0, which is recomputed on the next call. Once a positive value is
     * cached, later changes to quality or heads have no effect. Without heads the result is 0.
     */
    public long getHeadPos() {
        long time = 0;
        if (headPos > 0) {
            time = headPos;
        } else {
            LinkedHashMap<?, ?> heads = getHeads();
            if (heads != null) {
                Object _time = heads.get(quality);
                if (_time instanceof Long) {
                    time = (Long) _time * 1000;
                }
                headPos = time;
                time = headPos;
            }
        }
        return time;
    }


    /**
     * Follows the same rules as getHeadPos, using tails and the tailPos cache.
     */
    public long getTailPos() {
        long time = 0;
        if (tailPos > 0) {
            time = tailPos;
        } else {
            LinkedHashMap<?, ?> tails = getTails();
            if (tails != null) {
                Object _time = tails.get(quality);
                if (_time instanceof Long) {
                    time = (Long) _time * 1000;
                }
                tailPos = time;
                time = tailPos;
            }
        }
        return time;
    }
}
