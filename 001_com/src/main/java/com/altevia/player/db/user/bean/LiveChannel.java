/*
 * Holds one live-channel record as a mutable object with five boxed fields. It has a no-argument
 * constructor that leaves them null, an all-fields constructor, and plain getters and setters.
 */
package com.altevia.player.db.user.bean;

// Hand-written in the form of greenDAO 3's generated entities: the user database has no generator.

/**
 * Entity mapped to table "live_channel".
 */
public class LiveChannel {

    private Long id;
    /**
     * channel_id is a String while category_id is a Long; nothing here ties category_id to any
     * LiveCategory id.
     */
    private String channel_id;
    private Long category_id;
    private String name;
    /**
     * Integer, so an unset state reads back as null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer state;

    public LiveChannel() {
    }

    public LiveChannel(Long id, String channel_id, Long category_id, String name, Integer state) {
        this.id = id;
        this.channel_id = channel_id;
        this.category_id = category_id;
        this.name = name;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

}
