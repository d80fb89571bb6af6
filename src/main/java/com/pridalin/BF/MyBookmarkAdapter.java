/*
 * Binds stored bookmarks to RecyclerView rows that show a title, a URL and a favicon decoded from
 * a Base64 string. Tapping a row opens the bookmark as a new WebTab and starts WebTabPagerActivity
 * on it. Tapping the row's clear icon deletes the bookmark through MyBookmarkLab and removes it
 * from the adapter's list before a full refresh. setMyBookmarks swaps the backing list without
 * notifying, so the caller must notify the adapter itself.
 */
package com.pridalin.BF;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.R;

import java.util.List;

public class MyBookmarkAdapter extends RecyclerView.Adapter<MyBookmarkAdapter.MyBookmarkHolder> {

    private LayoutInflater mInflater;
    private List<MyBookmark> mMyBookmarks;
    private Context mContext;

    MyBookmarkAdapter(Context context, List<MyBookmark> myBookmarks) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMyBookmarks = myBookmarks;
    }

    @Override
    public MyBookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.bookmark_text_view, parent, false);
        return new MyBookmarkHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(MyBookmarkHolder holder, int position) {
        // The clear listener captures this position at bind time; notifyDataSetChanged rebinds
        // every row, so each listener picks up the shifted position.
        final MyBookmark myBookmark = mMyBookmarks.get(position);
        holder.bind(myBookmark);

        holder.mClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyBookmarkLab.get(mContext).removeItem(myBookmark);
                // Index removal: with bookmarks A, B and C, clearing B at position 1 leaves A and
                // C, and C is rebound at position 1.
                mMyBookmarks.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMyBookmarks.size();
    }

    void setMyBookmarks(List<MyBookmark> myBookmarks) {
        mMyBookmarks = myBookmarks;
    }

    class MyBookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mBookmarkTitle;
        TextView mBookmarkUrl;
        ImageView mClearImageView;
        ImageView mBookImageView;
        private MyBookmark mMyBookmark;

        public void bind(MyBookmark bookmark) {
            mMyBookmark = bookmark;
            mBookmarkTitle.setText(mMyBookmark.getTitle());
            mBookmarkUrl.setText(mMyBookmark.getUrl());
            // A favicon that fails to decode gives a null bitmap, which leaves the image view
            // empty.
            mBookImageView.setImageBitmap(StringToBitMap(mMyBookmark.getFaviString()));
        }

        MyBookmarkHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mBookmarkTitle = itemView.findViewById(R.id.bookmark_view_title);
            mBookmarkUrl = itemView.findViewById(R.id.bookmark_view_url);
            mClearImageView = itemView.findViewById(R.id.clear_current_bookmark);
            mBookImageView = itemView.findViewById(R.id.bookmark_favicon);
        }

        @Override
        public void onClick(View view) {
            // Works like history: the tab takes the bookmark's title and URL, is added to
            // WebTabLab, and the pager opens at its id.
            WebTab tab = new WebTab();
            tab.setTitle(mMyBookmark.getTitle());
            tab.setWebAddress(mMyBookmark.getUrl());

            WebTabLab.get(mContext).addTab(tab);

            Intent i = WebTabPagerActivity.newIntent(mContext, tab.getId());
            mContext.startActivity(i);
        }

    }
    /**
     * Any exception, including bad Base64 or a null string, returns null; decodeByteArray itself
     * returns null for bytes that are not an image.
     */
    private Bitmap StringToBitMap(String base64Icon) {
        try {
            byte[] encodeByte = Base64.decode(base64Icon, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
                e.getMessage();
            return null;
        }
    }
}
