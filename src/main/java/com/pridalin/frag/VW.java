/*
 * Shows a vertically paged feed of posts read from Firebase Realtime Database, and lets the user
 * like, vote on, bookmark, comment on and create posts. A refresh builds a comma-separated list of
 * user keys and reads each user's post index, which maps a timestamp to {postId=topic}, into map1.
 * It then sorts the timestamps newest first and fetches the first ten post nodes into messages,
 * which MyViewPagerAdapter renders. Scrolling near the bottom calls loadNextPage for the next ten.
 * New posts start from bottom sheets, activity results or the "ViralWeb" broadcast, all ending in
 * showLargeImage, whose post button runs FileUpload; the shared subject field picks both the
 * storage folder and the database topic.
 */
package com.pridalin.frag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pridalin.AM;
import com.pridalin.AppController;
import com.pridalin.CV.ActivitySplitAnimationUtil;
import com.pridalin.CV.Constants;
import com.pridalin.CV.FeedList;
import com.pridalin.CV.ImageCompressionUtils;
import com.pridalin.CV.SM;
import com.pridalin.CV.VerticalViewPager;
import com.pridalin.Comments;
import com.pridalin.DuetImages;
import com.pridalin.FS;
import com.pridalin.Follow;
import com.pridalin.LP;
import com.pridalin.Media.activity.MainActivity;
import com.pridalin.NewAct;
import com.pridalin.PL;
import com.pridalin.R;
import com.pridalin.SI;
import com.pridalin.TS.TS_MainActivity;
import com.pridalin.UP;
import com.pridalin.VF;
import com.pridalin.VP.VideoViewActivity;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VW extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it holds the layout of whichever instance ran onCreateView last; every
     * findViewById on it and the visibility changes for imk and post go through this one view.
     */
    static View rootView;
    /**
     * Set the first time a view is created without saved state; nothing else in this class reads
     * it.
     */
    boolean fragmentAlreadyLoaded = false;
    FloatingActionButton fab;
    TextView creategroup;
    TextView imageedit;
    TextView settings;
    TextView showfriends;
    TextView impsz;
    TextView profile;
    TextView tvName;
    ProgressBar pgs2;
    /**
     * Only records the first load in fragmentAlreadyLoaded; the feed itself is started from
     * onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState==null && !fragmentAlreadyLoaded) {
            fragmentAlreadyLoaded = true;

        }

    }
    /**
     * Binds the views and shared objects, then wires every button. It starts the "suggest" read
     * and the first feed load, and adds the scroll listener that pages in more posts. The fields
     * set here (session, messages, Allusers, adapter, myNumber, requestOptions) must exist before
     * refreshPost and the adapter run, which is why they are assigned before the runOnUiThread
     * call near the end.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.viral_web, container, false);
        rootView.findViewById(R.id.LinearL).setVisibility(View.VISIBLE);
        fab = rootView.findViewById(R.id.fab);
        creategroup = rootView.findViewById(R.id.creategroup);

        imageedit = rootView.findViewById(R.id.imageedit);
        settings = rootView.findViewById(R.id.settings);
        showfriends = rootView.findViewById(R.id.showfriends);
        impsz = rootView.findViewById(R.id.impsz);
        profile = rootView.findViewById(R.id.profile);
        tvName = rootView.findViewById(R.id.tvName);
        views = rootView.findViewById(R.id.nest);
        // Private preferences file where setDisplayList stores the sorted key list of each load
        // under "feed".
        newsFeed = getActivity().getSharedPreferences("newsFeed",Context.MODE_PRIVATE);
        session = new SM(getActivity());
        requestOptions = new RequestOptions();
        messages=new ArrayList<>();
        // Root of all user nodes; changeFeeds, FileUpload and cacheSuggestedUser all read or write
        // below it.
        Allusers =  mFirebaseInstance.getReference("users");
        swipeView = rootView.findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        // The pull must travel 70 pixels before onRefresh fires.
        swipeView.setDistanceToTriggerSync(70);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Reads "suggest" once; each child key is a user that refreshPost falls back to when the
        // "following" list is empty, and each one is also cached through cacheSuggestedUser.
        mFirebaseInstance.getReference("suggest").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mFirebaseInstance.getReference("suggest").keepSynced(true);
                for (DataSnapshot snapshots : dataSnapshot.getChildren()) {
                    String fr = snapshots.getKey();
                    // Keys are prepended with a trailing comma, so keys u1 then u2 give "u2,u1,",
                    // the same comma form that refreshPost joins to myNumber.
                    suggestedUsers = fr + "," + suggestedUsers;
                    cacheSuggestedUser(fr);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Bookmarks live in the "bookmark" preferences under "bm" as one string of "postId#topic,"
        // entries; bms is the in-memory copy the adapter reads and edits.
        shd = getActivity().getSharedPreferences("bookmark",Context.MODE_PRIVATE);
        bms = shd.getString("bm","");
        mStorage = FirebaseStorage.getInstance().getReference();
        pgs2= rootView.findViewById(R.id.progressBar2);
        adapter = new MyViewPagerAdapter();
        viewPager.setAdapter(adapter);

        // The signed-in user's key; refreshPost puts it first in the feed list and FileUpload
        // writes it as the owner of new posts.
        myNumber=session.getBackData("mynumber");
        creategroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCamera();
            }
        });

        imageedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCameraMethod();
            }
        });
        // Opens FS with subject "mypost" for the current user, using a shared-element transition
        // named "bg" on API 21 and later.
        fab.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), FS.class);
                View sharedView = view.findViewById(R.id.fab);
                i.putExtra("subject","mypost");
                i.putExtra("userid",session.geParams("email"));
                if (Build.VERSION.SDK_INT >= 21) {
                    String transitionName = "bg";
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), sharedView, transitionName);
                    startActivity(i, transitionActivityOptions.toBundle());
                }else {
                    startActivity(i);
                }
            }
        });

        impsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SI.class);
                i.putExtra("subject","mypost");
                i.putExtra("userid",session.geParams("email"));
                startActivity(i);

            }
        });
        showfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SI.class);
                i.putExtra("subject","bookmark");
                i.putExtra("userid",session.geParams("email"));
                startActivity(i);
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent challenge = new Intent(getActivity(),VF.class);
                challenge.putExtra("subject", "challenge");
                startActivity(challenge);
            }
        });
        // runOnUiThread runs at once when called on the UI thread, as here, so the first load
        // happens before the "suggest" read has answered; suggestedUsers is then still empty, and
        // only a later swipe refresh can use it.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                refreshPost();
            }
        });
        views.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // diff is the number of pixels of the last child still below the visible area.
                // With a bottom of 2000, a height of 1800 and a scroll of 190, diff is 10, so the
                // next page loads. A diff of 0 or less, or of 20 or more, does nothing.
                View view = views.getChildAt(views.getChildCount() - 1);
                int diff = (view.getBottom() - (views.getHeight() + views.getScrollY()));
                if (diff < 20) {
                    if (diff > 0) {
                        // loading is set by loadNextPage until the last answer of its page
                        // arrives, so repeated scroll events do not start overlapping page
                        // requests.
                        if (!loading) {
                            String results = session.NetWorkDetect("No internet Connection");
                            if (results != null) {
                                getActivity().runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                       loadNextPage();
                                    }
                                });

                            }
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Records a like on topic/postId and, when the liker is not the owner (id), writes a
     * notification for the owner and an activity record for the liker.
     */
    private void setFirebaseLike(String img_url, String topic, String postId, String id) {
        // The like is keyed by the liker's email param, so liking twice rewrites the same child
        // instead of adding a second one.
        mFirebaseInstance.getReference(topic).child(postId).child("likes").child(session.geParams("email")).setValue("" + session.getTimes());
        if (!session.geParams("email").equals(id)) {
            // Seconds since the epoch name the notification node; two likes by anyone to the same
            // owner in the same second write into the same node.
            Long tsLong = System.currentTimeMillis() / 1000;
            mFirebaseInstance.getReference("users").child(id).child("for_myself").child("notification").child("" + tsLong).child("number").setValue(session.geParams("email"));
            mFirebaseInstance.getReference("users").child(id).child("for_myself").child("notification").child("" + tsLong).child("post_id").setValue(postId);
            mFirebaseInstance.getReference("users").child(id).child("for_myself").child("notification").child("" + tsLong).child("post_img").setValue(img_url);
            mFirebaseInstance.getReference("users").child(id).child("for_myself").child("notification").child("" + tsLong).child("status").setValue("Liked your post");
            mFirebaseInstance.getReference("users").child(id).child("for_myself").child("notification").child("" + tsLong).child("topic").setValue(topic);
            // The JSON payload is stored as a string in "message"; any exception from building it
            // or from the write is printed and the like itself stays written.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("complete_mess", " Liked your post");
                jsonObject.put("image_url", topic);
                jsonObject.put("subject", "liked");
                jsonObject.put("id_no", postId);
                jsonObject.put("time", session.Ctime());
                jsonObject.put("extraStr", session.geParams("email"));
                jsonObject.put("file_size", "");
                jsonObject.put("bmpstring", session.geParams("email"));
                jsonObject.put("viral_name", session.geParams("name"));
                jsonObject.put("a", "");
                Map<String, Object> map = new HashMap<>();
                jsonObject.put("sender_id", session.geParams("email"));
                map.put("id", id);
                map.put("message", jsonObject.toString());
                // updateChildren sets only the "id" and "message" children of send_activity, so
                // each new like replaces the values written by the one before.
                mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").updateChildren(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bottom sheet with two capture choices; both only request missing permissions with codes 156
     * and 157, which onRequestPermissionsResult handles.
     */
    private void selectCameraMethod() {
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        view = getLayoutInflater().inflate(R.layout.camera_method_frag, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();

        LinearLayout camVideo = view.findViewById(R.id.camVideo);
        LinearLayout dualCam = view.findViewById(R.id.dualCam);

        camVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The combined request runs when either permission is missing.
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO
                                , Manifest.permission.CAMERA}, 156);
                    } else {
                        // Runs when both permissions are already granted; this branch does not
                        // start a capture.
                        session.clearMemory();
                        if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 156);
                        }
                    }
                } else
                    session.clearMemory();
            }
        });

        dualCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 nothing happens on this tap, and with the camera already granted
                // nothing happens either.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 157);

                    }
                }
            }
        });
    }
    /**
     * Closes the open sheet before leaving; the result comes back to onActivityResult as request
     * 9568 and is only accepted with TS_MainActivity.RESULT_STATUS.
     */
    @SuppressLint("SetTextI18n")
    private void openCamera(){

        Intent go = new Intent(getActivity(), TS_MainActivity.class);
        bottomSheetDialog.cancel();
        startActivityForResult(go, 9568);

    }

    /**
     * Reached for requests made through this fragment's requestPermissions; code 157 is accepted
     * without any action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 156:
                // Only the first entry is checked; for the two-permission request from camVideo
                // that entry is RECORD_AUDIO, since it is listed first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    session.clearMemory();
                } else
                    session.showToast("Permssion required");
                break;
            case 157:
                if (grantResults.length > 0) {

                }
                break;
        }
    }

    private MyViewPagerAdapter adapter;
    private DatabaseReference Allusers;
    private DatabaseReference postData;
    private SwipeRefreshLayout swipeView;
    SharedPreferences newsFeed;
    NestedScrollView views;
    /**
     * Counts the user reads answered in changeFeeds; refreshPost resets it to 0 before each load.
     */
    int z;
    String myNumber;
    SM session;
    RequestOptions requestOptions;
    StorageReference mStorage;
    private SharedPreferences shd;
    private SharedPreferences.Editor edt;
    /**
     * The posts the pager shows, in the order their fetches answered; the adapter's getItem and
     * getCount read this field directly, so replacing it in onResume changes what the pager shows.
     */
    ArrayList<FeedList> messages;
    ArrayList<FeedList> gmessages;
    private VerticalViewPager viewPager;
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    /**
     * End index of the page being fetched: at most 10 for the first page in setDisplayList, then
     * raised by up to 10 in loadNextPage.
     */
    int fx = 0;
    /**
     * Scratch set used only by loadNextPage to drop duplicate keys from tempArray.
     */
    HashSet hashArray = new HashSet();
    ArrayList tempArray = new ArrayList();
    /**
     * True from the start of a loadNextPage request until the answer for its last index, or a
     * cancel, arrives.
     */
    boolean loading = false;
    /**
     * Timestamp string to post reference, filled from every user's post node in changeFeeds; each
     * value prints as "{postId=topic}" and is parsed back by setDisplayList and loadNextPage.
     */
    HashMap<String, Object> map1;
    String suggestedUsers = "";
    BottomSheetDialog bottomSheetDialog;
    ProgressDialog barProgressDialog;
    View view;
    /**
     * Request code for picking a file from MainActivity; onActivityResult matches on it.
     */
    int PICK_FROM_FILE = 9;
    LinearLayout btnDltMessage;
    LinearLayout status_create;
    LinearLayout collage;
    LinearLayout compare;

    RecyclerView grid;
    RecyclerView list;
    /**
     * Shared by the broadcast receiver, onActivityResult, showLargeImage and FileUpload; at upload
     * time it names both the storage folder and the database topic the new post is written under.
     */
    String subject = "";
    String _blur = "";
    /**
     * Written from FileUpload's background thread; holds the blurred preview from which the base64
     * string is made.
     */
    Bitmap Postbitmap = null;
    /**
     * Loaded from the "bm" preference in onCreateView; the adapter tests membership with
     * "postId#topic," and writes it back on every toggle.
     */
    private String bms = "";

    /**
     * Listens for "ViralWeb" broadcasts from other screens. "changes" rebuilds the pager; any
     * other subject is kept in the subject field and opens the post sheet for the "path" extra, so
     * a later upload goes under that subject's topic.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            subject = intent.getStringExtra("subject");
            String path;
            session.showToast(subject);
            if (subject.equals("changes")) {
                // A new adapter makes the pager drop every page it built and instantiate them
                // again from messages.
                adapter = new MyViewPagerAdapter();
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                if (subject.equals("0")) {
                    // Assumes a sheet was opened earlier, since bottomSheetDialog is otherwise
                    // still null here.
                    bottomSheetDialog.hide();
                    session.showToast("Challenge Send");
                }
                path = intent.getStringExtra("path");
                showLargeImage(path);
            }
        }
    };

    /**
     * Hides the "no posts" views first; setDisplayList or the empty-list check shows them again if
     * the new load finds nothing.
     */
    @Override
    public void onRefresh() {
        swipeView.setRefreshing(true);
        rootView.findViewById(R.id.imk).setVisibility(View.GONE);
        rootView.findViewById(R.id.post).setVisibility(View.GONE);
        refreshPost();
    }

    /**
     * Starts a full reload: z and map1 are reset because the answers of the previous load must not
     * count toward this one, and changeFeeds then reads each listed user.
     */
    public void refreshPost() {
        z = 0;
        map1 = new HashMap();
        session.clearMemory();
        final SharedPreferences settings = getActivity().getSharedPreferences(SM.PREF_NAME, Context.MODE_PRIVATE);
        // The feed is this user plus the stored "following" list. When that list is empty, the
        // keys gathered from "suggest" in suggestedUsers are used instead. Both forms end up as a
        // comma-separated string.
        final String friend = !settings.getString("following", "").equals("") ? myNumber + "," + settings.getString("following", "") : myNumber + "," + suggestedUsers;
        changeFeeds(friend);
    }
    /**
     * Reads every listed user in parallel and collects their post timestamps in arrayList. z
     * counts the answers, and the answer that finds z at username.length - 1 is the last, so
     * setDisplayList runs once, after all reads have answered.
     */
    private void changeFeeds(final String friend) {
        messages.clear();
        adapter.notifyDataSetChanged();
        // split drops trailing empty strings, so "me," becomes ["me"] and the empty fallback
        // suggestedUsers adds no extra read.
        final String[] username = friend.split(",");
        // post timestamps of every user in the feed
        final ArrayList<BigInteger> arrayList = new ArrayList<>();
        for (int index = 0; index < username.length; index++) {
        if (username[index].equals(myNumber)) {
                // The user's own post list is read once, as the others' are: a listener left on it
                // would outlive this load and count each later change as one of its answers.
                Allusers.child(username[index]).child(Constants.post).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // keepSynced keeps the user's own post index in Firebase's local cache
                            // so later reads can be served offline.
                            Allusers.child(dataSnapshot.getKey()).child(Constants.post).keepSynced(true);
                            // The post node maps a timestamp to {postId: topic}, so each value is
                            // itself a map; map1 keeps those values for parsing later.
                            Map<String, String> friendHashMap = (HashMap<String, String>) dataSnapshot.getValue();
                            map1.putAll(friendHashMap);
                            Set<String> keys = friendHashMap.keySet();
                            for (String key : keys) {
                               // Keys are only collected while the top activity is
                               // "com.pridalin.SA". Otherwise the list stays empty, and the "no
                               // posts" views are shown.
                               if(session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                   // BigInteger makes the sort numeric, so 12 comes after 9;
                                   // compared as strings "12" would sort before "9".
                                   arrayList.add(new BigInteger(key));
                               }
                            }
                            if (z == username.length - 1) {
                                setDisplayList(arrayList);
                            }
                        } else
                            if (z == username.length - 1) {
                                setDisplayList(arrayList);
                        }
                        // Counted after the check, so with three users the answers see z at 0, 1
                        // and 2 and only the third calls setDisplayList.
                        z++;
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        swipeView.setRefreshing(false);
                    }
                });
            } else {
             // The loop index is copied into a final local so the listener can read username[i]
             // when it answers.
             final int i=index;
                Allusers.child(username[index]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The whole user node is read for other users, so session.offlineUserData
                        // gets their full snapshot along with the post index.
                        session.offlineUserData(username[i], dataSnapshot);
                        DataSnapshot posts = dataSnapshot.child(Constants.post);
                        if (posts.exists()) {
                            Map<String, String> friendHashMap = (HashMap<String, String>) posts.getValue();
                            map1.putAll(friendHashMap);
                            Set<String> keys = friendHashMap.keySet();
                            for (String key : keys) {
                                if(session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    arrayList.add(new BigInteger(key));
                                }
                            }
                            if (z == username.length - 1) {
                                setDisplayList(arrayList);
                            }
                        } else
                            if (z == username.length - 1) {
                                setDisplayList(arrayList);
                        }
                        z++;
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        swipeView.setRefreshing(false);
                    }

                });
            }
        }
        // refreshPost always passes myNumber plus a comma, so this branch only shows the empty
        // views for an empty string passed in some other way.
        if (friend.equals("")) {
            rootView.findViewById(R.id.imk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.post).setVisibility(View.VISIBLE);
            swipeView.setRefreshing(false);
        }
    }

    /**
     * Runs each time the fragment returns to the front. It applies the comment count, likes and
     * delete flag that other screens left in Constants to the post at the adapter's Pos, then
     * re-registers the receiver and takes the feed list cached in AppController when there is one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Values left in Constants by other screens are applied to the post at Pos. The adapter
        // methods reset the comment and like values to null, and the delete flag, afterwards.
        if(Constants.coments_count!=null){
            adapter.changeComment(Constants.coments_count);
        }
        if (Constants.likes != null) {
            adapter.changeLikes(Constants.likes);
            Constants.likes = null;
        }
        if (Constants.delete) {
            adapter.deletePost();
        }
        // The receiver stays registered while other screens are on top, since they send to it;
        // it is registered once, and is let go when the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
                new IntentFilter("ViralWeb"));
        // When the application object holds a list, messages points at that list, and the
        // adapter's getItem and getCount read it from then on.
        if(((AppController)getActivity().getApplication()).getMessages()!=null)
        {
            messages = ((AppController)getActivity().getApplication()).getMessages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Sorts the collected timestamps newest first, keeps them all in tempArray for paging, and
     * fetches the first page. For keys [5, 12, 9], sort gives [5, 9, 12] and reverse gives [12, 9,
     * 5]. Each fetch adds its post to messages when it answers, so the pager's order follows the
     * answers.
     */
    private void setDisplayList(final ArrayList<BigInteger> arrayList) {
        // The list is stored in its toString form, e.g. "[12, 9, 5]".
        SharedPreferences.Editor editor = newsFeed.edit();
        editor.putString("feed", arrayList.toString());
        editor.apply();
        if (arrayList.size() == 0) {
            rootView.findViewById(R.id.imk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.post).setVisibility(View.VISIBLE);
            swipeView.setRefreshing(false);
        } else {
            // newest posts first
            Collections.sort(arrayList);
            Collections.reverse(arrayList);
            // tempArray keeps every sorted key of this load, not those of an earlier one.
            // loadNextPage later pages through it past the first 10.
            tempArray.clear();
            tempArray.addAll(arrayList);
            // 23 keys give a first page of 10; 4 keys give a page of 4.
            if (arrayList.size() > 10) {
                fx = 10;
            } else {
                fx = arrayList.size();
            }
            for (int i = 0; i < fx; i++) {
                // A value {abc=image} prints as "{abc=image}"; stripping the braces and splitting
                // on "=" gives ["abc", "image"], so the post is read from image/abc.
                final String[] idAndTopic = map1.get("" + arrayList.get(i)).toString().replace("{", "").replace("}", "").split("=");
                final int z = i;
                mFirebaseInstance.getReference(idAndTopic[1]).child(idAndTopic[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The spinner stops at the first answer, not the last.
                        swipeView.setRefreshing(false);
                        if (dataSnapshot.exists()) {
                            String owner = dataSnapshot.child("owner").getValue().toString();
                            String time = dataSnapshot.child("time").getValue().toString();
                            String img_url = dataSnapshot.child("image_url").getValue().toString();
                            // yt_url is used when that child holds a value, and image_url
                            // otherwise.
                            String yt_url = !session.getCheckedFirebase(dataSnapshot.child("yt_url")).equals("") ? dataSnapshot.child("yt_url").getValue().toString() : img_url;
                            String text = dataSnapshot.child("text").getValue().toString();
                            String likes = "";
                            // Each liker key is prepended with a trailing comma, so children a and
                            // b give "b,a,"; the adapter's "<id>," contains-tests and split counts
                            // rely on that form.
                            for (DataSnapshot snapshots : dataSnapshot.child("likes").getChildren())
                            {
                                String key = snapshots.getKey();
                                likes = key + "," + likes;
                            }
                            String left = "";
                            for (DataSnapshot snapshots : dataSnapshot.child("left").getChildren())
                            {
                                String key = snapshots.getKey();
                                left = key + "," + left;
                            }
                            String right = "";
                            for (DataSnapshot snapshots : dataSnapshot.child("right").getChildren())
                            {
                                String key = snapshots.getKey();
                                right = key + "," + right;
                            }
                            String blur = dataSnapshot.child("blur").getValue().toString();
                            // The comment count is the number of children under "comment", passed
                            // as a string.
                            messages.add(new FeedList(session.fromHtml(text), owner, time, blur, yt_url, likes, idAndTopic[1], idAndTopic[0], "" + dataSnapshot.child("comment").getChildrenCount(), dataSnapshot.child("image_url").getValue().toString(), left, right));
                            adapter.notifyDataSetChanged();
                        } else if (z == arrayList.size() - 1 && messages.size() == 0) {
                            rootView.findViewById(R.id.imk).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.post).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        swipeView.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * Every branch that opens the post sheet first sets subject, which FileUpload later uses as
     * the storage folder and database topic: "image" for file picks and camera shots, "yt" for
     * request 99.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FROM_FILE && resultCode == Activity.RESULT_OK) {
            String myFilename = data.getStringExtra("myFilename");
            subject = "image";
            if (myFilename != null) {
                showLargeImage(myFilename);
            }
        }
        else if (requestCode == 9568 && resultCode == TS_MainActivity.RESULT_STATUS) {
            String myFilename = data.getStringExtra("myFilename");
            subject = "image";
            showLargeImage(myFilename);
        }
        else if (requestCode == 99 && resultCode != Activity.RESULT_CANCELED) {
            String myFilename = data.getStringExtra("myFilename");
            subject = "yt";
            showLargeImage(myFilename);
        }
        else if (requestCode == 45 && resultCode != Activity.RESULT_CANCELED) {
            // The content URI is resolved to a file path through the DATA column of the first row;
            // a cursor with no row shows the error toast.
            Uri videoUri = data.getData();
            String[]filePathColumn = {MediaStore.Video.Media.DATA};
            // Get the cursor
            Cursor cursor = getActivity().getContentResolver().query(videoUri,filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String videoPath = cursor.getString(columnIndex);
            } else {
                session.showToast("error with video");
            }
            cursor.close();
        }
    }

    /**
     * Shows the post sheet for a local file path. The post and challenge buttons stay disabled
     * until Glide has delivered the preview bitmap, because both read that bitmap from the
     * ImageView; posting calls FileUpload with the path, the typed text and the chosen privacy.
     */
    private void showLargeImage(final String img) {
        // Only one sheet is kept in bottomSheetDialog, so the previous one is hidden before the
        // field is replaced.
        if(bottomSheetDialog!=null) {
            bottomSheetDialog.hide();
        }
        bottomSheetDialog = new BottomSheetDialog(getContext());
        view=getLayoutInflater().inflate(R.layout.post_dialog,null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        final ImageView imgs = view.findViewById(R.id.imgs);
        final EditText edt= view.findViewById(R.id.status);
        final TextView chall= view.findViewById(R.id.challenge);
        final Spinner spin= view.findViewById(R.id.spinner1);
        final Button postStatus= view.findViewById(R.id.postStatus);
        postStatus.setEnabled(false);
        // The challenge button is hidden when the post is already a challenge or a compare.
        if(subject.equals("challenge")||subject.equals("compare")){
            chall.setVisibility(View.GONE);
        }
        // requestOptions is one object shared with the pager adapter; each user sets its
        // placeholder, error and size before loading, and whatever the last caller set stays on
        // it.
        requestOptions.placeholder(R.drawable.square);
        requestOptions.error(R.drawable.square);
        requestOptions.override(session.dpToPx(50), session.dpToPx(50));
        chall.setEnabled(false);
        Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(img).into(new BitmapImageViewTarget(imgs) {
            @Override
            protected void setResource(Bitmap bitmap) {
                postStatus.setEnabled(true);
                chall.setEnabled(true);
                super.setResource(bitmap);
            }
            });
        chall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent challenge = new Intent(getActivity(),AM.class);
                challenge.putExtra("fid", "");
                challenge.putExtra("subj_id", "challenge");
                challenge.putExtra("image", img);
                // The challenge screen gets the loaded preview as a string made by
                // session.BitMapToStrg from a bitmap of the ImageView.
                challenge.putExtra("blur", session.BitMapToStrg(SM.loadBitmapFromView(imgs)));
                bottomSheetDialog.cancel();
                startActivity(challenge);
            }
        });
        postStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before the preview has loaded the drawable is not a BitmapDrawable, or is
                    // null; the exception is caught and the user is told to wait.
                    BitmapDrawable drawable = (BitmapDrawable) imgs.getDrawable();
                    Bitmap bmap = drawable.getBitmap();
                    _blur = session.BitMapToStrg(bmap);
                    String result = session.NetWorkDetect("No internet connection");
                    // Check for network connectivity
                    if (result != null) {
                        // The sheet is closed and the upload started only when
                        // session.NetWorkDetect returns non-null.
                        bottomSheetDialog.cancel();
                        new FileUpload(img, edt.getText().toString(),spin.getSelectedItem().toString()).execute();
                    }
                } catch(Exception e){
                    session.showToast("Wait till the image get load");
                }
            }
        });
        // The two choices are the privacy values; the selected text is written as the post's
        // "privacy" field.
        List<String> categories = new ArrayList<String>();
        categories.add("Followers");
        categories.add("Public");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spin.setAdapter(dataAdapter);
        session.clearMemory();
    }

    /**
     * Prepares and uploads one post. doInBackground makes a blurred base64 preview off the main
     * thread; onPostExecute starts the Storage upload, whose success listener writes the post
     * node, the owner's index entry and the new first item of messages. onPreExecute must run
     * first because every upload listener uses barProgressDialog.
     */
    private class FileUpload extends AsyncTask<Void, Integer, String> {

        String text;
        String privacy;
        String oldPath;
        /**
         * Generated once per upload; it names the compressed file, the post node and the index
         * entry, so all three match.
         */
        String uniqueId = session.randomStr();
        String downloadUrl = "";
        String filePath;
        String temp;

        /**
         * filePath may be replaced by a compressed copy; oldPath keeps the picked path for the
         * feed item and for deciding what to delete.
         */
        FileUpload(final String path, final String text,String privacy) {
            this.filePath = path;
            this.oldPath = path;
            this.text = text;
            this.privacy=privacy;
        }

        /**
         * Images ending in .jpg, .jpeg or .png are compressed to a new file; any other path is
         * treated as a video and only a thumbnail is made. The returned value is downloadUrl,
         * still empty at this point.
         */
        @Override
        protected String doInBackground(final Void... params) {
            if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                // From here on filePath points at the compressed copy named uniqueId + ".jpg", and
                // that copy is what gets uploaded.
                filePath = new ImageCompressionUtils(getActivity()).compressImage(filePath, uniqueId + ".jpg");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Postbitmap = BitmapFactory.decodeFile(filePath, options);

            } else {
                Postbitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

            }
            // The preview is blurred with radius 18 and JPEG quality 65 before base64, which keeps
            // the "blur" field small; the pager later decodes it as the placeholder.
            Postbitmap = session.fastblur(Postbitmap, 18);
            ByteArrayOutputStream expandedOutput = new ByteArrayOutputStream();
            Postbitmap.compress(Bitmap.CompressFormat.JPEG, 65, expandedOutput);
            temp = Base64.encodeToString(expandedOutput.toByteArray(), Base64.DEFAULT);
            return downloadUrl;
        }

        @Override
        protected void onPostExecute(final String result) {
            final Uri file = Uri.fromFile(new File(filePath));
            final StorageReference uploadRef = mStorage.child(session.geParams("email") + "/post/" + subject + "/" + file.getLastPathSegment());
            uploadRef.putFile(file).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent of bytes sent; 512 of 2048 bytes gives 25.0, shown as 25.
                    @SuppressWarnings("VisibleForTests") double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    barProgressDialog.setMessage("Uploading...");
                    barProgressDialog.setProgress((int) progress);
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    session.showToast("Upload Paused");
                    barProgressDialog.dismiss();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    barProgressDialog.dismiss();
                    session.showToast("Upload error try again later.. ");
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The metadata path is escaped for use as one URL segment: "+" becomes %2B and
                    // "/" becomes %2F, so "a/post/image/x.jpg" becomes "a%2Fpost%2Fimage%2Fx.jpg".
                    final String downloadURI = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + taskSnapshot.getMetadata().getPath().replace("+", "%2B").replace("/", "%2F") + "?alt=media";
                    // Seconds since the epoch; used as the post's time and as the index key that
                    // changeFeeds turns into a BigInteger.
                    final String times = Long.valueOf(System.currentTimeMillis()/1000).toString();
                    postData = mFirebaseInstance.getReference(subject);
                    postData.child(uniqueId).child("image_url").setValue(downloadURI);
                    postData.child(uniqueId).child("time").setValue(times);
                    postData.child(uniqueId).child("owner").setValue(myNumber);
                    postData.child(uniqueId).child("text").setValue(text);
                    postData.child(uniqueId).child("privacy").setValue(privacy);
                    postData.child(uniqueId).child("blur").setValue(temp);
                    // The index entry has the shape users/<me>/post/<times>/<uniqueId> = subject,
                    // the {postId=topic} form that setDisplayList parses back.
                    Allusers.child(myNumber).child(Constants.post).child(times).child(uniqueId).setValue(subject);
                    Allusers.child(myNumber).child(Constants.post).child(times).child(uniqueId).keepSynced(true);
                    postData.child(uniqueId).keepSynced(true);
                    rootView.findViewById(R.id.imk).setVisibility(View.GONE);
                    rootView.findViewById(R.id.post).setVisibility(View.GONE);
                    // Inserted at position 0 with the local path as its image, so the pager loads
                    // it from the file instead of fetching the upload.
                    messages.add(0, new FeedList(session.fromHtml(text), myNumber, times, temp, oldPath, "", subject, uniqueId, "0", oldPath, "", ""));
                    adapter.notifyDataSetChanged();
                    session.showToast("Successfully Posted!!!");
                    // The compressed upload file is deleted after a successful upload. The media
                    // scan then updates the store for that path. A video is uploaded as it is, so
                    // it is kept.
                    File file = new File(filePath);
                    if (file.exists() && !filePath.equals(oldPath)) {
                        file.delete();
                    }
                    MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
                    barProgressDialog.dismiss();
                }
            });
        }

        /**
         * Creates the horizontal 0–100 progress dialog that the upload listeners update and
         * dismiss.
         */
        @Override
        protected void onPreExecute() {

            barProgressDialog = new ProgressDialog(getActivity());
            barProgressDialog.setMessage("Preparing to upload");
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            barProgressDialog.setProgress(0);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setMax(100);
            barProgressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Renders one page per item of the fragment's messages list. Pos records the page whose
     * comments were last opened; changeComment, changeLikes and deletePost act on that index when
     * onResume applies values from Constants.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        String mynumber;
        /**
         * Set only by the comment clicks, so likes and deletes reported by other screens land on
         * the post whose comments were last opened.
         */
        int Pos = 0;
        public FeedList getItem(int pos) {
            return messages.get(pos);
        }

        public MyViewPagerAdapter() {
            mynumber = session.geParams("email");
        }

        /**
         * Sets the comment count on the item at Pos and clears Constants.coments_count so onResume
         * does not apply it again.
         */
        public void changeComment(String com) {
            messages.get(Pos).setComment(com);
            adapter.notifyDataSetChanged();
            Constants.coments_count=null;
        }

        public void changeLikes(String likes) {
            messages.get(Pos).setLikes(likes);
            adapter.notifyDataSetChanged();
            Constants.likes=null;
        }

        /**
         * Removes the item at Pos and clears Constants.delete; later items move up by one.
         */
        public void deletePost() {
          messages.remove(Pos);
          notifyDataSetChanged();
          Constants.delete=false;
        }

        /**
         * Builds a page for messages[position]: text, owner name and date, like state, bookmark,
         * the left/right vote bar for compare and challenge posts, the post image and the profile
         * picture. It wires each control to Firebase or to another screen and adds the page to the
         * container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.welcome_slide1, container, false);
            final ImageView imgs = view.findViewById(R.id.imgs);
            final ImageView yt = view.findViewById(R.id.yt);
            final ImageView prof = view.findViewById(R.id.prof);
            final ImageView bm = view.findViewById(R.id.bm);
            final ImageView left = view.findViewById(R.id.left);
            final ImageView comm = view.findViewById(R.id.comm);
            final ImageView share = view.findViewById(R.id.share);
            final ImageView right = view.findViewById(R.id.right);
            final TextView like_count = view.findViewById(R.id.like_count);
            final TextView comment_count = view.findViewById(R.id.comment_count);
            final TextView left_count = view.findViewById(R.id.left_count);
            final TextView right_count = view.findViewById(R.id.right_count);
            final LikeButton star_button = view.findViewById(R.id.star_button);
            final TextView tvName = view.findViewById(R.id.name);
            final TextView text = view.findViewById(R.id.text);
            final RelativeLayout compare = view.findViewById(R.id.compares);
            final FeedList message = getItem(position);
            text.setText(message.getMessage());
            checkText(session.spannedToHtml(message.getMessage()), text);
            String from_id = message.getOwner();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(from_id + "info", Context.MODE_PRIVATE);
            String imgLoad = sharedPreferences.getString("photo", "");
            // session.getNames returning the id itself means no name was found, so the name cached
            // in the "<id>info" preferences is used, falling back to "users".
            String names = session.getNames(from_id);
            if (names.equals(from_id))
            {
                names = sharedPreferences.getString("name", "users");
            }
            // Likes are stored as "id," entries, so the trailing comma stops one id from matching
            // inside a longer id.
            if (message.getLikes().contains(mynumber + ",")) {
                star_button.setLiked(true);
            } else {
                star_button.setLiked(false);
            }
            tvName.setText(names + "\n" + SM.parseDate(message.getTime()));
            // The tag carries the position so the like listener can recount from messages.
            star_button.setTag(position);
            star_button.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The local likes string is updated in the same "id," form before recounting,
                    // so the count changes without a reload.
                    message.setLikes(mynumber + "," + message.getLikes());
                    setFirebaseLike(message.getImg_url(), message.getTopic(), message.getID(), message.getOwner());
                    showLikes(Integer.parseInt("" + likeButton.getTag()), like_count);
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    message.setLikes(message.getLikes().replace(mynumber + ",", ""));
                    mFirebaseInstance.getReference(message.getTopic()).child(message.getID()).child("likes").child(session.geParams("email")).removeValue();
                    showLikes(Integer.parseInt("" + likeButton.getTag()), like_count);
                }
            });

            like_count.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), Follow.class);
                    i.putExtra("title", "Likes");
                    i.putExtra("user_id", "image");
                    i.putExtra("all_follow", message.getLikes());
                    getActivity().startActivity(i);
                }
            });
            // Bookmarks match on "postId#topic,", e.g. "p1#image,"; a toggle removes that entry or
            // prepends it and saves the whole string.
            if (bms.contains(message.getID() + "#" + message.getTopic() + ",")) {
                bm.setImageResource(R.drawable.bookmark_fill);
            } else
                bm.setImageResource(R.drawable.bookmark);

            bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edt = shd.edit();
                    if (bms.contains(message.getID() + "#" + message.getTopic() + ",")) {
                        bms = bms.replace(message.getID() + "#" + message.getTopic() + ",", "");
                        bm.setImageResource(R.drawable.bookmark);
                    } else {
                        bms = message.getID() + "#" + message.getTopic() + "," + bms;
                        bm.setImageResource(R.drawable.bookmark_fill);
                    }
                    edt.putString("bm", bms);
                    edt.apply();
                }
            });
            // Only compare and challenge posts show the vote bar; a side the user has already
            // voted for is shown filled and disabled.
            if (!(message.getTopic().equals("compare")) && !(message.getTopic().equals("challenge"))) {
                compare.setVisibility(View.GONE);
            } else {
                compare.setVisibility(View.VISIBLE);
                if (message.getLeft().contains(session.geParams("email") + ",")) {
                    left.setImageResource(R.drawable.like_fill);
                    left.setEnabled(false);
                } else {
                    left.setImageResource(R.drawable.like);
                    left.setEnabled(true);
                }
                if (message.getRight().contains(session.geParams("email") + ",")) {
                    right.setImageResource(R.drawable.like_fill);
                    right.setEnabled(false);
                } else {
                    right.setImageResource(R.drawable.like);
                    right.setEnabled(true);
                }
                // A vote for one side clears the other locally and in Firebase through
                // setFirebase, so each user counts on at most one side.
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        left.setImageResource(R.drawable.like_fill);
                        left.setEnabled(false);
                        right.setEnabled(true);
                        right.setImageResource(R.drawable.like);
                        setFirebase(message.getImg_url(), message.getTopic(), message.getID(), message.getOwner(), "left", "right");
                        message.setLeft(session.geParams("email") + "," + message.getLeft());
                        message.setRight(message.getRight().replace(session.geParams("email") + ",", ""));
                        if (!message.getLeft().equals("")) {
                            // With split limit -1 the trailing empty string is kept, so "b,a,"
                            // gives ["b", "a", ""] and 3 - 1 = 2 votes.
                            left_count.setText("" + (message.getLeft().split(",", -1).length - 1));
                        } else
                            left_count.setText("0");
                        if (!message.getRight().equals("")) {
                            right_count.setText("" + (message.getRight().split(",", -1).length - 1));
                        } else
                            right_count.setText("0");
                    }
                });
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        right.setImageResource(R.drawable.like_fill);
                        right.setEnabled(false);
                        left.setEnabled(true);
                        left.setImageResource(R.drawable.like);
                        setFirebase(message.getImg_url(), message.getTopic(), message.getID(), message.getOwner(), "right", "left");
                        message.setRight(session.geParams("email") + "," + message.getRight());
                        message.setLeft(message.getLeft().replace(session.geParams("email") + ",", ""));
                        if (!message.getLeft().equals("")) {
                            left_count.setText("" + (message.getLeft().split(",", -1).length - 1));
                        } else
                            left_count.setText("0");
                        if (!message.getRight().equals("")) {
                            right_count.setText("" + (message.getRight().split(",", -1).length - 1));
                        } else
                            right_count.setText("0");
                    }
                });
                if (!message.getLeft().equals(""))
                    left_count.setText("" + (message.getLeft().split(",", -1).length - 1));
                else
                    left_count.setText("0");

                if (!message.getRight().equals(""))
                    right_count.setText("" + (message.getRight().split(",", -1).length - 1));
                else
                    right_count.setText("0");
            }

            // The base64 preview from the feed item becomes the placeholder and error image while
            // the full image loads.
            final BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), session.StringToBitMap(message.getSubject()));
            // Other users' names open their profile, with a shared-element transition above API
            // 21; the user's own name opens LP instead.
            tvName.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onClick(View v) {
                    if (!message.getOwner().equals(session.geParams("email"))) {
                        Intent i = new Intent(getActivity(), UP.class);
                        i.putExtra("id", message.getOwner());
                        if (Build.VERSION.SDK_INT > 21) {
                            String transitionName = "imageTransition";
                            String transition = "nameTransition";
                            Pair<View, String> p1 = Pair.create(prof, transitionName);
                            Pair<View, String> p2 = Pair.create(tvName, transition);
                            ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2);
                            getActivity().startActivity(i, transitionActivityOptions.toBundle());
                        } else {
                            getActivity().startActivity(i);
                        }
                    } else {
                        Intent in = new Intent(getActivity(), LP.class);
                        in.putExtra("subject","indirect");
                        in.putExtra("userid",message.getOwner());
                        getActivity().startActivity(in);
                    }
                }
            });
            prof.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    if (!message.getOwner().equals(session.geParams("email"))) {
                        Intent i = new Intent(getActivity(), UP.class);
                        i.putExtra("id", message.getOwner());
                        if (Build.VERSION.SDK_INT > 21) {
                            String transitionName = "imageTransition";
                            String transition = "nameTransition";
                            Pair<View, String> p1 = Pair.create(prof, transitionName);
                            Pair<View, String> p2 = Pair.create(tvName, transition);
                            ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2);
                            getActivity().startActivity(i, transitionActivityOptions.toBundle());
                        }else {
                            getActivity().startActivity(i);
                        }
                    } else {
                        Intent in = new Intent(getActivity(), LP.class);
                        in.putExtra("subject","indirect");
                        in.putExtra("userid",message.getOwner());
                        getActivity().startActivity(in);
                    }
                }
            });

            // A URL is loaded from the network; any other value is treated as a local file, as for
            // a post just uploaded, and its view height switches to WRAP_CONTENT once the bitmap
            // arrives.
            if (message.getImg_url().startsWith("http")) {
                requestOptions.override(session.dpToPx(250), session.dpToPx(250));
                requestOptions.placeholder(drawable);
                requestOptions.error(drawable);
                Glide.with(getActivity()).setDefaultRequestOptions(requestOptions).asBitmap().thumbnail(0.1f).load(message.getImg_url()).into(new BitmapImageViewTarget(imgs) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        imgs.setImageBitmap(resource);
                    }
                });
            } else {
                requestOptions.override(session.dpToPx(250), session.dpToPx(250));
                requestOptions.placeholder(drawable);
                requestOptions.error(drawable);
                Glide.with(getActivity()).setDefaultRequestOptions(requestOptions).asBitmap().thumbnail(0.1f).load(new File(message.getImg_url())).into(new BitmapImageViewTarget(imgs) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        imgs.setImageBitmap(resource);
                        ViewGroup.LayoutParams layoutParams = imgs.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imgs.setLayoutParams(layoutParams);
                    }
                });
            }
            // A separate options object for the 50dp profile picture, so it does not change the
            // shared requestOptions.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.account);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            options.error(R.drawable.account);
            options.override(session.dpToPx(50), session.dpToPx(50));
            // An empty photo value, or one containing "staytuz", gets the default account picture.
            if (imgLoad.equals("") || imgLoad.contains("staytuz")) {

                Glide.with(getActivity()).setDefaultRequestOptions(options).asBitmap().load(R.drawable.account).apply(RequestOptions.circleCropTransform()).into(prof);
            } else
                Glide.with(getActivity()).setDefaultRequestOptions(options).asBitmap().load(imgLoad).into(new BitmapImageViewTarget(prof) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        prof.setImageDrawable(circularBitmapDrawable);
                    }
                });

            if (!message.getComment().trim().equals("") || !message.getComment().trim().equals("0")) {
                comment_count.setText(message.getComment() + " Comment");
            }
            // checkText hides the comment count when the count is "" or "0".
            checkText(message.getComment(), comment_count);
            comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pos is recorded before opening the comments, so a changed count reported
                    // later is applied to this page.
                    Pos = position;
                    openComments(message.getTopic(),message.getID());
                }
            });
            comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pos = position;
                    openComments(message.getTopic(),message.getID());
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), AM.class);
                    i.putExtra("fid", "Photos");
                    i.putExtra("subj_id", "next");
                    i.putExtra("image", message.getImg_url());
                    i.putExtra("blur", "dems");
                    getActivity().startActivity(i);
                }
            });
            // The play marker shows for youtube and video posts; only video posts get the round
            // background.
            if (message.getTopic().equals("youtube") || message.getTopic().equals("video")) {
                yt.setVisibility(View.VISIBLE);
            } else
                yt.setVisibility(View.GONE);
            if (message.getTopic().equals("video")) {
                yt.setBackgroundResource(R.drawable.round);
            } else
                yt.setBackground(null);
            imgs.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onClick(View view) {
                    switch (message.getTopic()) {
                        case "video":
                            Intent it = new Intent(getActivity(), PL.class);
                            it.putExtra("img", message.getImg_url());
                            getActivity().startActivity(it);
                            break;
                        case "youtube":
                            // The id is the fifth "/"-separated part of the subject string (index
                            // 4); "a/b/c/d/e" gives "e".
                            final String ids = message.getSubject().split("/")[4];
                            Intent yt = new Intent(getActivity(), VideoViewActivity.class);
                            yt.putExtra("url", ids);
                            getActivity().startActivity(yt);
                            break;
                        default:
                            Intent i = new Intent(getActivity(), NewAct.class);
                            i.putExtra("img", message.getImg_url());
                            i.putExtra("blur", message.getSubject());
                            View sharedView = view.findViewById(R.id.imgs);
                            String transitionName = "postTransition";
                            ViewCompat.setTransitionName(sharedView, transitionName);
                            ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), sharedView, transitionName);
                            getActivity().startActivity(i, transitionActivityOptions.toBundle());
                            break;
                    }
                }
            });
            // Sets the starting like count from messages; the like listener repeats it after each
            // change.
            showLikes(position, like_count);
            // The PagerAdapter contract needs the view added to the container here and returned as
            // the key that isViewFromObject compares.
            container.addView(view);
            return view;
        }

        /**
         * Left and right are exclusive. This user's timestamp is written under side and their
         * entry under otherSide is removed.
         */
        private void setFirebase(String img_url, String topic, String postId, String id, String side, String otherSide) {
            // The vote value is session.getTimes(), keyed by the voter's email param, so voting
            // again rewrites the same child.
            mFirebaseInstance.getReference(topic).child(postId).child(side).child(session.geParams("email")).setValue("" + session.getTimes());
            mFirebaseInstance.getReference(topic).child(postId).child(otherSide).child(session.geParams("email")).removeValue();
        }

        /**
         * Comments opens with the split animation for this post's topic and id.
         */
        private void openComments(final String topic, final String id) {
            Intent in = new Intent(getActivity(), Comments.class);
            in.putExtra("topic",topic);
            in.putExtra("id",id);
            ActivitySplitAnimationUtil.startActivity(getActivity(),in);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * split without a limit drops the trailing empty string, so "b,a," gives 2 and "a," gives
         * 1, shown as "1 like".
         */
        private void showLikes(int i, TextView like_count) {
            String likes = messages.get(i).getLikes();
            if (!likes.equals(""))

                if (likes.split(",").length == 1) {
                    like_count.setText(likes.split(",").length + " like");

                } else {
                    like_count.setText(likes.split(",").length + " likes");
                }
            else
                like_count.setText("");
            checkText(likes, like_count);
        }

        /**
         * Hides the view for "" or "0" and shows it for any other value.
         */
        private void checkText(String count, TextView textView) {
            if (!count.equals("") && !count.equals("0")) {
                textView.setVisibility(View.VISIBLE);
            } else
                textView.setVisibility(View.GONE);
        }

        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Bottom sheet of post sources: compare opens DuetImages to pick images, status_create opens
     * the camera once the CAMERA permission is granted, and deleteMessage picks a file through
     * MainActivity with PICK_FROM_FILE. The collage handler is empty.
     */
    @SuppressLint("ResourceType")
    private void selectCamera() {
        bottomSheetDialog = new BottomSheetDialog(getContext());
        view=getLayoutInflater().inflate(R.layout.fragment_camera_bottom_sheet,null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        btnDltMessage = view.findViewById(R.id.deleteMessage);
        status_create = view.findViewById(R.id.status_create);
        collage = view.findViewById(R.id.collage);
        compare = view.findViewById(R.id.compare);
        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent choosePhoto = new Intent(getActivity(),DuetImages.class);
                choosePhoto.putExtra("paths","pick");
                bottomSheetDialog.cancel();
                startActivity(choosePhoto);
            }
        });
        collage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        status_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 permissions are granted at install, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 156);
                   }
                }else{
                    openCamera();
                }

            }
        });

        btnDltMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),MainActivity.class);
                startActivityForResult(intent,PICK_FROM_FILE);
            }
        });
    }

    /**
     * Fetches the next page of up to 10 posts. The keys in tempArray from messages.size() to fx
     * are read and appended to messages as they answer. With 23 keys and 10 messages, fx becomes
     * 20 and keys 10 to 19 are read; the next call reads keys 20 to 22.
     */
    private void loadNextPage() {
        // The round trip through a HashSet removes duplicate keys. tempArray is then sorted newest
        // first again, as setDisplayList sorts it, so it lines up with messages.
        hashArray.addAll(tempArray);
        tempArray.clear();
        tempArray.addAll(hashArray);
        hashArray.clear();
        Collections.sort(tempArray);
        Collections.reverse(tempArray);
        // All keys are already shown, so nothing is fetched and the progress bar is hidden.
        if (tempArray.size() == messages.size()) {
            pgs2.setVisibility(View.GONE);
        } else {
            loading = true;
            // fx is the end index of the next page
            if ((tempArray.size() - messages.size()) > 10) {
                fx = messages.size() + 10;
            } else {
                fx = (tempArray.size());
            }
            for (int i = messages.size(); i < fx; i++) {
                int z=i;
                // Parsed the same way as in setDisplayList: "{abc=image}" gives ["abc", "image"].
                String[] idAndTopic =map1.get(""+tempArray.get(i)).toString().replace("{","").replace("}","").split("=");
                mFirebaseInstance.getReference(idAndTopic[1]).child(idAndTopic[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String owner = dataSnapshot.child("owner").getValue().toString();
                            String time = dataSnapshot.child("time").getValue().toString();
                            String img_url = dataSnapshot.child("image_url").getValue().toString();
                            String text= dataSnapshot.child("text").getValue().toString();
                            String likes = "";
                            for (DataSnapshot snapshots : dataSnapshot.child("likes").getChildren())
                            {
                                String key = snapshots.getKey();
                                likes = key + "," + likes;
                            }
                            String left = "";
                            for (DataSnapshot snapshots : dataSnapshot.child("left").getChildren())
                            {
                                String key = snapshots.getKey();
                                left = key + "," + left;
                            }
                            String right = "";
                            for (DataSnapshot snapshots : dataSnapshot.child("right").getChildren())
                            {
                                String key = snapshots.getKey();
                                right = key + "," + right;
                            }
                            String blur = dataSnapshot.child("blur").getValue().toString();
                            String dp_url;
                            // dp_url falls back to image_url when the post has no dp_url child.
                            if(dataSnapshot.child("dp_url").exists()) {
                                dp_url = dataSnapshot.child("dp_url").getValue().toString();
                            }else dp_url=img_url;
                            messages.add(new FeedList(session.fromHtml(text),owner, time, blur, dp_url, likes,idAndTopic[1],idAndTopic[0], dataSnapshot.child("comment").getChildrenCount() + "", dataSnapshot.child("image_url").getValue().toString(), left, right));
                            adapter.notifyDataSetChanged();

                        }
                        // The answer for the page's last index ends the load whether earlier
                        // answers have arrived or not; a missing post at that index ends it too.
                        if (z == fx - 1) {
                            loading = false;
                            pgs2.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                        // A cancelled read also ends the load, so scrolling can request the page
                        // again.
                        loading = false;
                        pgs2.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Reads a suggested user's node once, skipping the signed-in user. It takes the name and
     * picture under "for_others" and collects the follower keys, and passes the whole snapshot to
     * session.offlineUserData.
     */
    private void cacheSuggestedUser(final String fr) {
        if (!fr.equals(session.geParams("email"))) {
            Allusers.child(fr).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String name = dataSnapshot.child("for_others").child("name").exists() ? dataSnapshot.child("for_others").child("name").getValue().toString() : "";
                        String dp_url = dataSnapshot.child("for_others").child("dp_url").exists()?dataSnapshot.child("for_others").child("dp_url").getValue().toString():"";
                        String sug_user = "";
                        // Follower keys are joined in the same "key," form as the feed strings.
                        if (dataSnapshot.child("for_myself").child(Constants.follow).child(Constants.follower).exists()) {
                            for (DataSnapshot snapshots : dataSnapshot.child("for_myself").child(Constants.follow).child(Constants.follower).getChildren()) {
                                String key = snapshots.getKey();
                                sug_user = key + "," + sug_user;
                            }
                        }
                        session.offlineUserData(fr,dataSnapshot);
                        int sug_count;
                        // "c,b,a," splits into 3 keys; an empty string counts as 0 instead of
                        // split's single empty element.
                        if (!sug_user.equals(""))
                            sug_count = sug_user.split(",").length;
                        else sug_count = 0;
                        if (!name.equals("")) {
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
}
