/*
 * Builds the user list either from the ids in the intent or from one Firebase read, and keeps the
 * ids and messages lists in step so that adapter row i belongs to ids[i]. Each row is drawn at
 * once from the preferences cache. When getNames hands back the id itself, users/<id> is fetched,
 * stored through session.offlineUserData and the row is redrawn. Taps map the row position back
 * through ids to open that profile.
 */
package com.pridalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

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

/**
 * Lists users: followers, followings or likers. "all_follow" is the comma-terminated id list the
 * caller already has, "title" the toolbar text and "user_id" whose list it is ("image" for the
 * likers of a post). When a follower or following list comes empty it is read from
 * users/<user_id>/for_myself/follow. A row opens that user's profile (UP "id").
 */
public class Follow extends AppCompatActivity {

    SM session;
    RyA adapter;
    /**
     * messages and ids are parallel lists: addUser appends to both, and the click handler relies
     * on the same index in each.
     */
    ArrayList<Message> messages = new ArrayList<>();
    ArrayList<String> ids = new ArrayList<>();
    DatabaseReference users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        session = new SM(this);
        users = FirebaseDatabase.getInstance().getReference("users");

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String userId = intent.getStringExtra("user_id");
        String allFollow = intent.getStringExtra("all_follow");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title == null ? "" : title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        RecyclerView list = findViewById(R.id.my_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RyA(this, this, messages, "follow");
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position outside the rows, negative or past the end, is ignored so ids.get
                // cannot throw.
                if (position < 0 || position >= ids.size()) {
                    return;
                }
                Intent profile = new Intent(Follow.this, UP.class);
                profile.putExtra("id", ids.get(position));
                startActivity(profile);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // String.split drops trailing empty strings, so "a,b," gives "a" and "b". A leading comma
        // gives an empty id, which addUser skips.
        if (allFollow != null && !allFollow.equals("")) {
            for (String id : allFollow.split(",")) {
                addUser(id);
            }
        } else if (userId != null && !userId.equals("image")
                && ("Follower".equals(title) || "Following".equals(title))) {
            // The fallback read happens only for titles exactly "Follower" or "Following". An
            // empty likers list ("image") lands in the toast branch instead.
            readList(userId, title.equals("Follower") ? Constants.follower : Constants.following);
        } else {
            session.showToast("No one yet");
        }
    }

    private void readList(String userId, String which) {
        final View progress = findViewById(R.id.progressBar1);
        progress.setVisibility(View.VISIBLE);
        // A single read, not a live listener. Each child key under the follower or following node
        // is taken as a user id.
        users.child(userId).child("for_myself").child(Constants.follow).child(which)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        progress.setVisibility(View.GONE);
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            addUser(child.getKey());
                        }
                        // The toast appears only when the node held no usable ids.
                        if (ids.size() == 0) {
                            session.showToast("No one yet");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read the spinner is hidden and the list is left empty,
                        // with no message.
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    /** Adds a row from the "<id>info" preferences; an id not kept there is read from users/<id>. */
    private void addUser(final String id) {
        // Blank and repeated ids are skipped, so "a,a," produces one row.
        if (id.trim().equals("") || ids.contains(id)) {
            return;
        }
        ids.add(id);
        // The row goes in straight away. Until a fetch finishes it shows whatever getNames
        // returns, which for an unknown id is the id itself.
        messages.add(row(id));
        adapter.notifyItemInserted(messages.size() - 1);
        if (session.getNames(id).equals(id)) {
            users.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A user missing from the database keeps its placeholder row.
                    if (!dataSnapshot.exists()) {
                        return;
                    }
                    session.offlineUserData(id, dataSnapshot);
                    // The row is found again by id rather than by a saved position. indexOf gives
                    // -1 if the id is gone, and then nothing is redrawn.
                    int pos = ids.indexOf(id);
                    if (pos >= 0) {
                        messages.set(pos, row(id));
                        adapter.notifyItemChanged(pos);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    private Message row(String id) {
        // The per-user preferences file "<id>info" provides the photo value; an empty string is
        // used when it has none.
        SharedPreferences info = getSharedPreferences(id + "info", MODE_PRIVATE);
        return new Message(session.htmlformString(session.getNames(id)), "", "", id, info.getString("photo", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
