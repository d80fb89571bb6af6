/*
 * Drives the browser screens end to end under Robolectric: typing addresses, going back and
 * forward, managing tabs, keeping history outside incognito, bookmarking with icons, and saving
 * images from a long press. Host launches activities, and its rest call is used to fetch the
 * activity a click has just opened. The static helpers stand in for user input and page callbacks,
 * so a test must call loaded after each address it wants recorded in history or bookmarked. The
 * labs are reset before and after every test so counts start from zero.
 */
package com.pridalin.BF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.CV.SM;
import com.pridalin.Host;
import com.pridalin.Popup;
import com.pridalin.R;
import com.pridalin.SA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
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
                // Only a field typed as the lab class itself is cleared, so other static fields
                // keep their values; the null target passed to set is accepted only because such a
                // field is static.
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
        View tab = tab(pager);
        WebView web = tab.findViewById(R.id.fragment_web_view);

        go(tab, "example.com");
        assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());
        // Without this callback the page is never pushed onto the shadow history, so back and
        // forward would have nothing to move between.
        loaded(web);
        go(tab, "cats");
        assertEquals("http://www.google.com/search?q=cats", shadowOf(web).getLastLoadedUrl());
        loaded(web);

        // With two entries pushed, back lands on example.com and forward returns to the search
        // page.
        tab.findViewById(R.id.bottom_tool_back).performClick();
        assertEquals("http://www.example.com", web.getUrl());
        tab.findViewById(R.id.bottom_tool_front).performClick();
        assertEquals("http://www.google.com/search?q=cats", web.getUrl());
        tab.findViewById(R.id.bottom_tool_back).performClick();
        choose(tab, R.id.home_menu);
        choose(tab, R.id.reload_menu);
        assertEquals("http://www.google.com/search?q=cats", web.getUrl());
        tab.findViewById(R.id.home_image_view).performClick();
        assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());

        // The first card is expected to load google.com.
        tap(tab.findViewById(R.id.card_recycler_view), 0);
        assertEquals("https://www.google.com", shadowOf(web).getLastLoadedUrl());
        // An empty address shows the cards again and loads nothing, so the last loaded URL is
        // still google.com.
        go(tab, "");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card_recycler_view).getVisibility());
        assertEquals("https://www.google.com", shadowOf(web).getLastLoadedUrl());

        // The first back only hides the web view; the second leaves for the tab list.
        pager.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        pager.onBackPressed();
        Activity list = host.rest();
        assertTrue(list instanceof WebListActivity);
        RecyclerView tabs = list.findViewById(R.id.web_tab_recycler_view);
        assertEquals(1, tabs.getAdapter().getItemCount());

        // A new tab opens a pager whose tab counter reads 2.
        shadowOf(list).clickMenuItem(R.id.new_tab);
        pager = host.rest();
        assertEquals("2", ((TextView) tab(pager).findViewById(R.id.nav_text_tab)).getText().toString());
        tab(pager).findViewById(R.id.nav_text_tab).performClick();
        list = host.rest();
        tabs = list.findViewById(R.id.web_tab_recycler_view);
        assertEquals(2, tabs.getAdapter().getItemCount());
        // Closing the tab at position 0 drops the count from 2 to 1.
        tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close_tab).performClick();
        assertEquals(1, tabs.getAdapter().getItemCount());
    }

    @Test
    public void loadedPagesLandInHistoryButIncognitoOnes() {
        Activity pager = host.start(new Intent(app, WebListActivity.class));
        View tab = tab(pager);
        WebView web = tab.findViewById(R.id.fragment_web_view);
        go(tab, "one.example");
        loaded(web);
        go(tab, "two.example");
        loaded(web);

        // Pages opened after switching to incognito must not be added, so the history count stays
        // at 2 though three pages loaded.
        tab.findViewById(R.id.nav_image_incognito).performClick();
        pager = host.rest();
        tab = tab(pager);
        go(tab, "secret.example");
        loaded((WebView) tab.findViewById(R.id.fragment_web_view));
        assertEquals(2, BrowserHistoryLab.get(app).getBrowserHistories().size());

        choose(tab, R.id.history_menu);
        Activity history = host.rest();
        RecyclerView rows = history.findViewById(R.id.recycler_view_history);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 0 holds one.example, the older page, so deleting it leaves two.example as the only
        // entry.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.history_close_image_view).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("http://www.two.example", BrowserHistoryLab.get(app).getBrowserHistories().get(0).getCurrentUrl());

        host.rest();
        // The row view kept from before still opens the pager, which loads that history URL.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        pager = host.rest();
        tab = tab(pager);
        web = tab.findViewById(R.id.fragment_web_view);
        assertEquals("http://www.two.example", shadowOf(web).getLastLoadedUrl());

        choose(tab, R.id.history_menu);
        history = host.rest();
        // Clearing empties both the list on screen and the lab.
        history.findViewById(R.id.clear_history_button).performClick();
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recycler_view_history)).getAdapter().getItemCount());
        history.onBackPressed();
        assertTrue(host.rest() == pager);
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(0, BrowserHistoryLab.get(app).getBrowserHistories().size());
    }

    @Test
    public void theStarKeepsThePageWithItsIcon() {
        Activity pager = host.start(new Intent(app, WebListActivity.class));
        View tab = tab(pager);
        go(tab, "one.example");
        loaded((WebView) tab.findViewById(R.id.fragment_web_view));
        tab.findViewById(R.id.bookmark_image_view).performClick();
        assertEquals("Bookmark Added", ShadowToast.getTextOfLatestToast());

        choose(tab, R.id.bookmark_menu);
        Activity bookmarks = host.rest();
        RecyclerView rows = bookmarks.findViewById(R.id.recycler_view_bookmark);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("http://www.one.example", ((TextView) row.findViewById(R.id.bookmark_view_url)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.bookmark_favicon)).getDrawable() != null);

        row.performClick();
        pager = host.rest();
        assertEquals("http://www.one.example", shadowOf((WebView) tab(pager).findViewById(R.id.fragment_web_view)).getLastLoadedUrl());

        // The row view kept from before still deletes, removing the entry from both the adapter
        // and the lab.
        row.findViewById(R.id.clear_current_bookmark).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, MyBookmarkLab.get(app).getBookmarks().size());
    }

    @Test
    public void longPressingAnImageSavesIt() {
        // Write permission is granted first so the save goes as far as a queued download.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pager = host.start(new Intent(app, WebListActivity.class));
        WebView web = tab(pager).findViewById(R.id.fragment_web_view);
        go(tab(pager), "one.example");
        // An inline image has no web address to download from.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0KGgo="));
        web.showContextMenu();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("This image can't be saved", ShadowToast.getTextOfLatestToast());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://www.one.example/cat.png"));

        web.showContextMenu();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save Image", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);

        // Robolectric's download manager records enqueued requests, so a query returns the one
        // queued by the second save.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals("http://www.one.example/cat.png", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The file lands under Pictures/pridalin and keeps the last path segment of the image URL
        // as its name.
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Pictures/pridalin/cat.png"));
    }

    /** Types text into the address bar and presses Enter. */
    static void go(View tab, String text) {
        // Only the Enter key-down is sent, so the address bar must act on the down event alone.
        EditText address = tab.findViewById(R.id.toolbar_web_edit_text);
        address.setText(text);
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** What a page that loaded and brought its icon calls back. */
    static void loaded(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // The current URL is pushed first so back and forward see it; the start callback then
        // comes before the icon, and the finish callback comes last, in the order a real page load
        // follows.
        shadow.pushEntryToHistory(web.getUrl());
        shadow.getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadow.getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadow.getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** Opens the tab's options and picks the item. */
    static void choose(View tab, int itemId) {
        tab.findViewById(R.id.options_image_view).performClick();
        Popup.choose(itemId);
    }

    /** The tab the pager shows. */
    static View tab(Activity pager) {
        // For a ViewPager, the user visible hint is set only on the current page, so the first
        // fragment with that hint is the tab on screen.
        for (Fragment f : ((FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        // Fails the test when no fragment is visible, instead of returning null.
        throw new AssertionError("no tab shown");
    }

    static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // One pixel inside the row's top-left corner, in the list's coordinates, lands on that
        // row.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        // A down at time 0 and an up 10 ms later at the same point read as a tap, not a scroll, to
        // the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
