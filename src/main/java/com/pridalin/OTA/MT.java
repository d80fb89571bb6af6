/*
 * Shows a text passed in the "sendText" extra, lets the user look up selected words in an in-page
 * WebView, and reads the text aloud. onCreate converts the text with session.htmlformString and
 * fills two TextViews; the error view gets a custom selection menu whose items build lookup URLs
 * from the selected words. displayResult is the only path into the WebView: it resets it, shows
 * the progress bar and panel, and loads the URL. MyWebViewClient keeps later links inside the view
 * and hides the bar when a page finishes. TextToSpeech speaks the full text once English is ready
 * and again from display_text.
 */
package com.pridalin.OTA;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridalin.CV.SM;
import com.pridalin.R;

import java.util.Locale;

public class MT extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * error holds the selectable message, and mytext holds a fixed label followed by the same
     * message.
     */
    TextView mytext,error;
    // WebView
    WebView webViews1;
    // SessionManager
    SM session;
    // Message text and current selection
    Spanned dataString;
    String selection;
    private TextToSpeech tts;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt);

        //SessionManager Init.
        session = new SM(this);

        // intialize TextToSpeech Object and Listener
        tts = new TextToSpeech(this, this);

        // Toolbar Called
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("Explore Message");

        // Intent carrying the text to explore
        Intent intent = getIntent();

        // String data Intent
        String text = intent.getStringExtra("sendText");
        dataString=session.htmlformString(text);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mytext=findViewById(R.id.mytext);
        webViews1=findViewById(R.id.webview);
        error=findViewById(R.id.error);
        error.setText(dataString);
        // Replaces the default text-selection menu, so only the lookup items from StyleCallback
        // appear.
        error.setCustomSelectionActionModeCallback(new StyleCallback());
        mytext.setText(session.htmlformString("<b>Click to Translate :-&nbsp;</b> "));
        // Concatenating the Spanned into a String keeps only its plain text, so any formatting
        // from the first conversion is lost before it is wrapped in a gray font tag and converted
        // again.
        mytext.append(session.htmlformString("<font color='#555555'>"+dataString+"</font> "));

    }

    /**
     * Despite the ids bold, italic and underline, each item loads a lookup page for the selection:
     * a Wikipedia article, a Google search, or a Google search URL with further fixed parameters.
     */
    class StyleCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Clearing first leaves only the cmenu items, and removing selectAll does nothing if
            // it is absent.
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.cmenu, menu);
            menu.removeItem(android.R.id.selectAll);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the system the menu did not change after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The start can come after the end when the user drags backwards, so min and max order
            // them; for example start 10 and end 4 give substring(4, 10).
            int start = error.getSelectionStart();
            int end = error.getSelectionEnd();

            selection=error.getText().toString().substring(Math.min(start,end),Math.max(start,end));
            switch (item.getItemId()) {
                case R.id.bold:
                    // Uri.encode escapes spaces and reserved characters, so a selection like "New
                    // York" stays one path segment.
                    displayResult("https://en.wikipedia.org/wiki/"+Uri.encode(selection));
                    return true;

                case R.id.italic:
                    displayResult("https://www.google.co.in/?gfe_rd=cr&ei=mL55WLv6LIqHuwTJxLqoCQ#q="+Uri.encode(selection));
                    return true;

                case R.id.underline:
                    displayResult("https://www.google.co.in/search?q="+Uri.encode(selection)+"&biw=1600&bih=804&source=lnms&tbm=isch&sa=X&ved=0ahUKEwjJrv2a-8DRAhVCuo8KHaZ_C_kQ_AUIBigB");
                    return true;
            }

            // Any other item returns false and is left to the system.
            return false;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    public void display_text(View view) {
        speakOut();
    }
    private void speakOut() {

        String text = error.getText().toString();

        // QUEUE_FLUSH drops speech already playing or queued, so repeated calls restart the text
        // instead of piling up.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.US);

            // If US English data is missing or unsupported, the text is not spoken automatically,
            // and the failure is only logged.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakOut();
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the engine binding taken in onCreate.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showWeb(View view) {

        // The whole message, not a selection, is escaped and appended to the fixed translation
        // URL.
        displayResult("https://translate.google.co.in/?bav=on.2,or.r_cp.&biw=1600&bih=804&dpr=1&um=1&ie=UTF-8&hl=en&client=tw-ob#auto/hi/"+Uri.encode(String.valueOf(dataString)));

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void displayResult(String url) {
        // Loading a blank page first keeps the previous result from showing while the new URL
        // loads.
        webViews1.loadUrl("about:blank");
        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        findViewById(R.id.hidden_panel).setVisibility(View.VISIBLE);
        webViews1.getSettings().setSupportMultipleWindows(true);
        webViews1.getSettings().setJavaScriptEnabled(true);
        webViews1.setHorizontalScrollBarEnabled(false);
        webViews1.setWebViewClient(new MyWebViewClient());
        webViews1.loadUrl(url);
    }

    @Override
    public void onBackPressed() {

        // Back while the progress bar is visible only hides the bar and leaves the panel showing;
        // a second back leaves the screen.
        if(findViewById(R.id.progressBar2).getVisibility()==View.VISIBLE){
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps navigation inside the
            // WebView instead of handing it to a browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the progress bar is hidden here; hidden_panel stays visible with the loaded
            // page.
            findViewById(R.id.progressBar2).setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
