/*
 * Plain in-memory record of one visited page: a title and URL keyed by a UUID that is random by
 * default or supplied by the caller.
 */
package com.pridalin.BF;

import java.util.UUID;

public class BrowserHistory {

    private UUID mId;
    private String mCurrentUrl;
    private String mCurrentTitle;

    BrowserHistory() {
        this(UUID.randomUUID());
    }

    /**
     * Accepts an existing id; BrowserHistoryLab deletes rows by this id's string form, so it must
     * match the stored uuid column.
     */
    public BrowserHistory(UUID id) {
        mId = id;
    }

    public UUID getId() {
        return mId;
    }

    String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    String getCurrentTitle() {
        return mCurrentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        mCurrentTitle = currentTitle;
    }
}
