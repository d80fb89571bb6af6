/*
 * Holds one browser tab's state: a random UUID fixed at creation, a title that starts as "New
 * Tab", the web address, a favicon string, and an incognito flag that only the constructor can
 * set.
 */
package com.pridalin.BF;

import java.util.UUID;

public class WebTab {

  private UUID mId = UUID.randomUUID();
  private String mTitle = "New Tab";
  private String mWebAddress;
  private boolean mIsIncog;
  private String mFaviString;

  WebTab() {
  }

  WebTab(boolean isIncog) {
    mIsIncog = isIncog;
  }

  public UUID getId() {
    return mId;
  }

  String getWebAddress() {
    return mWebAddress;
  }

  void setWebAddress(String webAddress) {
    mWebAddress = webAddress;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  boolean isIncog() {
    return mIsIncog;
  }

  String getFaviString() {
    return mFaviString;
  }

  void setFaviString(String faviString) {
    mFaviString = faviString;
  }
}
