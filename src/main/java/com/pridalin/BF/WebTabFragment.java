/*
 * Runs one browser tab. The fragment finds its WebTab in the shared WebTabLab using the UUID
 * passed through newInstance. onCreateView then builds the toolbars, link grid and WebView. Every
 * navigation (typed text, home page, grid tap, reload) goes through updatePage, which turns the
 * input into a URL and loads it. CustomWebViewClient writes the current URL and title back into
 * the WebTab as pages start and finish, records history for non-incognito tabs and broadcasts the
 * title. The goBack flag, set by each load, decides whether doBack stays in this screen or leaves
 * for WebListActivity.
 */
package com.pridalin.BF;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;
import com.pridalin.Message;
import com.pridalin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class WebTabFragment extends Fragment implements WebTabPagerActivity.OnBackPressedListener {

    private static final String TAG = "WebTabFragment";
    /**
     * Bundle key under which newInstance stores the tab's UUID and onCreate reads it back.
     */
    private static final String ARG_WEBTAB_ID = "webtab_id";


    /**
     * Number of tabs in WebTabLab when this fragment was created, shown in the tab counter; it is
     * not updated if tabs are added while this fragment lives.
     */
    private int mTabNumber;
    /**
     * Set true by every load in updatePage and cleared by the first doBack after it, so the first
     * Back press after a load is handled inside the fragment and the next one leaves the activity.
     */
    private boolean goBack;
    /**
     * The tab model this fragment edits; it is the same object WebTabLab holds, so address, title
     * and favicon changes are visible wherever that tab is used.
     */
    private WebTab mWebTab;
    private WebView mWebView;

    /**
     * Name of the private preferences file that holds the home page under the keys webUrl and
     * webTitle.
     */
    private static final String PREF_HOME_SETTINGS = "com.browser.home";

    private ImageView mOptionsImageView;
    /**
     * Copied from mWebTab in onCreate and passed to every updatePage call; it also stops
     * onPageFinished from recording history.
     */
    private Boolean mIsIncog;
    ProgressBar mProgressBar;

    GridView mGridView;
    CustomGrid mCustomGridAdapter;

    /**
     * Request code for the history screen; onActivityResult matches on it before deciding whether
     * to clear the WebView's history.
     */
    private static final int REQUEST_CODE_CLEAR = 0;

    /**
     * Addresses behind the link grid; an adapter position tapped in linkGrid is used directly as an
     * index into this list.
     */
    ArrayList<String> links;

    private ImageView mForwardImageView;

    private ImageView mBackImageView;
    private EditText mWebTextField;

    SM session;
    RecyclerView my_recycler_view;
    ArrayList<Message> messages;
    RecyclerView linkGrid;
    Sticker linkAdapter;


    /**
     * Empty constructor so the framework can recreate the fragment; newInstance is what supplies
     * the tab id.
     */
    public WebTabFragment() {}

    /**
     * Puts the tab id in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static WebTabFragment newInstance(UUID webTabId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WEBTAB_ID, webTabId);
        WebTabFragment fragment = new WebTabFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Filled here, before onCreateView, because the Sticker adapter and the grid click handler
        // both read this list.
        links = new ArrayList<String>();
        links.add("https://www.google.com");
        links.add("https://www.facebook.com");
        links.add("https://www.yahoo.com");




        // Requires the arguments set by newInstance; if the id is not in WebTabLab, getWebTab
        // returns null and the isIncog call below throws.
        UUID webTabId = (UUID) getArguments().getSerializable(ARG_WEBTAB_ID);
        mWebTab = WebTabLab.get(getActivity()).getWebTab(webTabId);

        // Counts every tab including this one, e.g. three open tabs show 3 in the tab counter.
        mTabNumber = WebTabLab.get(getActivity()).getWebTabs().size();


        ((WebTabPagerActivity)getActivity()).setOnBackPressedListener(this);
        mIsIncog = mWebTab.isIncog();
    }



    /**
     * Builds the tab's interface and wires every button, then sets up the WebView and loads the
     * saved address if there is one. mWebView is assigned near the end, but the earlier listeners
     * only read it when clicked, after it is set.
     */
    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);

        my_recycler_view = v.findViewById(R.id.my_recycler_view);
        session=new SM(getActivity());
        messages=new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        my_recycler_view.setLayoutManager(llm);
        my_recycler_view.setItemAnimator(new DefaultItemAnimator());
        RyA ryA = new RyA(getActivity(), getActivity(),messages,"webList");
        my_recycler_view.setAdapter(ryA);

        final RelativeLayout top_toolbar=v.findViewById(R.id.top_toolbar);
        final LinearLayout bottom_tool_bar=v.findViewById(R.id.bottom_tool_bar);

        linkGrid = v.findViewById(R.id.card_recycler_view);
        linkGrid.setItemAnimator(new DefaultItemAnimator());

        // Link grid laid out five columns wide; its taps are handled by the item touch listener
        // added at the end of this method.
        GridLayoutManager gridLayout= new GridLayoutManager(getActivity(), 5);
        linkGrid.setLayoutManager(gridLayout);

        linkAdapter=new Sticker("web",getActivity(),links);
        linkGrid.setAdapter(linkAdapter);
        mProgressBar = v.findViewById(R.id.progress_bar);


        // Grey toolbars mark an incognito tab.
        if(mWebTab.isIncog()) {
            //change top toolbar color
            top_toolbar.setBackgroundColor(Color.GRAY);
            //change bottom bar color
            bottom_tool_bar.setBackgroundColor(Color.GRAY);


        }

        TextView mTxtTabs = v.findViewById(R.id.nav_text_tab);
        // Joining with an empty string turns the int into text; passing the int alone would pick
        // the setText overload that treats it as a resource id.
        mTxtTabs.setText(""+ mTabNumber);
        mTxtTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the pager activity so it is not left on the back stack behind the tab
                // list.
                Intent i = new Intent(getActivity(),WebListActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        ImageView mImageView = v.findViewById(R.id.home_image_view);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the address saved by the home_menu option; null means nothing was ever
                // saved.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREF_HOME_SETTINGS,Context.MODE_PRIVATE);
                String webUrl = sharedPreferences.getString("webUrl",null);

                if(webUrl != null){
                    updatePage(webUrl, mIsIncog);
                } else {
                    Toast.makeText(getActivity(),"Home page not set. \nGo to Settings->Click 'Set As Home Page'"
                            , Toast.LENGTH_SHORT).show();
                }

            }
        });


        ImageView mBookmarkImageView = v.findViewById(R.id.bookmark_image_view);
        mBookmarkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the title, address and Base64 favicon that the WebView callbacks last
                // stored on the tab into a new bookmark.
                MyBookmark bookmark = new MyBookmark();
                bookmark.setTitle(mWebTab.getTitle());
                bookmark.setUrl(mWebTab.getWebAddress());
                bookmark.setFaviString(mWebTab.getFaviString());
                MyBookmarkLab.get(getActivity()).addItem(bookmark);
                Toast.makeText(getActivity(),"Bookmark Added",Toast.LENGTH_SHORT).show();

            }
        });

        mOptionsImageView = v.findViewById(R.id.options_image_view);
        mOptionsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu mPopupMenu = new PopupMenu(getActivity(), mOptionsImageView);
                MenuInflater mInflater = mPopupMenu.getMenuInflater();
                mInflater.inflate(R.menu.menu_fragment,mPopupMenu.getMenu());
                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()){
                            case R.id.history_menu:
                                // Start History Activity
                                Intent intent = new Intent(getActivity(), BrowserHistoryActivity.class);
                                // Launched through the fragment, so its onActivityResult gets the result.
                                startActivityForResult(intent, REQUEST_CODE_CLEAR);
                                return true;

                            case R.id.new_tab_menu:
                                // Create new tab and add to WebTabLab
                                WebTab webTabNormal = new WebTab();
                                WebTabLab.get(getActivity()).addTab(webTabNormal);

                                // Start new intent for tab pager
                                Intent newIntentNormal = WebTabPagerActivity
                                        .newIntent(getActivity(), webTabNormal.getId());
                                startActivity(newIntentNormal);
                                getActivity().finish();
                                return true;

                            case R.id.new_incognito_menu:
                                // Create incognito tab and add to WebTabLab
                                WebTab webTabIncog = new WebTab(true);
                                WebTabLab.get(getActivity()).addTab(webTabIncog);

                                // Start new intent for tab pager
                                Intent newIntentIncog = WebTabPagerActivity
                                        .newIntent(getActivity(), webTabIncog.getId());
                                startActivity(newIntentIncog);
                                getActivity().finish();
                                return true;
                            case R.id.reload_menu:
                                // If user has entered a url, reload that query
                                if (mWebTab.getWebAddress() != null) {
                                    updatePage(mWebTab.getWebAddress(), mIsIncog);
                                }
                                return true;

                            case R.id.home_menu:
                                //Set current web page as home page
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREF_HOME_SETTINGS,Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("webTitle",mWebView.getTitle());
                                editor.putString("webUrl", mWebView.getUrl());
                                editor.apply();
                                return true;
                            case R.id.bookmark_menu:
                                Intent intent1 = new Intent(getActivity(),MyBookmarkActivity.class);
                                getActivity().startActivity(intent1);
                                return true;
                            default:
                                return false;

                        }
                    }
                });
                mPopupMenu.show();
            }
        });

        // Create EditText for search/url
        mWebTextField = v.findViewById(R.id.toolbar_web_edit_text);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing until bounds
        // are set, so the icon gets explicit bounds first.
        Drawable searchIcon = ContextCompat.getDrawable(getActivity(), R.drawable.search);
        searchIcon.setBounds(0, 0, (int) SM.dipToPixels(23), (int) SM.dipToPixels(23));
        mWebTextField.setCompoundDrawables(searchIcon, null, null, null);

        mWebTextField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all text on tap lets a new address replace the old one in one step.
                mWebTextField.selectAll();
            }
        });
        // Shows the tab's saved address; for a tab with no address the text view treats null as
        // empty.
        mWebTextField.setText(mWebTab.getWebAddress());


        // Listener for pressing enter when entering query after selecting enter
        mWebTextField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one Enter press loads the page once rather
                // than twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // The raw typed text is stored as the address before updatePage
                            // normalizes it; onPageStarted later overwrites it with the WebView's
                            // actual URL.
                            mWebTab.setWebAddress(mWebTextField.getText().toString());
                            updatePage(mWebTab.getWebAddress(), mIsIncog);
                            return true;
                        default:
                            break;
                    }
                }
                // Returning false lets every other key reach the EditText for normal typing.
                return false;
            }
        });

        mBackImageView = v.findViewById(R.id.bottom_tool_back);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mForwardImageView = v.findViewById(R.id.bottom_tool_front);
        mForwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        ImageView incognito = v.findViewById(R.id.nav_image_incognito);
        incognito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the new incognito tab menu item.
                WebTab webTabIncog = new WebTab(true);
                WebTabLab.get(getActivity()).addTab(webTabIncog);

                Intent newIntentIncog = WebTabPagerActivity
                        .newIntent(getActivity(), webTabIncog.getId());
                startActivity(newIntentIncog);
                getActivity().finish();
            }
        });

        ImageView mImageDelete = v.findViewById(R.id.nav_image_delete);
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; OK empties BrowserHistoryLab but leaves the
                // WebView's own back stack alone.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Clear History!");
                builder.setMessage("Are you sure you want to clear your history?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BrowserHistoryLab.get(getActivity()).clearAll();
                        Toast.makeText(getActivity(), "History cleared",Toast.LENGTH_SHORT).show();

                    }
                });
                // Cancel has no action of its own; the dialog simply closes.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });




        mWebView = v.findViewById(R.id.fragment_web_view);
        // JavaScript is turned on because many sites need it, and built-in zoom enables pinch
        // zoom.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.setWebChromeClient(new WebChromeClient(){

            // Stores the site icon on the tab as Base64 PNG text, which the bookmark button later
            // copies.
            public void onReceivedIcon(WebView view, Bitmap icon){

                mWebTab.setFaviString(BitMapToString(icon));
                Log.i("image",mWebTab.getFaviString());
            }

            // Keeps the bar visible below 100 and hides it at 100; e.g. 40 shows the bar at 40,
            // while 100 fills it and then hides it.
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // Keep navigation inside this WebView
        mWebView.setWebViewClient(new CustomWebViewClient());
        // Makes a long press on the WebView open onCreateContextMenu, where images offer Save
        // Image.
        registerForContextMenu(mWebView);

        // If the tab already has a web address, load it.
        if(mWebTab.getWebAddress() != null){
            // Reloads a tab that already had an address when this fragment is created for it, for
            // example after returning from the tab list.
            updatePage(mWebTab.getWebAddress(), mIsIncog);


        }


        // A grid tap loads the link at that position and also stores it as the tab's address.
        linkGrid.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), linkGrid ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        updatePage(links.get(position),mIsIncog);
                        mWebTab.setWebAddress(links.get(position));
                    }

                    @Override public void onLongItemClick(View view, int position) {
                    }
                })
        );


        return v;
    }

    /**
     * Only logs when the first requested permission is granted; nothing else depends on this
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }

    /**
     * Checks the storage permission each time the menu opens, requesting it if missing. Save Image
     * is offered only when the long-pressed element is an image or a linked image.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        isStoragePermissionGranted();
        WebView webView = (WebView) v;
        // Declared final so the click listener can later read the image URL from getExtra.
        final WebView.HitTestResult result = webView.getHitTestResult();


        MenuItem.OnMenuItemClickListener saveMenuListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //save

                file_download(result.getExtra());
                return true;
            }
        };
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.add("Save Image").setOnMenuItemClickListener(saveMenuListener);
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        // Get result from history activity
        // if true, then clear history from webView
        if(requestCode == REQUEST_CODE_CLEAR){
            if(data == null){
                return;
            }
            boolean clear = BrowserHistoryActivity.wasHistoryCleared(data);
            if(clear){
                mWebView.clearHistory();
            }
        }
    }

    /**
     * Normalizes the text into a URL or a search, loads it and sets goBack. In incognito mode it
     * also clears the WebView's history.
     */
    private void updatePage(String search, boolean Incognito){

        if (search.isEmpty()) {
            mWebView.setVisibility(View.INVISIBLE);


            linkGrid.setVisibility(View.VISIBLE);
            return;
        } else if (!search.isEmpty()) {

            mWebView.setVisibility(View.VISIBLE);


        }
        if ( search.length() > 3 && search.contains("."))

        {
            // if search doesn't start with www. or http:// or https:// then add to it
            if (!(search.startsWith("www.") || search.startsWith("http://") || search.startsWith("https://"))) {
                search = "www." + search;
            }
            // if search doesn't start with http://, add it to the front
            if (!((search.startsWith("http://") || search.startsWith("https://")))) {
                search = "http://" + search;
            }
        }
        else {
            search = "http://www.google.com/search?q=" + search;
            Log.d("receiver", search);

        }

        // Incognito tabs clear the WebView history right after starting the load, which limits
        // what the back button can return to. goBack is set on both branches.
        if(Incognito) {
            mWebView.loadUrl(search);
            mWebView.clearHistory();
            goBack=true;



        } else {
            mWebView.loadUrl(search);
            goBack=true;
        }
    }


    /**
     * Called by the pager activity when Back is pressed. After a load it hides the WebView and
     * resets goBack. A further Back press, or one before any load, opens the tab list and finishes
     * the activity.
     */
    @Override
    public void doBack() {

        if(goBack)
        {
            mWebView.setVisibility(View.GONE);
            linkGrid.setVisibility(View.VISIBLE);
            goBack=false;
        }
        else
        {


            startActivity(new Intent(getActivity(),WebListActivity.class));
            getActivity().finish();
        }
    }


    /**
     * Follows page loads: keeps the tab's address and title current, sets whether the back and
     * forward buttons are enabled, and records history.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Read from the WebView at page start; both fields are written again in onPageFinished
            // once the page has loaded.
            mWebTab.setWebAddress(mWebView.getUrl());

            mWebTab.setTitle(mWebView.getTitle());

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Button states are refreshed after every page, so they match the WebView's history
            // after that navigation.
            if(mWebView.canGoForward()) {
                mForwardImageView.setEnabled(true);
            } else {
                mForwardImageView.setEnabled(false);
            }

            if(mWebView.canGoBack()) {
                mBackImageView.setEnabled(true);
            } else {
                mBackImageView.setEnabled(false);
            }


            // Incognito tabs never write to BrowserHistoryLab.
            if(!mIsIncog) {
                BrowserHistory browserHistory = new BrowserHistory();
                browserHistory.setCurrentUrl(mWebView.getUrl());
                browserHistory.setCurrentTitle(mWebView.getTitle());


                BrowserHistoryLab.get(getActivity()).addItem(browserHistory);
            }
            // The title is broadcast before the tab fields are updated; receivers get it under the
            // com.web.web_title action.
            sendTitle();
            mWebTab.setWebAddress(mWebView.getUrl());
            mWebTab.setTitle(mWebView.getTitle());


        }
    }


    public void file_download(String uRl) {
        // DownloadManager fetches only http and https addresses, not an inline data or blob image.
        if (!URLUtil.isNetworkUrl(uRl)) {
            Toast.makeText(getActivity(), "This image can't be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Makes sure the pridalin folder exists in external storage before DownloadManager writes
        // into it.
        File direct = new File(Environment.getExternalStorageDirectory() + "/pridalin");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Allows Wi-Fi or mobile data, but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Downloading Image")
                .setDescription("Downloading " + uRl.substring(uRl.lastIndexOf('/') + 1))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "pridalin/" + uRl.substring(uRl.lastIndexOf('/') + 1));
        mgr.enqueue(request);
        Toast.makeText(getActivity(), uRl.substring(uRl.lastIndexOf('/') + 1) + " downloaded to pridalin", Toast.LENGTH_LONG).show();
    }





    /**
     * Sends the WebView's current title through LocalBroadcastManager, so only receivers inside
     * this app get it.
     */
    private void sendTitle(){
        Log.i("Sender","Broadcasting message");
        Intent intent = new Intent("com.web.web_title");
        intent.putExtra("title",mWebView.getTitle());

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    /**
     * Returns nothing. It logs the permission state and, on API 23 and later, has the activity
     * request WRITE_EXTERNAL_STORAGE with request code 1 when it is not yet granted. On older
     * versions the permission is granted at install.
     */
    public void isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");

        }
    }

    /**
     * Encodes the bitmap as lossless PNG (the quality value of 100 has no effect for PNG) and
     * returns Base64 text, which Base64.DEFAULT wraps with line breaks.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte [] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


}
