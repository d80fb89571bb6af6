/*
 * Binds stored history entries to RecyclerView rows that show a title and URL. Tapping a row opens
 * the entry as a new WebTab and launches WebTabPagerActivity on it. Tapping the row's close icon
 * deletes that entry from the database through BrowserHistoryLab and from the adapter's list. The
 * list comes from the caller and is replaced through setBrowserHistories when the activity
 * reloads.
 */
package com.pridalin.BF;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.R;

import java.util.List;

public class BrowserHistoryAdapter extends RecyclerView.Adapter<BrowserHistoryAdapter.BrowserHistoryHolder> {

    private LayoutInflater mInflater;
    private List<BrowserHistory> mBrowserHistories;
    /**
     * Used for inflation, for the lab and tab singletons, and to start the pager activity from a
     * row tap.
     */
    public Context mContext;

    BrowserHistoryAdapter(Context context, List<BrowserHistory> mBrowserHistories) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mBrowserHistories = mBrowserHistories;
    }


    @Override
    public BrowserHistoryHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.history_text_view, parent, false);
        return new BrowserHistoryHolder(view);
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(BrowserHistoryHolder holder, int position) {
        // The close listener captures this position and entry at bind time; notifyDataSetChanged
        // after a removal rebinds every visible row, so each listener gets its new position.
        final BrowserHistory history = mBrowserHistories.get(position);
        holder.bind(history);
        holder.mClearCurrentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BrowserHistoryLab.get(mContext).removeItem(history);

                // Removal is by index: deleting position 2 of 5 shifts the two later entries down
                // by one, and the full refresh then shows that.
                mBrowserHistories.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBrowserHistories.size();
    }

    void setBrowserHistories(List<BrowserHistory> browserHistories) {
        mBrowserHistories = browserHistories;
    }


    class BrowserHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mHistoryTitle;
        TextView mHistoryUrl;
        ImageView mClearCurrentImageView;
        /**
         * The entry last bound to this row; onClick reads it to build the tab.
         */
        private BrowserHistory mBrowserHistory;


        public void bind(BrowserHistory browserHistory) {
            mBrowserHistory = browserHistory;
            mHistoryTitle.setText(mBrowserHistory.getCurrentTitle());
            mHistoryUrl.setText(mBrowserHistory.getCurrentUrl());
        }

        BrowserHistoryHolder(View itemView) {
            super(itemView);
            // The holder handles taps on the whole row; the close icon gets its own listener in
            // onBindViewHolder.
            itemView.setOnClickListener(this);
            mHistoryTitle = itemView.findViewById(R.id.history_view_title);
            mHistoryUrl = itemView.findViewById(R.id.history_view_url);
            mClearCurrentImageView = itemView.findViewById(R.id.history_close_image_view);
        }



        @Override
        public void onClick(View view) {
            // Copies title and URL into a new tab, registers it with WebTabLab, then opens the
            // pager at that tab's id.
            WebTab tab = new WebTab();
            tab.setTitle(mBrowserHistory.getCurrentTitle());
            tab.setWebAddress(mBrowserHistory.getCurrentUrl());

            WebTabLab.get(mContext).addTab(tab);

            Intent intent = WebTabPagerActivity.newIntent(mContext, tab.getId());

            Log.i("history id", mBrowserHistory.getId().toString());
            mContext.startActivity(intent);
        }

    }
}
