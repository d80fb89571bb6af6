/*
 * Shows one user's posts as a three-column grid of pictures. readIndex reads the user's post index
 * once, sorts its time keys newest first and flattens them into parallel lists of post ids and
 * topics. readPosts then starts one read per post and counts the answers. When the last answer
 * arrives, showPosts appends the posts that have an image_url to urls, postIds and topics. Those
 * three lists stay index-aligned, so a tapped grid position names the same post in each of them.
 */
package com.pridalin;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A user's posts ("userid") as a grid, newest first. The index users/<id>/post/<secs>/<postId>
 * gives each post's topic, and <topic>/<postId>/image_url its picture. A tap opens the post in
 * Comments ("topic", "id").
 */
public class FS extends AppCompatActivity {

    SM session;
    View progress;
    /**
     * urls, topics and postIds are parallel: index i in each belongs to grid cell i. They are only
     * ever appended to together, in showPosts.
     */
    ArrayList<String> urls = new ArrayList<>();
    ArrayList<String> topics = new ArrayList<>();
    ArrayList<String> postIds = new ArrayList<>();
    /**
     * Built on urls; showPosts calls notifyDataSetChanged after appending to that list.
     */
    Sticker adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        session = new SM(this);

        String userid = getIntent().getStringExtra("userid");
        if (userid == null) {
            // Without an extra, the page shows the signed-in user's own posts, keyed by the
            // session's "email" value.
            userid = session.geParams("email");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is "My Post" only when the shown id equals the session's email.
        toolbar.setTitle(userid.equals(session.geParams("email")) ? "My Post" : "Posts");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        RecyclerView grid = findViewById(R.id.my_recycler_view);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // The decoration's span count must match the GridLayoutManager's 3 columns, or the gap
        // arithmetic puts cells in the wrong columns.
        grid.addItemDecoration(new GridSpacingItemDecoration(3, session.dpToPx(2), true));
        grid.setItemAnimator(new DefaultItemAnimator());
        adapter = new Sticker("http_square", this, urls);
        grid.setAdapter(adapter);
        grid.addOnItemTouchListener(new RecyclerItemClickListener(this, grid, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps before showPosts has filled the lists, and ignores positions such
                // as -1 that name no post.
                if (position < 0 || position >= postIds.size()) {
                    return;
                }
                Intent intent = new Intent(FS.this, Comments.class);
                intent.putExtra("topic", topics.get(position));
                intent.putExtra("id", postIds.get(position));
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        progress = findViewById(R.id.progressBar1);
        // Nothing is loaded unless NetWorkDetect returns non-null; the spinner is shown only for a
        // real load.
        if (session.NetWorkDetect("No internet") != null) {
            progress.setVisibility(View.VISIBLE);
            readIndex(userid);
        }
    }

    private void readIndex(String userid) {
        // A one-time read of users/<id>/<Constants.post>; posts added later do not appear until
        // the activity is recreated.
        FirebaseDatabase.getInstance().getReference("users").child(userid).child(Constants.post)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Copied into a list so the time keys can be sorted numerically below.
                        ArrayList<DataSnapshot> times = new ArrayList<>();
                        for (DataSnapshot time : dataSnapshot.getChildren()) {
                            times.add(time);
                        }
                        // Keys are post times in seconds; the newest comes first.
                        Collections.sort(times, new Comparator<DataSnapshot>() {
                            @Override
                            public int compare(DataSnapshot a, DataSnapshot b) {
                                // Comparing b before a gives descending order. Non-numeric keys
                                // parse to 0, so keys 200, 150 and "abc" sort as 200, 150, abc.
                                return Long.compare(parse(b.getKey()), parse(a.getKey()));
                            }
                        });
                        ArrayList<String> ids = new ArrayList<>();
                        ArrayList<String> subjects = new ArrayList<>();
                        for (DataSnapshot time : times) {
                            // A time key can hold several posts: each child's key is the post id
                            // and its value is the topic path. Null values are skipped.
                            for (DataSnapshot post : time.getChildren()) {
                                if (post.getValue() != null) {
                                    ids.add(post.getKey());
                                    subjects.add(post.getValue().toString());
                                }
                            }
                        }
                        // ids and subjects have equal length, and entry i of both describes the
                        // same post.
                        readPosts(ids, subjects);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    /** Reads every post's image_url, then shows the posts that still exist in index order. */
    private void readPosts(final ArrayList<String> ids, final ArrayList<String> subjects) {
        if (ids.size() == 0) {
            // An empty index still goes through showPosts, which hides the spinner and shows the
            // "No posts yet" toast.
            showPosts(new String[0], ids, subjects);
            return;
        }
        // One slot per index position, so answers that arrive in any order still come out in
        // newest-first order.
        final String[] found = new String[ids.size()];
        // A one-element array lets each anonymous listener increment the shared counter; Firebase
        // runs these callbacks on the main thread.
        final int[] answered = {0};
        for (int i = 0; i < ids.size(); i++) {
            final int index = i;
            // Reads <topic>/<postId>, where <topic> is the value stored in the index.
            FirebaseDatabase.getInstance().getReference(subjects.get(i)).child(ids.get(i))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Object url = dataSnapshot.child("image_url").getValue();
                            if (url != null) {
                                found[index] = url.toString();
                            }
                            answer();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read still counts as an answer, so one failure cannot keep
                            // the grid from appearing; that post's slot just stays null.
                            answer();
                        }

                        private void answer() {
                            answered[0]++;
                            // True exactly once, for whichever answer arrives last.
                            if (answered[0] == ids.size()) {
                                showPosts(found, ids, subjects);
                            }
                        }
                    });
        }
    }

    private void showPosts(String[] found, ArrayList<String> ids, ArrayList<String> subjects) {
        progress.setVisibility(View.GONE);
        for (int i = 0; i < found.length; i++) {
            // Posts without image_url are left out of all three lists together. For example, found
            // = [a, null, c] yields urls [a, c] and postIds [id0, id2].
            if (found[i] != null) {
                urls.add(found[i]);
                postIds.add(ids.get(i));
                topics.add(subjects.get(i));
            }
        }
        adapter.notifyDataSetChanged();
        // The toast also covers the case where every indexed post lacked a picture.
        if (urls.size() == 0) {
            session.showToast("No posts yet");
        }
    }

    private static long parse(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            // Any key that is not a number sorts as 0.
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Equal gaps of "spacing" pixels between the cells of a grid with spanCount columns; with
     * includeEdge the outer edges get the same gap. Each cell of a row gives up an equal share, so
     * the columns stay the same width.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // -1 (RecyclerView.NO_POSITION) marks a view that is leaving the list; its offsets are
            // left at zero.
            if (position < 0) {
                return;
            }
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 3 and spacing 6, the cells get (left, right) of (6,2), (4,4) and
                // (2,6). Each cell gives up 8 px, and neighbouring cells add up to 6 px: 2+4 and
                // 4+2.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets a top gap; every row gets a bottom gap, so rows are
                // separated by exactly one gap.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Here cells get (0,4), (2,2) and (4,0): 4 px each, 6 px between cells, and none
                // at the outer edges.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get a top gap; no row gets a bottom gap.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
