/*
 * Holds the data for one list row shown by the RyA adapter: formatted text plus string fields.
 * Four constructors fill different subsets, and any field a constructor does not set stays null
 * until its setter is called. GL stores a group id in subject and a member count in time, while
 * MenuList fills only the text.
 */
package com.pridalin;

import android.text.Spanned;

public class Message
{
    public Spanned message;
    /**
     * Public fields, reachable directly as well as through the getters. NameNumber is filled from
     * the names constructor parameter.
     */
    public String time, img_url, extra, ids, NameNumber, like, comment, postTime, userId;
    /**
     * Package-private, unlike the other fields; code outside the package reads it only through
     * getSubject.
     */
    String subject;

    /**
     * Parameter order is (message, extra, time, subject, img_url), so callers pass extra second
     * and time third.
     */
    public Message(Spanned message, String extra, String time, String subject, String img_url)
    {
        this.message = message;
        this.time = time;
        this.subject = subject;
        this.img_url = img_url;
        this.extra = extra;
    }

    /**
     * Same as the five-argument form plus userId.
     */
    public Message(Spanned message, String extra, String time, String subject, String img_url, String userId)
    {
        this.message = message;
        this.time = time;
        this.subject = subject;
        this.img_url = img_url;
        this.extra = extra;
        this.userId = userId;

    }

    /**
     * Adds like, names, ids, postTime and comment.
     */
    public Message(Spanned message, String extra, String time, String subject, String img_url, String like, String names, String ids, String postTime, String comment) {
        this.message = message;
        this.time = time;
        this.subject = subject;
        this.img_url = img_url;
        this.extra = extra;
        this.like = like;
        this.NameNumber = names;
        this.ids = ids;
        this.postTime = postTime;
        this.comment = comment;
    }

    public Spanned getMessage()
    {
        return message;
    }

    public void setMessage(Spanned message)
    {
        this.message = message;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setNameNumber(String NameNumber)
    {
        this.NameNumber = NameNumber;
    }

    public String getNameNumber()
    {
        return  NameNumber;
    }

    public void setids(String ids)
    {
        this.ids = ids;
    }

    public void setPostTime(String time)
    {
        this.postTime = time;
    }

    public String getPostTime()
    {
        return postTime;
    }

    public void setuserId(String num)
    {
        userId = num;
    }

    public String getuserId()
    {
        return userId;
    }

    public String getids()
    {
        return ids;
    }

    public String getExtra()
    {
        return extra;
    }

    /**
     * The same as the ten-argument form without comment, which stays null here.
     */
    public Message(Spanned message, String extra, String time, String subject, String img_url, String like, String names, String ids, String postTime)
    {
        this.message = message;
        this.time = time;
        this.subject = subject;
        this.img_url = img_url;
        this.extra = extra;
        this.like = like;
        this.NameNumber = names;
        this.ids = ids;
        this.postTime = postTime;
    }

    /**
     * Despite the parameter name, the value is stored in like.
     */
    public void setLike(String name)
    {
        like = name;
    }

    public String getLike()
    {
        return like;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }
}
