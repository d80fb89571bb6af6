package com.pridalin.CV;

import android.text.Spanned;

/**
 * One post (or one suggestion card) of the feeds. Fields in constructor order: the post text, its
 * owner id, time, subject (the Base64 blurred preview for posts), image url, comma-terminated
 * likes, topic, post id, comment count, the raw image url, and the comma-terminated left and
 * right vote lists.
 */
public class FeedList {
    private Spanned message;
    private String owner;
    private String time;
    private String subject;
    private String img_url;
    private String likes;
    private String topic;
    private String id;
    private String comment;
    private String yturl;
    private String left;
    private String right;

    public FeedList(Spanned message, String owner, String time, String subject, String img_url,
                    String likes, String topic, String id, String comment, String yturl,
                    String left, String right) {
        this.message = message;
        this.owner = owner;
        this.time = time;
        this.subject = subject;
        this.img_url = img_url;
        this.likes = likes;
        this.topic = topic;
        this.id = id;
        this.comment = comment;
        this.yturl = yturl;
        this.left = left;
        this.right = right;
    }

    public Spanned getMessage() {
        return message;
    }

    public String getOwner() {
        return owner;
    }

    public String getTime() {
        return time;
    }

    public String getSubject() {
        return subject;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getTopic() {
        return topic;
    }

    public String getID() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getYturl() {
        return yturl;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
