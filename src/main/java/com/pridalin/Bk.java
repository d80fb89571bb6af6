package com.pridalin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;

import java.util.ArrayList;

/**
 * Lists blocked users, read from the comma-separated "phone_number" value in the "loginDetail"
 * preferences, and lets the user unblock one.
 */
public class Bk extends AppCompatActivity {
    /**
     * Static, so the list outlives this activity instance; click positions index into it and must
     * match the order of messages.
     */
    static String[] Myfriendlist = null;
    Activity activity;
    RyA adapter;
    Spanned htmlData;
    private DatabaseReference mFirebaseDatabase;
    ArrayList<Message> messages;
    ProgressDialog pDialog;
    SM session;
    String mystring = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        messages = new ArrayList<>();
        session = new SM(this);
        // An empty string means nothing is blocked; then the list and the Firebase reference stay
        // unset.
        mystring = getSharedPreferences("loginDetail", MODE_PRIVATE).getString("phone_number", "");
        if (!mystring.equals("")) {
            Myfriendlist = mystring.split(",");
            // Title counts split entries, so a trailing comma adds no extra entry because split
            // drops trailing empties.
            toolbar.setTitle(Myfriendlist.length + " User block");
            for (String FixedName : Myfriendlist) {
                // Each user's photo comes from a separate preferences file named after the user
                // plus "info".
                SharedPreferences infoDetail = getSharedPreferences(FixedName + "info", MODE_PRIVATE);
                String profileImagePath = infoDetail.getString("photo", "");
                String username = session.getNames(FixedName);
                htmlData = session.htmlformString(username);
                Message tmessage = new Message(htmlData, "", "", FixedName, profileImagePath);
                messages.add(tmessage);
            }
            mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("users");
        } else {
            toolbar.setTitle("Pridalin blocklist");
        }
        setSupportActionBar(toolbar);
        findViewById(R.id.views).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A null result from NetWorkDetect means no dialog is shown.
                String result = session.NetWorkDetect("No Internet connection");
                if (result != null) {
                    AlertDialog.Builder alertDialogBuilder = session.alertManager(Bk.this, "Do you want to unblock this user", "");
                    alertDialogBuilder.setIcon(R.drawable.war);
                    alertDialogBuilder.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Position maps into Myfriendlist, which is filled only when the
                            // stored string was non-empty.
                            unblockUser(Myfriendlist[position]);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        adapter = new RyA(activity, this, messages, "blockList");
        recyclerView.setAdapter(adapter);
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

    /**
     * Removes the block: it drops the user from local preferences and deletes both Firebase block
     * entries, then restarts the activity to rebuild the list.
     */
    private void unblockUser(final String FixedName) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        final SharedPreferences block = getSharedPreferences("loginDetail", MODE_PRIVATE);
        mFirebaseDatabase.child(FixedName).child(Constants.blocked_by).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String email = (String) dataSnapshot.getValue();
                String ListofOnlyBlockUser = block.getString("phone_number", "");
                // Removes only "name," with the trailing comma, so an entry without a following
                // comma is left in place.
                String newListBlockUser = ListofOnlyBlockUser.replace(FixedName + ",", "");
                SharedPreferences.Editor loginpref = block.edit();
                loginpref.putString("phone_number", newListBlockUser);
                loginpref.apply();
                // Deletes the two mirrored records: under the blocked user's for_myself and under
                // the current email's for_others.
                mFirebaseDatabase.child(FixedName).child("for_myself").child(Constants.blocked_by).child(session.geParams("email")).removeValue();
                mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.blocked_by).child(FixedName).removeValue();
                // Finishing and relaunching with the same intent rereads preferences so the list
                // reflects the removal.
                finish();
                startActivity(getIntent());
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                pDialog.dismiss();
                session.showToast(firebaseError.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
