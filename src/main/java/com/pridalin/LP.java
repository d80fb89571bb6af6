/*
 * Shows one user's profile picture, chosen by the "userid" intent extra, with its like and comment
 * counts. When user_id matches the stored own number, the viewer can also replace or remove the
 * picture. onCreate starts several one-time Firebase reads that fill the list fields and the
 * _likes and _comm counters, which the Sticker adapters and the count labels read. A replacement
 * runs pickImage, then onActivityResult, then AsyncTaskRunner, which writes a squared PNG and
 * starts PS; a 39 result from PS starts FileUpload and a 38 result opens VF. The resume flag, set
 * just before launching Comments or VF, makes onResume restart the activity so every read runs
 * again, and like state travels through the "like" comma list in the "<user_id>info" preferences,
 * which setLike reads.
 */
package com.pridalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pridalin.CV.ActivitySplitAnimationUtil;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class LP extends AppCompatActivity {

    /**
     * Link is the URL of the picture on screen. onCreate turns the file name of its path, minus
     * .jpg and .png, into the key of the picture's node under "profile", and deletePic and
     * FileUpload read it to find the previous picture.
     */
    String Link;
    /**
     * number is the viewer's own number from the session, and user_id is the profile being shown.
     * Comparing the two decides whether the owner controls, the grid and the "You" title appear.
     */
    String number = "", user_id = "", imageName = "";
    RecyclerView grid, card_recycler_view1;
    LikeButton likeButton;
    ProgressDialog pDialog;
    /**
     * selectedfriends and uniqueiD are parallel lists for the owner's grid, so one grid position
     * indexes both. picList holds the ids of earlier pictures, newest first, for the second strip.
     */
    ArrayList<String> selectedfriends, picList, uniqueiD;
    SharedPreferences new_pref;
    FirebaseDatabase mFirebaseInstance;
    Bitmap imgMess;
    String imagepath;
    ImageView imgs;
    /**
     * Request code whose result onActivityResult forwards to PS with request code 39.
     */
    public static final int PICK_FROM_FILE = 45;
    Uri mImageCaptureUri, uris;
    final Context context = this;
    /**
     * resume is set just before leaving for Comments or VF, and onResume restarts the screen when
     * it is true. dataChange becomes true after an upload and false once the like read completes.
     */
    boolean dataChange = false, resume = false;
    Sticker adapters, adapters1;
    RequestOptions requestOptions;
    String pid, dataReturn = "";
    File profilePicFile;
    Dialog dialog;
    TextView likeCount, cmnt;
    /**
     * Maps each grandchild key under multiple_dp to the child key it sits under, and is passed
     * whole to VF as the "maps" extra.
     */
    HashMap<String, String> maps = new HashMap<>();
    SM session;
    private DatabaseReference mFirebaseDatabase;
    /**
     * cropRequestCode starts at 38 and is overwritten with 38 or 39 in onActivityResult before
     * each AsyncTaskRunner run. profileIndex counts the children walked in the "profile" read.
     * _likes and _comm back the likeCount and cmnt labels and are also changed locally by the like
     * handlers.
     */
    int cropRequestCode = 38, profileIndex = 0, _likes = 0, _comm = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_photo);

        // One RequestOptions object is shared by the Glide loads in onCreate. The branches below
        // change its placeholder and error in place, so each change must happen before the load it
        // is meant for.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);

        Intent i = getIntent();
        AppController.getInstance().StartApp();

        final TextView title = findViewById(R.id.toolbartxt);

        session = new SM(this);

        // user_id must be present. It is compared with equals, used in preference names and
        // Firebase paths, and its last six characters are parsed as a number below.
        user_id = i.getStringExtra("userid");
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference("users");

        // Local copy of the own profile picture. For the owner it is shown in preference to the
        // remote URL whenever the file exists.
        profilePicFile = new File(session.fileCheckor() + "/Pridalin/profilepic.png");

        requestAppPermissions();

        selectedfriends = new ArrayList<>();
        picList = new ArrayList<>();
        uniqueiD = new ArrayList<>();

        // Seeding both lists with "" makes index 0 the add-picture tile handled by the grid's
        // click listener. It also keeps later entries of the two lists at the same index.
        uniqueiD.add("");
        selectedfriends.add("");
        // Reads multiple_dp under the viewer's email, whatever profile is shown. For each child it
        // adds the key and a storage download URL built from the email, with "+" written as %2B
        // and slashes as %2F, then maps each grandchild key to that child. The callback arrives on
        // the main thread after onCreate returns, so adapters, assigned below, is set by then.
        mFirebaseDatabase.child(session.geParams("email")).child("multiple_dp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    uniqueiD.add(d.getKey());
                    selectedfriends.add("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/" + session.geParams("email").replace("+", "%2B") + "%2Fmultiple_dp%2F" + d.getKey() + ".jpg?alt=media");
                    for (DataSnapshot ds : d.getChildren()) {
                        maps.put(ds.getKey(), d.getKey());
                    }
                    adapters.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        adapters = new Sticker("multiple", this, selectedfriends);
        adapters1 = new Sticker("old_dp", this, picList);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        card_recycler_view1 = findViewById(R.id.card_recycler_view1);
        card_recycler_view1.setLayoutManager(linearLayoutManager);
        card_recycler_view1.addItemDecoration(new FS.GridSpacingItemDecoration(2, session.dpToPx(5), true));
        card_recycler_view1.setItemAnimator(new DefaultItemAnimator());
        card_recycler_view1.setAdapter(adapters1);
        // A tap on an earlier picture opens Comments for that picture's id under topic "profile",
        // and sets resume so this screen reloads on return.
        card_recycler_view1.addOnItemTouchListener(new RecyclerItemClickListener(this, card_recycler_view1, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                resume = true;
                Intent intent = new Intent(LP.this, Comments.class);
                intent.putExtra("topic", "profile");
                intent.putExtra("id", picList.get(position));
                ActivitySplitAnimationUtil.startActivity(LP.this, intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // Earlier profile pictures, skipping the newest entry
        mFirebaseInstance.getReference("users").child(user_id).child("profile").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // profileIndex equals the child count minus one only on the last child, so
                        // that value is skipped. Every other value is inserted at the front, so
                        // values v1, v2, v3 give picList [v2, v1].
                        if (profileIndex != dataSnapshot.getChildrenCount() - 1) {
                            picList.add(0, d.getValue() + "");
                        }

                        profileIndex++;
                    }
                    adapters1.notifyDataSetChanged();
                }

                // Also runs when the node does not exist, so the earlier-pictures card is hidden
                // whenever the list ends up empty.
                if (picList.size() == 0) {
                    findViewById(R.id.card_view1).setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Only the owner gets the grid, backed by the list that the multiple_dp read fills.
        if (user_id.equals(session.getBackData("mynumber"))) {
            grid = findViewById(R.id.card_recycler_view);
            findViewById(R.id.dps).setVisibility(View.VISIBLE);
            grid.setVisibility(View.VISIBLE);

            RecyclerView.LayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            grid.setLayoutManager(linearLayoutManager1);
            grid.addItemDecoration(new FS.GridSpacingItemDecoration(2, session.dpToPx(5), true));
            grid.setItemAnimator(new DefaultItemAnimator());
            grid.setAdapter(adapters);
            grid.addOnItemTouchListener(new RecyclerItemClickListener(this, grid, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 is the "" tile and opens the picker with request code 46; any
                    // other position opens VF with the key at the same index of uniqueiD. On API
                    // 23 and up the check is for write access, while the prompt asks for read
                    // access with code 57. onRequestPermissionsResult answers code 57 by opening
                    // the picker with 46.
                    if (position == 0) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                pickImage(LP.this, 46);
                            } else {
                                ActivityCompat.requestPermissions(LP.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 57);
                            }
                        } else {
                            pickImage(LP.this, 46);
                        }
                    } else {

                        resume = true;
                        Intent vi = new Intent(LP.this, VF.class);
                        vi.putExtra("subject", "select_4dp");
                        vi.putExtra("urls", uniqueiD.get(position));
                        vi.putExtra("maps", maps);
                        startActivity(vi);
                    }
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        }


        likeButton = findViewById(R.id.likeButton);
        likeCount = findViewById(R.id.edtxt);
        cmnt = findViewById(R.id.cmnt);

        new_pref = getSharedPreferences("settings", MODE_PRIVATE);

        // The last six characters of user_id must parse as an int. For an id ending in "123456"
        // the result is 123456 * 101 = 12469056, and any notification posted under that id is
        // cancelled when the screen opens.
        int notificationId = Integer.parseInt(user_id.substring(user_id.length() - 6)) * 101;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        number = session.getBackData("mynumber");
        imgs = findViewById(R.id.imagView3);

        // saveUserInfo runs only when NetWorkDetect(null) returns non-null.
        if (session.NetWorkDetect(null) != null) {
            session.saveUserInfo(user_id, mFirebaseDatabase);
        }

        // For the owner the picture comes from the local file first, then from the stored
        // image_url, and otherwise the account drawable is used. Link must be non-null here
        // because equals is called on it.
        if (user_id.equals(number)) {

            Link = session.geParams("image_url");

            if (profilePicFile.exists()) {
                findViewById(R.id.likeLayout).setVisibility(View.VISIBLE);
                // These calls change the shared requestOptions in place, so the account drawable
                // also becomes the placeholder and error image for this screen's later loads.
                requestOptions.placeholder(R.drawable.account);
                requestOptions.error(R.drawable.account);
                requestOptions.skipMemoryCache(true);

                Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(profilePicFile).into(new BitmapImageViewTarget(imgs) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        imgs.setImageDrawable(circularBitmapDrawable);
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    }
                });

            } else if (!Link.equals("")) {

                findViewById(R.id.likeLayout).setVisibility(View.VISIBLE);
                requestOptions.placeholder(R.drawable.account);
                requestOptions.error(R.drawable.account);
                requestOptions.skipMemoryCache(true);
                // replace removes every "large" substring from the URL. After the bitmap arrives,
                // the folders are created parent first, and then session.newFile receives the
                // decoded bitmap.
                Glide.with(this).setDefaultRequestOptions(requestOptions)
                        .asBitmap().load(Link.replace("large", ""))
                        .into(new BitmapImageViewTarget(imgs) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(false);
                                imgs.setImageDrawable(circularBitmapDrawable);
                                session.createFile(session.fileCheckor() + "/Pridalin");
                                session.createFile(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")));
                                session.createFile(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")) + "/" + session.md5("mypic"));
                                session.newFile(resource);
                            }
                        });
            } else {
                imgs.setImageResource(R.drawable.account);
                findViewById(R.id.button3).setVisibility(View.GONE);
            }

            // button3 is the control that deletePic hides and a successful upload shows. It is
            // made visible whenever a URL is stored, even when the local-file branch supplied the
            // picture.
            if (!Link.equals("")) {
                findViewById(R.id.button3).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.button1).setVisibility(View.VISIBLE);

            title.setText("You");

        } else {
            // For another user, the URL comes from the "photo" key of that user's "<user_id>info"
            // preferences, with every "large" removed. likeLayout appears only when the URL is
            // non-empty.
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            SharedPreferences s = getSharedPreferences(user_id + "info", MODE_PRIVATE);
            Link = s.getString("photo", "");
            Link = Link.replace("large", "");
            requestOptions.placeholder(R.drawable.account);
            requestOptions.error(R.drawable.account);
            if (!Link.equals("")) {
                findViewById(R.id.likeLayout).setVisibility(View.VISIBLE);
            }
            Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(Link).into(new BitmapImageViewTarget(imgs) {
                @Override
                protected void setResource(Bitmap resource) {
                    imgs.setImageBitmap(resource);
                    findViewById(R.id.progressBar1).setVisibility(View.GONE);
                }
            });

            pid = session.getNames(user_id);
            title.setText(pid + " 's DP");

        }

        // The node key is the file name of the decoded URL path, without its extension. For
        // ".../o/x%2Fprofile%2Fc36123.jpg?alt=media", getPath decodes the %2F, getName gives
        // "c36123.jpg" and the key is "c36123". file is captured by the comment and like handlers,
        // so they keep this key even after FileUpload changes Link.
        uris = Uri.parse(Link);
        final File file = new File(uris.getPath());

        // Counts the comment and likes children, then prepends each like key followed by a comma,
        // so keys a then b give "b,a,". The trailing comma lets setLike test membership with email
        // + ",". The string is saved before setLike runs because setLike reads only the stored
        // copy.
        mFirebaseInstance.getReference("profile").child(file.getName().replace(".jpg", "").replace(".png", "").replace(".png", "")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    _comm = (int) dataSnapshot.child("comment").getChildrenCount();
                    _likes = (int) dataSnapshot.child("likes").getChildrenCount();
                    setDetails();

                    for (DataSnapshot d : dataSnapshot.child("likes").getChildren()) {
                        dataReturn = d.getKey() + "," + dataReturn;
                    }

                    SharedPreferences.Editor editor = getSharedPreferences(user_id + "info", MODE_PRIVATE).edit();
                    editor.putString("like", dataReturn);
                    editor.apply();
                    setLike();
                    dataChange = false;
                } else {
                    session.showLog("Not found");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Opens the comment thread for the key computed from Link above, and sets resume so the
        // counts reload on return.
        cmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resume = true;
                Intent intent = new Intent(LP.this, Comments.class);
                intent.putExtra("topic", "profile");
                intent.putExtra("id", file.getName().replace(".jpg", "").replace(".png", ""));
                ActivitySplitAnimationUtil.startActivity(LP.this, intent);
            }
        });

        likeButton.setOnLikeListener(new OnLikeListener() {
            // The counter and label change locally first. The like is then stored as likes/<email>
            // holding getTimes(), the same node the read above counts.
            @Override
            public void liked(LikeButton likeButton) {
                _likes = _likes + 1;
                if (_likes == 1) {
                    likeCount.setText(_likes + " like");
                } else {
                    likeCount.setText(_likes + " likes");
                }

                mFirebaseInstance.getReference("profile").child(file.getName().replace(".jpg", "").replace(".png", "")).child("likes").child(session.geParams("email")).setValue(session.getTimes() + "");
                // The message goes to users/<user_id>/for_myself/real_time/<email>/<time>, and is
                // skipped only when user_id equals the viewer's email.
                if (!user_id.equals(session.geParams("email"))) {
                    try {
                        JSONObject jjson = new JSONObject();

                        jjson.put("complete_mess", "Liked your profile pics");
                        jjson.put("image_url", "");
                        jjson.put("subject", "like_picture");
                        jjson.put("id_no", 6456);
                        jjson.put("time", session.Ctime());
                        jjson.put("extraStr", session.geParams("email"));
                        jjson.put("file_size", "");
                        jjson.put("bmpstring", "");
                        jjson.put("viral_name", session.geParams("name"));
                        jjson.put("a", "");
                        // This maps is local and shadows the field, so the "maps" extra sent to VF
                        // is unaffected. sender_id is added to jjson after this line, which still
                        // reaches the message because toString runs later.
                        Map<String, Object> maps = new HashMap<>();

                        jjson.put("sender_id", session.geParams("email"));
                        maps.put("id", user_id);
                        maps.put("message", jjson.toString());

                        mFirebaseInstance.getReference("users").child(user_id).child("for_myself").child("real_time").child(session.geParams("email")).child(session.getTimes() + "").setValue(maps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Uses the same wording as setDetails, where 0 shows as " like". Removing
            // likes/<email> undoes the write made in liked.
            @Override
            public void unLiked(LikeButton likeButton) {
                _likes = _likes - 1;
                if (_likes == 0) {
                    likeCount.setText(" like");
                } else if (_likes == 1) {
                    likeCount.setText(_likes + " like");
                } else {
                    likeCount.setText(_likes + " likes");
                }
                mFirebaseInstance.getReference("profile").child(file.getName().replace(".jpg", "").replace(".png", "")).child("likes").child(session.geParams("email")).removeValue();
            }
        });
        // Shows the like state saved on the previous visit straight away. The Firebase read above
        // calls setLike again once fresh data has been stored.
        setLike();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Opens Follow with the stored comma list of likers, unless showPic is true in this user's
        // preferences.
        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences ps = getSharedPreferences(user_id + "info", MODE_PRIVATE);
                if (!ps.getBoolean("showPic", false)) {
                    Intent i = new Intent(LP.this, Follow.class);
                    i.putExtra("title", "People who likes");
                    i.putExtra("user_id", user_id);
                    i.putExtra("all_follow", ps.getString("like", ""));
                    startActivity(i);
                }
            }
        });

    }

    /**
     * Builds the count labels: 0 shows only the word, 1 is singular, and larger counts are plural,
     * so _likes 3 gives "3 likes".
     */
    private void setDetails() {
        if (_comm == 0) {
            cmnt.setText(" comment");
        } else if (_comm == 1) {
            cmnt.setText(_comm + " comment");
        } else {
            cmnt.setText(_comm + " comments");
        }

        if (_likes == 0) {
            likeCount.setText(" like");
        } else if (_likes == 1) {
            likeCount.setText(_likes + " like");
        } else {
            likeCount.setText(_likes + " likes");
        }
    }

    /**
     * Returns at once below Lollipop. Otherwise it asks for both storage permissions with code 55,
     * which onRequestPermissionsResult does not handle, so granting them starts nothing further.
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},

                55);
    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public void deletePic(View v) {

        final AlertDialog.Builder alertDialog = session.alertManager(this, "Are you Sure you want to remove this Photo", "");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                imageName = "";
                if (session.NetWorkDetect("No Internet connection") != null) {
                    Uri file = Uri.parse(Link);
                    StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                    StorageReference desertRef = storageRef.child(file.getLastPathSegment());

                    // Delete the file
                    desertRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        // On success it clears dp_url, the image_url preference and the local
                        // file, and resets the counts and the like button. Link itself keeps the
                        // old URL until the screen reloads.
                        @Override
                        public void onSuccess(Void aVoid) {
                            // File deleted successfully
                            findViewById(R.id.button3).setVisibility(View.GONE);

                            mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.dp_url).setValue("");
                            SharedPreferences.Editor myNewEditor = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE).edit();
                            myNewEditor.putString("image_url", "");
                            myNewEditor.apply();
                            File file = new File(session.fileCheckor() + "/Pridalin/profilepic.png");
                            file.delete();

                            _likes = 0;
                            _comm = 0;

                            likeCount.setText(" like");
                            cmnt.setText(" comment");
                            likeButton.setLiked(false);
                            File f_out = new File(Uri.parse(Link).getPath());
                            // The removed picture's id is put at the front of the history, the
                            // same as after an upload.
                            picList.add(0, f_out.getName().replace(".jpg", "").replace(".png", ""));
                            adapters1.notifyDataSetChanged();
                            session.showToast("Profile pic removed");

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            session.showToast("Something went wrong try again later");
                        }
                    });

                }
            }
        });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Opens the picker with request code 55. On API 23 and up, when write access is missing, it
     * first prompts for read access with code 56.
     */
    public void newPick(View view) {

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                pickImage(this, 55);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 56);
            }
        } else {
            pickImage(this, 55);
        }
    }

    /**
     * The chooser's result returns to this activity's onActivityResult with i as the request code.
     */
    public void pickImage(Activity activity, int i) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), i);
    }

    /**
     * Maps each prompt to its picker: 56 reopens the picker with 55 and 57 with 46. Only the first
     * grant result is checked, and other codes, such as 55, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 56) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage(this, 55);
            } else {
                session.showToast("Permssion required compulsory");
            }
        } else if (requestCode == 57) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage(this, 46);
            } else {
                session.showToast("Permssion required compulsory");
            }
        }
    }

    /**
     * backgroundTaskManager does nothing in doInBackground, so all its work happens in
     * onPostExecute on the main thread.
     */
    public void setLike() {
        new backgroundTaskManager().execute();
    }

    /**
     * Nothing happens when the returned intent is null. Results 55 and 46 load the picked Uri and
     * set cropRequestCode to 39 or 38 before AsyncTaskRunner runs. PS then answers with that code:
     * 39 starts FileUpload on the returned "imageName" path, and 38 opens VF with it. Result 45
     * forwards its "imageName" to PS with code 39.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (imageReturnedIntent != null) {
            if (requestCode == 55) {
                mImageCaptureUri = imageReturnedIntent.getData();
                // cropRequestCode is both the "sub" extra given to PS and the request code PS
                // reports back with, so it picks the branch that handles the cropped result.
                cropRequestCode = 39;
                new AsyncTaskRunner().execute();
            }
            // This chain is separate from the 55 check above, so a 55 result matches none of its
            // branches.
            if (requestCode == 39) {
                if (resultCode == RESULT_OK) {
                    imagepath = imageReturnedIntent.getStringExtra("imageName");
                    imgMess = BitmapFactory.decodeFile(imagepath);
                    new FileUpload().execute();
                }
            } else if (requestCode == 38) {
                if (resultCode == RESULT_OK) {
                    imagepath = imageReturnedIntent.getStringExtra("imageName");
                    resume = true;
                    Intent vi = new Intent(this, VF.class);
                    vi.putExtra("subject", "select_4dp");
                    vi.putExtra("urls", imagepath);
                    vi.putExtra("maps", maps);
                    startActivity(vi);
                }
            } else if (requestCode == PICK_FROM_FILE) {
                if (resultCode == RESULT_OK) {
                    imageName = imageReturnedIntent.getStringExtra("imageName");
                    Intent intent2 = new Intent(this, PS.class);
                    intent2.putExtra("imageName", imageName);
                    intent2.putExtra("sub", cropRequestCode + "");
                    startActivityForResult(intent2, 39);
                }
            } else if (requestCode == 46) {
                if (resultCode == RESULT_OK) {
                    mImageCaptureUri = imageReturnedIntent.getData();
                    cropRequestCode = 38;
                    new AsyncTaskRunner().execute();
                }
            }
        }
    }

    /**
     * Loads the picked image, fits it within 1000x1000, and centres it on a square blurred copy of
     * itself. The result is saved as a PNG under Pridalin, and its path is handed to PS.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * The dialog is created when the task object is built in onActivityResult on the main
         * thread, and onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = ProgressDialog.show(LP.this,
                "",
                "Preparing file....");
        /**
         * resp becomes "1" only after the file bytes are written; a caught exception stores its
         * message here instead.
         */
        private String resp;

        @Override
        protected String doInBackground(String... params) {
            try {
                Bitmap Orig1 = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                Bitmap Orig = resizeImageForImageView(Orig1, 1000, 1000);
                // Example: a 3000x2000 picture is resized to 1000x666. The else branch then makes
                // a 1000x1000 square with y = (1000 - 666) / 2 = 167 and x = 0, and both offsets
                // go to MergeBitBitmap as y then x.
                int width = 0, height1 = 0, x = 0, y = 0;
                // Centre the picture on a square, blurred copy of itself
                if (Orig.getHeight() > Orig.getWidth()) {
                    height1 = Orig.getHeight();
                    width = Orig.getHeight();
                    x = (Orig.getHeight() - Orig.getWidth()) / 2;
                } else {
                    height1 = Orig.getWidth();
                    width = Orig.getWidth();
                    y = (Orig.getWidth() - Orig.getHeight()) / 2;
                }
                Bitmap bitmap1 = Bitmap.createScaledBitmap(Orig, width, height1, false);
                Bitmap blurBitmap = session.fastblur(bitmap1, 20);
                imgMess = SM.MergeBitBitmap(blurBitmap, Orig, y, x);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imgMess.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Random r = new Random();
                int randomNumber = r.nextInt(99999);
                // The file goes to the Kickapp folder under fileCheckor(). Its name is "c36", then
                // a random number from 0 to 99998, then an md5 of Ctime(), which makes repeated
                // runs unlikely to reuse a name.
                imagepath = session.fileCheckor() + "/Kickapp/c36" + randomNumber + session.md5(session.Ctime()) + ".png";
                File file = new File(imagepath);
                try {
                    if (file.createNewFile()) {
                        FileOutputStream fo = new FileOutputStream(file);
                        fo.write(stream.toByteArray());
                        fo.close();
                        resp = "1";
                    } else {
                        session.showLog("File cannot be created");
                    }
                } catch (Exception e) {
                    session.showLog("/////" + e.getMessage());
                    resp = e.getMessage();
                }

            } catch (Exception e) {
                e.printStackTrace();
                session.showLog("***" + e.getMessage());
                resp = e.getMessage();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a "1" result moves on to PS. cropRequestCode is used as the request code, so
            // onActivityResult routes the answer to branch 38 or 39.
            progressDialog.dismiss();
            if (result.equals("1")) {
                Intent intent2 = new Intent(LP.this, PS.class);
                intent2.putExtra("imageName", imagepath);
                intent2.putExtra("sub", cropRequestCode + "");
                startActivityForResult(intent2, cropRequestCode);
            } else {
                session.showLog(result);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Keeps the aspect ratio and scales until one side touches its bound, enlarging small pictures
     * too. 500x500 becomes 1000x1000, 2000x3000 becomes 666x1000 and 3000x2000 becomes 1000x666.
     * Non-positive bounds return the input unchanged.
     */
    private Bitmap resizeImageForImageView(Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap resizedBitmap = null;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth;
        int newHeight;

        float aspectRatio = originalWidth / (float) originalHeight;
        float maxAspectRatio = maxWidth / (float) maxHeight;
        if (maxHeight > 0 && maxWidth > 0) {
            if (maxAspectRatio > aspectRatio) {
                newWidth = (int) (maxHeight * aspectRatio);
                newHeight = maxHeight;
            } else {
                newWidth = maxWidth;
                newHeight = (int) (maxWidth / aspectRatio);
            }

            resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } else {
            resizedBitmap = bitmap;
        }
        return resizedBitmap;
    }

    /**
     * Shrinks each side to about 80 percent using integer math. For 1000x1000, maxWidth is 800 and
     * outHeight is 800 * 1000 / 1000 = 800; the second check passes because 800 is not above 800,
     * giving 800x800.
     */
    public Bitmap getScaledDimension(Bitmap myBitmap) {
        Bitmap ret;
        int outWidth = 0, outHeight = 0;

        int inWidth = myBitmap.getWidth();
        int inHeight = myBitmap.getHeight();
        int maxWidth = (myBitmap.getWidth() * 80) / 100;
        int maxHeight = (myBitmap.getHeight() * 80) / 100;
        if (inWidth > maxWidth) {
            outHeight = maxWidth * inHeight / inWidth;
            outWidth = maxWidth;
        } else {
            outHeight = inHeight;
            outWidth = inWidth;
        }

        if (outHeight > maxHeight) {
            outWidth = inWidth * maxHeight / inHeight;
            outHeight = maxHeight;
        }

        ret = Bitmap.createScaledBitmap(myBitmap, outWidth, outHeight, true);
        return ret;
    }

    /**
     * Makes the picture at imagepath the new profile picture. doInBackground shrinks it and
     * rewrites the file. onPostExecute then starts the storage upload and, on success, points the
     * database, preferences and screen at the new picture.
     */
    @SuppressLint("StaticFieldLeak")
    private class FileUpload extends AsyncTask<Void, Integer, String> {
        StorageReference mStorage;
        Bitmap finalBitmap;
        ProgressDialog barProgressDialog;

        public FileUpload() {
            mStorage = FirebaseStorage.getInstance().getReference();
        }

        @Override
        protected void onPreExecute() {
            barProgressDialog = new ProgressDialog(LP.this);
            barProgressDialog.setMessage("Preparing to upload");
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            barProgressDialog.setProgress(0);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setMax(100);
            barProgressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The file is re-encoded as JPEG at quality 100 and written back over imagepath under
            // the same name, so the uploaded object name is that file's name.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imagepath, bmOptions);
            finalBitmap = getScaledDimension(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try {
                File file = new File(imagepath);
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                fo.write(stream.toByteArray());
                fo.close();
            } catch (Exception e) {
                Log.e("doInBackground: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            final Uri uri1 = Uri.fromFile(new File(imagepath));
            // myPicPath is the download URL of the object uploaded below: "+" in the email is
            // written as %2B, and the slashes of "<email>/profile/<name>" as %2F. It becomes Link
            // and the stored image_url.
            final String myPicPath = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/" + session.geParams("email").replace("+", "%2B") + "%2Fprofile%2F" + uri1.getLastPathSegment() + "?alt=media";
            StorageReference riversRef = mStorage.child(session.geParams("email") + "/profile/" + uri1.getLastPathSegment());
            riversRef.putFile(uri1).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // progress is the percentage of bytes sent so far, from 0 to 100. The dialog
                    // is touched only on the UI thread.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    runOnUiThread(new Runnable() {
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
                    session.showToast("Upload failed");
                    barProgressDialog.dismiss();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                // The old picture's id, taken from the Link still in place, goes to the front of
                // picList before Link is replaced. The user's dp_url is set, the dp_likes record
                // removed and a "profile" entry keyed by time added. The new profile node gets
                // owner, image_url, time, empty text and "Followers" privacy.
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    session.showToast("profile pic changed");
                    findViewById(R.id.button3).setVisibility(View.VISIBLE);
                    SharedPreferences.Editor myNewEditor = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE).edit();
                    myNewEditor.putString("image_url", myPicPath);
                    myNewEditor.apply();
                    likeButton.setLiked(false);
                    File f = new File(Uri.parse(Link).getPath());
                    picList.add(0, f.getName().replace(".jpg", "").replace(".png", ""));
                    adapters1.notifyDataSetChanged();
                    Link = myPicPath;
                    _likes = 0;
                    _comm = 0;
                    likeCount.setText(" like");
                    cmnt.setText(" comment");
                    dataChange = true;
                    String file_id = uri1.getLastPathSegment().replace(".jpg", "").replace(".png", "");
                    String time = session.getTimes() + "";
                    mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.dp_url).setValue(myPicPath);
                    mFirebaseDatabase.child(session.geParams("email")).child("for_myself").child(Constants.dp_likes).removeValue();
                    mFirebaseDatabase.child(session.geParams("email")).child("profile").child(time).setValue(uri1.getLastPathSegment().replace(".jpg", "").replace(".png", ""));

                    mFirebaseInstance.getReference("profile").child(file_id).child("owner").setValue(session.geParams("email"));
                    mFirebaseInstance.getReference("profile").child(file_id).child("image_url").setValue(myPicPath);
                    mFirebaseInstance.getReference("profile").child(file_id).child("time").setValue(time);
                    mFirebaseInstance.getReference("profile").child(file_id).child("text").setValue("");
                    mFirebaseInstance.getReference("profile").child(file_id).child("privacy").setValue("Followers");
                    session.newFile(finalBitmap);
                    imgs.setImageBitmap(finalBitmap);
                    // A quality-45 JPEG of the shown bitmap is Base64-encoded and stored as the
                    // new node's "blur" field.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 45, stream);
                    byte[] b = stream.toByteArray();
                    String encoded = Base64.encodeToString(b, Base64.DEFAULT);
                    mFirebaseInstance.getReference("profile").child(file_id).child("blur").setValue(encoded);
                    barProgressDialog.dismiss();
                }
            });

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar's home arrow behaves like the back button.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When resume is set, the activity finishes and starts again with the same intent, so onCreate
     * reloads the picture, the counts and both lists. On the first resume the flag is still false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Applies the stored like list to the like button. The task has no background work, so
     * onPostExecute does everything on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class backgroundTaskManager extends AsyncTask<String, String, String> {
        int nlike = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            SharedPreferences s = getSharedPreferences(user_id + "info", MODE_PRIVATE);
            String like = s.getString("like", "");
            if (!like.equals("")) {
                // Counts entries: "b,a," split with limit -1 gives "b", "a" and "", so the count
                // is 3 - 1 = 2.
                nlike = like.split(",", -1).length - 1;
            }
            // Every key in the stored list is followed by a comma, so appending one to the email
            // matches the last key as well as earlier ones.
            if (like.contains(session.geParams("email") + ",")) {
                likeButton.setLiked(true);

            } else {
                likeButton.setLiked(false);
            }
        }

        @Override
        protected String doInBackground(String... arg) {
            return null;
        }
    }
}
