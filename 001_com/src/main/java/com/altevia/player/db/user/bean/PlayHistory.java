/*
 * Holds one play-history record as a mutable object with fifteen boxed fields. It has a
 * no-argument constructor that leaves all of them null, an all-fields constructor, and direct
 * getters and setters. Nothing here computes or checks values, so a caller that wants a watched
 * fraction must derive it from play_seconds and film_seconds itself and guard against null or zero
 * film_seconds.
 */
package com.altevia.player.db.user.bean;

// Hand-written in the form of greenDAO 3's generated entities: the user database has no generator.

/**
 * Entity mapped to table "play_history".
 */
public class PlayHistory {

    /**
     * Null until assigned, since every field is boxed.
     */
    private Long id;
    private String film_id;
    /**
     * film_auto_id, film_stage_id and film_stage_index are three separate Longs. No code here
     * links the stage id and index to each other or to the film.
     */
    private Long film_auto_id;
    private Long film_stage_id;
    private Long film_stage_index;
    private String film_stage_name;
    private String name;
    private String imageurl;
    /**
     * download_url and local_path are independent strings, and either may be null.
     */
    private String download_url;
    private String local_path;
    private String memo;
    /**
     * play_seconds and film_seconds are stored as given. Nothing keeps play_seconds at or below
     * film_seconds, so a ratio such as 120 of 3600 seconds (about 3 percent) has to be computed,
     * and bounded, by the caller.
     */
    private Long play_seconds;
    private Long film_seconds;
    /**
     * A separate Long from play_seconds. It is stored without conversion, and no method here
     * derives it from the other time fields.
     */
    private Long play_time;
    /**
     * Integer, so null when unset; unboxing it into an int then throws NullPointerException.
     */
    private Integer film_group_flag;

    public PlayHistory() {
    }

    /**
     * Assigns arguments in declaration order. Runs of same-typed parameters (three Longs after
     * film_id, and play_seconds, film_seconds, play_time) compile even when passed out of order.
     */
    public PlayHistory(Long id, String film_id, Long film_auto_id, Long film_stage_id, Long film_stage_index, String film_stage_name, String name, String imageurl, String download_url, String local_path, String memo, Long play_seconds, Long film_seconds, Long play_time, Integer film_group_flag) {
        this.id = id;
        this.film_id = film_id;
        this.film_auto_id = film_auto_id;
        this.film_stage_id = film_stage_id;
        this.film_stage_index = film_stage_index;
        this.film_stage_name = film_stage_name;
        this.name = name;
        this.imageurl = imageurl;
        this.download_url = download_url;
        this.local_path = local_path;
        this.memo = memo;
        this.play_seconds = play_seconds;
        this.film_seconds = film_seconds;
        this.play_time = play_time;
        this.film_group_flag = film_group_flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public Long getFilm_auto_id() {
        return film_auto_id;
    }

    public void setFilm_auto_id(Long film_auto_id) {
        this.film_auto_id = film_auto_id;
    }

    public Long getFilm_stage_id() {
        return film_stage_id;
    }

    public void setFilm_stage_id(Long film_stage_id) {
        this.film_stage_id = film_stage_id;
    }

    public Long getFilm_stage_index() {
        return film_stage_index;
    }

    public void setFilm_stage_index(Long film_stage_index) {
        this.film_stage_index = film_stage_index;
    }

    public String getFilm_stage_name() {
        return film_stage_name;
    }

    public void setFilm_stage_name(String film_stage_name) {
        this.film_stage_name = film_stage_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getPlay_seconds() {
        return play_seconds;
    }

    public void setPlay_seconds(Long play_seconds) {
        this.play_seconds = play_seconds;
    }

    public Long getFilm_seconds() {
        return film_seconds;
    }

    public void setFilm_seconds(Long film_seconds) {
        this.film_seconds = film_seconds;
    }

    public Long getPlay_time() {
        return play_time;
    }

    public void setPlay_time(Long play_time) {
        this.play_time = play_time;
    }

    public Integer getFilm_group_flag() {
        return film_group_flag;
    }

    public void setFilm_group_flag(Integer film_group_flag) {
        this.film_group_flag = film_group_flag;
    }

}
