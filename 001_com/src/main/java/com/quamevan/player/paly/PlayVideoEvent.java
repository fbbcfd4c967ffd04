/*
 * A play request passed to the player. It extends PlayVideoEventBase with a numeric id, a reset
 * flag, the set of origins already used, whether automatic origin switching is allowed (default
 * true) and a target play position (default -1). Ids are handed out by nextId from one counter
 * shared across the process, and callers assign them with setId. cloneSelf copies an event's
 * playback state into another event or a fresh one.
 */
package com.quamevan.player.paly;

import android.support.annotation.Nullable;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayVideoEvent extends PlayVideoEventBase {

    /**
     * Shared by all instances; incrementAndGet is atomic, so concurrent callers get distinct ids,
     * starting at 1.
     */
    private static AtomicInteger IdGenerator = new AtomicInteger(0);
    /**
     * Stays 0 until setId is called; the constructors do not call nextId.
     */
    private int id;
    // 重置标记
    private boolean reset;
    private Set<String> usedOrigins;
    private boolean ifAutoSwitchOrigin = true;
    /**
     * -1 means no target position has been requested.
     */
    private int targetPlayPos = -1;

    public PlayVideoEvent(boolean isLive, String url, Long filmID, FilmMain filmMain, Long filmStageId, FilmStage filmStage) {
        super(isLive, url, filmID, filmMain, filmStageId, filmStage);
    }

    public PlayVideoEvent(boolean isLive, String url, Long filmID, FilmMain filmMain, Long filmStageId, FilmStage filmStage, boolean reset) {
        super(isLive, url, filmID, filmMain, filmStageId, filmStage);
        setReset(reset);
    }

    public PlayVideoEvent(boolean isLive, long filmID, @Nullable FilmMain filmMain) {
        super(isLive, Long.valueOf(filmID), filmMain);
    }

    public PlayVideoEvent(boolean isLive, long filmStageId, FilmStage filmStage) {
        super(isLive, Long.valueOf(filmStageId), filmStage);
    }

    public PlayVideoEvent() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static int nextId() {
        return IdGenerator.incrementAndGet();
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }


    /**
     * Fills other, or a new event when it is null, and copies the id only when cloneId is set.
     * setFilmMain runs after setFilmID and overwrites it with the film's own id when a film is
     * present. setFilmStage then sets isStage to whether a stage exists. usedOrigins,
     * ifAutoSwitchOrigin, quality and the head/tail data are not copied.
     */
    public PlayVideoEvent cloneSelf(PlayVideoEvent other, boolean cloneId) {
        if (other == null) {
            other = new PlayVideoEvent();
        }
        other.setFilmID(getFilmID());
        other.setFilmStageId(getFilmStageId());
        other.setGroupFlag(getGroupFlag());
        if (cloneId) other.setId(getId());
        other.setFilmMain(getFilmMain());
        other.setFilmStage(getFilmStage());
        other.setReset(isReset());
        other.setPlayUrl(getPlayUrl(), getDownloadUrl(), getOriginUrl(), isLocalPath());
        other.setUrl(getUrl());
        other.setLive(isLive());
        other.setTargetPlayPos(getTargetPlayPos());
        return other;
    }

    public Set<String> getUsedOrigins() {
        return usedOrigins;
    }

    public void setUsedOrigins(Set<String> usedOrigins) {
        this.usedOrigins = usedOrigins;
    }

    public boolean isIfAutoSwitchOrigin() {
        return ifAutoSwitchOrigin;
    }

    public void setIfAutoSwitchOrigin(boolean ifAutoSwitchOrigin) {
        this.ifAutoSwitchOrigin = ifAutoSwitchOrigin;
    }

    public int getTargetPlayPos() {
        return targetPlayPos;
    }

    public void setTargetPlayPos(int targetPlayPos) {
        this.targetPlayPos = targetPlayPos;
    }
}
