package com.pridalin.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a user's eye finds on a screen that its ids alone don't reach. */
class Views {

    /** The first view of the type under root whose text starts with text ("" for any). */
    static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().startsWith(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
