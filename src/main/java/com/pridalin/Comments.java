/*
 * Shows one post stored under the Realtime Database node topic/id, with its image, its poster, its
 * like count, its left/right vote tallies and its comment thread, and lets the user like, vote,
 * comment, bookmark or delete it. onCreate wires the views and then reads the post once; that read
 * fills the header, the counts and the comment list, and fetches each author that is not the
 * current user with a second read under "users". Like, vote and comment actions write straight to
 * the database and then adjust the counters and comma-separated key strings held in fields, so the
 * screen updates without reading the post again. The options menu uses fields set by that read,
 * and onBackPressed hands the like string on through Constants.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pridalin.CV.ActivitySplitAnimationUtil;
import com.pridalin.CV.Constants;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.VP.VideoViewActivity;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Expects the Intent extras "id" and "topic": topic is the root node and id the post key under it,
 * and both are used in every database path here.
 */
public class Comments extends AppCompatActivity {
    /**
     * Starts with square placeholder and error images and full disk caching. Once the post loads
     * it is changed to a 200dp override with the blur bitmap as placeholder, and these settings
     * carry into later loads that use it as defaults.
     */
    RequestOptions requestOptions;
    ImageView images,comment,lefts,rights,share;
    TextView left_count,right_count,like_count,comment_count;
    ProgressDialog pDialog;
    /**
     * left and right list each voter key followed by a comma, newest first, so their counts come
     * from splitting on commas. Sowner and tym are copied from the post's owner and time fields.
     * bms holds the bookmark list read from the "bookmark" preferences.
     */
    String ids,keys,topic,mynumber,owner,img_id,Sowner="",tym="",left="",right="";private String bms="";NestedScrollView ns;
    ArrayList<Message> messages; RyA adapter;SM session; EditText edt;
    /**
     * like uses the same comma-terminated format as left and right, and onBackPressed publishes
     * it.
     */
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();String like="";
   /**
    * _likes and _comm start from the post's child counts and then change by one locally on each
    * action. f counts the comments the loading loop has handled.
    */
   int _likes=0,_comm,f=0;
    /**
     * timespan_id keeps each comment's database key at the same index as its Message in messages.
     * Delete and hide remove from both lists so positions stay paired.
     */
    LikeButton likes; Activity activity; ArrayList<String> timespan_id;
    /**
     * xmenu keeps the menu from onCreateOptionsMenu, so the post callback can add Delete if the
     * menu was built before the owner was known.
     */
    Menu xmenu;private SharedPreferences.Editor esp; private SharedPreferences shd;private DatabaseReference refData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // The split animation is prepared before the layout is set and then run over 500 ms;
         // onStop cancels it.
         ActivitySplitAnimationUtil.prepareAnimation(this);
        setContentView(R.layout.comment);ActivitySplitAnimationUtil.animate(this, 500);
        requestOptions = new RequestOptions();
        AppController.getInstance().StartApp();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Comments");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Intent in=getIntent();
        // bms is read once here. The menu and the bookmark toggle work from this copy and write it
        // back on each change.
        session=new SM(this); shd = getSharedPreferences("bookmark", MODE_PRIVATE);bms=shd.getString("bm","");
        ids=in.getStringExtra("id");
        likes= findViewById(R.id.likes);like_count= findViewById(R.id.like_count);
        comment_count= findViewById(R.id.comment_count);comment= findViewById(R.id.comments);
        left_count= findViewById(R.id.left_count);right_count= findViewById(R.id.right_count);
        lefts= findViewById(R.id.lefts);rights= findViewById(R.id.rights);
        findViewById(R.id.upAc).setVisibility(View.VISIBLE);share= findViewById(R.id.share);
        topic=in.getStringExtra("topic");
         messages=new ArrayList<>();
        images = findViewById(R.id.images);images.setVisibility(View.VISIBLE);
        // New comments store mynumber as their owner, and a long press compares it with the
        // message subject to offer Delete or Hide.
        mynumber=session.getBackData("mynumber");
        timespan_id=new ArrayList<>();ns= findViewById(R.id.nes);
        final RecyclerView recycleView = findViewById(R.id.my_recycler_view);
        // Nested scrolling is off so the list scrolls as part of the NestedScrollView ns; that is
        // why scrolling to the bottom is done on ns.
        recycleView.setLayoutManager(new LinearLayoutManager(this));recycleView.setNestedScrollingEnabled(false);
        recycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, recycleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, final int pos) {        }
            // A long press offers Delete for the user's own comment and Hide for anyone else's,
            // plus Copy. Copy keeps only the text before " <font", the marker this class puts in
            // front of the grey date, and strips its HTML before writing it to the clipboard.
            @Override public void onLongItemClick(View view, final int pos) {
                AlertDialog.Builder ad = new AlertDialog.Builder(Comments.this);
                final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(Comments.this, android.R.layout.simple_spinner_dropdown_item);
                // The order matters: position 0 is Delete or Hide and position 1 is Copy, and the
                // which checks below rely on it.
                if (messages.get(pos).getSubject().equals(mynumber)){arrayAdapter1.add("Delete");}else{arrayAdapter1.add("Hide");}arrayAdapter1.add("Copy");
                ad.setAdapter(arrayAdapter1, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (which==0){
                            // Deleting the user's own comment asks for confirmation, then removes
                            // the database node under the key held at the same position.
                            if (messages.get(pos).getSubject().equals(mynumber)){  AlertDialog.Builder ad6 = session.alertManager(Comments.this, "Are you sure you want to comment this ??", "");
                                ad6.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @SuppressLint("SetTextI18n")public void onClick(DialogInterface dialog, int which) {
                                        String commentKey=timespan_id.get(pos);
                                        mFirebaseInstance.getReference(topic).child(ids).child("comment").child(commentKey).removeValue();
                                        // The local entries are removed after the remote remove
                                        // call is made, and the comment count drops by one.
                                        timespan_id.remove(pos);messages.remove(pos);adapter.notifyDataSetChanged();
                                        _comm-=1;comment_count.setText(_comm+" Comment");
                                    }});
                                ad6.setNegativeButton("No", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
                                // Hide only drops the local entries. The comment stays in the
                                // database and comes back on the next load.
                                ad6.show();}else {timespan_id.remove(pos);messages.remove(pos);adapter.notifyDataSetChanged();}

                        }else if(which==1){((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", session.fromHtml(messages.get(pos).getTime().split(" <font")[0]).toString()));}
                    }});
                ad.show();
            }
        }));
        adapter = new RyA(activity,this,messages,"comment");
        // The progress bar stays visible until the comment list has loaded, or until loading ends
        // in one of the paths below.
        recycleView.setAdapter(adapter);findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        final ImageView upAc= findViewById(R.id.profpics);
        final TextView name= findViewById(R.id.name);session.showLog(topic);session.showLog(ids);
        // Reads the whole post once: fields, likes, left and right votes, and every comment.
        mFirebaseInstance.getReference(topic).child(ids).addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // For a missing post, the else branch toasts and logs ids. The progress bar then
                // stays up and the input stays disabled.
                if (dataSnapshot.exists()){
                // A second one-time read of users/<owner>/for_others supplies the poster's avatar
                // URL and name.
                mFirebaseInstance.getReference("users").child(dataSnapshot.child("owner").getValue().toString()).child("for_others").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot snapshot) {
                       // The avatar is circle-cropped and placed into upAc.
                       Glide.with(Comments.this).setDefaultRequestOptions(requestOptions).asBitmap().apply(RequestOptions.circleCropTransform()).load(""+snapshot.child("dp_url").getValue().toString()).into(new BitmapImageViewTarget(upAc) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                upAc.setImageBitmap(resource);
                            }
                        });name.setOnClickListener(new View.OnClickListener() {
                            @Override  public void onClick(View v) {
                                // Tapping the name opens UP with the owner's id.
                                Intent iin=new Intent(Comments.this, UP.class);iin.putExtra("id",dataSnapshot.child("owner").getValue().toString());
                                // Above SDK 21 it starts with a shared-element scene transition on
                                // the view with id upAc, named "imageTransition"; otherwise it
                                // starts plainly.
                                if (Build.VERSION.SDK_INT > 21){
                                    final View yView = findViewById(R.id.upAc);
                                    ViewCompat.setTransitionName(yView, "imageTransition");
                                    ActivityOptions options6 = ActivityOptions.makeSceneTransitionAnimation(Comments.this, yView, "imageTransition");
                                    startActivity(iin, options6.toBundle());}else {startActivity(iin);}
                            }});
                        // Tapping the avatar opens the same screen the same way as tapping the
                        // name.
                        upAc.setOnClickListener(new View.OnClickListener() {
                            @Override  public void onClick(View v) {
                                Intent iin=new Intent(Comments.this, UP.class);iin.putExtra("id",dataSnapshot.child("owner").getValue().toString());
                                if (Build.VERSION.SDK_INT > 21){
                                    final View yView = findViewById(R.id.upAc);
                                    ViewCompat.setTransitionName(yView, "imageTransition");
                                    ActivityOptions options6 = ActivityOptions.makeSceneTransitionAnimation(Comments.this, yView, "imageTransition");
                                    startActivity(iin, options6.toBundle());}else {startActivity(iin);}
                            }});
                        name.setText(""+snapshot.child("name").getValue());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        session.showToast("error "+error.getMessage());
                    }
                });
                // img_id starts as image_url. When getCheckedFirebase reports a non-empty yt_url,
                // that value replaces it. img_id is then used for the main image, the tap action,
                // notifications, sharing and deletion from storage.
                img_id=dataSnapshot.child("image_url").getValue().toString();
                if (!session.getCheckedFirebase(dataSnapshot.child("yt_url")).equals("")){img_id=dataSnapshot.child("yt_url").getValue().toString();}
                tym=dataSnapshot.child("time").getValue().toString(); Sowner=dataSnapshot.child("owner").getValue().toString();
                // The post's blur string becomes a bitmap drawable that serves as the image
                // placeholder, and the same string is passed on to the full-screen viewer.
                final String blur=dataSnapshot.child("blur").getValue().toString();BitmapDrawable bd=new BitmapDrawable(getResources(),session.StringToBitMap(blur));
                // Each like key is put in front of what came before, followed by a comma. For
                // example, keys a then b give "a," and then "b,a,".
                for (DataSnapshot ds : dataSnapshot.child("likes").getChildren()) {like=ds.getKey()+","+like;}
                    findViewById(R.id.lean).setVisibility(View.VISIBLE);
                    findViewById(R.id.post).setVisibility(View.VISIBLE);findViewById(R.id.vId).setVisibility(View.VISIBLE);
                // The key is checked with its trailing comma, so the match must end where an entry
                // ends.
                if (like.contains(session.geParams("email")+",")){likes.setLiked(true);}else{likes.setLiked(false);}
                // The counts come from the child counts of "likes" and "comment", not from the
                // like string.
                _likes=(int) dataSnapshot.child("likes").getChildrenCount();_comm=(int) dataSnapshot.child("comment").getChildrenCount();
                like_count.setText(_likes+" Likes");
                comment_count.setText(_comm+" Comment");
                    // The left/right vote panel is shown only for the "compare" and "challenge"
                    // topics.
                    if (topic.equals("compare")||topic.equals("challenge")){findViewById(R.id.compares).setVisibility(View.VISIBLE);
                        for (DataSnapshot ds : dataSnapshot.child("left").getChildren()) {left=ds.getKey()+","+left;}
                        for (DataSnapshot ds : dataSnapshot.child("right").getChildren()) {right=ds.getKey()+","+right;}
                        // Splitting with limit -1 keeps the empty piece after the last comma, so
                        // the piece count is one more than the number of keys. For example, "b,a,"
                        // splits into ["b","a",""], giving 3-1 = 2.
                        if (!left.equals("")){left_count.setText(""+(left.split(",",-1).length-1));}else{left_count.setText("0");}
                        if (!right.equals("")){right_count.setText(""+(right.split(",",-1).length-1));}else{right_count.setText("0");}
                        // The side the user already voted for shows the filled icon and is
                        // disabled. The other side stays tappable so the vote can be switched.
                        if (left.contains(session.geParams("email"))){lefts.setImageResource(R.drawable.like_fill);lefts.setEnabled(false);}else{lefts.setImageResource(R.drawable.like);lefts.setEnabled(true);}
                        if (right.contains(session.geParams("email"))){rights.setImageResource(R.drawable.like_fill);rights.setEnabled(false);}else{rights.setImageResource(R.drawable.like);rights.setEnabled(true);}
                    }
                // The 200dp size and the blur placeholder are set before the main image load so
                // the placeholder appears while it loads.
                requestOptions.override(session.dpToPx(200),session.dpToPx(200));requestOptions.placeholder(bd); requestOptions.error(R.drawable.square);
                Glide.with(Comments.this).setDefaultRequestOptions(requestOptions).asBitmap().load(img_id).into(new BitmapImageViewTarget(images) {
                    @Override protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        images.setImageBitmap(resource);}
                });
                images.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) {
                    if (img_id.contains("youtube")) {String snaps=img_id.split("/")[4]; Intent photo1 = new Intent(Comments.this, VideoViewActivity.class);  photo1.putExtra("url", snaps);  startActivity(photo1);
                           } else {
                        // Anything else opens NewAct with the image URL and the blur string.
                        Intent photo1 = new Intent(Comments.this, NewAct.class);
                        photo1.putExtra("img", img_id); photo1.putExtra("blur", blur);
                        startActivity(photo1);
                    }}});
                    // Adds Delete when the menu already exists and the current "email" value
                    // matches the owner. If the menu is built later, onCreateOptionsMenu adds it
                    // instead.
                    if (session.geParams("email").equals(Sowner)){if (xmenu!=null){xmenu.add(0,3,0,"Delete").setIcon(R.drawable.ic_action_clear_history).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM); }}
                // With no comments, loading ends here and the input is enabled, since the loop
                // below would never reach its end-of-loading test.
                if (_comm==0){findViewById(R.id.progressBar1).setVisibility(View.GONE);edt.setEnabled(true); return;}
                // Each comment has an owner, a key (also passed to SM.parseDate for the grey
                // date), and text that is HTML-encoded so user markup shows literally.
                for (DataSnapshot ds : dataSnapshot.child("comment").getChildren()) {final String owner=ds.child("owner").getValue().toString();
                    final String keys=ds.getKey(); final String comment=TextUtils.htmlEncode("" +ds.child("comment").getValue().toString());
                    // The user's own comments are built from session values with no network call,
                    // so they are added in loop order.
                    if (owner.equals(session.geParams("email"))) { Spanned name=session.htmlformString(session.geParams("name")); timespan_id.add(keys);
                        messages.add(new Message(name,"",comment+" <font color='#dddddd'>"+ SM.parseDate(keys)+"</font>",owner,session.geParams("image_url")));
                        // The adapter refreshes after each comment. Loading ends (progress hidden,
                        // ns scrolled to the bottom, input enabled) when the counter test on f
                        // passes, and the same test runs in the asynchronous branch.
                        f++; if (f==(ds.getChildrenCount()-1)){  findViewById(R.id.progressBar1).setVisibility(View.GONE); ns.scrollTo(0,ns.getBottom());edt.setEnabled(true); } adapter.notifyDataSetChanged();
                    } else {
                        // Other users' comments need a read of users/<owner>. Each one is added
                        // when its own read returns, so these entries land in the list in reply
                        // order. A missing user returns early without counting or adding.
                        mFirebaseInstance.getReference("users").child(owner).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) { if (!snapshot.exists()){return; }try {session.offlineUserData(owner,snapshot); Spanned name1=session.fromHtml(session.getNames(owner));Spanned name=owner.equals(session.getNames(owner))?(session.fromHtml(snapshot.child("for_others").child(Constants.name).getValue().toString())):name1;
                                timespan_id.add(keys); messages.add(new Message(name, "",comment+" <font color='#dddddd'>"+ SM.parseDate(keys)+"</font>", owner, snapshot.child("for_others").child(Constants.dp_url).getValue().toString()));
                                } catch (Exception e) { e.printStackTrace(); }f++;if (f==(ds.getChildrenCount()-1)) { findViewById(R.id.progressBar1).setVisibility(View.GONE);ns.scrollTo(0,ns.getBottom()); edt.setEnabled(true);}adapter.notifyDataSetChanged();}
                            // A cancelled author read still ends the loading state, so the input
                            // is not left disabled.
                            @Override public void onCancelled(DatabaseError databaseError) {findViewById(R.id.progressBar1).setVisibility(View.GONE);  adapter.notifyDataSetChanged(); ns.scrollTo(0,ns.getBottom()); edt.setEnabled(true);
                            }
                        });
                    }
                }
                }  else {session.showToast("Image not found!"); Log.e("onDataChange: ",ids);}
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The refresh icon is restyled with a check mark and acts as the send button for a
        // comment.
        ImageView im= findViewById(R.id.refresh);
        im.setImageResource(R.drawable.check_mark);im.setBackgroundResource(R.color.colorPrimaryDark);
        // The input is disabled until the comment load finishes in one of the paths above. The
        // Firebase callbacks run after onCreate has assigned edt.
        edt= findViewById(R.id.search); edt.setHint("Comment");  edt.setEnabled(false);
        edt.setHintTextColor(Color.parseColor("#dddddd"));
        final Drawable icon = ContextCompat.getDrawable(this, R.drawable.account);
        edt.setCompoundDrawables(icon, null,null, null);
        edt.setMaxLines(4);edt.setSingleLine(false);edt.setFocusable(true);
        // On focus, it waits one second and then scrolls ns to its bottom.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {  @Override
        public void onFocusChange(View v, boolean hasFocus) {if (hasFocus) {new Handler().postDelayed(new Runnable() {  @Override public void run() { ns.scrollTo(0,ns.getBottom());  }}, 1000);}
        }
        });
         // A left vote writes a timestamp under left/<email>, removes any right vote, and updates
         // both strings locally. For example, left "a," and right "me,b," become "me,a," (count 2)
         // and "b," (count 1).
         lefts.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                lefts.setImageResource(R.drawable.like_fill);rights.setImageResource(R.drawable.like);
                mFirebaseInstance.getReference(topic).child(ids).child("left").child(session.geParams("email")).setValue(""+session.getTimes());
                 mFirebaseInstance.getReference(topic).child(ids).child("right").child(session.geParams("email")).removeValue();
                 lefts.setEnabled(false);rights.setEnabled(true);left = session.geParams("email")+","+left;
                 right = right.replace(session.geParams("email")+",","");
                 left_count.setText(""+(left.split(",",-1).length-1));
                 if (!right.equals("")){right_count.setText(""+(right.split(",",-1).length-1));}else{right_count.setText("0");}
            }});
        // The right vote mirrors the left: it writes under right/<email>, clears the left entry,
        // and swaps which button is enabled.
        rights.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                rights.setImageResource(R.drawable.like_fill); lefts.setImageResource(R.drawable.like);
                mFirebaseInstance.getReference(topic).child(ids).child("right").child(session.geParams("email")).setValue(""+session.getTimes());
                mFirebaseInstance.getReference(topic).child(ids).child("left").child(session.geParams("email")).removeValue();
                lefts.setEnabled(true);rights.setEnabled(false);  right =session.geParams("email") + ","+right;
                left = left.replace(session.geParams("email") + ",","");
                if (!left.equals("")){left_count.setText(""+(left.split(",",-1).length-1));}else{left_count.setText("0");}
                right_count.setText(""+(right.split(",",-1).length-1));
            }});
         // Sends a comment only when the trimmed text is non-empty and NetWorkDetect returns
         // non-null.
         im.setOnClickListener(new View.OnClickListener() {  @SuppressLint("SetTextI18n")  @Override  public void onClick(View v) {
                 final String edts=edt.getText().toString();
                if (edts.trim().length()>0) {
                // The comment key is the current time in whole seconds. For example, 12345678 ms
                // gives the key "12345", which is also what SM.parseDate receives for the date.
                if (session.NetWorkDetect("no internet")!=null){final String commentKey=""+System.currentTimeMillis()/1000;
                    timespan_id.add(commentKey);
                    // Owner and text are two separate writes under the same comment key.
                    mFirebaseInstance.getReference(topic).child(ids).child("comment").child(commentKey).child("owner").setValue(mynumber);
                    mFirebaseInstance.getReference(topic).child(ids).child("comment").child(commentKey).child("comment").setValue(edts);
                    // A notification is written only when the commenter differs from the post
                    // owner. It goes under users/<owner>/for_myself/notification/<commentKey> with
                    // the fields number, post_id, post_img, status and topic.
                    if (!session.geParams("email").equals(Sowner)) {
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(commentKey).child("number").setValue(session.geParams("email"));
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(commentKey).child("post_id").setValue(ids);
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(commentKey).child("post_img").setValue(img_id);
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(commentKey).child("status").setValue("Commented: "+edts);
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(commentKey).child("topic").setValue(topic);
                try {
                    // The JSON payload is stored as the "message" child of the sender's
                    // send_activity node, beside "id" set to the owner. updateChildren overwrites
                    // those two children on each send.
                    JSONObject js = new JSONObject();
                    js.put("complete_mess", " Commented on your post");
                    js.put("image_url", topic);
                    js.put("subject", "liked");
                    js.put("id_no", ids);
                    js.put("time", session.Ctime());
                    js.put("extraStr", session.geParams("email"));
                    js.put("file_size", "");
                    js.put("bmpstring", session.geParams("name"));
                    js.put("viral_name", session.geParams("name"));
                    js.put("a","");
                    Map<String, Object> map = new HashMap<>();
                    js.put("sender_id", session.geParams("email"));
                    map.put("id", Sowner);
                    map.put("message", js.toString());
                    refData = mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity");
                    refData.updateChildren(map, new DatabaseReference.CompletionListener() {
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                     } });
                } catch (Exception e) { e.printStackTrace(); }
                }messages.add(new Message(session.htmlformString(session.geParams("name")),"",TextUtils.htmlEncode(edts)+" <font color='#dddddd'><small>"+ SM.parseDate(commentKey)+"</small></font>",mynumber,session.geParams("image_url")));
                // The local entry added just above uses the same encoding and date marker as
                // loaded comments, with the date wrapped in small. The input is cleared, the count
                // rises and the list scrolls to the new last item.
                adapter.notifyDataSetChanged();
                edt.setText("");
                _comm+=1;
                comment_count.setText(_comm+" Comment");
                recycleView.scrollToPosition((messages.size()-1));
                }
             }}});
        // The search bar layout is reused as the comment entry bar.
        findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
        if ( getSupportActionBar() != null) {getSupportActionBar().setDisplayHomeAsUpEnabled(true); getSupportActionBar().setDisplayShowHomeEnabled(true);}
        likes.setOnLikeListener(new OnLikeListener() {
            // A like puts the key at the front of the like string, writes a timestamp under
            // likes/<email>, and raises the count.
            @Override public void liked(final LikeButton likeButton) {like=session.geParams("email") + "," + like;
                mFirebaseInstance.getReference(topic).child(ids).child("likes").child(session.geParams("email")).setValue(""+session.getTimes());_likes+=1;
                // The notification to the owner is keyed by the current time in seconds and
                // written from a background thread via AsyncTask.execute. Its JSON payload goes to
                // send_activity the same way as for a comment.
                if (!session.geParams("email").equals(Sowner)) {final Long tsLong = System.currentTimeMillis()/1000;
                    AsyncTask.execute(new Runnable() { @Override  public void run() {
                    mFirebaseInstance.getReference("users").child(Sowner). child("for_myself").child("notification").child(""+tsLong).child("number").setValue(session.geParams("email"));
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(""+tsLong).child("post_id").setValue(ids);
                        mFirebaseInstance.getReference("users"). child(Sowner).child("for_myself").child("notification").child(""+tsLong).child("post_img").setValue(img_id);
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(""+tsLong).child("status").setValue("Liked your post");
                        mFirebaseInstance.getReference("users").child(Sowner).child("for_myself").child("notification").child(""+tsLong).child("topic").setValue(topic);
                        try {
                            JSONObject js = new JSONObject();
                            js.put("complete_mess", " Liked your post");
                            js.put("image_url", topic);
                            js.put("subject", "liked");
                            js.put("id_no", ids);
                            js.put("time", session.Ctime());
                            js.put("extraStr", session.geParams("email"));
                            js.put("file_size", "");
                            js.put("bmpstring", session.geParams("email"));
                            js.put("viral_name", session.geParams("name"));
                            js.put("a","");
                            Map<String, Object> map = new HashMap<>();
                            js.put("sender_id", session.geParams("email"));
                            map.put("id", Sowner);
                            map.put("message", js.toString());
                            refData = mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity");
                            refData.updateChildren(map, new DatabaseReference.CompletionListener() {
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                }   });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});
                } like_count.setText(_likes+" Likes");}
            // Unliking removes the key and its comma from the like string, deletes the database
            // entry and lowers the count.
            @Override public void unLiked(LikeButton likeButton) {
                like=like.replace(session.geParams("email")+",","");
                mFirebaseInstance.getReference(topic).child(ids).child("likes").child(session.geParams("email")).removeValue();_likes-=1;like_count.setText(_likes+" Likes");
            }});
    }

    /**
     * Focuses the input, forces the soft keyboard open and scrolls ns to the bottom.
     */
    public void showCom(View v){edt.requestFocus();((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.SHOW_IMPLICIT);ns.scrollTo(0,ns.getBottom());}
    /**
     * Opens AM with the post's img_id as "image" and fixed "fid", "subj_id" and "blur" extras.
     */
    public void sharePost(View v){Intent inaa=new Intent(Comments.this,AM.class);inaa.putExtra("fid", "Photos");inaa.putExtra("subj_id", "forward");inaa.putExtra("image",img_id);inaa.putExtra("blur", "dems");startActivity(inaa);}
    @Override protected void onStop() {ActivitySplitAnimationUtil.cancel();super.onStop();}
    /**
     * Item 2 is the bookmark and item 3 is Delete. Before the post loads, Sowner is "", so Delete
     * is usually added by the post callback instead of here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        xmenu=menu;
        // bookmarks are stored as "id#topic," entries
        if (bms.contains(ids+"#"+topic+",")){xmenu.add(0,2,0,"Bookmark").setIcon(R.drawable.bookmark_fill).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM); }
        else{xmenu.add(0,2,0,"Bookmark").setIcon(R.drawable.bookmark).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM); }
        if (session.geParams("email").equals(Sowner)){xmenu.add(0,3,0,"Delete").setIcon(R.drawable.ic_action_clear_history).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM); }
        return super.onCreateOptionsMenu(menu);
    } public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            // Toggles the entry for this post. For example, bms "p1#compare," with ids p2 and
            // topic post becomes "p2#post,p1#compare,", and toggling again restores it.
            // invalidateOptionsMenu redraws the icon, and a local "ViralWeb" broadcast with
            // subject "changes" announces the change.
            case 2:
                esp = shd.edit();
                if (bms.contains(ids+"#"+topic+",")){bms=bms.replace(ids+"#"+topic+",","");}
                else{bms=ids+"#"+topic+","+bms;}
                esp.putString("bm", bms);
                esp.apply();invalidateOptionsMenu();
                Intent intent = new Intent("ViralWeb");
                intent.putExtra("subject","changes");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            // Deleting asks for confirmation first; "No" just closes the dialog.
            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to Delete this?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The post's download URL names its file in storage.
                        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(img_id);
                        // Nothing happens without a network. Otherwise the stored file is deleted
                        // first.
                        if (session.NetWorkDetect("No internet")!=null) {
                            // The post node and the entry users/<email>/<Constants.post>/<tym> are
                            // removed both when the storage delete succeeds and when it fails, and
                            // both paths show the same toast.
                            storageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    mFirebaseInstance.getReference(topic).child(ids).removeValue();
                                    mFirebaseInstance.getReference("users").child(session.geParams("email")).child(Constants.post).child(tym).removeValue();
                                    session.showToast("Post deleted");
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    session.showToast("Post deleted");
                                    mFirebaseInstance.getReference(topic).child(ids).removeValue();
                                    mFirebaseInstance.getReference("users").child(session.geParams("email")).child(Constants.post).child(tym).removeValue();
                                    session.showLog(exception.getMessage());
                                }
                            });
                            // The flag is set and the screen closes right away, without waiting
                            // for the storage call to finish.
                            Constants.delete = true;
                            onBackPressed();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });builder.create().show();
                break;


        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The current like string is handed to Constants after the back navigation runs.
        super.onBackPressed();Constants.likes=like;
    }

}
