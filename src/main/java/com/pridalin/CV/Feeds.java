/*
 * Feeds is a RecyclerView adapter that shows a list of FeedList posts and sends each tap either to
 * the Firebase Realtime Database and Storage or to another screen. onBindViewHolder fills one card
 * from its FeedList item: text, time, owner name and photo, like state, bookmark state, left/right
 * votes, image and comment count. The same method also wires every button on the card. Likes,
 * votes and bookmarks are first written into the in-memory item or into the "bookmark" preferences
 * so the card redraws at once, and then written to the database. The Pos field links openComments
 * to the later changeComment, changeLikes or deletePost call from the hosting screen, and the
 * post_* fields carry the tapped post from the dots menu into the delete dialog.
 */
package com.pridalin.CV;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pridalin.AM;
import com.pridalin.Comments;
import com.pridalin.Follow;
import com.pridalin.LP;
import com.pridalin.NewAct;
import com.pridalin.R;
import com.pridalin.UP;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The list is held by reference, so items changed here are also changed in the caller's list, and
 * the reverse.
 */
public class Feeds extends RecyclerView.Adapter<Feeds.ViewHolder> {
    /**
     * When this is "follow", cards show the owner's raw id instead of the resolved display name.
     */
    private String subject;
    /**
     * mynumber is read once from the session and marks this user inside each item's likes string.
     * The post_* fields and delete_url hold the post whose dots menu was last opened, for use by
     * the delete dialog.
     */
    private String mynumber,post_id="",newurl,post_topic="",post_time="",delete_url="";
    private int post_position = 0;
    private FirebaseDatabase mFirebaseInstance;
    private ArrayList<FeedList> mMessages;
    private SM session;
    private Context mContext;
    private Activity mActivity;
    /**
     * One RequestOptions is shared by every bind, and each bind overwrites its size, placeholder
     * and error drawable before loading the large image.
     */
    private RequestOptions requestOptions;
    private SharedPreferences shd;
    private SharedPreferences.Editor edt;
    /**
     * Pos is the adapter position of the card whose comments were last opened; changeComment,
     * changeLikes and deletePost all act on this index.
     */
    private int Pos = 0;
    /**
     * bms is a cache of the "bm" preference: a list of "id#topic," entries, newest first, for
     * example "p2#photo,p1#video,".
     */
    private String bms="";

    public Feeds(Activity mActivity,Context mContext, ArrayList<FeedList> mMessages, String subject) {
        this.mContext = mContext;
        this.mMessages = mMessages;
        this.subject = subject;
        this.mActivity = mActivity;
        session = new SM(mContext);
        shd = mContext.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
        bms = shd.getString("bm", "");
        requestOptions = new RequestOptions();
        mynumber = session.getBackData("mynumber");
        mFirebaseInstance = FirebaseDatabase.getInstance();
    }

