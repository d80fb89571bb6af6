package com.pridalin.BF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalin.CV.SM;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    /** The Labs are process-wide singletons; each test starts without them and leaves none. */
    @Before
    @After
    public void clearLabs() throws Exception {
        for (Class<?> lab : new Class<?>[]{WebTabLab.class, BrowserHistoryLab.class, MyBookmarkLab.class}) {
            for (Field f : lab.getDeclaredFields()) {
                if (f.getType() == lab) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void browsingInATab() {
        new SM(app).createLoginSession("Asha", "+1000000001", "+91", "", "Hi", "0", "9000000001", "laugh");
        Activity sa = host.launch();
        assertTrue(sa instanceof SA);
        ((NavigationView) sa.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.browse, 0);
        Activity pager = host.rest();
        assertTrue(pager instanceof WebTabPagerActivity);
        WebView web = pager.findViewById(R.id.fragment_web_view);

        go(pager, "example.com");
        assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());
        loaded(web);
        go(pager, "cats");
        assertEquals("http://www.google.com/search?q=cats", shadowOf(web).getLastLoadedUrl());
        loaded(web);

        pager.findViewById(R.id.bottom_tool_back).performClick();
        assertEquals("http://www.example.com", web.getUrl());
        pager.findViewById(R.id.bottom_tool_front).performClick();
        assertEquals("http://www.google.com/search?q=cats", web.getUrl());
        pager.findViewById(R.id.bottom_tool_back).performClick();
        choose(pager, R.id.home_menu);
        choose(pager, R.id.reload_menu);
        assertEquals("http://www.google.com/search?q=cats", web.getUrl());
        pager.findViewById(R.id.home_image_view).performClick();
        assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());

        tap(pager.findViewById(R.id.card_recycler_view), 0);
        assertEquals("https://www.google.com", shadowOf(web).getLastLoadedUrl());
        go(pager, "");

        pager.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        pager.onBackPressed();
        Activity list = host.rest();
        assertTrue(list instanceof WebListActivity);
        RecyclerView tabs = list.findViewById(R.id.web_tab_recycler_view);
        assertEquals(1, tabs.getAdapter().getItemCount());

        shadowOf(list).clickMenuItem(R.id.new_tab);
        pager = host.rest();
        assertEquals("2", ((TextView) pager.findViewById(R.id.nav_text_tab)).getText().toString());
        pager.findViewById(R.id.nav_text_tab).performClick();
        list = host.rest();
        tabs = list.findViewById(R.id.web_tab_recycler_view);
        assertEquals(2, tabs.getAdapter().getItemCount());
        tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close_tab).performClick();
        assertEquals(1, tabs.getAdapter().getItemCount());
    }

    /** Types text into the address bar and presses Enter. */
    static void go(Activity pager, String text) {
        EditText address = pager.findViewById(R.id.toolbar_web_edit_text);
        address.setText(text);
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** What a page that loaded and brought its icon calls back. */
    static void loaded(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        shadow.pushEntryToHistory(web.getUrl());
        shadow.getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadow.getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadow.getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** Opens the tab's options and picks the item. */
    static void choose(Activity pager, int itemId) {
        pager.findViewById(R.id.options_image_view).performClick();
        ListView items = find(shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static <T> T find(View view, Class<T> type) {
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
        return null;
    }
}
