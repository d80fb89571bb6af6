package com.pridalin.BF;

import java.util.UUID;

/**
 * One saved bookmark: its id (the uuid column), page title, address and the Base64 PNG of the
 * page's favicon (the bkico column).
 */
public class MyBookmark {
    private UUID mId;
    private String mTitle;
    private String mUrl;
    private String mFaviString;

    public MyBookmark() {
        this(UUID.randomUUID());
    }

    public MyBookmark(UUID id) {
        mId = id;
    }

    public UUID getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFaviString() {
        return mFaviString;
    }

    public void setFaviString(String faviString) {
        mFaviString = faviString;
    }
}
