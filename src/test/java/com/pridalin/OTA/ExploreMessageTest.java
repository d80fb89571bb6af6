/*
 * Checks MT, the screen that explores a received message. It is started with the text "Meet me in
 * Paris" and must speak it once the text-to-speech engine reports success. Selecting "Paris" and
 * choosing each of three selection-menu items must load a matching lookup URL in the WebView. A
 * reversed selection must resolve to the same word and show the panel and spinner until the page
 * finishes. The mytext control must load a translation URL, the view beside it must speak again,
 * and finishing the activity must shut the engine down.
 */
package com.pridalin.OTA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalin.Host;
import com.pridalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExploreMessageTest {

    @Test
    public void theTextIsSpokenAndAWordLookedUpAndTranslated() {
        // US English is registered as available so the shadow engine accepts the language the
        // screen asks for.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Host host = new Host();
        Activity mt = host.start(new Intent(RuntimeEnvironment.getApplication(), MT.class).putExtra("sendText", "Meet me in Paris"));
        TextView text = mt.findViewById(R.id.error);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech starts only from the init callback, so the test fires it by hand with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Meet me in Paris", shadowOf(tts).getLastSpokenText());

        WebView web = mt.findViewById(R.id.webview);
        String[] expected = {"https://en.wikipedia.org/wiki/Paris", "https://www.google.co.in/?gfe_rd=cr&ei=mL55WLv6LIqHuwTJxLqoCQ#q=Paris",
                "https://www.google.co.in/search?q=Paris&biw=1600&bih=804&source=lnms&tbm=isch&sa=X&ved=0ahUKEwjJrv2a-8DRAhVCuo8KHaZ_C_kQ_AUIBigB"};
        // The selection menu reuses the bold, italic and underline ids for the three lookups,
        // matched by index to the expected URLs.
        int[] items = {R.id.bold, R.id.italic, R.id.underline};
        for (int i = 0; i < items.length; i++) {
            // In "Meet me in Paris", P sits at index 11 and s at 15, so the range 11 to 16 covers
            // exactly "Paris".
            Selection.setSelection((Spannable) text.getText(), 11, 16);
            ActionMode.Callback lookups = text.getCustomSelectionActionModeCallback();
            // A fresh floating action mode is started on each pass so that its menu holds the
            // lookup items.
            ActionMode mode = text.startActionMode(lookups, ActionMode.TYPE_FLOATING);
            lookups.onActionItemClicked(mode, mode.getMenu().findItem(items[i]));
            assertEquals(expected[i], shadowOf(web).getLastLoadedUrl());
        }
        // With the anchors reversed (16 then 11), the word must still be read as "Paris". The mode
        // is null and the item is a bare RoboMenuItem, so the lookup can't depend on either.
        Selection.setSelection((Spannable) text.getText(), 16, 11);
        text.getCustomSelectionActionModeCallback().onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.bold));
        assertEquals(expected[0], shadowOf(web).getLastLoadedUrl());
        // While the page loads, the hidden panel and the progress bar are shown.
        assertEquals(View.VISIBLE, mt.findViewById(R.id.hidden_panel).getVisibility());
        assertEquals(View.VISIBLE, mt.findViewById(R.id.progressBar2).getVisibility());
        // Finishing the third URL's load must hide the spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, expected[2]);
        assertEquals(View.GONE, mt.findViewById(R.id.progressBar2).getVisibility());

        mt.findViewById(R.id.mytext).performClick();
        // The whole message goes into the URL fragment, with spaces encoded as %20.
        assertEquals("https://translate.google.co.in/?bav=on.2,or.r_cp.&biw=1600&bih=804&dpr=1&um=1&ie=UTF-8&hl=en&client=tw-ob#auto/hi/Meet%20me%20in%20Paris",
                shadowOf(web).getLastLoadedUrl());

        // The last spoken text is cleared so the assertion below proves a second utterance.
        shadowOf(tts).clearLastSpokenText();
        ((ViewGroup) mt.findViewById(R.id.mytext).getParent()).getChildAt(0).performClick();
        assertEquals("Meet me in Paris", shadowOf(tts).getLastSpokenText());
        mt.finish();
        // Letting the looper run delivers the destroy that shuts the engine down.
        host.rest();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
