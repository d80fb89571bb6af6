/*
 * Shows and edits one group chat's details: its photo, name, topic, member list and shared images.
 * The group id arrives in the "id" extra. onCreate fetches the group node from Firebase once and
 * copies its fields into the "<id>info" SharedPreferences. setViewsAction, run from every
 * onResume, rebuilds the screen from those preferences, so the screen reads the local copy rather
 * than the live data. Changing the photo chains several activity results: pick (1), edit in PS
 * (39), then an AsyncTask that rescales, uploads and swaps the stored URL. Owner and member
 * actions (delete, leave, remove a member) write to both the group node and each user's all_groups
 * node.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.google.firebase.storage.UploadTask;
import com.pridalin.CV.Constants;
import com.pridalin.CV.MI;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Group info screen, keyed by localid; most fields below are filled by setViews and setViewsAction
 * and shared by the click handlers and dialogs.
 */
@SuppressLint("NewApi")
public class GI extends AppCompatActivity {
    ImageView pic;
    RecyclerView listView;
    /**
     * Local paths of image files shared in this group, filled once in onCreate and handed to the
     * Sticker grid adapter.
     */
    ArrayList<String> imageScroll = new ArrayList<String>();
    ArrayList<String> CodeScroll = new ArrayList<String>();
    EditText topic;
    /**
     * Path of the image currently being processed; it is reassigned at each stage of the
     * photo-change chain, so onPostExecute uploads the file written last by doInBackground.
     */
    private String imagepath = null;
    StorageReference storageRef;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabases;
    private DatabaseReference usersDatabases;

