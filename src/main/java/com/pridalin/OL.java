/*
 * Lists the signed-in user's friends who are currently online. On each resume, when SM reports a
 * connection, getOnlineList reads the comma-separated friend ids stored under "yourStringName" in
 * the "loginDetail" preferences. It then issues one single-value Firebase read per id under
 * "users" and adds a Message row to the shared messages list for each friend judged online. RyA
 * renders that list, and tapping a row opens a chat through session.Enter_Chat with the part of
 * the row's subject before the first hyphen. The callback for the last id in the list closes the
 * progress dialog and writes onCount into the toolbar title.
 */
package com.pridalin;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;

import java.util.ArrayList;

public class OL extends AppCompatActivity {

    String[] Myfriendlist;
    SM session;
    Spanned htmlData;
    ListView Listvs;
    Toolbar toolbar;
    EditText textV;
    ArrayList<Message> messages;
    private DatabaseReference mFirebaseDatabase;
    RecyclerView list;
    private RyA adapter;
    String userId;
    ProgressDialog pDialog;

    /**
     * Number of online friends found in the current load; onResume resets it to zero so that each
     * load counts afresh.
     */
    int onCount = 0;
    int mx = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        toolbar = findViewById(R.id.toolbar);
        session = new SM(this);
        Listvs = findViewById(android.R.id.list);
        toolbar.setTitle("Online friendList");

        // The adapter holds this same list instance, so every clear or add below must be followed
        // by notifyDataSetChanged for the rows to update.
        messages = new ArrayList<Message>();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("users");
        textV = findViewById(R.id.text);
        userId = session.getBackData("mynumber");
        list = findViewById(R.id.my_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        adapter = new RyA(this, this, messages, "friendList");
        list.setAdapter(adapter);
        list.addOnItemTouchListener(
                new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The subject holds the friend's Firebase key, as added in getOnlineList;
                        // a key such as "12345-a" is cut to "12345" before the chat opens.
                        String friendId = messages.get(position).getSubject();
                        if (friendId.contains("-")) {
                            String[] sub = friendId.split("-");
                            friendId = sub[0];
                        }
                        session.Enter_Chat(friendId, "3");
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When NetWorkDetect returns null nothing is reloaded, and the rows from the previous load
        // stay on screen.
        onCount = 0;
        if(session.NetWorkDetect("No Internet connection")!=null){
            getOnlineList();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        session.clearMemory();
    }
    private void getOnlineList() {
        // A new dialog is built for each load; it stays open until the callback for the last id
        // runs.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        SharedPreferences prefs = getSharedPreferences("loginDetail", MODE_PRIVATE);
        // With no stored list the default "" splits into a one-element array holding the empty
        // string, so the loop still runs once.
        String restoredText = prefs.getString("yourStringName", "");
        Myfriendlist = restoredText.split(",");
        // The list is cleared before the reads start, so a repeated resume does not duplicate
        // rows.
        messages.clear();
        adapter.notifyDataSetChanged();
        for (int j = 0; j < Myfriendlist.length; j++) {
            // The index is copied into a final local so that each anonymous listener can tell
            // whether it answers the last id in the list.
            final int position = j;
            mFirebaseDatabase.child(Myfriendlist[j]).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A friend counts as online only when their "for_others/online" value is above
                    // session.getTimes(); one without that value counts as offline.
                    if(dataSnapshot.child("for_others").child("online").exists() && session.getTimes() < Integer.parseInt(""+dataSnapshot.child("for_others").child("online").getValue())) {
                        // The whole snapshot is passed to session.offlineUserData under the
                        // friend's key before the row is built.
                        session.offlineUserData(dataSnapshot.getKey(), dataSnapshot);
                        String photo = (String) dataSnapshot.child("for_others").child(Constants.dp_url).getValue();
                        String status = (String) dataSnapshot.child("for_others").child(Constants.status).getValue();
                        String names = session.getNames(dataSnapshot.getKey());
                        htmlData = session.htmlformString(names);
                        // The snapshot key goes into the subject slot, which onItemClick later
                        // reads back as the friend id; the name is the HTML-formatted result of
                        // session.getNames for that key.
                        messages.add(new Message(htmlData, "", status, dataSnapshot.getKey(), photo));
                        onCount++;
                        adapter.notifyDataSetChanged();
                    }
                    // This test uses the listener's request index, not how many answers have
                    // arrived, so it fires in the callback for the final id.
                    if(position == Myfriendlist.length-1) {
                        pDialog.cancel();
                        toolbar.setTitle(onCount+" Friend Online");
                        session.showToast(onCount+" online");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }


    }
}
