/*
 * Shows only the starred messages of one conversation, reusing the chat screen layout with its
 * input panel and call buttons hidden. onCreate takes the conversation id from the "id" extra and
 * binds the views. It builds the adapter over user_list, fills the toolbar from the conversation's
 * "info" preferences, and derives the table name that ChatList reads. loadMessages then walks
 * every row of that table. It keeps only rows whose id column appears in the conversation's
 * "stared" preference list and rewrites each row's time with a date grouping and a status icon tag
 * before adding it.
 */
package com.pridalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridalin.AV.AWA;
import com.pridalin.CV.SM;
import com.pridalin.database.ChatList;
import com.pridalin.pop.QuickAction;

import java.util.ArrayList;

public class StaredM extends AppCompatActivity {
    InputMethodManager imm;
    /**
     * Date part of the last row whose time was kept whole; loadMessages compares each row against
     * it so that later rows on the same date show only their time part.
     */
    String Current_text = "";
    Activity activity = this;
    AWA AWA;
    /**
     * This is the same list object handed to the adapter in onCreate; loadMessages appends to it
     * and then notifies the adapter, so replacing it with a new list would leave the adapter
     * showing the old one.
     */
    ArrayList<CS> user_list = new ArrayList<>();
    SM session;
    ChatList chatList;
    String FixedName;
    static EditText text;
    TextView txt1, txt01, txt2, umess, topic_view;
    Intent inz;

    String myAcc;
    RecyclerView listview, Mlist;
    RecyclerView.LayoutManager mLayoutManager;
    ImageView sends, more, record, cameraIm, img1, img6, img7, img8, main_bar;
    ArrayList<CS> copy_message = new ArrayList<>();
    ArrayList<CS> multiselect_list = new ArrayList<>();
    SharedPreferences message_prefs;
    RequestOptions requestOptions;
    TabLayout tabLayout;
    ProgressDialog pDialog;
    ViewPager StickerVP;
    Toolbar toolbar;
    String pid;
    String CurrentMonth;
    View view;
    String tableName = "";
    String staredList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
        session = new SM(this);
        listview = findViewById(R.id.recycler_view);
        // The list is read-only, so the message input panel is hidden.
        findViewById(R.id.chat_panel).setVisibility(View.GONE);


        myAcc = session.geParams("email");
        inz = getIntent();
        // The "id" extra is required: setToolbarItems calls FixedName.startsWith, which throws
        // NullPointerException if the extra is missing.
        FixedName = inz.getStringExtra("id");
        // Must run before setToolbarItems, which writes into txt1 and img1 that are bound here.
        setView();
        final QuickAction mQuickAction = new QuickAction(this);
        AWA = new AWA(this, user_list, multiselect_list, mQuickAction);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        listview.setAdapter(AWA);
        setToolbarItems();
        if (getSupportActionBar() != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        findViewById(R.id.audio_call).setVisibility(View.GONE);
        findViewById(R.id.img7).setVisibility(View.GONE);
        // Every "+" is stripped and "c" is prefixed, e.g. "+123" becomes table "c123", matching
        // the database file name that TAC.restore writes.
        tableName = "c" + FixedName.replace("+", "");
        chatList = new ChatList(this, tableName);
        loadMessages();
    }

