/*
 * Screen that lists stored browser history in a vertical RecyclerView and lets the user wipe all
 * of it. onCreate sets up the toolbar and list, then updateUI reads every row from the
 * BrowserHistoryLab singleton and either builds the adapter once or hands it the new list and
 * refreshes it. Clearing deletes all rows, reloads the now-empty list, and sets a result extra
 * that the launching screen reads back through wasHistoryCleared.
 */
package com.pridalin.BF;

import android.content.Intent;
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

public class BrowserHistoryActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private BrowserHistoryAdapter mAdapter;
    /**
     * Key for the boolean result extra; setHistoryCleared and wasHistoryCleared both use it, so
     * the two sides agree.
     */
    private final static String EXTRA_CLEAR_HISTORY = "clear_history";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Browser History");
        setSupportActionBar(toolbar);

        mRecyclerView = findViewById(R.id.recycler_view_history);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //updating UI
        updateUI();

        //clear all history
        Button clearAll = findViewById(R.id.clear_history_button);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserHistoryLab.get(BrowserHistoryActivity.this).clearAll();
                updateUI();
                // A result is set only after a clear; without a click the activity returns no data
                // extra.
                setHistoryCleared();
            }
        });

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setHistoryCleared() {
        Intent data = new Intent();
        data.putExtra(EXTRA_CLEAR_HISTORY, true);

        // setResult holds the result until this activity finishes, so the caller sees it after
        // back or Up.
        setResult(RESULT_OK, data);
    }

    /**
     * The caller must pass a non-null intent; returns false when the extra is missing.
     */
    public static boolean wasHistoryCleared(Intent intent) {
        return intent.getBooleanExtra(EXTRA_CLEAR_HISTORY, false);
    }

    private void updateUI() {
        BrowserHistoryLab browserHistoryLab = BrowserHistoryLab.get(this);
        List<BrowserHistory> browserHistories = browserHistoryLab.getBrowserHistories();

        // The first call creates the adapter; later calls reuse it and give it a fresh list, since
        // the lab builds a new ArrayList on each read.
        if (mAdapter == null) {
            mAdapter = new BrowserHistoryAdapter(this, browserHistories);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setBrowserHistories(browserHistories);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow leaves through the back path, so a result set by clearing still reaches the
        // caller.
        if (id == android.R.id.home) {
            //Up button goes back
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
