/*
 * Keeps the app's open tabs in one in-memory list shared by every screen. The list is created on
 * the first get call and lasts as long as the process. Tabs are found by UUID with a linear scan.
 */
package com.pridalin.BF;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebTabLab {

    private static WebTabLab sWebTabLab;
    private List<WebTab> mWebTabs;

    public static WebTabLab get(Context context) {
        if (sWebTabLab == null) {
            sWebTabLab = new WebTabLab(context);
        }
        return sWebTabLab;
    }

    private WebTabLab(Context context) {
        mWebTabs = new ArrayList<>();
    }

    public void addTab(WebTab webTab) {
        mWebTabs.add(webTab);
    }

    void removeTab(WebTab webTab) {
        mWebTabs.remove(webTab);
    }

    /**
     * Returns the live list, so callers see and can change the same tabs.
     */
    List<WebTab> getWebTabs() {
        return mWebTabs;
    }

    /**
     * Returns null when no tab has this id.
     */
    WebTab getWebTab(UUID uuid) {
        for (WebTab webTab : mWebTabs) {
            if (webTab.getId().equals(uuid)) {
                return webTab;
            }
        }

        return null;
    }
}
