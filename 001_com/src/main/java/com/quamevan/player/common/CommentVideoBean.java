package com.quamevan.player.common;

import java.util.List;

/**
 * What DBFilmManager.getCommentVideoInfo reads of a film for looking up its comments. The lists
 * are null when the film names nobody in that role.
 */
public class CommentVideoBean {
    public String videoName;
    public Integer year;
    public List<String> directors;
    public List<String> actors;
}