    /**
     * Throws IndexOutOfBoundsException if position is outside the list, the same as ArrayList.get.
     */
    public FeedList getItem(int position){
        return mMessages.get(position);
    }
    public ArrayList<FeedList> getMes(){
        return mMessages;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.feed, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final FeedList message = getItem(position);
        holder.text.setText(message.getMessage());
        // The text view is hidden when the HTML form of the message is empty or "0".
        checkText(session.spannedToHtml(message.getMessage()),holder.text);
        holder.times.setText(SM.parseDate(message.getTime()));

        final String owner = message.getOwner();
        SharedPreferences ownerInfo = mContext.getSharedPreferences(owner+"info", Context.MODE_PRIVATE);
        String photoUrl = ownerInfo.getString("photo","");
        // getNames returns the owner id itself when it has no name for it; in that case the name
        // cached in the owner's "<owner>info" preferences is used, and "users" if none is stored.
        String names = session.getNames(owner);
        if(names.equals(owner)){
            names = ownerInfo.getString("name","users");
        }
        if(subject.equals("follow")){
            holder.tvName.setText(owner);
        }else{
            holder.tvName.setText(names);
        }

        // The likes string is a comma-terminated list such as "a,b,", so looking for "mynumber,"
        // keeps one id from matching inside a longer one.
        if(message.getLikes().contains(mynumber+",")){
            holder.likes.setLiked(true);
        }else{
            holder.likes.setLiked(false);
        }

        // The tag holds the bound position, so the like listener can find the same item later for
        // showLikes.
        holder.likes.setTag(position);

        holder.likes.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The local list is updated first, so showLikes() below shows the new count without
                // waiting for the database.
                message.setLikes(mynumber+","+message.getLikes());
                // The database write uses the signed-in email as the key, while the local string
                // uses mynumber.
                setFirebaseLike(message.getImg_url(),message.getTopic(),message.getID(),message.getOwner());
               showLikes(Integer.parseInt("" + likeButton.getTag()), holder.like_count);
        }
            @Override
            public void unLiked(LikeButton likeButton) {
                // Only the first "mynumber," part is relevant here, but replace removes every copy
                // of it from the local string.
                message.setLikes((message.getLikes().replace(mynumber+",","")));
                mFirebaseInstance.getReference(message.getTopic()).child(message.getID()).child("likes").child(session.geParams("email")).removeValue();
                showLikes(Integer.parseInt("" + likeButton.getTag()), holder.like_count);
            }
        });
        // The key joins id and topic, because the same id may exist under more than one topic.
        if(bms.contains(message.getID()+"#"+message.getTopic()+",")){
            holder.bm.setImageResource(R.drawable.bookmark_fill);
        }else{
            holder.bm.setImageResource(R.drawable.bookmark);
        }
        holder.bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt = shd.edit();
                // The check runs against the current bms and not a value taken at bind time, so
                // repeated taps switch between adding and removing the entry.
                if(bms.contains(message.getID()+"#"+message.getTopic()+",")){
                    bms = bms.replace(message.getID()+"#"+message.getTopic()+",","");
                    holder.bm.setImageResource(R.drawable.bookmark);
                }else{
                    // New entries go to the front. For example, with bms "p1#photo," a tap on post
                    // p2 in topic "video" gives "p2#video,p1#photo,".
                    bms = message.getID()+"#"+message.getTopic()+","+bms;
                    holder.bm.setImageResource(R.drawable.bookmark_fill);
                }
                edt.putString("bm",bms);
                // apply saves the preference in the background; bms already holds the new value
                // for later binds.
                edt.apply();
            }
        });
        holder.like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, Follow.class);
                intent.putExtra("title", "Likes");
                intent.putExtra("user_id", "image");
                // The raw comma-separated likes string is passed as the list of users to show.
                intent.putExtra("all_follow", message.getLikes());
                mContext.startActivity(intent);
            }
        });

        // The left/right voting panel appears only for the "compare" and "challenge" topics.
        if (!message.getTopic().equals("compare") && !message.getTopic().equals("challenge")) {
            holder.compares.setVisibility(View.GONE);
        } else {
            holder.compares.setVisibility(View.VISIBLE);
            // A side the user has already voted for shows a filled icon and is disabled, so the
            // only way to vote again is on the other side.
            if(message.getLeft().contains(session.geParams("email")+",")){
                holder.left.setImageResource(R.drawable.like_fill);
                holder.left.setEnabled(false);
            }else{
                holder.left.setImageResource(R.drawable.like);
                holder.left.setEnabled(true);
            }
            if(message.getRight().contains(session.geParams("email")+",")){
                holder.right.setImageResource(R.drawable.like_fill);
                holder.right.setEnabled(false);
            }else{
                holder.right.setImageResource(R.drawable.like);
                holder.right.setEnabled(true);
            }
            holder.left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setFirebase writes the vote remotely; the next two lines change the local
                    // lists in the same way so the card can be redrawn at once.
                    setFirebase(message.getImg_url(), message.getTopic(), message.getID(), message.getOwner(), "left","right");
                    message.setLeft(session.geParams("email")+","+message.getLeft());
                    message.setRight(message.getRight().replace(session.geParams("email")+",",""));
                    // position is the value captured when the card was bound, so the card is
                    // refreshed at that index.
                    notifyItemChanged(position);
                }
            });
            holder.right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFirebase(message.getImg_url(), message.getTopic(), message.getID(), message.getOwner(), "right","left");
                    message.setRight(session.geParams("email")+","+message.getRight());
                    message.setLeft(message.getLeft().replace(session.geParams("email")+",",""));
                    notifyItemChanged(position);
                }
            });
            // split with limit -1 keeps the empty string after the last comma, so the count is the
            // number of commas. For example, "a,b," splits into ["a","b",""], which gives 3 - 1 =
            // 2.
            if (!message.getLeft().equals(""))
                holder.left_count.setText(""+(message.getLeft().split(",",-1).length-1));
            else
                holder.left_count.setText("0");

            if (!message.getRight().equals(""))
                holder.right_count.setText(""+(message.getRight().split(",",-1).length-1));
            else
                holder.right_count.setText("0");
        }

        // The placeholder is the bitmap that session.StringToBitMap builds from the item's subject
        // string. It is used while the large image loads and if loading fails.
        BitmapDrawable placeholder = new BitmapDrawable(mContext.getResources(),session.StringToBitMap(message.getSubject()));
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(View view) {
                // Tapping your own name opens LP with subject "indirect"; tapping anyone else's
                // opens UP with their id.
                if(!message.getOwner().equals(session.geParams("email"))) {
                    Intent intent = new Intent(mContext, UP.class);
                    intent.putExtra("id", message.getOwner());
                    // On API 21 and above, the avatar and name are handed over as shared elements,
                    // using the transition names "imageTransition" and "nameTransition".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair[] pairs = new Pair[2];
                        pairs[0] = new Pair<View, String>(holder.image, "imageTransition");
                        pairs[1] = new Pair<View, String>(holder.tvName, "nameTransition");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, pairs);
                        mContext.startActivity(intent, options.toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                }else{
                    Intent intent2 = new Intent(mContext, LP.class);
                    intent2.putExtra("subject", "indirect");
                    intent2.putExtra("userid", message.getOwner());
                    mContext.startActivity(intent2);
                }

            }
        });
        // The avatar tap does the same as the name tap above.
        holder.image.setOnClickListener(new View.OnClickListener() {

            @TargetApi(21)
            @Override
            public void onClick(View view) {
                if(!message.getOwner().equals(session.geParams("email"))) {
                    Intent intent = new Intent(mContext, UP.class);
                    intent.putExtra("id", message.getOwner());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair[] pairs = new Pair[2];
                        pairs[0] = new Pair<View, String>(holder.image, "imageTransition");
                        pairs[1] = new Pair<View, String>(holder.tvName, "nameTransition");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, pairs);
                        mContext.startActivity(intent, options.toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                }else{
                    Intent intent2 = new Intent(mContext, LP.class);
                    intent2.putExtra("subject", "indirect");
                    intent2.putExtra("userid", message.getOwner());
                    mContext.startActivity(intent2);
                }
            }
        });

        // The spinner is shown for each bind and hidden only in setResource, so it stays visible
        // if the image fails to load.
        holder.progressBar2.setVisibility(View.VISIBLE);
        // Values that start with "http" load as URLs, and any other value is treated as a local
        // file path.
        if (message.getImg_url().startsWith("http")) {
            // Both paths request a 250dp square bitmap, first loading a thumbnail at one tenth of
            // that size.
            requestOptions.override(session.dpToPx(250), session.dpToPx(250));
            requestOptions.placeholder(placeholder);
            requestOptions.error(placeholder);
            Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().thumbnail(0.1f)
                    .load(message.getImg_url())
                    .into(new BitmapImageViewTarget(holder.large_image) {
                        @Override
                        protected void setResource(final Bitmap resource) {
                            super.setResource(resource);
                            holder.large_image.setImageBitmap(resource);
                            holder.progressBar2.setVisibility(View.GONE);
                        }
                    });
        } else {
            requestOptions.override(session.dpToPx(250), session.dpToPx(250));
            requestOptions.placeholder(placeholder);
            requestOptions.error(placeholder);
            Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().thumbnail(0.1f).load(new File(message.getImg_url()))
                    .into(new BitmapImageViewTarget(holder.large_image) {
                        @Override
                        protected void setResource(final Bitmap resource) {
                            super.setResource(resource);
                            holder.large_image.setImageBitmap(resource);
                            holder.progressBar2.setVisibility(View.GONE);
                            // Only local files reset the image height to WRAP_CONTENT after
                            // loading.
                            ViewGroup.LayoutParams layoutParams1 = holder.large_image.getLayoutParams();
                            layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            holder.large_image.setLayoutParams(layoutParams1);
                        }
                    });
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.account);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.error(R.drawable.account);
        options.override(session.dpToPx(50), session.dpToPx(50));
        // When there is no cached photo, or the URL contains the substring checked here, the
        // default account icon is shown cropped to a circle.
        if(photoUrl.equals("") || photoUrl.contains("staytuz")){
            Glide.with(mContext).setDefaultRequestOptions(options).asBitmap().load(R.drawable.account).apply(RequestOptions.circleCropTransform()).into(holder.image);
        }else{
            // Remote avatars are drawn as circles by wrapping the loaded bitmap in a circular
            // RoundedBitmapDrawable.
            Glide.with(mContext).setDefaultRequestOptions(options).asBitmap().load(photoUrl).into(new BitmapImageViewTarget(holder.image) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    drawable.setCircular(true);
                    holder.image.setImageDrawable(drawable);
                }
            });
        }

        holder.dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post_topic = message.getTopic();
                post_id = message.getID();
                post_time = message.getTime();
                // getAdapterPosition is read at tap time, so the index follows any moves since the
                // card was bound.
                post_position = holder.getAdapterPosition();
                // The item's Yturl is used as the Storage URL of the file to delete.
                delete_url = message.getYturl();
                showPopupMenu(view,message.getOwner(),message.getImg_url());
            }
        });

        // The "View N Comment" text is set only for a count that is non-empty and not "0";
        // checkText below then hides the view for those cases.
        if(!message.getComment().trim().equals("") && !message.getComment().trim().equals("0"))
                holder.comment_count.setText("View "+message.getComment()+" Comment");
        checkText(message.getComment(),holder.comment_count);

        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving Pos lets the hosting screen report the new comment or like counts back
                // through changeComment and changeLikes.
                Pos = position;
                openComments(message.getTopic(), message.getID());
            }
        });

        holder.comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pos = position;
                openComments(message.getTopic(), message.getID());
            }
        });

        holder.shares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AM.class);
                intent.putExtra("fid","Photos");
                intent.putExtra("subj_id", "next");
                intent.putExtra("image", message.getImg_url());
                intent.putExtra("blur", "dems");
                mContext.startActivity(intent);
            }
        });

        // The yt overlay is shown for "youtube" and "video" posts, and only "video" gets the round
        // background.
        if (message.getTopic().equals("youtube") || message.getTopic().equals("video"))
            holder.yt.setVisibility(View.VISIBLE);
        else
            holder.yt.setVisibility(View.GONE);

        if(message.getTopic().equals("video"))
            holder.yt.setBackgroundResource(R.drawable.round);
        else
            holder.yt.setBackground(null);

        holder.large_image.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(21)
            public void onClick(View view) {
                // Tapping the large image of a "video" post does nothing; every other topic opens
                // NewAct with the image and its subject as "blur".
                switch (message.getTopic()) {
                    case "video":
                        break;
                    default:
                        Intent intent2 = new Intent(mContext, NewAct.class);
                        intent2.putExtra("img", message.getImg_url());
                        intent2.putExtra("blur", message.getSubject());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // view is the tapped large_image, so finding R.id.image1 returns that
                            // view, which is then given the "postTransition" shared-element name.
                            View sharedView = view.findViewById(R.id.image1) ;
                            String transitionName = "postTransition";
                            ViewCompat.setTransitionName(sharedView, transitionName);
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, sharedView, transitionName);
                            mContext.startActivity(intent2, options.toBundle());
                        } else {
                            mContext.startActivity(intent2);
                        }
                        break;
                }

            }
        });
        showLikes(position, holder.like_count);

    }
    /**
     * A view is visible unless its text is empty or exactly "0".
     */
    private void checkText(String text, TextView textView){
        if(!text.equals("") && !text.equals("0")){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
    }
    /**
     * The count is the number of comma-separated ids in the item's likes string.
     */
    @SuppressLint("SetTextI18n")
    private void showLikes(int p, TextView like_count) {
        FeedList item = getItem(p);
        String likes = item.getLikes();
        if(!likes.equals("")){
            // split without a limit drops trailing empty strings, so "a,b," gives 2 likes and "a,"
            // gives "1 like".
            if(likes.split(",").length == 1)
                like_count.setText(likes.split(",").length + " like");
            else
                like_count.setText(likes.split(",").length + " likes");
        }else{
            like_count.setText("");
        }
        checkText(likes,like_count);
    }

    @TargetApi(21)
    private void openComments(String topic, String id) {
        Intent intent = new Intent(mContext, Comments.class);
        intent.putExtra("topic", topic);
        intent.putExtra("id", id);
        // Comments opens through ActivitySplitAnimationUtil and not through a plain startActivity.
        ActivitySplitAnimationUtil.startActivity(mActivity, intent);
    }

    /**
     * Sets the comment count of the item at Pos, the one whose comments were last opened. It
     * rebinds from Pos to the end, then clears the shared Constants.coments_count.
     */
    public void changeComment(String comment) {
        mMessages.get(Pos).setComment(comment);
        notifyItemRangeChanged(Pos, mMessages.size());
        Constants.coments_count = null;
}

    /**
     * Same flow as changeComment, but sets the likes string of the item at Pos and clears
     * Constants.likes.
     */
    public void changeLikes(String likes) {
        mMessages.get(Pos).setLikes(likes);
        notifyItemRangeChanged(Pos, mMessages.size());
        Constants.likes = null;
    }

    /**
     * Item id 2 (Delete) is added only when the post's owner is the signed-in user; item id 3
     * (Download) is always added.
     */
    private void showPopupMenu(View view, String owner, String img_url) {
        PopupMenu popup = new PopupMenu(mContext, view);
        if (owner.equals(session.geParams("email"))) {
            popup.getMenu().add(0, 2, 0, "Delete")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        popup.getMenu().add(0, 3, 0, "Download")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(img_url));
        popup.show();
    }
    /**
     * Holds the image URL of the post whose menu was opened, for the Download action.
     */
    private class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String img_url;
        MyMenuItemClickListener(String img_url) {
            this.img_url = img_url;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 2:
                    AlertDialog.Builder builder = session.alertManager(mContext, "Are you sure you want to Delete this ??", "");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The card is removed from the list at once, before the Storage and
                            // database calls finish.
                            mMessages.remove(post_position);
                            // the post's download URL names its file in storage
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            StorageReference storageRef = storage.getReferenceFromUrl(delete_url);
                            // On success and on failure alike, the post node under its topic and
                            // the user's own post entry keyed by post_time are both removed.
                            storageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    mFirebaseInstance.getReference(post_topic).child(post_id).removeValue();
                                    mFirebaseInstance.getReference("users").child(session.geParams("email")).child(Constants.post).child(post_time).removeValue();
                                    session.showToast("Post deleted");
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    mFirebaseInstance.getReference("users").child(session.geParams("email")).child(Constants.post).child(post_time).removeValue();
                                    mFirebaseInstance.getReference(post_topic).child(post_id).removeValue();
                                    session.showToast("Post deleted");
                                }
                            });
                            // The whole list is redrawn, because an index was removed without a
                            // per-item notify call.
                            notifyDataSetChanged();
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    // Returning true marks the Delete tap as handled.
                    return true;
                case 3:
                    session.showToast("Download started");
                    // The file name is a random number from 32 to 127 followed by "1.jpg"; for
                    // example, 57 gives "571.jpg". Because the range is small, two downloads can
                    // map to the same file.
                    final String fullname = String.valueOf(new Random().nextInt(96) + 32);
                    String notifyTitle = "DownloadManager";
                    String notifyDescription = "Downloading file ";
                    // The file is saved in the root of external storage, not in a Downloads
                    // folder.
                    String destinationDir = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
                    IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                    DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri downloadUri = Uri.parse(img_url);
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    // The download may use Wi-Fi or mobile data, but not roaming.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false)
                            .setTitle(notifyTitle)
                            .setDescription(notifyDescription)
                            .setDestinationUri(Uri.fromFile(new File(destinationDir, fullname+"1.jpg")));
                    // DownloadManager runs the download in the background and shows its own
                    // notification with the title and description set above.
                    mgr.enqueue(request);
                    return false;
            }
            return false;
        }
    }
    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Caches the views of one feed card so onBindViewHolder does not call findViewById on each
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName,left_count,right_count;
        RelativeLayout compares;
        TextView text;
        TextView times;
        ImageView image,left,right;
        ImageView yt;
        ImageView shares;
        LikeButton likes;
        TextView comment_count;
        ImageView large_image,dots;
        TextView last_times;
        TextView like_count;
        ProgressBar progressBar2;
        ImageView bm,comments;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            left_count = view.findViewById(R.id.left_count);
            right_count = view.findViewById(R.id.right_count);
            compares = view.findViewById(R.id.compares);
            text = view.findViewById(R.id.text);
            times = view.findViewById(R.id.tvEmailId);
            comment_count = view.findViewById(R.id.comment_count);
            bm = view.findViewById(R.id.bm);
            comments = view.findViewById(R.id.comments);
            left = view.findViewById(R.id.left);
            right = view.findViewById(R.id.right);
            image = view.findViewById(R.id.profile);
            yt = view.findViewById(R.id.yt);
            shares = view.findViewById(R.id.share);
            likes = view.findViewById(R.id.likes);
            large_image = view.findViewById(R.id.image1);
            dots = view.findViewById(R.id.dots);
            last_times = view.findViewById(R.id.last_times);
            like_count = view.findViewById(R.id.like_count);
            progressBar2 = view.findViewById(R.id.progressBar2);
        }
    }

    /**
     * Removes the item at Pos, the card whose comments were last opened, and redraws the whole
     * list.
     */
    public void deletePost() {
        mMessages.remove(Pos);
        notifyDataSetChanged();
    }

    /**
     * Writes the user's vote with a timestamp under side and removes any vote under otherSide.
     * Calling it with "left","right" or "right","left" keeps a single vote per user.
     */
    private void setFirebase(String link,String topic,String ID,String number,String side,String otherSide){
        mFirebaseInstance.getReference(topic).child(ID).child(side).child(session.geParams("email")).setValue("" + session.getTimes());
        mFirebaseInstance.getReference(topic).child(ID).child(otherSide).child(session.geParams("email")).removeValue();
    }

    /**
     * Records the like under topic/ID/likes keyed by the liker's email, with a timestamp from
     * session.getTimes. A notification is written only when the liker is not the post owner.
     */
    private void setFirebaseLike(String link, String topic, String ID, String number) {
        mFirebaseInstance.getReference(topic).child(ID).child("likes").child(session.geParams("email")).setValue("" + session.getTimes());
        if(!session.geParams("email").equals(number)) {
            // The notification key is the current Unix time in seconds, so two likes sent to the
            // same owner in the same second write to the same node.
            Long tsLong = System.currentTimeMillis()/1000;
            // Five separate setValue calls build the notification node field by field, under the
            // owner's for_myself/notification path.
            mFirebaseInstance.getReference("users").child(number).child("for_myself").child("notification").child(tsLong+"").child("number").setValue(session.geParams("email"));
            mFirebaseInstance.getReference("users").child(number).child("for_myself").child("notification").child(tsLong+"").child("post_id").setValue(ID);
            mFirebaseInstance.getReference("users").child(number).child("for_myself").child("notification").child(tsLong+"").child("post_img").setValue(link);
            mFirebaseInstance.getReference("users").child(number).child("for_myself").child("notification").child(tsLong+"").child("status").setValue("Liked your post");
            mFirebaseInstance.getReference("users").child(number).child("for_myself").child("notification").child(tsLong+"").child("topic").setValue(topic);
            try {
                JSONObject ob = new JSONObject();
                ob.put("complete_mess"," Liked your post");
                // The "image_url" field carries the topic, not the image link.
                ob.put("image_url",topic);
                ob.put("subject","liked");
                ob.put("id_no",ID);
                ob.put("time",session.Ctime());
                ob.put("extraStr",session.geParams("email"));
                ob.put("file_size","");
                ob.put("bmpstring",session.geParams("email"));
                ob.put("viral_name",session.geParams("name"));
                ob.put("a","");
                // The target owner id and the JSON text are merged into the sender's send_activity
                // node with updateChildren. The completion listener is empty, so the result is not
                // checked.
                Map<String,Object> map = new HashMap<String,Object>();
                ob.put("sender_id",session.geParams("email"));
                map.put("id",number);
                map.put("message",ob.toString());
                mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").updateChildren(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