    /**
     * members is a comma-separated list of member ids with a trailing comma, such as "b,a,"; owner
     * and admin both hold the stored owner value.
     */
    String localid, topics, groupName, owner, groupRegId, admin, members, img;
    Boolean second = false;
    /**
     * Index of the member currently being handled in Update_delete's loop.
     */
    int lastid = 0;
    ImageView image;
    /**
     * Set to the "<localid>info" preferences by setViewsAction; sendDesc writes through it, so it
     * is only usable after onResume has run.
     */
    SharedPreferences message_prefs;
    Button btnShow;
    RecyclerView card_recycler_view;
    RyA adapter;
    ArrayList<Message> messages;
    RequestOptions requestOptions;
    ProgressDialog pDialog;
    SM session;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info);
        // Shared Glide options: the group drawable shows while loading and on error, and both
        // original and resized images are disk-cached.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.group);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.group);

        Intent intent = getIntent();
        // Group id; every preference file name and Firebase path in this screen is built from it.
        localid = intent.getStringExtra("id");

        session = new SM(this);
        messages = new ArrayList<>();
        session.showLog(localid);
        toolbar = findViewById(R.id.toolbar);
        TextView toolbartxt = findViewById(R.id.toolbartxt);
        toolbartxt.setText("Group info");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mFirebaseInstance = FirebaseDatabase.getInstance();
        storageRef = FirebaseStorage.getInstance().getReference();
        mFirebaseDatabases = mFirebaseInstance.getReference(Constants.group_key);
        // One-shot read of the group node. The callback arrives after onResume has already drawn
        // from the preferences, so values written here show on the next onResume.
        mFirebaseDatabases.child(localid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Here I will get the data in server
                SharedPreferences message_prefs = getSharedPreferences(localid + "info", MODE_PRIVATE);
                SharedPreferences.Editor editor = message_prefs.edit();
                // Each member key is prepended with a comma after it: keys "a" then "b" give "a,"
                // then "b,a,".
                members = "";
                groupRegId = dataSnapshot.child(Constants.regId).getValue(String.class);
                for (DataSnapshot itemSnapshot : dataSnapshot.child(Constants.gMember).getChildren()) {
                    members = itemSnapshot.getKey() + "," + members;
                }
                editor.putString("status", members);
                // The server photo URL is copied only when AppController's potoList has no
                // "<localid>," entry; otherwise the stored photo is left as it is.
                if (!AppController.getInstance().potoList.contains(localid + ",")) {
                    editor.putString("photo", dataSnapshot.child(Constants.gPhoto).getValue(String.class));
                }
                editor.putString("name", dataSnapshot.child(Constants.gName).getValue(String.class));
                editor.putString("owner", dataSnapshot.child(Constants.gOwner).getValue(String.class));
                editor.putString("group_position", dataSnapshot.child(Constants.gPosition).getValue(String.class));
                editor.putString("topics", dataSnapshot.child(Constants.gTopics).getValue(String.class));
                editor.apply();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // all_Photo and subjects are parallel comma lists; entry i of each describes the same
        // item, so they are split and walked by the same index.
        SharedPreferences message_prefs = getSharedPreferences(localid + "staytuz", MODE_PRIVATE);
        String ImagePaths = message_prefs.getString("all_Photo", "");
        String Text = message_prefs.getString("subjects", "");
        if (!ImagePaths.equals("")) {
            String pics[] = ImagePaths.split(",");
            String text[] = Text.split(",");
            for (int i = 0; i < text.length; i++) {
                // Only entries tagged "Image" whose file still exists on disk go into the image
                // grid.
                if (text[i].equals("Image")) {
                    if (new File(pics[i]).exists()) {
                        imageScroll.add(pics[i]);
                        CodeScroll.add("" + intent);
                    }
                }
            }

        }
        // Binds the views now; onResume then fills them, so the lookups must happen here first.
        setViews();
    }

    /**
     * Handles three request codes: 9 from editGroup (reload), 1 from the image picker (compose and
     * send to PS), 39 from PS (upload).
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Returning from CG with OK restarts this activity with the same intent, so every
            // field and view is rebuilt from scratch.
            if (requestCode == 9 && resultCode == RESULT_OK && data != null) {
                finish();
                startActivity(getIntent());
            } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                try {
                    Bitmap profile = session.resizeImageForImageView(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
                    int w, h, x = 0;
                    int y = 0;

                    // Builds a square whose side is the longer edge, with an offset that centers
                    // the original: 300x500 gives w=h=500, x=0, y=(500-300)/2=100.
                    if (profile.getHeight() > profile.getWidth()) {
                        h = profile.getHeight();
                        w = profile.getHeight();
                        y = (profile.getHeight() - profile.getWidth()) / 2;
                    } else {
                        h = profile.getWidth();
                        w = profile.getWidth();
                        x = (profile.getWidth() - profile.getHeight()) / 2;
                    }

                    // The original is stretched to fill the square and blurred with radius 20;
                    // SM.MergeBitBitmap then combines the blurred square with the original at
                    // offsets x, y.
                    Bitmap output = Bitmap.createScaledBitmap(profile, w, h, false);
                    Bitmap fastBlur = session.fastblur(output, 20);
                    imgMess = SM.MergeBitBitmap(fastBlur, profile, x, y);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imgMess.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    Random r = new Random();
                    int random = r.nextInt(99999);
                    // A random number plus an MD5 of the current time keeps the name unique;
                    // createNewFile returns false if the name is taken, which only shows a toast.
                    imagepath = session.fileCheckor() + "/Kickapp/c36" + random + session.md5(session.Ctime()) + ".png";
                    File file = new File(imagepath);
                    try {
                        if (file.createNewFile()) {
                            FileOutputStream fo = new FileOutputStream(file);
                            fo.write(bytes.toByteArray());
                            fo.close();
                        } else {
                            session.showToast("File cannot be created");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // PS gets the composed file's path and is expected to return a path under the
                    // same "imageName" key with request code 39.
                    Intent in = new Intent(this, PS.class);
                    in.putExtra("imageName", imagepath);
                    startActivityForResult(in, 39);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked outside the try so code 39 is handled apart from the branches above; the path PS
        // returns replaces imagepath before the upload task reads it.
        if (requestCode == 39 && resultCode == RESULT_OK) {
            imagepath = data.getStringExtra("imageName");
            imgMess = BitmapFactory.decodeFile(imagepath);
            new uploadFileFB().execute();
        }
    }


    /**
     * Resolves a content URI to a file path by querying the MediaStore DATA column and reading the
     * first row.
     */
    public String getPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Saves the topic only when a network is detected and the text is non-empty; it updates the
     * local copy first, then writes the same text to the group's gTopics node.
     */
    public void sendDesc(View view) {
        if (session.NetWorkDetect("No internet") != null) {
            if (topic.getText().toString().length() > 0) {
                SharedPreferences.Editor editor = message_prefs.edit();
                editor.putString("topics", topic.getText().toString());
                editor.apply();
                session.showToast("Topic updated..");
                mFirebaseDatabases.child(localid).child(Constants.gTopics).setValue(topic.getText().toString());
            }
        }
    }

    /**
     * Bitmap composed or returned by PS; the upload task keeps its own imgMess field, which
     * shadows this one inside it.
     */
    Bitmap imgMess;

    /**
     * Runs the upload stage: the dialog shows on the UI thread, doInBackground rescales and
     * rewrites the file, and onPostExecute starts the Firebase upload and closes the dialog from
     * its callbacks.
     */
    class uploadFileFB extends AsyncTask<String, String, String> {
        Bitmap imgMess;
        /**
         * Non-cancelable so the user cannot leave mid-upload; both the success and failure
         * listeners cancel it.
         */
        ProgressDialog pDialog = new ProgressDialog(GI.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Loading..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Decodes at full 32-bit color, scales to about 80%, and writes JPEG bytes at quality 100
         * to a new random name under "/Pridalin/". The source file is deleted first, and imagepath
         * is pointed at the new file.
         */
        protected String doInBackground(String... args) {

            BitmapFactory.Options bitmapConfig = new BitmapFactory.Options();
            bitmapConfig.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = BitmapFactory.decodeFile(imagepath, bitmapConfig);
            imgMess = getScaledDimension(bm);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            imgMess.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File file = new File(imagepath);
            file.delete();
            imagepath = session.fileCheckor() + "/Pridalin/" + session.randomOnlyStr() + "profilepic.png";
            try {
                file = new File(imagepath);
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                fo.write(bytes.toByteArray());
                fo.close();

            } catch (Exception e) {
                // A failed write is only logged; onPostExecute still tries to upload whatever is
                // at the new path.
                Log.e("doInBackground: ", e.getMessage());
            }

            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String re) {
            // img is the current photo URL loaded by setViewsAction, so this relies on onResume
            // having run.
            Uri file = Uri.fromFile(new File(imagepath));

            // The previous group picture's name in storage
            String[] imgArray = img.split("%2F");
            // The last "%2F"-separated segment minus "?alt=media" is the old object's file name:
            // ".../o/G1%2Fprofile%2Fabc.png?alt=media" gives "abc.png". An empty img gives "".
            String removeStr = imgArray[imgArray.length - 1].replace("?alt=media", "");
            // The stored URL is built by hand from the same folder and file name the upload uses,
            // so it points at the object written just below.
            String myPicPath = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + localid + "%2Fprofile%2F" + file.getLastPathSegment() + "?alt=media";
            StorageReference photoRef = storageRef.child(localid + "/profile/" + file.getLastPathSegment());
            UploadTask uploadTask = photoRef.putFile(file);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    pDialog.cancel();
                    // The old picture is removed only once the new one is stored; a group without
                    // one has nothing to remove.
                    if (!removeStr.isEmpty()) {
                        storageRef.child(localid).child("profile").child(removeStr).delete();
                    }
                    // The new URL is written only after a successful upload, and the task's scaled
                    // bitmap is shown at once instead of reloading through Glide.
                    mFirebaseDatabases.child(localid).child("gPhoto").setValue(myPicPath);
                    pic.setImageBitmap(imgMess);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    session.showToast("Sorry Image Cannot be changed");
                    pDialog.cancel();
                }
            });
        }
    }

    /**
     * Returns a copy scaled to about 80% of each side, with filtering. The bounds come from the
     * image itself, so the first check is taken for any positive width. Example: 1000x750 gives
     * bounds 800x600, then newWidth 800 and newHeight 800*750/1000 = 600; 600 is not above 600, so
     * the result is 800x600.
     */
    public Bitmap getScaledDimension(Bitmap realImage) {
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In those cases this method will attempt to
        // use as much space as possible while still keeping the aspect
        // ratio.
        int originalWidth = realImage.getWidth();
        // Integer math throughout: each bound is width or height times 80, divided by 100 and
        // rounded down.
        int originalHeight = realImage.getHeight();
        int boundWidth = realImage.getWidth() * 80 / 100;
        int boundHeight = realImage.getHeight() * 80 / 100;
        int newWidth = originalWidth;
        int newHeight = originalHeight;

        // First check if we need to scale width
        if (originalWidth > boundWidth) {
            //scale width to fit
            newWidth = boundWidth;
            //scale height to maintain aspect ratio
            newHeight = (newWidth * originalHeight) / originalWidth;
        }

        // Then check if we need to scale even with the new height
        if (newHeight > boundHeight) {
            //scale height to fit instead
            newHeight = boundHeight;
            //scale width to maintain aspect ratio
            newWidth = (newHeight * originalWidth) / originalHeight;
        }
        return Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);
    }

    private void setViewsAction() {
        // Cleared because this runs on every onResume; without it the member rows would repeat on
        // each return to the screen.
        messages.clear();
        message_prefs = getSharedPreferences(localid + "info", MODE_PRIVATE);
        owner = message_prefs.getString("owner", "");
        groupName = message_prefs.getString("name", "");
        topics = message_prefs.getString("topics", "");
        members = message_prefs.getString("status", "");
        img = message_prefs.getString("photo", "");
        // Loads the stored photo URL as a bitmap; the progress bar is hidden only when a bitmap is
        // delivered.
        Glide.with(this)
                .setDefaultRequestOptions(requestOptions)
                .asBitmap()
                .load(img)
                .into(new BitmapImageViewTarget(pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        pic.setImageBitmap(resource);
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    }
                });

        // admin duplicates owner; owner drives the button text and list listener, admin the remove
        // label and remove check.
        admin = message_prefs.getString("owner", "");
        // The name is HTML-escaped before being turned into a Spanned, so any markup in it shows
        // as plain text.
        toolbar.setTitle(session.htmlformString(TextUtils.htmlEncode(groupName)));
        if (imageScroll.size() == 0) {
            findViewById(R.id.outer_layout).setVisibility(View.GONE);
        }
        card_recycler_view.setAdapter(new Sticker("Sdcard", this, imageScroll));
        // Eight thumbnails per row; a tapped cell sends its position and the group id to MI.
        GridLayoutManager gridm = new GridLayoutManager(this, 8);
        card_recycler_view.setLayoutManager(gridm);
        card_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(GI.this, card_recycler_view, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), MI.class);
                intent.putExtra("Data_send", position + "");
                intent.putExtra("subject", localid);
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // admin holds the stored owner. Only the owner's rows get the "remove from group" label.
        String[] status = members.split(",");
        // Empty for members viewing the screen, so their rows carry no remove label.
        String remove = "";
        if (admin.equals(session.geParams("email"))) {
            remove = "remove from group";
        }

        // Guards the empty list: "".split(",") gives one empty id. For "b,a," the split drops the
        // trailing empty part and yields b and a.
        if (!members.equals("")) {
            for (String id : status) {
                SharedPreferences message_pref = getSharedPreferences(id + "info", MODE_PRIVATE);
                // Each member's own "<id>info" preferences supply photo and name, falling back to
                // a default avatar URL and "user".
                String photo = message_pref.getString("photo", SM.urls + "images/dl.png");
                String label = message_pref.getString("name", "user");
                // A name from session.getNames wins only when it differs from the id itself.
                if (!session.getNames(id).equals(id)) {
                    label = session.getNames(id);
                }
                // Escaped before the Admin tag is added, so the tag is the only markup in the
                // label.
                label = TextUtils.htmlEncode(label);
                if (id.equals(admin)) {
                    label = label + " <font color = '#c74c47' size='30'>[Admin]<font>";
                }
                Spanned name = session.htmlformString(label);
                messages.add(new Message(name, "", remove, id, photo));
            }
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GI.this);
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setNestedScrollingEnabled(false);
        adapter = new RyA(GI.this, GI.this, messages, "friendList");
        listView.setAdapter(adapter);
        topic.setText(topics);

        // Only the owner gets the delete button text and a click listener on member rows; everyone
        // else sees the exit text.
        if (owner.equals(session.geParams("email"))) {
            btnShow.setText("DELETE GROUP");
            // adding item touch listener
            listView.addOnItemTouchListener(new RecyclerItemClickListener(GI.this, listView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    if (admin.equals(session.geParams("email"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GI.this);
                        // The id is read from the tapped row before the dialog opens, so the YES
                        // handler removes the member shown at that position.
                        final String user_id = messages.get(pos).getSubject();
                        builder.setMessage("Are you sure you want to remove " + session.getNames(user_id));
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {
                                if (session.NetWorkDetect("No internet") != null) {
                                    Remove_user(pos, user_id);
                                } else {
                                    session.showToast("Not connected to internet");
                                }
                            }

                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        });

                        builder.show();
                    }
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));

        } else {
            btnShow.setText("EXIT GROUP");
        }
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is checked again at click time against the stored owner, choosing
                // between deleting the group and leaving it.
                if (owner.equals(session.geParams("email"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GI.this);
                    builder.setMessage("Are you sure you want to Delete this group ");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            if (session.NetWorkDetect("No internet") != null) {
                                Update_delete();
                            } else {
                                session.showToast("Not connected to internet");
                            }
                        }

                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    });

                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GI.this);
                    builder.setMessage("Are you sure you want to leave this group ");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            if (session.NetWorkDetect("No internet") != null) {
                                // The position argument is read only on Remove_user's removal
                                // branch. When the email matches the stored "mynumber", the leave
                                // branch runs and 100 is not used.
                                Remove_user(100, session.geParams("email"));
                            } else {
                                session.showToast("Not connected to internet");
                            }
                        }

                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    });

                    builder.show();
                }

            }
        });
    }

    /**
     * Each member's all_groups entry for this group is removed, then the group node itself is
     * removed. The writes are fire-and-forget.
     */
    public void Update_delete() {
        // Stored in the field so the dialog is shown and dismissed within this same call.
        pDialog = new ProgressDialog(GI.this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // Uses the members list loaded by setViewsAction, so each split id gets its all_groups
        // entry removed.
        String[] status = members.split(",");
        usersDatabases = mFirebaseInstance.getReference("users");
        for (int i = 0; i < status.length; i++) {
            final String id = status[i];
            lastid = i;
            usersDatabases.child(id).child(Constants.all_groups).child(localid).removeValue();
            // delete_server runs once, on the last index, after every member's removal has been
            // issued.
            if (lastid == status.length - 1) {
                delete_server();
            }
        }
        pDialog.dismiss();
    }

    /**
     * Removes the whole group node, then clears the group from recent chats and leaves via
     * group_remove.
     */
    private void delete_server() {
        session.showToast("Group deleted");
        mFirebaseDatabases.child(localid).removeValue();
        group_remove();
    }

    /**
     * Removes the membership from both sides: the id from the group's gMember list, and the group
     * from the user's all_groups.
     */
    private void Remove_user(final int position, final String id) {
        final ProgressDialog pDialog = new ProgressDialog(GI.this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        usersDatabases = mFirebaseInstance.getReference("users");
        mFirebaseDatabases.child(localid).child(Constants.gMember).child(id).removeValue();
        usersDatabases.child(id).child(Constants.all_groups).child(localid).removeValue();

        // An id other than the local "mynumber" means the owner is removing someone: the row, the
        // local member list and the gPosition notice are updated, and the user stays on the
        // screen.
        if (!id.equals(session.getBackData("mynumber"))) {
            messages.remove(position);
            adapter.notifyDataSetChanged();
            SharedPreferences message_pref = getSharedPreferences(localid + "info", MODE_PRIVATE);
            SharedPreferences.Editor editor = message_pref.edit();
            // Drops "<id>," from the stored list: removing "a" from "b,a," leaves "b,".
            members = members.replace(id + ",", "");
            editor.putString("status", members);
            editor.apply();
            mFirebaseDatabases.child(localid).child(Constants.gPosition).setValue(session.getBackData("mynumber") + " removed " + id);
        } else {
            // Removing one's own id counts as leaving: a notice is posted and the user is taken to
            // SA.
            mFirebaseDatabases.child(localid).child(Constants.gPosition).setValue(session.getBackData("mynumber") + " left this group");
            session.showToast("you left the group");
            group_remove();
        }
        session.showToast("Group Updated");
        pDialog.dismiss();
    }


    public void changePics(View view) {
        // Request code 1 is handled in onActivityResult, which starts the crop-and-blur step.
        session.pickImage(this, 1);
    }


    protected void group_remove() {
        // "recenet_chat" holds a comma list under "username"; removing "<localid>," drops this
        // group from it before SA opens.
        SharedPreferences recentChats = getSharedPreferences("recenet_chat", MODE_PRIVATE);
        String username = recentChats.getString("username", "");
        SharedPreferences.Editor editor = recentChats.edit();
        editor.putString("username", username.replace(localid + ",", ""));
        editor.apply();
        Intent intent = new Intent(this, SA.class);
        startActivity(intent);
    }

    /**
     * Only binds views and shows the progress bar; content is filled later by setViewsAction,
     * which needs these references set.
     */
    private void setViews() {
        image = findViewById(R.id.imageView32);
        pic = findViewById(R.id.pic);
        topic = findViewById(R.id.topic);
        btnShow = findViewById(R.id.btnShow);
        card_recycler_view = findViewById(R.id.card_recycler_view);
        listView = findViewById(R.id.my_recycler_view);
        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
    }

    /**
     * Result code 9 makes onActivityResult restart this screen so the edited details are read
     * again.
     */
    public void editGroup(View view) {
        Intent intent = new Intent(getApplicationContext(), CG.class);
        intent.putExtra("userid", localid);
        startActivityForResult(intent, 9);
    }

    public void addMem(View view) {
        // The list holds one row per member, so 15 rows block adding more; the current member list
        // goes to AM under "image".
        if (messages.size() < 15) {
            Intent intent = new Intent(getApplicationContext(), AM.class);
            intent.putExtra("fid", localid);
            intent.putExtra("subj_id", "update_group");
            intent.putExtra("image", members);
            startActivity(intent);
        } else {
            session.showToast("Max 15 members in group");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not only home, so no menu item is passed on to the default
        // handling.
        return true;
    }

    @Override
    public void onResume() {
        // The screen is rebuilt from preferences each time it returns to the foreground, which
        // picks up changes made by CG, AM or the Firebase fetch.
        super.onResume();
        setViewsAction();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
