/*
 * Shows the app's feed as a vertical pager of posts read from Firebase Realtime Database, and lets
 * the user like, vote, bookmark, comment, duet, share and create posts. The following feed runs
 * refreshPost, changeFeeds and setDisplayList: it reads each followed user's post index, sorts the
 * post-time keys newest first and loads each post from its topic node, while the worldwide feed
 * reads one topic node whole. Both fill the shared messages list behind MyViewPagerAdapter. Each
 * page gets an ExoPlayer, kept in players by position and played or paused by the page change
 * listener. New posts come back from camera and editor screens as file paths, go through the
 * showLargeImage composer and are uploaded by FileUpload, and FFmpeg extracts audio from or
 * watermarks downloaded videos.
 */
package com.pridalin.NF;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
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
import com.pridalin.CirCularProgress;
import com.pridalin.Comments;
import com.pridalin.DuetImages;
import com.pridalin.Follow;
import com.pridalin.LP;
import com.pridalin.Media.CollageActivity;
import com.pridalin.Media.CustomCamera;
import com.pridalin.Media.ImageEditor.EditImageActivity;
import com.pridalin.R;
import com.pridalin.SI;
import com.pridalin.TS.TS_MainActivity;
import com.pridalin.UP;
import com.pridalin.VF;
import com.pridalin.cam.CameraActivity;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class NewsF extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View Rootview;
    TextView creategroup, imageedit, settings, showfriends, impsz, Worldwide;
    /**
     * Database node read by the worldwide feed through postData, and the topic recorded on each
     * worldwide page; FileUpload later points postData at the node of the subject it posts to.
     */
    String topic = "Video";
    private DatabaseReference postData, Allusers;
    /**
     * Posts backing the pager: page n shows messages.get(n), so every add, remove or clear is
     * followed by a notify or a new adapter before the pager asks for pages.
     */
    ArrayList<FeedList> messages;
    ArrayList<FeedList> messagesx;
    private SwipeRefreshLayout swipeView;
    private VerticalViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    Context mContext;
    LinearLayout collage, compare;
    int fx = 0;
    /**
     * Bookmarks as one string of "id#topic," entries, each ending in a comma, e.g.
     * "abc#Video,xyz#compare,"; loaded from the "bookmark" preferences in onCreateView and written
     * back on each toggle.
     */
    private String bms = "";
    private SharedPreferences.Editor edt;
    private SharedPreferences shd;
    /**
     * Id of the post last removed by deletePost; setDisplayList skips that id on every later load,
     * so the deleted post does not come back from a read of its node.
     */
    String deleteID = "";
    View view;
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    StorageReference mStorage;
    LinearLayout btnDltMessage;
    LinearLayout status_create;
    TextView followPost;
    String myNumber;
    SM session;
    RequestOptions requestOptions;
    ImageView imgV;
    private FFmpeg ffmpeg;
    private String VideoPath;
    private String AudioPath;
    SharedPreferences newsFeed;
    ProgressDialog barProgressDialog;
    /**
     * Request code for EditImageActivity; onActivityResult accepts it only together with
     * RESULT_OK.
     */
    int PICK_FROM_FILE = 9;
    /**
     * Set by the page menu before a watermark run: true ends in the share chooser, false only
     * keeps the file and shows a "File saved" toast.
     */
    Boolean shareOpt = false;
    /**
     * Output path of the last watermark run, read by execFFmpegBinary's onFinish when it shares.
     */
    String shareVid;
    CirCularProgress progressDialog;
    SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;
    HashMap<String, Object> map1;
    /**
     * Players by page position as a decimal string ("0", "1", ...), filled by instantiateItem and
     * read by the page change listener.
     */
    HashMap<String, SimpleExoPlayer> players = new HashMap<String, SimpleExoPlayer>();
    BottomSheetDialog bottomSheetDialog;
    /**
     * Counts the user reads that have answered during one changeFeeds run; the answer that finds z
     * equal to the id count minus one builds the list.
     */
    int z;
    /**
     * Kind of the post being prepared, set before each preview by onActivityResult or the
     * broadcast receiver; it hides the challenge button for "challenge" and "compare" and names
     * the storage folder and database node FileUpload writes to.
     */
    String subject = "";
    String _blur = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the feed screen: binds the header buttons, prepares the Firebase references, the
     * bandwidth meter and the FFmpeg paths, loads the FFmpeg binary, then starts the following
     * feed and registers the broadcast receiver.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Rootview = inflater.inflate(R.layout.activity_welcome, container, false);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        session = new SM(getActivity());
        // Own id from the session; the following feed, post ownership and the post index use it,
        // while the page like state and the vote checks use session.geParams("email").
        myNumber = session.getBackData("mynumber");
        newsFeed = getActivity().getSharedPreferences("newsFeed", Context.MODE_PRIVATE);
        viewPager = Rootview.findViewById(R.id.view_pager);
        creategroup = Rootview.findViewById(R.id.creategroup);
        imageedit = Rootview.findViewById(R.id.imageedit);
        settings = Rootview.findViewById(R.id.settings);
        showfriends = Rootview.findViewById(R.id.showfriends);
        impsz = Rootview.findViewById(R.id.impsz);
        Allusers = mFirebaseInstance.getReference("users");
        swipeView = Rootview.findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setDistanceToTriggerSync(70);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);
        mStorage = FirebaseStorage.getInstance().getReference();
        bandwidthMeter = new DefaultBandwidthMeter();
        progressDialog = new CirCularProgress(getContext());
        // Fixed paths on the external storage root: extractAudioVideo writes to AudioPath, and
        // downloadFile replaces VideoPath before any FFmpeg run reads it.
        VideoPath = getInternalDirectoryPath() + "/zaaam.mp4";
        AudioPath = getInternalDirectoryPath() + "/zzz12z.mp3";
        Worldwide = Rootview.findViewById(R.id.changeSet);
        followPost = Rootview.findViewById(R.id.action0);

        Worldwide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh map, so the page change listener does not find players built for the
                // other feed's pages.
                players = new HashMap<>();
                changeOutlet(v);
            }
        });
        followPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                players = new HashMap<>();
                changeOutlet(v);
            }
        });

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

        // The binary has to be loaded before execFFmpegBinary uses the ffmpeg field; a load
        // failure shows a dialog that closes the activity.
        loadFFMpegBinary();
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent Intent = new Intent(getActivity(), VF.class);
                Intent.putExtra("subject", "challenge");
                startActivity(Intent);
            }
        });
        showfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Intent = new Intent(getActivity(), SI.class);
                Intent.putExtra("subject", "bookmark");
                Intent.putExtra("userid", session.geParams("email"));
                startActivity(Intent);
            }
        });
        impsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent Intent = new Intent(getActivity(), SI.class);
                Intent.putExtra("subject", "mypost");
                Intent.putExtra("userid", session.geParams("email"));
                startActivity(Intent);
            }
        });
        getArguments().getInt("index", 2);
        requestOptions = new RequestOptions();
        // Context of the pager's container, used later for the MediaController and the round
        // avatar drawable.
        mContext = container.getContext();
        // Bookmarks are read once here; each page then toggles the in-memory copy and writes it
        // back.
        shd = getActivity().getSharedPreferences("bookmark", Context.MODE_PRIVATE);
        bms = shd.getString("bm", "");
        messages = new ArrayList<>();
        messagesx = new ArrayList<>();
        postData = mFirebaseInstance.getReference(topic);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // onCreateView runs on the main thread, so runOnUiThread runs this at once; refreshPost
        // creates the first adapter, which onResume needs because it reads myViewPagerAdapter.Pos.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPost();

            }
        });


        // ViewPager raises any limit below 1 to 1, so the page on each side of the current one is
        // still built; that is why onPageSelected pauses the players at position - 1 and position
        // + 1.
        viewPager.setOffscreenPageLimit(0);
        // Listens for "ViralWeb" broadcasts from other screens; onResume registers it again and
        // onDestroy lets it go.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("ViralWeb"));
        return Rootview;
    }


    /**
     * Reads every post under the node postData points at, once, and adds a page for each post the
     * user may see. It does not clear messages itself, so changeOutlet clears the list before
     * calling it, and a new adapter is set first so pages show as the list fills.
     */
    public void loadWorldwidePosts() {

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);

        postData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // keepSynced keeps the topic node cached locally, so later reads can also answer
                // offline.
                postData.keepSynced(true);
                // The ids are framed by commas: with myNumber "m" and following "a,b," the string
                // is ",m,a,b," and the check below looks for ",owner,", so an id such as "a" does
                // not match inside "ab".
                String following = "," + myNumber + "," + getActivity().getSharedPreferences(SM.PREF_NAME, Context.MODE_PRIVATE).getString("following", "");
                HashSet<String> owners = new HashSet<>();

                for (DataSnapshot dsp1 : dataSnapshot.getChildren()) {
                    // Owner, time, image_url, text and blur are read with no presence check; only
                    // dp_url is tested for before use.
                    String owner = dsp1.child("owner").getValue().toString();
                    // A "Followers" post is listed only to its owner and the people who follow them.
                    if ("Followers".equals(dsp1.child("privacy").getValue()) && !following.contains("," + owner + ",")) {
                        continue;
                    }
                    String time = dsp1.child("time").getValue().toString();
                    String img_url = dsp1.child("image_url").getValue().toString();
                    String text = dsp1.child("text").getValue().toString();

                    // Like ids are gathered by prepending, so keys u1 then u2 give "u2,u1,"; every
                    // id ends in a comma, which the page's contains(id + ",") check and the like
                    // counters rely on.
                    String likes = "";
                    for (DataSnapshot dsp : dsp1.child("likes").getChildren()) {
                        likes = dsp.getKey() + "," + likes;
                    }
                    String left = "";
                    for (DataSnapshot dsp : dsp1.child("left").getChildren()) {
                        left = dsp.getKey() + "," + left;
                    }
                    String right = "";
                    for (DataSnapshot dsp : dsp1.child("right").getChildren()) {
                        right = dsp.getKey() + "," + right;
                    }
                    // The blur field holds the Base64 JPEG of the blurred preview written by
                    // FileUpload; the page decodes it as the placeholder image.
                    String subject = dsp1.child("blur").getValue().toString();

                    // A dp_url, when present, is shown instead of image_url; image_url itself is
                    // still passed to FeedList as a separate argument.
                    if (dsp1.child("dp_url").exists()) {
                        img_url = dsp1.child("dp_url").getValue().toString();
                    }

                    // Pages are added as the posts are read, and the pager is told after each one.
                    messages.add(new FeedList(session.fromHtml(text), owner, time, subject, img_url, likes, topic, dsp1.getKey(), "" + dsp1.child("comment").getChildrenCount(), dsp1.child("image_url").getValue().toString(), left, right));
                    myViewPagerAdapter.notifyDataSetChanged();

                    // The pages take the owner's name and picture from the "<owner>info" cache, so
                    // it is filled once per owner, as in the following feed, and the pages are
                    // built again.
                    if (!owners.add(owner)) {
                        continue;
                    }
                    Allusers.child(owner).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            session.offlineUserData(dataSnapshot.getKey(), dataSnapshot);
                            // Each new adapter rebuilds all pages with new players, so the map is
                            // replaced to match.
                            players = new HashMap<>();
                            myViewPagerAdapter = new MyViewPagerAdapter();
                            viewPager.setAdapter(myViewPagerAdapter);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Switches feeds by the view tapped: followPost reloads through refreshPost, and any other
     * view loads the worldwide list. The list is cleared and the pager told first, so pages of the
     * old feed are not mixed into the new one.
     */
    private void changeOutlet(View v) {

        messages.clear();
        myViewPagerAdapter.notifyDataSetChanged();

        if (v == followPost) {
            followPost.setTypeface(null, Typeface.BOLD);
            Worldwide.setTypeface(null, Typeface.NORMAL);
            refreshPost();
            session.showToast("Showing post of Following");
        } else {
            loadWorldwidePosts();
            // refreshPost shows the empty-state view when nobody is followed; the worldwide list
            // hides it again.
            Rootview.findViewById(R.id.emptiness).setVisibility(View.GONE);
            Worldwide.setTypeface(null, Typeface.BOLD);
            followPost.setTypeface(null, Typeface.NORMAL);
            session.showToast("Showing WorldWide post");
        }
    }

    /**
     * Returns the absolute path of the shared external storage root, the folder of the fixed
     * FFmpeg paths.
     */
    static String getInternalDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /*
     * FFmpeg
     * */
    private void extractAudioVideo() {
        // Shows the dialog, then runs FFmpeg on VideoPath: -vn drops the video stream, -ar 44100
        // and -ac 2 give 44.1 kHz stereo, and -b:a 256k with -f mp3 writes a 256 kbit/s MP3 to
        // AudioPath, with -y overwriting an older file. With share false, onFinish then opens
        // CameraActivity with both paths.
        progressDialog.show();
        String[] complexCommand = {"-y", "-i", VideoPath, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp3", AudioPath};
        execFFmpegBinary(complexCommand, false);
    }


// <--------------- start ffmpeg abilities ---------------

    private void loadFFMpegBinary() {
        // FFmpeg.getInstance is fetched once and kept in the field. loadBinary reports by
        // callback, so the failure dialog may appear after this method returns;
        // FFmpegNotSupportedException leads to the same dialog, and any other exception is only
        // logged.
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(getActivity());
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    CameraActivity.showLog("ffmpeg : correct Loaded");

                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            CameraActivity.showLog("EXception no controlada : " + e);
        }
    }

    /**
     * A dialog that cannot be cancelled, whose OK button finishes the host activity, so the user
     * does not stay on a feed without FFmpeg.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Runs one FFmpeg command, and share picks what onFinish does next: with true, shareOpt
     * chooses between the share chooser for shareVid and a "File saved" toast; with false,
     * CameraActivity opens with AudioPath and VideoPath. If a command is already running, the
     * exception is caught and this command is dropped with no message.
     */
    private void execFFmpegBinary(final String[] command, final boolean share) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    CameraActivity.showLog("FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    CameraActivity.showLog("result - " + s);
                }

                @Override
                public void onProgress(String message) {
                    // Splits the progress line on "=": only a line that contains "time=" and gives
                    // exactly ten parts, that is nine '=' signs, shows "progressing..."; every
                    // other line shows "Getting started".
                    String[] parts = message.split("=");
                    if (message.contains("time=") && parts.length == 10) {
                        progressDialog.setMessage("progressing...");
                    } else {
                        progressDialog.setMessage("Getting started");
                    }
                    CameraActivity.showLog("progress parts : " + parts.length);
                }

                @Override
                public void onStart() {
                    CameraActivity.showLog("Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    CameraActivity.showLog("Finished command : ffmpeg " + command + share);
                    if (share) {
                        if (shareOpt) {
                            shareVideo("", shareVid);
                        } else {
                            Toast.makeText(getActivity(), "File saved", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Intent Intent = new Intent(getContext(), CameraActivity.class);
                        Intent.putExtra("audio", AudioPath);
                        Intent.putExtra("video", VideoPath);
                        Intent.putExtra("desc", "original song from robin");
                        startActivity(Intent);
                    }
                    // The dialog is dismissed after whichever branch ran, the started activity or
                    // share chooser included.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }
    }

    /**
     * Scans path into the media store first, because the share intent needs the content Uri that
     * the scan hands back; the chooser opens from the scan callback. desc fills both subject and
     * title, and the one caller passes an empty string.
     */
    public void shareVideo(final String desc, final String path) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, desc);
                        share.putExtra(Intent.EXTRA_TITLE, desc);
                        //uri can also be file path
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // The chosen share target opens as its own document entry in the recents
                        // list.
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(Intent.createChooser(share, "Share Video"));
                    }

                });

    }


    /**
     * Turns a picked or captured image into the post composer. Each source sets subject before
     * showLargeImage, since FileUpload uses it as the storage folder and database node: the editor
     * (PICK_FROM_FILE with RESULT_OK, path null-checked) and the camera screens (9568 with
     * TS_MainActivity.RESULT_STATUS) give "image", and request 99 with any result other than
     * cancel gives "yt".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == PICK_FROM_FILE && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("myFilename");
            subject = "image";
            if (path != null) {
                showLargeImage(path);
            }
        } else if (requestCode == 9568 && resultCode == TS_MainActivity.RESULT_STATUS) {
            String path = data.getStringExtra("myFilename");
            subject = "image";
            showLargeImage(path);
        } else if (requestCode == 99 && resultCode != Activity.RESULT_CANCELED) {
            String path = data.getStringExtra("myFilename");
            subject = "yt";
            showLargeImage(path);
        }


    }

    /**
     * Hands messagesx to AppController each time the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppController app = (AppController) getActivity().getApplication();
        app.setMessages(messagesx);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies what the post the feed opened left in Constants to the page at Pos, and each
        // apply method clears its flag afterwards. A post opened elsewhere (Pos -1) is no page
        // here, so what it left is dropped.
        if (myViewPagerAdapter.Pos < 0) {
            Constants.coments_count = null;
            Constants.likes = null;
            Constants.delete = false;
        }
        // Each apply method indexes messages at Pos, the page whose comment button was tapped
        // before the comment screen opened.
        if (Constants.coments_count != null) {
            myViewPagerAdapter.changeComment(Constants.coments_count);
        }

        if (Constants.likes != null) {
            myViewPagerAdapter.changeLikes(Constants.likes);
        }

        if (Constants.delete) {
            myViewPagerAdapter.deletePost();
        }
        // Reset after the flags are applied, so a later resume with no tap in between finds -1 and
        // drops any leftover flags.
        myViewPagerAdapter.Pos = -1;


        // The receiver stays registered while other screens are on top, since they send to it;
        // it is registered once, and is let go when the feed is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        // Unregistering first keeps a single registration across repeated resumes;
        // LocalBroadcastManager would otherwise add the same receiver again and deliver each
        // broadcast twice.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("ViralWeb"));
    }

    /**
     * Opens the post composer for the image at img, with a preview, a caption, a privacy spinner
     * and a challenge button. An earlier sheet is only hidden, and the field then holds the new
     * one, so later hide and cancel calls act on this sheet.
     */
    private void showLargeImage(final String img) {


        if (bottomSheetDialog != null) {
            bottomSheetDialog.hide();
        }
        bottomSheetDialog = new BottomSheetDialog(getContext());
        view = getLayoutInflater().inflate(R.layout.post_dialog, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);


        final ImageView imgs = view.findViewById(R.id.imgs);
        final EditText edt = view.findViewById(R.id.status);
        final TextView chall = view.findViewById(R.id.challenge);
        final Spinner spin = view.findViewById(R.id.spinner1);
        final Button postStatus = view.findViewById(R.id.postStatus);
        // Post and challenge stay disabled until Glide delivers the bitmap, since both read the
        // preview image view; setResource below turns them on.
        postStatus.setEnabled(false);
        if (subject.equals("challenge") || subject.equals("compare")) {
            chall.setVisibility(View.GONE);
        }
        // requestOptions is one object shared with the page images; this sets a 50 dp size and the
        // square placeholder, and each page image sets its own size and placeholder again before
        // it loads.
        requestOptions.placeholder(R.drawable.square);
        requestOptions.error(R.drawable.square);
        requestOptions.override(session.dpToPx(50), session.dpToPx(50));
        chall.setEnabled(false);
        Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(img)
                .into(new BitmapImageViewTarget(imgs) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        postStatus.setEnabled(true);
                        chall.setEnabled(true);
                        super.setResource(resource);
                    }
                });


        chall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Intent = new Intent(getActivity(), AM.class);
                Intent.putExtra("fid", "");
                Intent.putExtra("subj_id", "challenge");
                Intent.putExtra("image", img);
                // The blur extra is the preview view drawn into a bitmap and encoded by
                // BitMapToStrg.
                Intent.putExtra("blur", session.BitMapToStrg(SM.loadBitmapFromView(imgs)));
                bottomSheetDialog.cancel();
                startActivity(Intent);

            }
        });

        postStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // While the image is still loading the drawable is not a loaded
                    // BitmapDrawable, and the catch asks the user to wait.
                    BitmapDrawable drawable = (BitmapDrawable) imgs.getDrawable();

                    Bitmap bitmap = drawable.getBitmap();

                    _blur = session.BitMapToStrg(bitmap);
                    // NetWorkDetect gives null when offline; the upload then does not start and
                    // the sheet stays open.
                    String network = session.NetWorkDetect("No internet connection");
                    if (network != null) {
                        bottomSheetDialog.cancel();
                        // The spinner item is "Followers" or "Public" and becomes the post's
                        // privacy field, which loadWorldwidePosts checks for "Followers".
                        new FileUpload(img, edt.getText().toString(), spin.getSelectedItem().toString()).execute();
                    }
                } catch (Exception e) {
                    session.showToast("Wait till the image get load");
                }

            }
        });


        // Privacy options in spinner order; "Followers" comes first and is therefore selected by
        // default.
        ArrayList<String> player = new ArrayList<String>();
        player.add("Followers");
        player.add("Public");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, player);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        session.clearMemory();

    }

    /**
     * Starts a fresh following-feed load: it resets the answer counter z and the time-to-post map
     * map1, clears the list and sets a new adapter, then reads the user and everyone in the
     * "following" preference.
     */
    public void refreshPost() {
        z = 0;
        map1 = new HashMap<>();
        session.clearMemory();
        messages.clear();
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);

        SharedPreferences shd = getActivity().getSharedPreferences(SM.PREF_NAME, Context.MODE_PRIVATE);

        if (!shd.getString("following", "").equals("")) {
            // The own id goes first, so with myNumber "m" and following "a,b" changeFeeds gets
            // "m,a,b" and starts three reads.
            changeFeeds(myNumber + "," + shd.getString("following", ""));
        } else {
            // With nobody followed no read starts, and the empty-state view is shown.
            Rootview.findViewById(R.id.emptiness).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the players still held in the map when the view goes away.
        for (SimpleExoPlayer player : players.values()) {
            player.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registrations made in onCreateView and onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Splits json into ids and reads each user's post index once, with all reads running at the
     * same time. Each answer merges its index into map1, whose keys are post times and whose
     * values are {postId=topic} maps, and adds the times to y. The answer that arrives when z
     * equals the id count minus one calls setDisplayList: with three ids the answers see z as 0, 1
     * and 2, and the third builds the list, whatever order they came in.
     */
    private void changeFeeds(String json) {

        messages.clear();
        myViewPagerAdapter.notifyDataSetChanged();

        String[] data = json.split(",");
        final ArrayList<BigInteger> y = new ArrayList<BigInteger>();
        for (int i = 0; i < data.length; i++) {
            final String id = data[i];
            // The own id reads only its post index; other ids read the whole user node, so
            // offlineUserData can cache their name and photo for the pages.
            if (id.equals(myNumber)) {
                // The own user's posts are read once, as the others' are: a listener left on the
                // node would outlive this load and count each later change as one of its answers.
                Allusers.child(data[i]).child(Constants.post).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // keepSynced keeps this post index cached for later loads.
                            Allusers.child(dataSnapshot.getKey()).child(Constants.post).keepSynced(true);
                            HashMap<String, String> map = (HashMap<String, String>) dataSnapshot.getValue();
                            map1.putAll(map);

                            for (String num : map.keySet()) {
                                // Times are collected only while the top activity is
                                // com.pridalin.SA; otherwise y stays empty and setDisplayList
                                // shows the empty-state view.
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    // Keys are numeric post times in seconds, as FileUpload writes
                                    // them, so BigInteger sorts them by value; a key that is not a
                                    // number throws here.
                                    y.add(new BigInteger(num));
                                }

                            }


                            if (z == data.length - 1) {
                                setDisplayList(y);
                            }
                        } else if (z == data.length - 1) {
                            setDisplayList(y);
                        }
                        z++;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        swipeView.setRefreshing(false);
                    }
                });
            } else {
                final int index = i;
                Allusers.child(data[i]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        // Caches this user's data under the id; the pages read the owner's name
                        // and photo from that cache.
                        session.offlineUserData(data[index], dataSnapshot);

                        DataSnapshot posts = dataSnapshot.child(Constants.post);
                        if (posts.exists()) {
                            Allusers.child(dataSnapshot.getKey()).child(Constants.post).keepSynced(true);
                            HashMap<String, String> map = (HashMap<String, String>) posts.getValue();
                            map1.putAll(map);

                            for (String num : map.keySet()) {
                                if (session.getCurrentTopActivity().equals("com.pridalin.SA")) {
                                    y.add(new BigInteger(num));
                                }

                            }

                            if (z == data.length - 1) {
                                setDisplayList(y);
                            }
                        } else if (z == data.length - 1) {
                            setDisplayList(y);
                        }
                        z++;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        swipeView.setRefreshing(false);
                    }
                });
            }


        }
        // For an empty id string the spinner is stopped here at once.
        if (json.equals("")) {
            swipeView.setRefreshing(false);
        }
    }


    /**
     * Pull-to-refresh reloads the following feed only when NetWorkDetect reports a connection,
     * which is a non-null result.
     */
    @Override
    public void onRefresh() {
        String network = session.NetWorkDetect("No internet Connection");
        if (network != null) {
            swipeView.setRefreshing(true);
            refreshPost();
        }
    }

    /**
     * Handles "ViralWeb" broadcasts by their subject extra, which also overwrites the subject
     * field. "changes" rebuilds the pager and stops there; "0" hides the current sheet and shows a
     * toast, then, like any other subject, opens the composer with the path extra. The overwritten
     * subject then names the node that a post from that composer goes to.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            subject = intent.getStringExtra("subject");
            if (subject.equals("changes")) {
                // A new adapter is what rebuilds the visible pages, because the default
                // getItemPosition keeps existing pages on notifyDataSetChanged.
                myViewPagerAdapter = new MyViewPagerAdapter();
                viewPager.setAdapter(myViewPagerAdapter);
                myViewPagerAdapter.notifyDataSetChanged();
                return;
            } else if (subject.equals("0")) {
                bottomSheetDialog.hide();
                session.showToast("Challenge Send");


            }
            String path = intent.getStringExtra("path");
            showLargeImage(path);
        }
    };

    /**
     * Builds one page per entry of messages: the media (a video player or an image), the owner,
     * caption, likes, bookmark, vote pair and menu. Each page is the inflated view itself and
     * carries its own player in its tag.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        /**
         * Position of the page whose comment button was tapped, or -1; onResume reads it to apply
         * what the comment screen left in Constants.
         */
        int Pos = -1;
        Boolean play;
        /**
         * Id used for each page's like state and like toggles, taken from the session's "email"
         * parameter.
         */
        String mynumber = session.geParams("email");

        /**
         * Pos is the page whose comment button was tapped, so these updates target that post.
         */
        public void changeComment(String comment) {
            messages.get(Pos).setComment(comment);
            myViewPagerAdapter.notifyDataSetChanged();
            Constants.coments_count = null;
        }

        /**
         * Replaces the like string of the post at Pos and clears the flag, in the same way as
         * changeComment.
         */
        public void changeLikes(String comment) {
            messages.get(Pos).setLikes(comment);
            myViewPagerAdapter.notifyDataSetChanged();
            Constants.likes = null;
        }

        /**
         * Removes the post at Pos from the list and records its id in deleteID, so later loads
         * skip it. A new adapter is set because the default getItemPosition keeps existing pages
         * on notifyDataSetChanged, and the removed page would otherwise stay.
         */
        public void deletePost() {
            Allusers.child(myNumber).child(Constants.post).child(messages.get(Pos).getTopic()).child(messages.get(Pos).getID()).keepSynced(true);
            deleteID = messages.get(Pos).getID();
            messages.remove(Pos);

            myViewPagerAdapter = new MyViewPagerAdapter();
            viewPager.setAdapter(myViewPagerAdapter);


            Constants.delete = false;
        }

        public FeedList getItem(int position) {

            return messages.get(position);
        }

        /**
         * Inflates and fills the page at position and adds it to the container. It overwrites the
         * shared fields view, simpleExoPlayerView, trackSelector, mediaDataSourceFactory and
         * player and uses them before it returns, so after each call they belong to the page built
         * last.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FeedList message = getItem(position);
            view = layoutInflater.inflate(R.layout.welcome_slide1, container, false);
            final ImageView imgV = view.findViewById(R.id.imgs);
            ImageView prof = view.findViewById(R.id.prof);
            ImageView bm = view.findViewById(R.id.bm);
            ImageView setting = view.findViewById(R.id.setting);

            ImageView left = view.findViewById(R.id.left);
            ImageView comm = view.findViewById(R.id.comm);
            ImageView share = view.findViewById(R.id.share);
            ImageView right = view.findViewById(R.id.right);
            TextView like_count = view.findViewById(R.id.like_count);
            ImageView duetvid = view.findViewById(R.id.duetvid);
            TextView right_count = view.findViewById(R.id.right_count);
            TextView left_count = view.findViewById(R.id.left_count);
            TextView comment_count = view.findViewById(R.id.comment_count);

            LikeButton star_button = view.findViewById(R.id.star_button);
            TextView name = view.findViewById(R.id.name);
            TextView text = view.findViewById(R.id.text);
            RelativeLayout rel = view.findViewById(R.id.compares);

            text.setText(message.getMessage());

            simpleExoPlayerView = view.findViewById(R.id.video_pay);
            // The caption view is hidden when its HTML form is empty or "0".
            String str = session.spannedToHtml(message.getMessage());
            checkText(str, text);
            final String owner = message.getOwner();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // The bandwidth meter also listens to the transfers, so the speed it measures feeds
            // the adaptive track selection above.
            mediaDataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);

            // Every page gets a new player; it is prepared only for video posts, but destroyItem
            // releases it for every page.
            player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
            // The map holds the player of the page last built at each position, which the page
            // change listener plays and pauses. The page keeps its own, which destroyItem releases.
            players.put("" + position, player);
            view.setTag(player);

            // This local shd is the owner's info preference file and hides the fragment's bookmark
            // preferences; the bookmark click below reaches those through NewsF.this.shd.
            SharedPreferences shd = getActivity().getSharedPreferences(owner + "info", Context.MODE_PRIVATE);
            String imgs = shd.getString("photo", "");

            // getNames returns the id itself when it knows no name; the cached name is then used,
            // and "users" when none is cached.
            String namet = session.getNames(owner);
            if (namet.equals(owner)) {
                namet = shd.getString("name", "users");
            }
            // Likes are ids each followed by a comma, so the check looks for the id together with
            // its comma.
            if (message.getLikes().contains(mynumber + ",")) {
                star_button.setLiked(true);
            } else {
                star_button.setLiked(false);
            }
            name.setText(namet + "\n" + SM.parseDate(message.getTime()));
            // The tag carries the position to showLikes inside the listener below.
            star_button.setTag(position);

            star_button.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    // Liking prepends the id locally, writes the like and a notification, and
                    // recounts the label from the updated string.
                    message.setLikes(mynumber + "," + message.getLikes());
                    setFirebaseLike(message.getImg_url(), message.getTopic(), message.getID(), message.getOwner());
                    showLikes(Integer.parseInt("" + likeButton.getTag()), like_count);

                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    // Unliking removes the id locally and deletes the like node in the database;
                    // the notification written on like is left in place.
                    message.setLikes(message.getLikes().replace(mynumber + ",", ""));
                    mFirebaseInstance.getReference(message.getTopic()).child(message.getID()).child("likes").child(session.geParams("email")).removeValue();
                    showLikes(Integer.parseInt("" + likeButton.getTag()), like_count);

                }
            });

            // Compare posts have no duet action, so the button and its label are hidden.
            if (message.getTopic().equals("compare")) {
                duetvid.setVisibility(View.GONE);
                view.findViewById(R.id.duetvids).setVisibility(View.GONE);

            } else {
                duetvid.setVisibility(View.VISIBLE);
                view.findViewById(R.id.duetvids).setVisibility(View.VISIBLE);
            }

            // Duet calls downloadFile with share false, which opens DuetImages for an image or
            // extracts a video's audio for CameraActivity.
            duetvid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(message.getImg_url(), false);
                }
            });

            like_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), Follow.class);
                    i.putExtra("title", "Likes");
                    i.putExtra("user_id", "image");
                    // Follow receives the raw comma-separated string of like ids.
                    i.putExtra("all_follow", message.getLikes());
                    getActivity().startActivity(i);
                }
            });


            // The bookmark key is id#topic followed by a comma, e.g. "abc#Video,"; a toggle adds
            // it at the front of bms or removes it with replace.
            if (bms.contains(message.getID() + "#" + message.getTopic() + ",")) {
                bm.setImageResource(R.drawable.bookmark_fill);
            } else {
                bm.setImageResource(R.drawable.bookmark);
            }

            bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // NewsF.this.shd is the bookmark preference file; the local shd in this method
                    // is the owner's info file.
                    edt = NewsF.this.shd.edit();
                    if (bms.contains(message.getID() + "#" + message.getTopic() + ",")) {
                        bms = bms.replace(message.getID() + "#" + message.getTopic() + ",", "");
                        bm.setImageResource(R.drawable.bookmark);
                    } else {
                        bms = message.getID() + "#" + message.getTopic() + "," + bms;
                        bm.setImageResource(R.drawable.bookmark_fill);
                    }
                    // apply writes the updated string in the background, and bms already holds it
                    // for the other pages.
                    edt.putString("bm", bms);
                    edt.apply();
                }
            });


            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Menu: item one does nothing, while two and three download the post and run
                    // the watermark, with shareOpt false to save and true to share. For an image,
                    // both open DuetImages instead, since downloadFile sends only videos to
                    // watermark.
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.one: {

                                    break;
                                }
                                case R.id.two: {
                                    shareOpt = false;
                                    downloadFile(message.getImg_url(), true);
                                    break;

                                }
                                case R.id.three: {
                                    shareOpt = true;
                                    downloadFile(message.getImg_url(), true);
                                    break;

                                }

                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });


            // Compare and challenge posts show a left/right vote pair. The side the user already
            // voted on is filled and disabled so it cannot be voted again, and the other side
            // stays open for a switch.
            if (message.getTopic().equals("compare") || message.getTopic().equals("challenge")) {
                rel.setVisibility(View.VISIBLE);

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
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        left.setImageResource(R.drawable.like_fill);
                        left.setEnabled(false);
                        right.setEnabled(true);
                        right.setImageResource(R.drawable.like);
                        // setFirebase writes the vote under left and removes it from right; the
                        // local strings are changed to match and both counts are redrawn.
                        setFirebase(message.getTopic(), message.getID(), "left", "right");
                        message.setLeft(session.geParams("email") + "," + message.getLeft());
                        message.setRight(message.getRight().replace(session.geParams("email") + ",", ""));
                        if (!message.getLeft().equals("")) {
                            // split with limit -1 keeps the trailing empty part, so "u2,u1," gives
                            // three parts and a count of 2, one per comma.
                            left_count.setText("" + (message.getLeft().split(",", -1).length - 1));
                        } else {
                            left_count.setText("0");
                        }
                        if (!message.getRight().equals("")) {
                            right_count.setText("" + (message.getRight().split(",", -1).length - 1));
                        } else {
                            right_count.setText("0");
                        }
                    }
                });

                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        right.setImageResource(R.drawable.like_fill);
                        right.setEnabled(false);
                        left.setEnabled(true);
                        left.setImageResource(R.drawable.like);
                        // Mirror of the left vote: the vote moves to right and both counts are
                        // redrawn.
                        setFirebase(message.getTopic(), message.getID(), "right", "left");
                        message.setRight(session.geParams("email") + "," + message.getRight());
                        message.setLeft(message.getLeft().replace(session.geParams("email") + ",", ""));

                        if (!message.getLeft().equals("")) {
                            left_count.setText("" + (message.getLeft().split(",", -1).length - 1));
                        } else {
                            left_count.setText("0");
                        }
                        if (!message.getRight().equals("")) {
                            right_count.setText("" + (message.getRight().split(",", -1).length - 1));
                        } else {
                            right_count.setText("0");
                        }
                    }
                });
                // Initial counts, by the same rule as in the vote listeners.
                if (!message.getLeft().equals("")) {
                    left_count.setText("" + (message.getLeft().split(",", -1).length - 1));
                } else {
                    left_count.setText("0");
                }
                if (!message.getRight().equals("")) {
                    right_count.setText("" + (message.getRight().split(",", -1).length - 1));
                } else {
                    right_count.setText("0");
                }
            } else {
                rel.setVisibility(View.GONE);
            }

            // The post's Base64 blurred preview, decoded as the placeholder and error image of the
            // main picture.
            Bitmap bitmap = session.StringToBitMap(message.getSubject());
            BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);

            name.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    // Another user's name opens UP, with shared-element transitions of the avatar
                    // and name above API 21 (API 21 itself opens without them); the user's own
                    // name opens LP with "indirect".
                    if (!message.getOwner().equals(session.geParams("email"))) {
                        Intent sl = new Intent(getActivity(), UP.class);
                        sl.putExtra("id", message.getOwner());
                        if (Build.VERSION.SDK_INT > 21) {
                            Pair p1 = new Pair<View, String>(prof, "imageTransition");
                            Pair p2 = new Pair<View, String>(name, "nameTransition");
                            ActivityOptions options5 = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2);
                            getActivity().startActivity(sl, options5.toBundle());
                        } else {
                            getActivity().startActivity(sl);
                        }


                    } else {
                        Intent sl = new Intent(getActivity(), LP.class);
                        sl.putExtra("subject", "indirect");
                        sl.putExtra("userid", message.getOwner());
                        getActivity().startActivity(sl);
                    }

                }
            });
            // Same routing as the name, for the avatar.
            prof.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    if (!message.getOwner().equals(session.geParams("email"))) {
                        Intent sl = new Intent(getActivity(), UP.class);
                        sl.putExtra("id", message.getOwner());
                        if (Build.VERSION.SDK_INT > 21) {
                            Pair p1 = new Pair<View, String>(prof, "imageTransition");
                            Pair p2 = new Pair<View, String>(name, "nameTransition");
                            ActivityOptions options5 = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2);
                            getActivity().startActivity(sl, options5.toBundle());
                        } else {
                            getActivity().startActivity(sl);
                        }
                    } else {
                        Intent sl = new Intent(getActivity(), LP.class);
                        sl.putExtra("subject", "indirect");
                        sl.putExtra("userid", message.getOwner());
                        getActivity().startActivity(sl);
                    }

                }
            });

            // A URL containing ".mp4?alt=media" is treated as a video, the form FileUpload builds
            // for an uploaded mp4; every other URL is shown as an image.
            if (message.getImg_url().contains(".mp4?alt=media")) {
                final MediaController mediaController = new MediaController(mContext);
                mediaController.setAnchorView(simpleExoPlayerView);
                simpleExoPlayerView.setPlayer(player);

                // This is the MediaSource representing the media to be played.

                String proxyUrl = AppController.getProxy(getContext()).getProxyUrl(message.getImg_url());
                simpleExoPlayerView.setVisibility(View.VISIBLE);
                final ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                // The player reads through the address that AppController's proxy returns for the
                // post URL, not from the storage URL directly.
                final MediaSource videoSource = new ExtractorMediaSource(Uri.parse(proxyUrl),
                        mediaDataSourceFactory,
                        extractorsFactory,
                        null,
                        null);

                // prepare only loads; playWhenReady stays false until onPageSelected sets it for
                // the selected page.
                player.prepare(videoSource);
                play = true;
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                });
                // Starts 100 ms into the video.
                player.seekTo(100);
                imgV.setVisibility(View.GONE);
                imgV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imgV.setVisibility(View.VISIBLE);
                imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                simpleExoPlayerView.setVisibility(View.GONE);


                // Remote posts load by URL; a post added after its upload holds the local file
                // path, which loads as a File.
                if (message.getImg_url().startsWith("http")) {
                    // The shared options are set again to 250 dp with the blurred placeholder,
                    // replacing the composer's 50 dp settings; thumbnail(0.1f) shows a tenth-size
                    // version first.
                    requestOptions.override(session.dpToPx(250), session.dpToPx(250));
                    requestOptions.placeholder(drawable);
                    requestOptions.error(drawable);
                    Glide.with(getActivity()).setDefaultRequestOptions(requestOptions).asBitmap()
                            .thumbnail(0.1f)
                            .load(message.getImg_url())
                            .into(new BitmapImageViewTarget(imgV) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    imgV.setImageBitmap(resource);
                                }
                            });
                } else {

                    requestOptions.override(session.dpToPx(250), session.dpToPx(250));
                    requestOptions.placeholder(drawable);
                    requestOptions.error(drawable);
                    Glide.with(getActivity()).setDefaultRequestOptions(requestOptions).asBitmap()
                            .thumbnail(0.1f)
                            .load(new File(message.getImg_url())).
                            into(new BitmapImageViewTarget(imgV) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    imgV.setImageBitmap(resource);
                                }
                            });
                }
            }
            // The avatar uses its own options object, so the shared requestOptions is left as it
            // is.
            RequestOptions avatarOptions = new RequestOptions();
            avatarOptions.placeholder(R.drawable.account);
            avatarOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            avatarOptions.error(R.drawable.account);
            avatarOptions.override(session.dpToPx(50), session.dpToPx(50));
            // With no cached photo, the default icon is shown, cropped to a circle.
            if (imgs.equals("")) {
                Glide.with(getActivity()).setDefaultRequestOptions(avatarOptions).asBitmap()
                        .load(R.drawable.account)
                        .apply(RequestOptions.circleCropTransform()).into(prof);
            } else {
                Glide.with(getActivity()).setDefaultRequestOptions(avatarOptions).asBitmap()
                        .load(imgs)
                        .into(new BitmapImageViewTarget(prof) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                prof.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            if (!message.getComment().trim().equals("") || !message.getComment().trim().equals("0")) {
                comment_count.setText(message.getComment() + " Comment");
            }

            // The count view is hidden when the comment count is empty or "0".
            checkText(message.getComment(), comment_count);

            comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pos records this page, so onResume applies the new count or a delete from
                    // the comment screen to the right post.
                    Pos = position;
                    openComments(message.getTopic(), message.getID());
                }
            });

            comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pos = position;
                    openComments(message.getTopic(), message.getID());
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the post's media URL to AM with subj_id "next"; nothing is downloaded
                    // here.
                    shareOpt = true;
                    Intent Intent = new Intent(getActivity(), AM.class);
                    Intent.putExtra("fid", "Photos");
                    Intent.putExtra("subj_id", "next");
                    Intent.putExtra("image", message.getImg_url());
                    Intent.putExtra("blur", "dems");
                    getActivity().startActivity(Intent);
                }
            });
            // Like label from the list entry at this position.
            showLikes(position, like_count);


            // The page view is also the key object that isViewFromObject compares.
            container.addView(view);
            return view;
        }


        /**
         * Fetches the post's media from Firebase Storage into fileCheckor()/Pridalin, naming the
         * file by the MD5 of its URL, so a later request finds the file and skips the download.
         * Images, whose URL contains .jpg, .jpeg or .png, open DuetImages with the path. Anything
         * else is saved as .mp4 and goes to watermark when share is true or to extractAudioVideo
         * when it is false.
         */
        private void downloadFile(String url, final boolean share) {
            final String lastLink = session.md5(url);

            if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                final String paths = session.fileCheckor() + "/Pridalin/" + lastLink + ".jpg";
                File file = new File(paths);
                if (!file.exists()) {
                    // getReferenceFromUrl expects a Firebase Storage URL; the progress dialog
                    // closes on both success and failure.
                    StorageReference httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(url);

                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setMessage("Downloading the File plz wait a moment");
                    dialog.show();
                    httpsReference.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Intent Intent = new Intent(getActivity(), DuetImages.class);
                            Intent.putExtra("paths", paths);
                            startActivity(Intent);
                            dialog.cancel();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            session.showToast("Error Cannot download the File");
                            Log.e("onFailure: ", exception.getMessage());
                            dialog.cancel();
                        }
                    });

                } else {
                    session.clearMemory();
                    Intent Intent = new Intent(getActivity(), DuetImages.class);
                    Intent.putExtra("paths", paths);
                    startActivity(Intent);
                }
            } else {
                File mediaStorageDir = new File(session.fileCheckor() + "/Pridalin/" + lastLink + ".mp4");
                if (!mediaStorageDir.exists()) {
                    StorageReference httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(url);

                    final String paths = session.fileCheckor() + "/Pridalin/" + lastLink + ".mp4";
                    File file = new File(paths);
                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setMessage("Downloading File please wait a moment");
                    dialog.show();
                    httpsReference.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            dialog.cancel();
                            // VideoPath is set before either FFmpeg step, because
                            // extractAudioVideo reads the field.
                            VideoPath = session.fileCheckor() + "/Pridalin/" + lastLink + ".mp4";
                            if (share) {
                                watermark(VideoPath);
                            } else {
                                extractAudioVideo();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            session.showToast("Error Cannot download the File");
                            Log.e("onFailure: ", exception.getMessage());
                            dialog.cancel();
                        }
                    });
                } else {
                    VideoPath = session.fileCheckor() + "/Pridalin/" + lastLink + ".mp4";
                    if (share) {
                        watermark(VideoPath);
                    } else {
                        extractAudioVideo();
                    }
                }

            }
        }

        /**
         * Moves the user's vote: it stores the current time under topic/id/value/<user> and
         * removes the entry under topic/id/other, so one user sits on one side at a time.
         */
        private void setFirebase(final String topic, final String id, final String value, final String other) {

            mFirebaseInstance.getReference(topic).child(id).child(value).child(session.geParams("email")).setValue("" + session.getTimes());
            mFirebaseInstance.getReference(topic).child(id).child(other).child(session.geParams("email")).removeValue();

        }

        /**
         * Opens the comment screen for the post with the split animation; topic and id name its
         * node.
         */
        private void openComments(String post, String id) {
            Intent Intent = new Intent(getActivity(), Comments.class);
            Intent.putExtra("topic", post);
            Intent.putExtra("id", id);
            ActivitySplitAnimationUtil.startActivity(getActivity(), Intent);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * split(",") drops the trailing empty part, so "u1," gives one part and "1 like", and
         * "u2,u1," gives "2 likes"; an empty string shows nothing, and checkText hides the label.
         */
        private void showLikes(int pos, TextView likes) {
            String ls = messages.get(pos).getLikes();
            if (!ls.equals("")) {
                if (ls.split(",").length == 1) {
                    likes.setText(ls.split(",").length + " like");
                } else {
                    likes.setText(ls.split(",").length + " likes");
                }
            } else {
                likes.setText("");
            }
            checkText(ls, likes);
        }


        /**
         * Hides txt when text is empty or "0", and shows it otherwise.
         */
        private void checkText(String text, TextView txt) {
            if (text.equals("") || text.equals("0")) {
                txt.setVisibility(View.GONE);
            } else {
                txt.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Releases the page's player, kept in the view's tag, then removes the view from the
         * pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View view = (View) object;
            ((SimpleExoPlayer) view.getTag()).release();
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            // Each page object is its own view, so the match is by identity.
            return v == object;
        }

    }

    /**
     * Re-encodes the video at path with the app watermark into a new randomly named file, kept in
     * shareVid. The watermark drawable is copied to the cache first, because the FFmpeg movie
     * filter reads from a file. overlay=main_w-overlay_w-10:10 puts the mark 10 px from the right
     * and top edges, so a 60 px wide mark on a 320 px wide frame sits at x=250. The output is
     * 320x240 at 30 fps in mpeg4, with 2-channel 22050 Hz audio at -ab 48000; share true makes
     * onFinish share or save.
     */
    public void watermark(final String path) {
        try {
            shareVid = session.fileCheckor() + "/Pridalin/" + session.randomOnlyStr() + ".mp4";
            final String watermark_image = session.getCahePath() + "/zwater_mark.png";
            copyRawToFile(R.drawable.pridalin_watermark, watermark_image);

            String[] complexCommand = {"-y", "-i", path, "-strict", "experimental", "-vf", "movie=" + watermark_image + " [watermark]; [in][watermark] overlay=main_w-overlay_w-10:10 [out]", "-s", "320x240", "-r", "30", "-b", "15496k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", shareVid};
            execFFmpegBinary(complexCommand, true);
        } catch (IOException e) {
            // A failed copy skips the FFmpeg run, and the failure is only logged.
            e.printStackTrace();

            session.showLog("Water mark failed");
        }


    }

    /**
     * Copies a raw resource byte for byte into path through a 1 KB buffer; read returns -1 at the
     * end, which ends the loop, and both streams are closed in finally.
     */
    private void copyRawToFile(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path);
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Bottom sheet of post types: compare opens DuetImages in pick mode, collage opens
     * CollageActivity, status_create opens the camera screen once the camera permission is held,
     * and the edit option starts EditImageActivity for a result under PICK_FROM_FILE.
     */
    private void selectCamera() {
        bottomSheetDialog = new BottomSheetDialog(getContext());
        view = getLayoutInflater().inflate(R.layout.fragment_camera_bottom_sheet, null);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        btnDltMessage = view.findViewById(R.id.deleteMessage);
        status_create = view.findViewById(R.id.status_create);
        collage = view.findViewById(R.id.collage);
        compare = view.findViewById(R.id.compare);

        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(getActivity(), DuetImages.class);
                Intent.putExtra("paths", "pick");
                bottomSheetDialog.cancel();
                startActivity(Intent);
            }
        });

        collage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(getActivity(), CollageActivity.class);
                startActivity(Intent);
            }
        });

        status_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        // This request goes through the activity, so its result reaches the
                        // activity and not this fragment.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 156);
                    }
                } else {
                    openCamera();
                }
            }
        });

        btnDltMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(getActivity(), EditImageActivity.class);
                startActivityForResult(Intent, PICK_FROM_FILE);
            }
        });
    }

    /**
     * Bottom sheet with two capture modes: the video camera (CameraActivity, request 90) needs
     * camera and microphone, and the dual camera (CustomCamera, request 9568, handled in
     * onActivityResult) needs the camera. On API 23 and up, permissions not yet granted are
     * requested through the fragment instead of starting the screen.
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
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 156);
                    } else {
                        session.clearMemory();
                        if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 156);
                        } else {
                            Intent Intent = new Intent(getActivity(), CameraActivity.class);
                            startActivityForResult(Intent, 90);
                        }
                    }
                } else {
                    Intent Intent = new Intent(getActivity(), CameraActivity.class);
                    startActivityForResult(Intent, 90);
                }
            }
        });

        dualCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 157);
                    } else {
                        Intent Intent = new Intent(getActivity(), CustomCamera.class);
                        startActivityForResult(Intent, 9568);
                    }
                } else {
                    Intent Intent = new Intent(getActivity(), CustomCamera.class);
                    startActivityForResult(Intent, 9568);
                }
            }
        });
    }

    /**
     * Closes the sheet and opens the camera screen for a result under 9568, the code
     * onActivityResult pairs with TS_MainActivity.RESULT_STATUS.
     */
    @SuppressLint("SetTextI18n")
    private void openCamera() {
        Intent Intent = new Intent(getActivity(), TS_MainActivity.class);
        bottomSheetDialog.cancel();
        startActivityForResult(Intent, 9568);
    }

    /**
     * Posts one file in three steps. doInBackground makes a blurred preview, onPostExecute uploads
     * the file to Firebase Storage, and the upload's success listener writes the post record and
     * its index entry and puts the post first in the pager. filePath may become a compressed copy,
     * while oldPath keeps the path the user picked.
     */
    private class FileUpload extends
            AsyncTask<Void, Integer, String> {
        String filePath, oldPath, text, privacy, temp;
        /**
         * uniqueId is both the compressed file name and the post's key in the database.
         */
        String uniqueId = session.randomStr();

        FileUpload(String filePath, String text, String privacy) {
            this.filePath = filePath;
            oldPath = filePath;
            this.text = text;
            this.privacy = privacy;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String downloadUrl = "";

            // Images are compressed into a new file named uniqueId.jpg and then decoded; anything
            // else is taken as a video, and its MINI_KIND thumbnail is used.
            if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png")) {
                filePath = new ImageCompressionUtils(getActivity()).compressImage(filePath, uniqueId + ".jpg");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Postbitmap = BitmapFactory.decodeFile(filePath, options);
            } else {
                Postbitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
            }

            // A blur of radius 18, then JPEG at quality 65, Base64-encoded into temp; this string
            // becomes the post's blur field and the page placeholder.
            Postbitmap = session.fastblur(Postbitmap, 18);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Postbitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);

            temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // Always returns an empty string; the real URL is built after the upload.
            return downloadUrl;
        }

        @Override
        protected void onPostExecute(String string) {

            // Runs on the main thread once the preview is ready; the upload itself is asynchronous
            // and reports through the listeners below.
            final Uri file = Uri.fromFile(new File(filePath));
            StorageReference uploadPic = mStorage.child(session.geParams("email") + "/post/" + subject + "/" + file.getLastPathSegment());
            uploadPic.putFile(file).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent of the bytes sent so far; 250 of 1000 bytes gives 25.0.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            barProgressDialog.setMessage("Uploading...");
                            barProgressDialog.incrementProgressBy((int) progress);
                        }
                    });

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

                    // Builds the download URL from the storage path with "/" written as %2F and
                    // "+" as %2B, so "u/post/Video/a.mp4" becomes "u%2Fpost%2FVideo%2Fa.mp4"; the
                    // "?alt=media" suffix is what instantiateItem looks for to treat an mp4 as a
                    // video.
                    String downloadUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + taskSnapshot.getMetadata().getPath().replace("+", "%2B").replace("/", "%2F") + "?alt=media";
                    // Post time in seconds; it keys the user's post index, which setDisplayList
                    // sorts newest first.
                    String postTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    // postData now points at the posted subject's node, and loadWorldwidePosts
                    // reads whatever node postData points at.
                    postData = mFirebaseInstance.getReference(subject);

                    postData.child(uniqueId).child("image_url").setValue(downloadUrl);
                    postData.child(uniqueId).child("time").setValue(postTime);
                    postData.child(uniqueId).child("owner").setValue(myNumber);
                    postData.child(uniqueId).child("text").setValue(text);
                    postData.child(uniqueId).child("privacy").setValue(privacy);
                    postData.child(uniqueId).child("blur").setValue(temp);

                    // Index entry users/<myNumber>/post/<time>/<uniqueId> = subject, the
                    // {id=topic} shape that changeFeeds collects and setDisplayList parses.
                    Allusers.child(myNumber).child(Constants.post).child(postTime).child(uniqueId).setValue(subject);
                    Allusers.child(myNumber).child(Constants.post).child(postTime).child(uniqueId).keepSynced(true);
                    postData.child(uniqueId).keepSynced(true);
                    // The compressed upload copy is deleted after success, and the media scanner
                    // is told the file is gone. A video is uploaded as it is, so it is kept.
                    File fdelete = new File(filePath);
                    if (fdelete.exists() && !filePath.equals(oldPath)) {
                        fdelete.delete();
                    }

                    // The scan runs for the path whether or not the file was deleted, so the media
                    // store updates its entry.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{fdelete.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });

                    // The new post is shown first from its local path, with no likes and a comment
                    // count of "0", and a new adapter rebuilds the pages.
                    messages.add(0, new FeedList(session.fromHtml(text), myNumber, postTime, temp, oldPath, "", subject, uniqueId, "0", oldPath, "", ""));
                    myViewPagerAdapter = new MyViewPagerAdapter();
                    viewPager.setAdapter(myViewPagerAdapter);
                    myViewPagerAdapter.notifyDataSetChanged();
                    session.showToast("Successfully Posted!!!");

                    barProgressDialog.dismiss();
                }
            });

        }

        /**
         * Shows a horizontal 0 to 100 progress dialog on the main thread before the background
         * step; the upload listeners update and dismiss it.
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
     * Plays only the selected page's video. The players one position to either side, which exist
     * because of the offscreen limit, are paused first, and then the selected one is set to play.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {


        playerx = players.get("" + (position - 1));
        if (playerx != null) {
            playerx.setPlayWhenReady(false);
        }
        playerx = players.get("" + (position + 1));
        if (playerx != null) {
            playerx.setPlayWhenReady(false);
        }


        // Pull-to-refresh is enabled only on the first page.
        if (position == 0) {
            swipeView.setEnabled(true);
        } else {
            swipeView.setEnabled(false);
        }


        playerx = players.get("" + position);
        if (playerx != null) {
            playerx.setPlayWhenReady(true);
        }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    };

    /**
     * Working reference for onPageSelected's lookups.
     */
    SimpleExoPlayer playerx = null;
    /**
     * Preview bitmap set by FileUpload.doInBackground and replaced by its blurred copy.
     */
    Bitmap Postbitmap = null;

    /**
     * Posts the like writes to the main thread: the like under topic/id/likes/<user> with the
     * current time and, when the post belongs to another user, a notification and an activity
     * message. The notification sits under users/<owner>/for_myself/notification/<seconds>, so two
     * likes to one owner in the same second share a node, and the later values replace the earlier
     * ones.
     */
    private void setFirebaseLike(final String img_id, final String topic, final String id, final String userName) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mFirebaseInstance.getReference(topic).child(id).child("likes").child(session.geParams("email")).setValue("" + session.getTimes());


                if (!session.geParams("email").equals(userName)) {
                    long s = System.currentTimeMillis() / 1000;
                    mFirebaseInstance.getReference("users").child(userName).child("for_myself").child("notification").child(s + "").child("number").setValue(session.geParams("email"));
                    mFirebaseInstance.getReference("users").child(userName).child("for_myself").child("notification").child(s + "").child("post_id").setValue(id);
                    mFirebaseInstance.getReference("users").child(userName).child("for_myself").child("notification").child(s + "").child("post_img").setValue(img_id);
                    mFirebaseInstance.getReference("users").child(userName).child("for_myself").child("notification").child(s + "").child("status").setValue("Liked your post");
                    mFirebaseInstance.getReference("users").child(userName).child("for_myself").child("notification").child(s + "").child("topic").setValue(topic);
                    try {
                        // The JSON carries the topic in its image_url field and the liker's id in
                        // extraStr, bmpstring and sender_id.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("complete_mess", " Liked your post");
                        jsonObj.put("image_url", topic);
                        jsonObj.put("subject", "liked");
                        jsonObj.put("id_no", id);
                        jsonObj.put("time", session.Ctime());
                        jsonObj.put("extraStr", session.geParams("email"));
                        jsonObj.put("file_size", "");
                        jsonObj.put("bmpstring", session.geParams("email"));
                        jsonObj.put("viral_name", session.geParams("name"));
                        jsonObj.put("a", "");
                        Map<String, Object> mes = new HashMap<>();
                        jsonObj.put("sender_id", session.geParams("email"));
                        mes.put("id", userName);
                        mes.put("message", jsonObj.toString());

                        // updateChildren replaces the id and message children of the user's
                        // send_activity node with this like.
                        mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").updateChildren(mes, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Saves the collected keys to the "feed" preference, then loads each referenced post from its
     * topic node. An empty key list stops the refresh spinner and shows the empty-state view.
     */
    private void setDisplayList(final ArrayList<BigInteger> y) {
        // The keys are stored in collection order, before the sort below, in List.toString form
        // such as "[1500, 1700]".
        SharedPreferences.Editor edt = newsFeed.edit();

        edt.putString("feed", y.toString());
        edt.apply();
        if (y.size() == 0) {
            swipeView.setRefreshing(false);
            Rootview.findViewById(R.id.emptiness).setVisibility(View.VISIBLE);
        } else {

            // The keys are post times in seconds (see postTime at upload). Sorting ascending and
            // then reversing puts the newest post first, e.g. [1500, 1700, 1600] becomes [1700,
            // 1600, 1500].
            Collections.sort(y);
            Collections.reverse(y);
            for (int k = 0; k < y.size(); k++) {
                // Each value in map1 is a one-entry map from post id to topic, e.g.
                // {abc123=Video}. Stripping the braces and splitting on "=" gives
                // idAndTopic[0]="abc123" (the post id) and idAndTopic[1]="Video" (the topic node).
                // This only parses correctly while each timestamp key holds a single entry.
                String[] idAndTopic = map1.get("" + y.get(k)).toString().replace("{", "").replace("}", "").split("=");
                // A post removed with deletePost is skipped here.
                if (!deleteID.equals(idAndTopic[0])) {
                    final int finalK = k;
                    mFirebaseInstance.getReference(idAndTopic[1]).child(idAndTopic[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The spinner stops at the first answer, before the rest of the posts
                            // arrive.
                            swipeView.setRefreshing(false);
                            if (dataSnapshot.exists()) {
                                String owner = dataSnapshot.child("owner").getValue().toString();
                                String time = dataSnapshot.child("time").getValue().toString();
                                String img_url = dataSnapshot.child("image_url").getValue().toString();

                                // A post with a yt_url shows that address in place of image_url.
                                if (!session.getCheckedFirebase(dataSnapshot.child("yt_url")).equals("")) {
                                    img_url = dataSnapshot.child("yt_url").getValue().toString();
                                }

                                String text = dataSnapshot.child("text").getValue().toString();

                                String likes = "";
                                for (DataSnapshot dsp : dataSnapshot.child("likes").getChildren()) {
                                    likes = dsp.getKey() + "," + likes;
                                }
                                String left = "";
                                for (DataSnapshot dsp : dataSnapshot.child("left").getChildren()) {
                                    left = dsp.getKey() + "," + left;
                                }
                                String right = "";
                                for (DataSnapshot dsp : dataSnapshot.child("right").getChildren()) {
                                    right = dsp.getKey() + "," + right;
                                }
                                String subject = dataSnapshot.child("blur").getValue().toString();

                                // Each post is appended when its answer arrives, so the pages
                                // follow the order of the answers; the topic and id come from the
                                // index entry.
                                messages.add(new FeedList(session.fromHtml(text), owner, time, subject, img_url, likes, idAndTopic[1], idAndTopic[0], "" + dataSnapshot.child("comment").getChildrenCount(), dataSnapshot.child("image_url").getValue().toString(), left, right));
                                myViewPagerAdapter.notifyDataSetChanged();

                            } else if (finalK == y.size() - 1) {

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
    }


}
