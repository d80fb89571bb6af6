/*
 * Serves two flows, chosen by the "subject" extra. "register" shows the terms with a pre-checked
 * box and moves on to RA; "initialization" sets up a returning user. In that flow it registers a
 * local "SB" receiver that shows a friend count, loads the profile picture, and has AddCont look
 * up saved group ids in Firebase. It also broadcasts a home-screen shortcut request. AddCont
 * counts group lookups until all have answered, then stores the existing ids in Firebase and
 * preferences before calling makeJsonObjectRequest. The restore button copies each friend's
 * backed-up chat database into the app's database folder and then opens VF.
 */
package com.pridalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.SM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TAC extends AppCompatActivity {
    Button bt1;
    Button bt2;
    TextView text, tmchat;
    ImageView imgs;
    /**
     * Read only by onBackPressed to choose between opening the home screen and moving the task
     * back.
     */
    Boolean isAccount = false;
    CheckBox checkBox;
    ProgressBar progressBar;
    RequestOptions requestOptions;
    private DatabaseReference mFirebaseDatabase, userBase;
    private FirebaseDatabase mFirebaseInstance;
    ProgressDialog pDialog;
    SM session;
    String gr_id = "";
    /**
     * Number of group lookups that have answered; AddCont finishes when it equals the number of
     * ids.
     */
    int gr_done = 0;
    /**
     * Starts true because onCreate's "initialization" case registers the receiver itself, so the
     * first onResume must not register it again; onStop clears it so the next onResume
     * re-registers.
     */
    Boolean registerbroad = true;
    /**
     * Ids of groups found to exist, built up comma-terminated as lookups answer.
     */
    String group_ids = "";
    String subject;
    /**
     * Kept as a field so restore can tell when it is handling the last friend.
     */
    String[] frlist;

    /**
     * Each "SB" broadcast replaces the count line with its "counts" extra, e.g. "7" shows "7
     * Friend(s) Found".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            tmchat.setText(intent.getStringExtra("counts") + " Friend(s) Found");
            tmchat.setTextSize(30);
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tac);
        session = new SM(this);
        Intent intent = getIntent();
        requestOptions = new RequestOptions();
        subject = intent.getStringExtra("subject");
        bt1 = findViewById(R.id.button1);
        bt2 = findViewById(R.id.button2);
        checkBox = findViewById(R.id.check1);
        imgs = findViewById(R.id.appicon);
        TextView terms = findViewById(R.id.terms_condition);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In the restore flow this copies the backups; in any other flow it continues to
                // RA only when the box is checked.
                if (subject.equals("initialization")) {
                    session.showToast("Message Restored");
                    SharedPreferences loginDetail = getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
                    String friendIds = loginDetail.getString("yourStringName", "");
                    if (friendIds != null) {
                        frlist = friendIds.split(",");
                        // Every friend id from the comma-separated preference is restored in
                        // order, with its index passed so restore can detect the last one; an
                        // empty preference still yields one empty id.
                        for (int i = 0; i < frlist.length; i++) {
                            restore(frlist[i], i);
                        }
                    }
                } else {
                    if (checkBox.isChecked()) {
                        Intent i = new Intent(getApplicationContext(), RA.class);
                        startActivity(i);
                    } else {
                        session.showToast("click on check box to continue");
                    }
                }
            }
        });
        // Subjects other than these two leave the default button texts and toolbar.
        switch (subject) {
            case "register":
                bt1.setText("Accept & continue");
                checkBox.setChecked(true);
                terms.setText(session.fromHtml("Agree our <a href='https://terms.example/privacy.html'>Terms and Conditions</a>"));
                // LinkMovementMethod is what makes the link in the terms text clickable.
                terms.setMovementMethod(LinkMovementMethod.getInstance());
                setToolBar("Welcome To PridaLin");
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Declining sends the task to the background instead of finishing.
                        moveTaskToBack(true);
                    }
                });
                break;
            case "initialization":
                AppController.getInstance().StartApp();
                gr_id = intent.getStringExtra("groups_id");
                bt1.setText("Restore Message");
                bt2.setText("Skip");
                TextView welcome = findViewById(R.id.welcome);
                welcome.setVisibility(View.VISIBLE);
                welcome.setText("Welcome to PridaLin " + session.getBackData("name"));
                findViewById(R.id.moreabt).setVisibility(View.GONE);
                findViewById(R.id.LinearLayout02).setVisibility(View.GONE);
                // Registered only in this flow, matching the initial true value of registerbroad.
                LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("SB"));
                tmchat = findViewById(R.id.tmchat);
                imgs = findViewById(R.id.appicon);
                imgs.setBackgroundResource(R.drawable.editbox_background_normal);
                imgs.setPadding(10, 10, 10, 10);
                tmchat.setText(" ");
                setToolBar("Restore Chat");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }

                // Below M the permission is granted at install; the result callback calls setViews
                // only on grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setViews();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    setViews();
                }
                // Must be set before AddCont, whose group branch reads mFirebaseInstance.
                mFirebaseInstance = FirebaseDatabase.getInstance();
                AddCont();
                Intent shortcutIntent = new Intent(this, SA.class);

                shortcutIntent.setAction(Intent.ACTION_MAIN);

                Intent addIntent = new Intent();
                addIntent
                        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(this, R.drawable.myicons));

                // Launchers that honour this legacy action add a home-screen icon that starts SA
                // with ACTION_MAIN.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);
                break;
        }
    }

    /**
     * Does nothing without a network. With saved group ids it checks each one in Firebase before
     * requesting; without them it shows the progress dialog and calls makeJsonObjectRequest at
     * once.
     */
    public void AddCont() {
        pDialog = new ProgressDialog(this);
        if (session.isNetworkAvailable()) {

            if (!gr_id.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the dialog made at the top of AddCont; this instance is reused
                        // for the later "Loading..." step.
                        pDialog = new ProgressDialog(TAC.this);
                        pDialog.setMessage("Checking your groups...");
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // Example: "g1,g2" gives two lookups, and gr_done must reach 2 before
                        // anything is written.
                        final String[] grid = gr_id.split(",");
                        mFirebaseDatabase = mFirebaseInstance.getReference(Constants.group_key);
                        for (final String groupId : grid) {
                            mFirebaseDatabase.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        session.saveGroupInfo(groupId, mFirebaseDatabase);
                                        // Found ids are put in front, so if g1 then g2 answer the
                                        // result is "g2,g1,".
                                        group_ids = groupId + "," + group_ids;
                                    }
                                    // Completion is detected when every lookup has answered, in
                                    // whatever order. A cancelled lookup that answers last never
                                    // finishes.
                                    if (++gr_done == grid.length) {
                                        // The same collected string goes to the users node under
                                        // Constants.all_groups, to "groups_id" in ah_firebase, and
                                        // to "username" in recenet_chat.
                                        userBase = mFirebaseInstance.getReference("users");
                                        userBase.child(Constants.all_groups).setValue(group_ids);
                                        SharedPreferences ss1 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor1 = ss1.edit();
                                        editor1.putString("groups_id", group_ids);
                                        editor1.apply();
                                        SharedPreferences.Editor editor2 = getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).edit();
                                        editor2.putString("username", group_ids);
                                        editor2.apply();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                session.clearMemory();
                                                pDialog.setMessage("Loading...");
                                                pDialog.setIndeterminate(false);
                                                pDialog.setCancelable(false);
                                                pDialog.show();
                                                session.makeJsonObjectRequest(pDialog);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    gr_done++;
                                }
                            });
                        }
                    }
                });
            } else {
                // No saved groups: go straight to the request with the original dialog.
                session.clearMemory();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.setMessage("Finding friends Please be patient it may take a few minutes...");
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                        session.makeJsonObjectRequest(pDialog);
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers only after onStop has unregistered, so the receiver is never added twice.
        if (!registerbroad) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("SB"));
            registerbroad = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        registerbroad = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int reqid, @NonNull String[] permission, @NonNull int[] ints) {
        super.onRequestPermissionsResult(reqid, permission, ints);
        // The request code is not checked; a grant of the first requested permission loads the
        // picture.
        if (ints.length > 0 && ints[0] == PackageManager.PERMISSION_GRANTED) {
            setViews();
        }
    }

    public void setViews() {
        // The old copy of the profile picture is removed before the new one is fetched.
        File file_name = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pridalin/profilepic.png");
        if (file_name.exists()) {
            file_name.delete();
        }
        try {
            String img_url = session.geParams("image_url");
            // The default image address gets the account drawable and no download.
            if (!img_url.equals("http://www.appimages.example/images/dl.png")) {
                findViewById(R.id.prg).setVisibility(View.VISIBLE);
                requestOptions.override(session.dpToPx(100), session.dpToPx(100));
                requestOptions.placeholder(R.drawable.account);
                requestOptions.error(R.drawable.account);
                Glide.with(this)
                        .setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(img_url.replace("large", ""))
                        .into(new BitmapImageViewTarget(imgs) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                findViewById(R.id.prg).setVisibility(View.GONE);
                                imgs.setImageBitmap(resource);
                                // Creates the directory chain Pridalin/md5(number)/md5("mypic")
                                // under the storage root once the image has loaded.
                                session.createFile(session.fileCheckor() + "/Pridalin");
                                session.createFile(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")));
                                session.createFile(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")) + "/" + session.md5("mypic"));

                            }
                        });
            } else {
                imgs.setImageResource(R.drawable.account);
            }
        } catch (Exception e) {
            session.showToast("Error");
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * The toolbar becomes the action bar, so the home-button settings in onCreate apply to it.
     */
    private void setToolBar(String toolname) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(toolname);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        switch (mItem.getItemId()) {
            case android.R.id.home:
                // Home goes through the same custom back handling, then is also passed to the
                // superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(mItem);
    }

    private void restore(String fri, int last) {
        // The target is the app database named "c" plus the id with "+" removed, the name StaredM
        // also opens. The source is Pridalin/md5(email)/md5(friend)/our_destination.db under the
        // storage root.
        File f = new File("/data/data/com.pridalin/databases/c" + fri.replace("+", ""));
        File backUp = new File(session.fileCheckor() + "/Pridalin/" + session.md5(session.geParams("email")) + "/" + session.md5(fri) + "/our_destination.db");
        try {
            // A missing or unreadable backup is only logged, so the remaining friends are still
            // restored.
            SM.copyFile(new FileInputStream(backUp), new FileOutputStream(f));
        } catch (Exception e) {
            Log.e("onCreate: ", e.getMessage());
        }
        // After the last index, e.g. index 2 of 3 friends, VF is started with subject "select"
        // whether or not the copies succeeded.
        if (last == frlist.length - 1) {
            Intent i = new Intent(getApplicationContext(), VF.class);
            i.putExtra("subject", "select");
            startActivity(i);
        }
    }

    public void exitto(View view) {
        // In the restore flow, skipping goes straight to VF; otherwise the task is moved to the
        // background.
        if (subject.equals("initialization")) {
            Intent i = new Intent(getApplicationContext(), VF.class);
            i.putExtra("subject", "select");
            startActivity(i);
        } else
            moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to a previous screen: it either opens the launcher as a new task or
        // sends this task to the background.
        if (!isAccount) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(startMain);
        } else {
            moveTaskToBack(true);
        }
    }
}
