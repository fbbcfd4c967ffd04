/*
 * Holds one favourite record as a mutable object with eleven boxed fields. It has a no-argument
 * constructor that leaves every field null, an all-fields constructor that assigns them in
 * declaration order, and a getter and setter per field. No method validates or relates values, so
 * callers must keep film_id, film_auto_id and play_stage_id consistent.
 */
package com.altevia.player.db.user.bean;

// Hand-written in the form of greenDAO 3's generated entities: the user database has no generator.

/**
 * Entity mapped to table "my_favorite".
 */
public class MyFavorite {

    /**
     * Null on an object from the no-argument constructor until a value is assigned.
     */
    private Long id;
    private String film_id;
    private String name;
    /**
     * The picture address is named imageurl here, while DownloadHistory uses img_path for its
     * picture field; code copying between the two must map the names by hand.
     */
    private String imageurl;
    private String init_url;
    /**
     * play_stage_id and film_auto_id are independent Longs, with no check that the stage belongs
     * to the film.
     */
    private Long play_stage_id;
    private Long film_auto_id;
    /**
     * film_group_flag and status are Integer, so each may be null; unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer film_group_flag;
    private String source;
    private Integer status;
    private Long create_time;

    public MyFavorite() {
    }

    /**
     * Assigns arguments in declaration order. The two adjacent Long parameters play_stage_id and
     * film_auto_id can be swapped without a compile error.
     */
    public MyFavorite(Long id, String film_id, String name, String imageurl, String init_url, Long play_stage_id, Long film_auto_id, Integer film_group_flag, String source, Integer status, Long create_time) {
        this.id = id;
        this.film_id = film_id;
        this.name = name;
        this.imageurl = imageurl;
        this.init_url = init_url;
        this.play_stage_id = play_stage_id;
        this.film_auto_id = film_auto_id;
        this.film_group_flag = film_group_flag;
        this.source = source;
        this.status = status;
        this.create_time = create_time;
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

    public String getInit_url() {
        return init_url;
    }

    public void setInit_url(String init_url) {
        this.init_url = init_url;
    }

    public Long getPlay_stage_id() {
        return play_stage_id;
    }

    public void setPlay_stage_id(Long play_stage_id) {
        this.play_stage_id = play_stage_id;
    }

    public Long getFilm_auto_id() {
        return film_auto_id;
    }

    public void setFilm_auto_id(Long film_auto_id) {
        this.film_auto_id = film_auto_id;
    }

    public Integer getFilm_group_flag() {
        return film_group_flag;
    }

    public void setFilm_group_flag(Integer film_group_flag) {
        this.film_group_flag = film_group_flag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

}