    public void setView() {
        LinearLayout llt = findViewById(R.id.LinearLayout02);
        text = findViewById(R.id.text);
        txt1 = findViewById(R.id.Button04);
        umess = findViewById(R.id.umess);
        txt01 = findViewById(R.id.txt01);
        txt2 = findViewById(R.id.Button02);
        topic_view = findViewById(R.id.topic);
        sends = findViewById(R.id.sends);
        record = findViewById(R.id.records);
        cameraIm = findViewById(R.id.camera);
        img1 = findViewById(R.id.img1);
        findViewById(R.id.img6).setVisibility(View.GONE);
        img7 = findViewById(R.id.img7);
        findViewById(R.id.img8).setVisibility(View.GONE);
        main_bar = findViewById(R.id.background);
        toolbar = findViewById(R.id.toolbar);
        StickerVP = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);
        more = findViewById(R.id.more);
        Mlist = findViewById(R.id.card_recycler_view);
        registerForContextMenu(text);
        imm = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        llt.setVisibility(View.VISIBLE);
    }

    private void setToolbarItems() {
        // Per-conversation preferences file named after the id, e.g. "+123info", holding "photo"
        // and, for ids without "+", "name".
        message_prefs = getSharedPreferences(FixedName + "info", Context.MODE_PRIVATE);
        String img = message_prefs.getString("photo", "");
        // Ids starting with "+" get the account drawable and all others get the group drawable,
        // used both as the Glide placeholder and error image and as the fallback.
        int placeholderId = (!FixedName.startsWith("+")) ? R.drawable.group : R.drawable.account;
        // The photo is loaded only when it is set and is neither of the two default image
        // addresses; otherwise the placeholder is shown directly.
        if (!img.equals("") && !img.equals(SM.urls + "images/dl.png") && !img.equals(SM.urls + "images/group.png"))
        {requestOptions.placeholder(placeholderId);
            requestOptions.error(placeholderId);
            Glide.with(this)
                    .setDefaultRequestOptions(requestOptions)
                    .asBitmap()
                    .load(img)
                    .apply(RequestOptions.circleCropTransform())
                    .into(new BitmapImageViewTarget(img1) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                img1.setImageBitmap(session.getRoundedCornerBitmap(resource));
                                super.setResource(resource);
                            }
                        }
                    });
        } else {
            img1.setImageResource(placeholderId);
        }
        // Ids without "+" take their title from the "name" preference instead, overwriting the
        // value from getNames.
        pid = session.getNames(FixedName);
        if (!FixedName.startsWith("+")) {
            pid = message_prefs.getString("name", "");
        }
        txt1.setText(session.htmlformString(pid));
    }


    public void backPress(View view) {
        onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void loadMessages() {
        Cursor allData = chatList.getAllData();

        // On an empty cursor nothing is added and the adapter is not notified.
        if (allData.moveToFirst()) {
            do {
                // The starred preference is read again on every row; only starred rows are built.
                SharedPreferences stared = getSharedPreferences(FixedName + "stared", Context.MODE_PRIVATE);
                staredList=stared.getString("staredMsg", "");
                session.showLog(staredList);
                // Ids are stored comma-terminated, e.g. "12,45,"; a row whose column 10 is "45"
                // matches by looking for "45,".
                if (staredList.contains(allData.getString(10) + ",")) {

                String checks = allData.getString(5);
                String time = allData.getString(2);
                String shownTime = allData.getString(2);
                // Times have the form "date_time". For rows "Mon_10:00" then "Mon_10:05", the
                // first keeps "Mon_10:00" and sets Current_text to "Mon", and the second is
                // shortened to "10:05". A value without "_" that repeats the previous one makes
                // temp[1] throw; the catch leaves the full value.
                String temp[] = time.split("_");
                try {
                    if (!temp[0].equals(Current_text)) {
                        Current_text = temp[0];
                    } else {
                        time = temp[1];
                        shownTime = temp[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "read" must match exactly and is tested first. Any value containing "on" gets
                // the check tag before "first_check" is tried. Other values keep the plain time
                // with no icon tag.
                if (checks.equals("read")) {
                    shownTime = time + " <img src='read'>";
                } else if (checks.contains("on")) {
                    shownTime = time + " <img src='check'>";
                } else if (checks.contains("first_check")) {
                    shownTime = time + " <img src='rights'>";
                }
                    CS model = new CS(allData.getString(3), allData.getString(1), allData.getString(4), allData.getString(0), shownTime, allData.getString(9), allData.getString(6),  allData.getString(10));
                    user_list.add(model);
                }
            } while (allData.moveToNext());
            // A single notification after the loop covers all rows added.
            AWA.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        session.clearMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide animation mirrors the one set in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
}
