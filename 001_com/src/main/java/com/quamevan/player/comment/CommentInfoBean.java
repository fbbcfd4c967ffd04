package com.quamevan.player.comment;

/**
 * One short comment on a film, as the comment list shows it.
 */
public class CommentInfoBean {
    String commentator;
    /**
     * The commentator's rating, 0 when none.
     */
    int score;
    String create_time;
    String comment;
    int vote_count;
    String avatar_url;

    public CommentInfoBean(String commentator, int score, String create_time, String comment, int vote_count,
                           String avatar_url) {
        this.commentator = commentator;
        this.score = score;
        this.create_time = create_time;
        this.comment = comment;
        this.vote_count = vote_count;
        this.avatar_url = avatar_url;
    }
}
