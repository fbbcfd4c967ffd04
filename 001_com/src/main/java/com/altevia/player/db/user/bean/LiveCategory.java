package com.altevia.player.db.user.bean;

// Hand-written in the form of greenDAO 3's generated entities: the user database has no generator.

/**
 * Entity mapped to table "live_category".
 */
public class LiveCategory {

    private Long id;
    private String name;

    public LiveCategory() {
    }

    public LiveCategory(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
