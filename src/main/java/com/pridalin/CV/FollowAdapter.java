/*
 * Binds FeedList entries to album_card rows in a RecyclerView, each with a circular avatar loaded
 * by Glide. The subject string picks the mode: "showfollow" shrinks the card and image and hides
 * the follower count, and in that mode position 0 becomes a fixed "FB connect" entry with a remote
 * icon. Other rows show either the raw owner or the name returned by session.getNames. A single
 * RequestOptions field is created in onCreateViewHolder and changed on every bind, so all rows
 * share and alter it.
 */
package com.pridalin.CV;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridalin.R;

import java.util.ArrayList;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so items added to it appear after a notify call.
     */
    private ArrayList<FeedList> mMessages;
    private String subject;

    public FeedList getItem(int index) {
        return mMessages.get(index);
    }

    private Context mContext;

    private SM session;
    /**
     * Null until the first onCreateViewHolder; RecyclerView creates a holder before binding it, so
     * onBindViewHolder always finds it set.
     */
    RequestOptions requestOptions;

    public FollowAdapter(FragmentActivity activity, Context context, ArrayList<FeedList> mChats, String subject) {
        mContext = context;
        mMessages = mChats;
        this.subject = subject;
        session = new SM(mContext);
    }

    /**
     * An inner, non-static class so it can read subject and session from the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView message;
        TextView times;
        ImageView image;
        Button follow;

        public ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.tvName);
            times = itemView.findViewById(R.id.tvEmailId);
            image = itemView.findViewById(R.id.profile);
            follow = itemView.findViewById(R.id.follow);
            // Exact match here, whereas onBindViewHolder uses contains for the name choice.
            if (subject.equals("showfollow")) {
                image.getLayoutParams().width = session.dpToPx(70);
                image.getLayoutParams().height = session.dpToPx(70);
                times.setVisibility(View.GONE);
                itemView.findViewById(R.id.card_view).getLayoutParams().width = session.dpToPx(90);
            }
            follow.setTextColor(Color.parseColor("#999999"));
            follow.setBackgroundResource(R.drawable.editbox_background_normal);
            // Hidden on every row, so the texts set in onBindViewHolder are not shown.
            follow.setVisibility(View.GONE);
        }
    }

    @Override
    public FollowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.album_card, parent, false);
        // Each new holder replaces the shared options with fresh ones that use a square
        // placeholder; the next bind switches them to the account drawable at a fixed size.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
        return new FollowAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        FeedList f = getItem(position);

        // If getTime() returns "12", the text reads "12 Follower".
        holder.times.setText(f.getTime() + " Follower");
        String owner = f.getOwner();
        String name = session.getNames(owner);

        // In showfollow mode the item at index 0 is used only for the hidden count, because this
        // row shows fixed text and a fixed icon.
        if (subject.equals("showfollow") && position == 0) {
            holder.message.setText("FB connect");
            holder.follow.setText("FB friends");
            requestOptions.override(session.dpToPx(100), session.dpToPx(100));
            requestOptions.placeholder(R.drawable.account);
            requestOptions.error(R.drawable.account);

            Glide.with(mContext).setDefaultRequestOptions(requestOptions)
                    .asBitmap()
                    .load("https://cdn0.iconfinder.com/data/icons/social-flat-rounded-rects/512/facebook-256.png")
                    .into(new BitmapImageViewTarget(holder.image) {
                        // The superclass sets the plain bitmap first, then it is replaced by a
                        // circular drawable made from the same bitmap.
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.image.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            holder.follow.setText("View Profile");
            // Any subject containing "follow", showfollow included, shows the owner string; other
            // subjects show the looked-up name.
            holder.message.setText(subject.contains("follow") ? owner : name);
            requestOptions.override(session.dpToPx(100), session.dpToPx(100));
            requestOptions.placeholder(R.drawable.account);
            requestOptions.error(R.drawable.account);

            Glide.with(mContext).setDefaultRequestOptions(requestOptions)
                    .asBitmap().load(f.getImg_url())
                    .into(new BitmapImageViewTarget(holder.image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.image.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        // In showfollow mode this count includes the fixed first row, so the list's first item
        // takes that slot.
        return mMessages.size();
    }

}
