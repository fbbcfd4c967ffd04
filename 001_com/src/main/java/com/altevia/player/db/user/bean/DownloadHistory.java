package com.altevia.player.db.user.bean;

// Hand-written in the form of greenDAO 3's generated entities: the user database has no generator.

/**
 * A download of the user database. Its columns and DAO come with the download store that reads
 * and writes it; until then it is only the type that DownloadMainManager names.
 */
public class DownloadHistory {

    private Long id;

    public DownloadHistory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
