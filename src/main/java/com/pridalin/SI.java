/*
 * One activity serves several grid screens, and the "subject" intent extra picks which one
 * onCreate builds: a web image search, a post feed seeded from a random index entry, the user's
 * own posts, bookmarks, a receiver's profile pictures, or a multi-select of device gallery images.
 * Each mode fills the shared listofId list, and the post modes also fill the parallel uniqueId and
 * imgId lists. It then puts a Sticker adapter on a three-column RecyclerView and adds a touch
 * listener that either opens Comments or returns a result. Results go back through setResult: an
 * image URL under "imageName", gallery paths under "myFilename", or code 15 on back. Histories and
 * caches are comma-joined strings in SharedPreferences.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class SI extends AppCompatActivity {

    /**
     * Only the web search path loads pages here, and onBackPressed walks its history before the
     * activity finishes.
     */
    WebView webView;

    /**
     * imageUrl holds the image chosen from the search page; the dialog and onBackPressed return
     * it, and it stays null if no image was tapped.
     */
    String Loadurl, imageUrl, mystring, strSearch;
    SharedPreferences prefs;
    RecyclerView grdv;
    /**
     * receiver comes from the "userid" extra. It serves as a Firebase user key and as a
     * SharedPreferences name prefix. In "image" mode it is parsed as an integer for the ten-photo
     * limit.
     */
    String receiver = "", subject = "";
    /**
     * clickImage counts image taps made while the page URL still ends with "#imgrc=_", and
     * onBackPressed resets it; type keeps the last WebView hit-test type.
     */
    int clickImage = 0, type;
    EditText searchText;
    Sticker stcks;
    String tempText = "";
    /**
     * listofId is the list the current Sticker adapter is built on. setGrids clears and refills
     * it, while the post and bookmark modes insert at index 0, so the newest entry comes first.
     */
    ArrayList<String> listofId = new ArrayList<>();
    SM session;
    ImageView hidedn;
    Activity activity;
    /**
     * AllData holds bookmark entries of the form key#node, split from the comma-joined "bm"
     * preference.
     */
    String AllData[];
    ProgressBar progressBar;
    /**
     * These references are created during field initialization, before onCreate runs, and each
     * mode reads through them.
     */
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    private DatabaseReference index_firebase = mFirebaseInstance.getReference("index");
    DatabaseReference oldBase = mFirebaseInstance.getReference("users");

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_image);
        Intent intent = getIntent();
        // The switch below needs a non-null subject, because switching on a null String throws
        // NullPointerException.
        receiver = intent.getStringExtra("userid");
        subject = intent.getStringExtra("subject");
        session = new SM(this);
        webView = findViewById(R.id.webView1);
        hidedn = findViewById(R.id.hidedn);
        // The search page loads with JavaScript on, and MyWebViewClient intercepts every
        // navigation the page tries to make.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        prefs = getSharedPreferences("loginDetail", MODE_PRIVATE);
        mystring = prefs.getString("history", "");
        Toolbar toolbar = findViewById(R.id.toolbar);
        String[] dropvalue = new String[]{"small", "medium", "large"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dropvalue);
        adapter.setDropDownViewResource(R.layout.dropdown);
        searchText = findViewById(R.id.text);
        progressBar = findViewById(R.id.progressBar1);
        grdv = findViewById(R.id.card_recycler_view);
        // Three cells per row, for every mode that shows the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        grdv.setLayoutManager(gridLayoutManager);
        // Only the branch matching subject runs. Any other value, or no branch at all, leaves the
        // grid hidden and only sets up the toolbar.
        switch (subject) {
            case "Photos":
                toolbar.setTitle("Image Search");
                SharedPreferences pre = getSharedPreferences("settings", MODE_PRIVATE);
                // search_history is a comma-joined list of image URLs, newest first, written by
                // the dialog's first option. An empty string means no history, so no grid is
                // built.
                String history = pre.getString("search_history", "");

                if (!history.equals(""))
                    setGrids("http_square", history);
                break;
            case "search":
                searchText.setHint("Search friends and Pages");
                grdv.setVisibility(View.VISIBLE);
                grdv.setItemAnimator(new DefaultItemAnimator());
                // In this mode the adapter starts on the empty listofId, and Firebase results are
                // appended with addViews as they arrive.
                stcks = new Sticker("http", SI.this, listofId);
                grdv.setAdapter(stcks);
                // The Firebase reads run only when session.NetWorkDetect returns a non-null value.
                if (session.NetWorkDetect("No internet") != null) {
                    DatabaseReference index = mFirebaseInstance.getReference("index");

                    Random rand = new Random();
                    // nextInt(6) gives 0 to 5, so the key is "1" to "6"; for example a draw of 0
                    // reads index/_id/1.
                    int randomNum = rand.nextInt(6) + 1;
                    index.child("_id").child(randomNum + "").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()) {
                                photo = mFirebaseInstance.getReference("users");
                                // value is the user key stored at the chosen index entry. It is
                                // used both as the child under "users" and, with '+' removed, as a
                                // path segment in each image URL.
                                final String value = dataSnapshot.getValue().toString();

                                photo.child(value).child(Constants.post).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {

                                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                                // Each post value is turned into text of the form
                                                // "{k=v}". Removing the braces and splitting on '='
                                                // gives the key and the value: "{abc=topic}" yields
                                                // idAndTopic[0]="abc" and idAndTopic[1]="topic".
                                                // Only the first two parts are read.
                                                String[] idAndTopic = data.getValue().toString().replace("}", "").replace("{", "").split("=");
                                                // uniqueId and imgId are appended, as addViews
                                                // appends the url, so one index refers to the same
                                                // post in the grid and both lists, and the click
                                                // handler reads both by grid position.
                                                uniqueId.add(idAndTopic[0]);
                                                imgId.add(idAndTopic[1]);
                                                // For user key "+91x" and post key "abc" this builds
                                                // SM.urls + "post_image/91x/abc.jpg".
                                                String url = SM.urls + "post_image/" + value.replace("+", "") + "/" + idAndTopic[0] + ".jpg";
                                                stcks.addViews(url);
                                                stcks.notifyDataSetChanged();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                // A tap starts Comments with the imgId entry as "topic" and the uniqueId entry as
                // "id" for that position.
                grdv.addOnItemTouchListener(new RecyclerItemClickListener(SI.this, grdv, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent intent1 = new Intent(SI.this, Comments.class);
                        intent1.putExtra("topic", imgId.get(position));
                        intent1.putExtra("id", uniqueId.get(position));
                        startActivity(intent1);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                searchText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {


                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }
                });

                break;
            case "lsearch":
                toolbar.setTitle("Search Photos");
                // This mode only shows layerout1 and sets the title. The search itself runs when
                // sendMessage calls searchImage.
                findViewById(R.id.layerout1).setVisibility(View.VISIBLE);
                break;
            case "moreImage":
                toolbar.setTitle("Photos");
                findViewById(R.id.layerout1).setVisibility(View.GONE);
                // Profile images are cached per receiver in the preferences file receiver+"info"
                // under "moreImage". The cached list is shown at once, and getMoreImages then
                // replaces it from the network.
                SharedPreferences pre1 = getSharedPreferences(receiver + "info", MODE_PRIVATE);
                tempText = pre1.getString("moreImage", "");

                if (!tempText.equals("")) {
                    setGrids("http_profiles", tempText);
                }
                // Offline, the spinner is hidden and only the cached list, if any, is shown.
                if (session.NetWorkDetect("No Internet connection") != null)
                    getMoreImages();
                else
                    progressBar.setVisibility(View.GONE);
                break;
            case "mypost":
                findViewById(R.id.layerout1).setVisibility(View.GONE);
                DatabaseReference database = mFirebaseInstance.getReference("users");
                if (session.NetWorkDetect("No internet") != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    toolbar.setTitle("My Post");
                    // Reads users/<email>/<Constants.post> once, using the email that
                    // session.geParams returns as the key.
                    database.child(session.geParams("email"))
                            .child(Constants.post).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot data : dataSnapshot.getChildren()) {
                                    Log.e("onDataChange: ", data.getKey());
                                    String[] idAndTopic = data.getValue().toString().replace("{", "").replace("}", "").split("=");
                                    // Builds a Storage download URL whose object path is
                                    // percent-encoded: '+' becomes %2B and each '/' becomes %2F,
                                    // giving <email>/post/<value>/<key>.jpg. alt=media asks for
                                    // the file content.
                                    String files = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/" + session.geParams("email").replace("+", "%2B") + "%2Fpost%2F" + idAndTopic[1] +
                                            "%2F" + idAndTopic[0] + ".jpg?alt=media";
                                    uniqueId.add(0,idAndTopic[0]);
                                    imgId.add(0,idAndTopic[1]);
                                    listofId.add(0, files);
                                }
                                // postGrid runs once, after every child has been added, and builds
                                // a fresh adapter over the full list.
                                postGrid();
                            }

                            // The spinner is hidden whether or not the node existed.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
                break;
            case "bookmark":

                // Bookmarks live in the "bookmark" file under "bm" as comma-joined "key#node"
                // entries. For example "p1#posts,p2#posts" leads to reads of posts/p1 and
                // posts/p2.
                SharedPreferences pre2 = getSharedPreferences("bookmark", MODE_PRIVATE);
                String bookmarks = pre2.getString("bm", "");
                findViewById(R.id.layerout1).setVisibility(View.GONE);
                toolbar.setTitle("My Bookmark");
                if (session.NetWorkDetect("No internet") != null) {
                    if (!bookmarks.equals("")) {
                        progressBar.setVisibility(View.VISIBLE);
                        AllData = bookmarks.split(",");

                        for (String s : AllData) {
                            String postId = s.split("#")[0];
                            String topic = s.split("#")[1];
                            // Each entry starts its own single read, and the callbacks may arrive
                            // in any order.
                            mFirebaseInstance.getReference(s.split("#")[1]).child(s.split("#")[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        String v = dataSnapshot.child("image_url").getValue().toString();
                                        uniqueId.add(0, postId);
                                        imgId.add(0, topic);
                                        listofId.add(0, v);
                                    }
                                        // yx counts completed reads across all bookmark callbacks.
                                        // The grid is built on the callback where yx, before it is
                                        // incremented, equals AllData.length-1; with three
                                        // bookmarks that is the one that sees yx == 2. A read
                                        // whose record does not exist advances yx too.
                                        if (yx == (AllData.length - 1)) {
                                            postGrid();
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        yx++;

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    } else
                        session.showToast("No Bookmark found");
                }
                break;
            case "image":
                findViewById(R.id.layerout1).setVisibility(View.GONE);
                toolbar.setTitle("Select photos");
                // Asks MediaStore for each image's file path and id, ordered by id descending, so
                // the most recently added images come first.
                String[] projection = {MediaStore.Images.ImageColumns.DATA
                        , MediaStore.Images.ImageColumns._ID};
                String sortOrder = MediaStore.Images.ImageColumns._ID + " DESC";
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection
                        , null
                        , null, sortOrder);
                int countPhotos = cursor.getCount();
                // The cursor is walked by position, and each DATA path is appended in query order.
                for (int ii = 0; ii < countPhotos; ii++) {
                    cursor.moveToPosition(ii);
                    int columnIndex = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String imagePath = cursor.getString(columnIndex);
                    listofId.add(imagePath);
                }
                grdv.setVisibility(View.VISIBLE);

                stcks = new Sticker(subject, SI.this, listofId);
                grdv.setAdapter(stcks);

                grdv.addOnItemTouchListener(new RecyclerItemClickListener(this, grdv, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap flips the cell's checkbox and passes the path to checkBoxs, which
                        // updates the adapter's selection. The title then shows the getChecks
                        // count, e.g. "3 Image selected".
                        CheckBox cs = view.findViewById(R.id.chk);
                        if (cs.isChecked())
                            cs.setChecked(false);
                        else
                            cs.setChecked(true);
                        stcks.checkBoxs("" + listofId.get(position));
                        toolbar.setTitle(stcks.getChecks().size() + " Image selected");
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
                stcks.notifyDataSetChanged();
                break;
            default:

                break;
        }

        // The toolbar becomes the action bar after the mode above has set its title.
        // onOptionsItemSelected sends the home arrow to onBackPressed.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }


    /**
     * Replaces the adapter with an "http_square" Sticker over listofId and adds a listener that
     * opens Comments for the tapped position. Each call adds one more touch listener to grdv.
     */
    private void postGrid() {
        grdv.setVisibility(View.VISIBLE);
        grdv.setItemAnimator(new DefaultItemAnimator());
        stcks = new Sticker("http_square", SI.this, listofId);
        grdv.setAdapter(stcks);
        stcks.notifyDataSetChanged();
        grdv.addOnItemTouchListener(new RecyclerItemClickListener(SI.this, grdv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent1 = new Intent(SI.this, Comments.class);
                intent1.putExtra("topic", imgId.get(position));
                intent1.putExtra("id", uniqueId.get(position));
                startActivity(intent1);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

    }

    /**
     * Assigned in the search-mode callback before it is read there.
     */
    private DatabaseReference photo;
    /**
     * yx counts bookmark reads for this activity instance and starts at zero.
     */
    int yx = 0;
    /**
     * These two lists follow grid positions: uniqueId supplies the "id" extra and imgId the
     * "topic" extra for Comments.
     */
    final ArrayList<String> uniqueId = new ArrayList<>();
    final ArrayList<String> imgId = new ArrayList<>();

    /**
     * Reads users/<name>/post once and appends an image URL per post to the existing stcks
     * adapter, so stcks must already be set. It then adds a listener that opens Comments.
     */
    private void DisplayName(final String name) {

        oldBase.child(name).child("post").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String[] idAndTopic = data.getValue().toString().replace("}", "").replace("{", "").split("=");
                        uniqueId.add(idAndTopic[0]);
                        imgId.add(idAndTopic[1]);
                        // Same URL scheme as the search mode: SM.urls, "post_image/", the name
                        // without '+', then the post key and ".jpg".
                        String url = SM.urls + "post_image/" + name.replace("+", "") + "/" + idAndTopic[0] + ".jpg";
                        stcks.addViews(url);
                        stcks.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        grdv.addOnItemTouchListener(new RecyclerItemClickListener(SI.this, grdv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent1 = new Intent(SI.this, Comments.class);
                intent1.putExtra("topic", imgId.get(position));
                intent1.putExtra("id", uniqueId.get(position));
                startActivity(intent1);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 and 2 match the items that onCreateOptionsMenu adds for "Photos" and "image".
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case 1:
                SharedPreferences pre = getSharedPreferences("settings", MODE_PRIVATE);
                SharedPreferences.Editor ed = pre.edit();
                // Writing an empty string makes the next "Photos" screen skip the history grid;
                // the grid already on screen stays as it is.
                ed.putString("search_history", "");
                ed.apply();
                session.showToast("Search Image history cleared");
                break;
            case 2:
                // At least one image must be selected. In "image" mode the number parsed from
                // receiver plus the selection must stay below 11: 7 plus 3 gives 10 and passes, 7
                // plus 4 gives 11 and is refused.
                ArrayList<String> listarray = stcks.getChecks();
                if (listarray.size() == 0)
                    session.showToast("Please select altleat 1 image");
                else if (subject.equals("image") && (Integer.parseInt(receiver) + listarray.size()) < 11)
                    passAllArray(listarray);
                else
                    session.showToast("Max ten photos can be selected");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the selected paths under "myFilename" with the subject, sets RESULT_OK, and
     * finishes.
     */
    private void passAllArray(ArrayList<String> ar) {

        Intent in = new Intent();
        in.putExtra("myFilename", ar);
        in.putExtra("subject", subject);
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * Splits the comma-joined string into entries, so "a.jpg,b.jpg" gives two cells. It then
     * builds a Sticker in mode sub over listofId and adds a click listener.
     */
    public void setGrids(String sub, String history) {
        grdv.setVisibility(View.VISIBLE);
        grdv.setItemAnimator(new DefaultItemAnimator());
        final String[] entries = history.split(",");
        // The list is cleared and refilled rather than replaced, so the same object is handed to
        // the new adapter.
        listofId.clear();
        listofId.addAll(Arrays.asList(entries));
        stcks = new Sticker(sub, SI.this, listofId);
        grdv.setAdapter(stcks);
        stcks.notifyDataSetChanged();

        grdv.addOnItemTouchListener(new RecyclerItemClickListener(this, grdv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap returns the tapped entry as "imageName" with RESULT_OK only when sub
                // equals "http" and the network check returns non-null.
                if (sub.equals("http")) {
                    if (session.NetWorkDetect("No Internet connection") != null) {
                        Intent intent = new Intent();
                        intent.putExtra("imageName", entries[position]);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    ValueEventListener dpListener;
    /**
     * Uses addValueEventListener, which keeps listening until onDestroy removes it, so every
     * change to users/<receiver>/<Constants.dp_list> rebuilds the grid and rewrites the
     * "moreImage" cache.
     */
    public void getMoreImages() {

        progressBar.setVisibility(View.VISIBLE);
        dpListener = FirebaseDatabase.getInstance().getReference("users").child(receiver).child(Constants.dp_list).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    SharedPreferences int_image;
                    SharedPreferences.Editor ed;
                    // The node's value is cast to String, and every occurrence of "large" is
                    // removed before it is shown and cached.
                    String s = (String) dataSnapshot.getValue();
                    progressBar.setVisibility(View.GONE);
                    // An empty value clears the cache and shows a toast; so does a missing node in
                    // the else branch below.
                    if (!s.equals("")) {
                        setGrids("http_profiles", s.replace("large", ""));

                        int_image = getSharedPreferences(receiver + "info", MODE_PRIVATE);
                        ed = int_image.edit();
                        ed.putString("moreImage", s.replace("large", ""));
                        ed.apply();
                    } else {
                        int_image = getSharedPreferences(receiver + "info", MODE_PRIVATE);
                        ed = int_image.edit();
                        ed.putString("moreImage", "");
                        ed.apply();
                        session.showToast("No image found");
                    }
                } else {
                    SharedPreferences int_image = getSharedPreferences(receiver + "info", MODE_PRIVATE);
                    SharedPreferences.Editor ed = int_image.edit();
                    ed.putString("moreImage", "");
                    ed.apply();
                    session.showToast("No image found");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The View parameter is ignored; it only calls searchImage.
     */
    public void sendMessage(View v) {
        searchImage();
    }


    public void searchImage() {
        // Uri.encode percent-encodes the query, so "red car" becomes "red%20car".
        strSearch = searchText.getText().toString();
        strSearch = Uri.encode(strSearch);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Nothing happens when there is no connected network or the query is empty.
        if (activeNetwork != null && activeNetwork.isConnected() && strSearch.length() > 0) {

            // The URL contains "isch", which MyWebViewClient needs before it follows a link or
            // adds the tap listener. Its "#imgrc=_" ending is what the tap listener checks to
            // count taps instead of offering the image.
            Loadurl = "https://www.google.co.in/search?q=" + strSearch + "&hl=en&site=webhp&source=lnms&tbm=isch&sa=X&ved=0ahUKEwj8uf3PxLjLAhUPcI4KHbegC-gQ_AUICigE&biw=873&bih=780#imgrc=_";
            webView.loadUrl(Loadurl);

        }
    }

    @Override
    public void onBackPressed() {
        // Back clears the tap count kept for the "#imgrc=_" page.
        if (clickImage > 0)
            clickImage = 0;
        // Back first steps through WebView history. When there is none, it returns imageUrl with
        // result code 15, and imageUrl is null if no image was chosen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Intent intent = new Intent();
            intent.putExtra("imageName", imageUrl);
            setResult(15, intent);
            finish();
        }

    }

    // Keeps navigation inside the WebView and only follows image search result pages.
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops the WebView from navigating by itself. Only
            // search URLs containing "isch" are reloaded here, and every other link is dropped.
            if (url.startsWith("https://www.google.co.in/search?q=") && url.contains("isch")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // The spinner is hidden when any page finishes loading.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This check uses the WebView's current URL, not the url argument. For each image
            // search page it shows the spinner and sets a new touch listener, which replaces the
            // previous one.
            if (webView.getUrl().startsWith("https://www.google.co.in/search?q=") && webView.getUrl().contains("isch")) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acts only when the finger lifts. getHitTestResult then describes the
                        // element that was touched.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            WebView.HitTestResult hr = webView.getHitTestResult();
                            if (hr != null) {
                                type = hr.getType();
                                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                    // While the page URL still ends with "#imgrc=_", image taps
                                    // only raise clickImage. Otherwise the image URL is taken from
                                    // the hit result.
                                    if (!webView.getUrl().endsWith("#imgrc=_")) {
                                        imageUrl = hr.getExtra();
                                        if(imageUrl.startsWith("data:"))
                                            imageUrl = hr.getExtra();
                                        if(imageUrl.startsWith("data:"))
                                            imageUrl = hr.getExtra();
                                        if(imageUrl.startsWith("data:"))
                                            imageUrl = hr.getExtra();
                                        // The dialog is offered only when the URL does not start
                                        // with "data:", so inline data images are never offered.
                                        if(!imageUrl.startsWith("data:")){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SI.this);
                                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(SI.this, android.R.layout.simple_spinner_dropdown_item);

                                            final Handler handler = new Handler(getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                            // The first option names the contact that
                                            // session.getContactName gives for receiver.
                                            String contact_image = session.getContactName(receiver);
                                            arrayAdapter.add("Send image to " + contact_image);
                                            arrayAdapter.add("Save image");
                                            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            // Option 0 puts imageUrl at the front of
                                                            // search_history, so "b,c" becomes "u,b,c". It then
                                                            // returns imageUrl as "imageName" with RESULT_OK.
                                                            SharedPreferences pre = getSharedPreferences("settings", MODE_PRIVATE);
                                                            String s = pre.getString("search_history", "");

                                                            SharedPreferences.Editor ed = pre.edit();
                                                            ed.putString("search_history", imageUrl + "," + s);
                                                            ed.apply();
                                                            Intent intent = new Intent();

                                                            intent.putExtra("imageName", imageUrl);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                            break;
                                                        case 1:
                                                            // Option 1 makes the folder if it is missing (mkdir
                                                            // creates only the last level), then queues a
                                                            // DownloadManager request that shows a notification
                                                            // while it downloads and when it completes.
                                                            File downloadDir = new File(session.fileCheckor() + "/Pridalin/Download/");
                                                            if (!downloadDir.exists()) {
                                                                downloadDir.mkdir();
                                                            }
                                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));

                                                            request.allowScanningByMediaScanner();
                                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                                            // The file goes into that folder, named by
                                                            // downloadFileName.
                                                            request.setDestinationUri(Uri.fromFile(new File(downloadDir, downloadFileName(imageUrl))));
                                                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                                            downloadManager.enqueue(request);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                            builder.show();
                                        }



                                    }
                                    else {
                                        clickImage++;
                                    }
                                }
                            }
                        }
                        // Returning false leaves the touch to the WebView, so scrolling and link
                        // taps still work.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * guessFileName derives a name from the URL, and File.getName keeps only its last path part,
     * so ".../pics/cat.jpg" gives "cat.jpg". An empty name, ".", or ".." falls back to
     * "downloadfile".
     */
    private static String downloadFileName(String url) {
        String name = new File(URLUtil.guessFileName(url, null, null)).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "downloadfile";
        }
        return name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only "Photos" gets item 1 ("Delete") and only "image" gets item 2 ("Done"). Other modes
        // add nothing but still return true.
        switch (this.subject) {
            case "Photos":
                menu.add(0, 1, 0, "Delete")
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case "image":
                menu.add(0, 2, 0, "Done")
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // session.clearMemory runs whenever the activity is destroyed.
        session.clearMemory();
        if (dpListener != null)
            oldBase.child(receiver).child(Constants.dp_list).removeEventListener(dpListener);
    }
}
