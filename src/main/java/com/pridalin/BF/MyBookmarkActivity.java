/*
 * Shows the bookmarks held by MyBookmarkLab in a vertical RecyclerView and lets the user remove
 * them all with one button. updateUI reads the current list every time it runs: the first call
 * creates the adapter, and later calls hand the new list to the same adapter and redraw it. The
 * toolbar's Up arrow acts as Back.
 */
package com.pridalin.BF;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.pridalin.R;

import java.util.List;

/**
 * Lists the saved bookmarks. Tapping one opens it in a new tab, X removes it, and the button
 * removes them all.
 */
public class MyBookmarkActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private MyBookmarkAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookmark);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Bookmarks");
        setSupportActionBar(toolbar);

        mRecyclerView = findViewById(R.id.recycler_view_bookmark);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        updateUI();

        Button clearAll = findViewById(R.id.clear_bookmark_button);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared first and then reloaded through updateUI, so the screen
                // reflects the now-empty store.
                MyBookmarkLab.get(MyBookmarkActivity.this).clearAll();
                updateUI();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Reusing the adapter keeps the RecyclerView attached to one adapter; notifyDataSetChanged
     * redraws every row because the whole list is replaced.
     */
    private void updateUI() {
        List<MyBookmark> bookmarks = MyBookmarkLab.get(this).getBookmarks();

        if (mAdapter == null) {
            mAdapter = new MyBookmarkAdapter(this, bookmarks);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setMyBookmarks(bookmarks);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled as Back; the call still falls through to super, and its result is
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
