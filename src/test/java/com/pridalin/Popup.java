/*
 * Taps an item in the latest popup window the same way a finger tap would. choose looks up the
 * popup's content view, finds the first ListView in it with find, matches each adapter row's
 * MenuItem id, and clicks that row. find is a depth-first search that returns the first view of
 * the given type, starting with the view passed in.
 */
package com.pridalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

/** Picks an item of the popup menu (support PopupMenu) the app has just shown, as a tap on it does. */
public class Popup {
    public static void choose(int itemId) {
        // If the popup holds no ListView, find returns null and the adapter call throws.
        ListView items = find(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // No row view is passed, and the position and the id are both the row index.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row's item id matches.
        throw new AssertionError("no such item");
    }

    public static <T> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a match at the root wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returned when neither the view nor any view below it is of the type.
        return null;
    }
}
