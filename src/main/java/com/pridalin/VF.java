/*
 * Runs one list screen whose content and behaviour depend on the "subject" intent extra. The
 * subjects are: picking which friends see an extra profile photo, picking friends to inform,
 * browsing and searching saved contacts, reading notifications, and reading pending challenges.
 * onCreate fills the shared messages list that the RyA adapter displays, either from
 * SharedPreferences or from Firebase Realtime Database reads, and attaches a row click handler for
 * that subject. The options menu, built from the same subject, starts the follow-up work:
 * uploading or deleting a photo in Firebase Storage, writing friend-to-photo links in endPattern,
 * or moving on through inz. Fields such as urls, uniq, hashMap and selectedfriends are set in
 * onCreate and read later by the menu handlers, so onCreate must run before any of them.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VF extends AppCompatActivity {
    /**
     * Holds the same messages list that every branch fills, so a branch refreshes the rows by
     * changing messages and then calling notifyDataSetChanged.
     */
    RyA adapter;
    String Nusers, subject;
    /**
     * In the select_4dp flow, urls holds either a local file path (when it ends with
     * profilepic.jpg) or a Storage download URL. uniq is the id of the photo's node under
     * multiple_dp. UploadFile, endPattern and the Delete action all read both fields again.
     */
    String img_urls, uniq, urls;
    RequestOptions requestOptions;
    /**
     * Root Storage reference. UploadFile puts new photos at <email value>/multiple_dp/<uniq>.jpg
     * beneath it.
     */
    StorageReference mStorage = FirebaseStorage.getInstance().getReference();
    Spanned htmlData;
    Button btnShow;
    ProgressDialog barProgressDialog;
    EditText Etext;
    /**
     * Only selectedfriends is created here. timespan_id and sub_id are created in the notification
     * and challenge branches, the only ones that read them. In those branches they are kept
     * index-aligned with messages, so one row position can be used in all three lists.
     */
    ArrayList<String> timespan_id, sub_id, selectedfriends = new ArrayList<String>();
    SharedPreferences prefs;
    LinearLayout nextBtn;
    String mystring = "";
    /**
     * Filled by splitting the comma-separated friend string, so index i here matches row i of
     * messages in the two friend-picking subjects. Because the field is static, it keeps its last
     * value across instances when the stored string is empty.
     */
    static String[] Myfriendlist;
    /**
     * Cast from the "maps" extra. It maps a friend key to the photo id that friend is linked to.
     * Only select_4dp sets it, and only the select_4dp menu can reach endPattern, which iterates
     * it.
     */
    HashMap<String, String> hashMap;
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();


    /**
     * messages is what the adapter shows. messages1 is the full contact list kept aside so the
     * search box can rebuild messages from it.
     */
    ArrayList<Message> messages, messages1;
    /**
     * x counts children walked in the notification or challenge loop. f counts challenge sender
     * lookups that came back. Both start at zero per instance and are never reset.
     */
    int x = 0, f = 0;
    /**
     * Lets onResume tell the first resume after onCreate apart from a return to this screen.
     */
    Boolean isFirst = true;
    SM session;
    /**
     * Shown by SendData. It is cancelled from the completion callback of the last sendNotif write,
     * or at once when no friend is selected.
     */
    ProgressDialog pDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);

        session = new SM(this);
        subject = getIntent().getStringExtra("subject");
        messages = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);

        // The adapter is built over the still-empty messages list. Each branch below fills that
        // same list instead of replacing it.
        adapter = new RyA(this, this, messages, subject);

        nextBtn = findViewById(R.id.nextbtn);
        btnShow = findViewById(R.id.btnShow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The "subject" extra must be present: switching on a null String throws
        // NullPointerException. An unknown subject matches no case, which leaves an empty list and
        // no click handling.
        switch (subject) {
            case "select_4dp":
                //If list is from profilePhoto page.
                Toolbar toolbars = findViewById(R.id.toolbars);
                toolbars.setTitle("Multiple Profile photos");
                setSupportActionBar(toolbars);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
                final ImageView imgs = findViewById(R.id.imgs);
                // This subject shows the collapsing toolbar with the photo preview and hides the
                // plain tlbr bar used by setToolBar.
                findViewById(R.id.collapsing_toolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.tlbr).setVisibility(View.GONE);
                urls = getIntent().getStringExtra("urls");
                uniq = urls;
                // An extra that does not end in profilepic.jpg is an existing photo id. It stays
                // in uniq, and urls is rebuilt into its download URL. For id p1, the path becomes
                // <email value with '+' as %2B>%2Fmultiple_dp%2Fp1.jpg with alt=media.
                if (!uniq.endsWith("profilepic.jpg")) {
                    urls = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/" + (session.geParams("email").replace("+", "%2B")) + "%2Fmultiple_dp%2F" + getIntent().getStringExtra("urls") + ".jpg?alt=media";
                } else {
                    // A path ending in profilepic.jpg is a new local photo that is not yet
                    // uploaded, so urls keeps the path and uniq gets a time-based id. UploadFile
                    // assigns another one before uploading.
                    uniq = "" + session.getTimes();

                }
                // hashMap must be supplied with this subject, because the pre-selection loop below
                // dereferences it.
                hashMap = (HashMap<String, String>) getIntent().getSerializableExtra("maps");
                requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.group);
                // ALL caches both the source and the decoded image, so reopening the same photo id
                // can load from disk.
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestOptions.error(R.drawable.group);

                Glide.with(this).setDefaultRequestOptions(requestOptions)
                        .asBitmap()
                        .load(urls)
                        .into(new BitmapImageViewTarget(imgs) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Skips a null bitmap so the placeholder or error drawable stays
                                // in place.
                                if (resource != null) {
                                    imgs.setImageBitmap(resource);
                                    super.setResource(resource);
                                }
                            }
                        });

                // reading myfriendlist from prefs and setting it to adapter

                prefs = getSharedPreferences("loginDetail", MODE_PRIVATE);
                // An empty stored string means no friends. No rows are added and Myfriendlist
                // keeps its previous contents.
                mystring = prefs.getString("yourStringName", "");
                if (!mystring.equals("")) {
                    Myfriendlist = mystring.split(",");

                    for (String s : Myfriendlist) {

                        SharedPreferences localPreferences;
                        // Each friend has a preferences file named by the friend key plus "info".
                        // Its "photo" entry, defaulting to empty, becomes the row's last Message
                        // field.
                        localPreferences = getSharedPreferences(s + "info", MODE_PRIVATE);
                        String name = session.getNames(s);
                        Spanned htmlName = session.htmlformString(name);
                        String photo = localPreferences.getString("photo", "");
                        messages.add(new Message(htmlName, "", "", s, photo));
                    }
                }

                // Pre-selects friends whose mapped photo id equals the raw "urls" extra, that is,
                // friends already linked to this photo. With maps {A→p1, B→p2} and extra p1,
                // selectedfriends becomes [A]. The comparison uses the unmodified extra, not the
                // rebuilt URL.
                for (Object key : hashMap.keySet()) {
                    if (hashMap.get(key).equals(getIntent().getStringExtra("urls"))) {

                        selectedfriends.add("" + key);
                    }
                }
                // Hands the current selection to the adapter so the matching checkboxes render
                // checked.
                adapter.Add_check(selectedfriends);

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {


                        // The checkbox is toggled on the clicked row view directly.
                        // selectedfriends is then updated to match, using Myfriendlist[position]
                        // because rows were added in Myfriendlist order.
                        CheckBox checkBox = view.findViewById(R.id.chkSelected);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            // remove(Object) drops only the first matching key, which is enough
                            // because a key is added only when its box was unchecked.
                            selectedfriends.remove( Myfriendlist[position]);
                        } else {
                            checkBox.setChecked(true);
                            selectedfriends.add( Myfriendlist[position]);

                        }
                                       // Sends the updated list back so recycled rows show the
                                       // right checkbox state.
                                       adapter.Add_check(selectedfriends);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                break;
            case "select":

                //List to inform friends
                findViewById(R.id.btnShow).setVisibility(View.VISIBLE);
                // Uses the plain toolbar layout through setToolBar and reveals btnShow, whose
                // click calls SendData.
                setToolBar("Inform Friends");
                // reading myfriendlist from prefs and setting it to adapter
                prefs = getSharedPreferences("loginDetail", MODE_PRIVATE);
                mystring = prefs.getString("yourStringName", "");
                if (!mystring.equals("")) {
                    Myfriendlist = mystring.split(",");

                    for (String s : Myfriendlist) {

                        SharedPreferences localPreferences;
                        localPreferences = getSharedPreferences(s + "info", MODE_PRIVATE);
                        String name = session.getNames(s);
                        Spanned htmlName = session.htmlformString(name);
                        // In this subject every friend starts selected, so SendData informs all
                        // friends unless some are unchecked first.
                        selectedfriends.add(s);

                        String photo = localPreferences.getString("photo", "");
                        messages.add(new Message(htmlName, "", "", s, photo));
                    }
                }
                adapter.Add_check(selectedfriends);
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        CheckBox checkBox = view.findViewById(R.id.chkSelected);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);

                            selectedfriends.remove( Myfriendlist[position]);
                        } else {
                            checkBox.setChecked(true);
                            selectedfriends.add( Myfriendlist[position]);
                        }
                        adapter.Add_check(selectedfriends);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));


                // If areListenersAdded returns false, setLogedFunc is called once while building
                // this list.
                if (!AppController.getInstance().areListenersAdded()) {
                    AppController.getInstance().setLogedFunc();
                }
                break;
            case "contact":
                // Holds the full contact set after loading. The search watcher filters it back
                // into messages.
                messages1 = new ArrayList<>();

                setToolBar("All Contact List");
                findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                // Reads the Contacts children under the node named by getBackData("mynumber").
                // Each child key and value becomes one row.
                mFirebaseInstance.getReference("users").child(session.getBackData("mynumber")).child("Contacts").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                                Spanned strtCase = session.htmlformString(snapshot.getValue().toString());

                                // The child value is used as the displayed text, the extra field
                                // and the subject. The key goes in the time field, and the literal
                                // "!" fills the last field.
                                messages.add(new Message(strtCase, snapshot.getValue().toString(), snapshot.getKey(), snapshot.getValue().toString(), "!"));


                            }
                            // Copies after the load finishes. Before that, searching filters an
                            // empty messages1 and shows nothing.
                            messages1.addAll(messages);
                            adapter.notifyDataSetChanged();
                            // Only reached when Contacts exists. With no contacts, the spinner
                            // stays visible.
                            findViewById(R.id.progressBar1).setVisibility(View.GONE);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);

                    }
                });
                // showing the search bar

                findViewById(R.id.searchBar).setVisibility(View.VISIBLE);

                Etext = findViewById(R.id.search);

                // adding watcher to lsiten when ever the edit text changes.
                Etext.addTextChangedListener(new TextWatcher() {

                    // the method which has the parameters charSequence
                    // which is the input that we enter in
                    // the edit text, start & before are the point
                    // from which the text starts changing
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        //  making message empty and clearing the adapter
                        messages.clear();
                        // Clearing and notifying first avoids the adapter keeping stale rows while
                        // the filtered list is rebuilt.
                        adapter.notifyDataSetChanged();
                        String text = charSequence.toString().toLowerCase();
                        // Empty text restores the full list. Otherwise each stored name is kept
                        // when its lowercase HTML form contains the lowercase query. Typing "AN"
                        // matches "Anna" and "Ryan" but not "Bob".
                        if (!text.equals("")) {
                            for (int i = 0; i < messages1.size(); i++) {
                                // Matching runs on the HTML produced from the Spanned text, so
                                // markup characters in that HTML can also match the query.
                                if (session.spannedToHtml(messages1.get(i).getMessage()).toLowerCase().contains(text + "")) {

                                    messages.add(new Message(messages1.get(i).getMessage(), messages1.get(i).getExtra(), messages1.get(i).getTime(), messages1.get(i).getSubject(), "!"));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            messages.addAll(messages1);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                // on click of text to show it in alert view and to ask for saving it to contact and call
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int pos) {

                        // Offers two actions on the tapped contact: build phone ContentValues
                        // (Yes) or open the dialer (Call).
                        AlertDialog.Builder getDetailsDialog = session.alertManager(VF.this, "Are you sure you want to Save this to contact?", "");
                        getDetailsDialog.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContentValues values = new ContentValues();
                                        values.put(
                                                ContactsContract.Data.RAW_CONTACT_ID, 1);
                                        values.put(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                        // The time field holds the Contacts child key, and the
                                        // extra field holds its value, used here as the label.
                                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, messages.get(pos).getTime());
                                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                                                ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                                        values.put(
                                                ContactsContract.CommonDataKinds.Phone.LABEL, messages.get(pos).getExtra());
                                    }
                                });
                        getDetailsDialog.setNegativeButton("Call",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        // ACTION_DIAL only opens the dialer prefilled with the
                                        // number. The user still places the call.
                                        intent.setData(Uri.parse("tel:" + messages.get(pos).getTime()));
                                        startActivity(intent);

                                    }
                                });
                        getDetailsDialog.show();

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                break;

            case "notification":

                setToolBar("Notification");
                findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                timespan_id = new ArrayList<>();
                sub_id = new ArrayList<>();
                // Reads this user's notification children once. Each child needs post_id, topic,
                // number, status and post_img, because getValue().toString() on a missing child
                // throws.
                mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").child("notification").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {

                            // total is used by the spinner checks and by the pruning rule below.
                            final int total = (int) dataSnapshot.getChildrenCount();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                x++;
                                final String keys = snapshot.getKey();
                                final String img_url = snapshot.child("post_id").getValue().toString();
                                final String sub = snapshot.child("topic").getValue().toString();
                                final String no = snapshot.child("number").getValue().toString();
                                final String chalStatus = snapshot.child("status").getValue().toString();
                                final String url = snapshot.child("post_img").getValue().toString();


                                // A notification whose number equals the user's own email value
                                // uses the user's own name and image_url, so no second read is
                                // needed.
                                if (no.equals(session.geParams("email"))) {

                                    htmlData = session.htmlformString(session.geParams("name"));
                                    // The id, topic and row are always inserted at index 0
                                    // together. This keeps timespan_id, sub_id and messages
                                    // aligned for the click handler, and it puts later children
                                    // above earlier ones.
                                    timespan_id.add(0, img_url);
                                    sub_id.add(0, sub);


                                    // The extra field is HTML: the status in one colour followed
                                    // by the date parsed from the child key. The click handler
                                    // later searches this text.
                                    messages.add(0, new Message(htmlData, "<font color='#288679'>" + chalStatus + "</font> <font color='#cccccc'> <small>" + SM.parseDate(keys) + "</small></font>", url, no, session.geParams("image_url")));
                                    if (x == total) {
                                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    final String phonenumber = snapshot.child("number").getValue().toString();
                                    // Other senders need their user node for a display name and
                                    // picture. offlineUserData is given the snapshot before the
                                    // name is chosen.
                                    mFirebaseInstance.getReference("users").child(phonenumber).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                session.offlineUserData(phonenumber, snapshot);
                                                // When getNames returns the number unchanged, the
                                                // name child from the snapshot is used. Otherwise
                                                // the number is kept and passed through getNames
                                                // again.
                                                if (phonenumber.equals(session.getNames(phonenumber))) {
                                                    Nusers = snapshot.child(Constants.name).getValue().toString();
                                                } else {
                                                    Nusers = phonenumber;
                                                }
                                                htmlData = session.fromHtml(session.getNames(Nusers));
                                                timespan_id.add(0, img_url);
                                                sub_id.add(0, sub);
                                                // Same three-list insertion at index 0 as above,
                                                // done inside this callback so the lists stay
                                                // aligned whatever order the lookups return in.
                                                messages.add(0, new Message(htmlData, "<font color='#288679'>" + chalStatus + "<font> <font color='#cccccc'> <small>" + SM.parseDate(keys) + "</font></small>", url, phonenumber, snapshot.child("for_others").child(Constants.dp_url).getValue().toString()));
                                                if (x == total) {
                                                    findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError firebaseError) {
                                            // Refreshes with whatever rows have arrived and logs
                                            // the error message.
                                            adapter.notifyDataSetChanged();
                                            session.showLog(firebaseError.getMessage());
                                        }
                                    });
                                }

                                // keep only the latest 20 notifications
                                if (x <= (total - 20)) {
                                    mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").child("notification").child(keys).removeValue();
                                }
                            }
                            // Shows any own-user rows added synchronously. Rows from other senders
                            // appear as their lookups return.
                            adapter.notifyDataSetChanged();

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        session.showToast("Network error");
                    }
                });


                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A row whose extra text contains "Followed you" opens UP with the sender
                        // number. Every other row opens Comments with the aligned topic and post
                        // id.
                        if (messages.get(position).getExtra().contains("Followed you")) {
                            Intent intent = new Intent(VF.this, UP.class);
                            intent.putExtra("id", messages.get(position).getSubject());

                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(VF.this, Comments.class);
                            intent.putExtra("topic", sub_id.get(position));
                            intent.putExtra("id", timespan_id.get(position));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));

                break;
            case "challenge":
                setToolBar("Pending Challenges");
                findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                timespan_id = new ArrayList<>();
                sub_id = new ArrayList<>();
                // Reads pending challenges once. Each child needs url, topic, sender and blur, or
                // toString throws.
                mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").child("challenge").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            final int total = (int) dataSnapshot.getChildrenCount();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                x++;

                                final String img_url = snapshot.child("url").getValue().toString();
                                final String sub = snapshot.child("topic").getValue().toString();
                                final String no = snapshot.child("sender").getValue().toString();
                                final String status = snapshot.child("blur").getValue().toString();
                                // Every challenge needs a sender lookup, so all rows are added
                                // asynchronously and inserted at index 0 together with their url
                                // and topic.
                                mFirebaseInstance.getReference("users").child(no).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            session.offlineUserData(snapshot.getKey(), snapshot);
                                            // This branch takes the name from for_others, not the
                                            // top-level name child the notification branch reads.
                                            if (snapshot.getKey().equals(session.getNames(snapshot.getKey()))) {
                                                Nusers = snapshot.child("for_others").child(Constants.name).getValue().toString();
                                            } else {
                                                Nusers = snapshot.getKey();
                                            }
                                            htmlData = session.fromHtml(session.getNames(Nusers));
                                            timespan_id.add(0, img_url);
                                            sub_id.add(0, sub);
                                            // The text is fixed to "Challenged you". The blur
                                            // value goes in the time field and the sender's
                                            // for_others picture in the last field.
                                            messages.add(0, new Message(htmlData, "Challenged you", status, snapshot.getKey(), snapshot.child("for_others").child(Constants.dp_url).getValue().toString()));
                                        }
                                        // The spinner hides when every sender lookup has
                                        // returned. With 3 challenges it hides on the third. A
                                        // sender with no user node adds no row but still counts.
                                        f++;
                                        if (f == total) {
                                            findViewById(R.id.progressBar1).setVisibility(View.GONE);

                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError firebaseError) {
                                        f++;
                                        if (f == total) {
                                            findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                            }
                            // Runs before any lookup returns, so the list is still empty at this
                            // point.
                            adapter.notifyDataSetChanged();
                        } else {
                            // No challenge node means there is nothing to wait for, so the spinner
                            // is hidden at once.
                            findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        session.showToast("Network error");
                    }
                });


                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // timespan_id holds the challenge url at the same index as the row, so the
                        // tap downloads or opens that file.
                        downloadFile(timespan_id.get(position));

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
                break;
        }
    }

    /**
     * Caches a Storage file under fileCheckor()/Pridalin with an md5-derived name, so the same URL
     * always maps to the same local path. Image URLs open DuetImages with the path, downloading
     * first when no cached copy exists. Any other URL is only downloaded as .mp4.
     */
    private void downloadFile(String urls) {

        String fileName = session.md5(urls);
        // The type is decided by a substring anywhere in the URL. A URL containing ".png" is still
        // saved with a .jpg name.
        if (urls.contains(".jpg") || urls.contains(".jpeg") || urls.contains(".png")) {
            final String paths = session.fileCheckor() + "/Pridalin/" + fileName + ".jpg";
            File localfile = new File(paths);
            // An existing file is reused without a network call. A failed download removes what
            // it wrote, so a partial file never counts as existing.
            if (!localfile.exists()) {
                StorageReference islandRef = FirebaseStorage.getInstance().getReferenceFromUrl(urls);
                final ProgressDialog dialog = new ProgressDialog(this);

                dialog.setMessage("Downloading the File plz wait a moment");
                dialog.show();


                // getFile writes straight into the cache path. DuetImages is started only after
                // the write succeeds, and the dialog is cancelled on both outcomes.
                islandRef.getFile(localfile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Local temp file has been created
                        Intent intent = new Intent(VF.this, DuetImages.class);
                        intent.putExtra("paths", paths);
                        startActivity(intent);

                        dialog.cancel();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        session.showToast("Error Cannot download the File");
                        Log.e("onFailure: ", exception.getMessage());
                        new File(paths).delete();

                        dialog.cancel();
                    }
                });
            } else {

                // Calls clearMemory before opening the cached copy. The download path does not
                // make this call.
                session.clearMemory();

                Intent intent = new Intent(this, DuetImages.class);
                intent.putExtra("paths", paths);
                startActivity(intent);

            }
        } else {
            // Everything that is not matched as an image gets a .mp4 name.
            final String paths = session.fileCheckor() + "/Pridalin/" + fileName + ".mp4";
            File localfile = new File(paths);
            if (!localfile.exists()) {

                StorageReference islandRef = FirebaseStorage.getInstance().getReferenceFromUrl(urls);
                final ProgressDialog dialog = new ProgressDialog(this);

                dialog.setMessage("Downloading the File plz wait a moment");
                dialog.show();
                // Success only closes the dialog. A later tap on the same row finds the file and
                // takes no further action.
                islandRef.getFile(localfile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        dialog.cancel();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        session.showToast("Error Cannot download the File");
                        new File(paths).delete();

                        dialog.cancel();
                    }
                });
            }
        }
    }


    /**
     * Shows a blocking "Checking" dialog, then sends one write per selected friend. The loop index
     * is passed along so only the last write's callback closes the dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void SendData(View view) {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Checking");

        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();


        for (int i = 0; i < selectedfriends.size(); i++) {

            sendNotif(selectedfriends.get(i), i);
        }
        if (selectedfriends.isEmpty()) {
            pDialog.cancel();
            inz();
        }

    }


    /**
     * Builds a fixed "inform" JSON message and writes it with updateChildren. Keys starting with
     * "+" are sent as an "id" and "message" pair under the user's own send_activity node. Other
     * keys are treated as group keys: a "msg" child is written under
     * group_key/<key>/gMember/<email value>.
     */
    public void sendNotif(String gkey, final int f) {

        try {
            JSONObject head = new JSONObject();
            String message_body = "Hey there I m on PridaLin";
            String subject = "inform";
            String id_no = "";
            head.put("complete_mess", message_body);
            head.put("image_url", "");
            head.put("subject", subject);
            head.put("id_no", id_no);

            // Ctime is stored as the message time, and the user's email value and name are added
            // so the receiver can identify the sender.
            String currenttime = session.Ctime();

            head.put("time", currenttime);
            head.put("extraStr", session.geParams("email"));
            head.put("file_size", "");
            head.put("bmpstring", "");
            head.put("viral_name", session.geParams("name"));
            head.put("a", "");
            final Map<String, Object> notificationData = new HashMap<>();

            DatabaseReference mdbref;
            // For "+" keys the sender_id is the user's email value. For group keys it is the group
            // key itself.
            if (gkey.startsWith("+")) {

                head.put("sender_id", session.geParams("email"));
                notificationData.put("id", gkey);
                notificationData.put("message", head.toString());
                mdbref = mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity");
            } else {
                head.put("sender_id", gkey);
                notificationData.put("msg", head.toString());
                mdbref = mFirebaseInstance.getReference(Constants.group_key).child(gkey).child(Constants.gMember).child(session.geParams("email"));
            }
            mdbref.updateChildren(notificationData, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    // The comparison uses the index this call was given, not a completion count.
                    // For a selection of 3, whichever callback has f == 2 closes the dialog and
                    // calls inz.
                    if (f == selectedfriends.size() - 1) {

                        pDialog.cancel();
                        inz();
                    }

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Uploads the local file at urls under a new time-based uniq, showing horizontal progress. On
     * success, urls is replaced by the new download URL and endPattern writes the links. Only call
     * it while urls is still a local path.
     */
    public void UploadFile() {
        barProgressDialog = new ProgressDialog(this);

        barProgressDialog.setMessage("Preparing to upload");
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        barProgressDialog.setProgress(0);
        barProgressDialog.setCanceledOnTouchOutside(false);
        barProgressDialog.setMax(100);
        barProgressDialog.show();

        // urls must be the profilepic.jpg file path here. Uri.fromFile would otherwise point at a
        // path that is not a file.
        Uri file = Uri.fromFile(new File(urls));
        // The new id is assigned before the upload, so the storage path and the multiple_dp node
        // written later by endPattern share it.
        uniq = "" + session.getTimes();

        StorageReference uploadRef = mStorage.child(session.geParams("email") + "/multiple_dp/" + uniq + ".jpg");
        uploadRef.putFile(file)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Computes the percentage of bytes sent. For 512 of 2048 bytes, progress
                        // is 100.0 × 512 / 2048 = 25.0.
                        final double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                barProgressDialog.setMessage("Uploading...");
                                barProgressDialog.incrementProgressBy((int) progress);
                            }
                        });
                    }
                })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

                        session.showToast("Upload Paused");
                        barProgressDialog.dismiss();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        session.showToast("Upload failed");
                        barProgressDialog.dismiss();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        session.showToast("profile pic changed");
                        session.showLog(uniq);
                        // The download URL is rebuilt from uniq the same way onCreate builds it,
                        // so friends' u_dp entries store a URL, not a local path.
                        urls = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/" + session.geParams("email").replace("+", "%2B") + "%2Fmultiple_dp%2F" + uniq + ".jpg?alt=media";
                        session.showLog("upload urls " + urls);
                        // endPattern calls finish, and the dialog is dismissed just after so it
                        // does not outlive the activity's window.
                        endPattern();
                        barProgressDialog.dismiss();
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 2, 3 and 4 are the Skip, Done and Delete items added in onCreateOptionsMenu.
        switch (item.getItemId()) {

            case 2:
                inz();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case 3:
                // Done needs at least one checked friend, because endPattern links the photo only
                // to selected friends.
                if (selectedfriends.size() == 0) {
                    session.showToast("Please select atleast one friend or you can delete the pic");
                } else {
                    // A new local photo must be uploaded first. An existing photo already has a
                    // URL, so the links are written directly.
                    if (urls.endsWith("profilepic.jpg")) {

                        UploadFile();

                    } else {
                        endPattern();
                    }
                }

                break;

            case 4:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to remove this pic ");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Deleting the stored photo, then its multiple_dp entry
                        barProgressDialog = new ProgressDialog(VF.this);
                        barProgressDialog.setMessage("Deleting photo.....");
                        barProgressDialog.show();
                        // Delete is only offered when urls does not end in profilepic.jpg, so urls
                        // is the rebuilt download URL that getReferenceFromUrl can resolve.
                        StorageReference deleteref = FirebaseStorage.getInstance().getReferenceFromUrl(urls);
                        deleteref.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                barProgressDialog.cancel();
                                session.showToast("File deleted successfully");
                                // The multiple_dp/<uniq> node is removed only after the storage
                                // object is deleted. A failed delete leaves both in place and the
                                // screen open.
                                mFirebaseInstance.getReference("users").child(session.getBackData("mynumber")).child("multiple_dp").child(uniq).removeValue();
                                finish();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                barProgressDialog.cancel();
                                session.showToast("File deleted unsuccessfully try again");
                            }
                        });
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;

            default:
                break;
        }
        // Always defers to the superclass, even for handled items, so the result is the
        // framework's default.
        return super.onOptionsItemSelected(item);

    }


    /**
     * Rewrites the links between this photo and the selected friends, then closes the screen. A
     * selected friend mapped to a different photo is first unlinked from it. Then every selected
     * friend gets a multiple_dp/<uniq>/<friend> entry holding the current time, and a u_dp entry
     * holding urls.
     */
    private void endPattern() {


        for (Object key : hashMap.keySet()) {
            if (selectedfriends.contains(key)) {
                // Friends whose hashMap value differs from urls lose their old multiple_dp entry
                // and their u_dp entry. Unselected friends are left untouched.
                if (!hashMap.get(key + "").equals(urls)) {
                    mFirebaseInstance.getReference("users").child(session.getBackData("mynumber")).child("multiple_dp").child(hashMap.get(key)).child("" + key).removeValue();
                    // Issued before the setValue below on the same u_dp path. Writes from one
                    // client apply in order, so the new URL is what remains.
                    mFirebaseInstance.getReference("users").child("" + key).child("for_myself").child("u_dp").child(session.getBackData("mynumber")).removeValue();
                }
            }

        }
        for (String s : selectedfriends) {

            // The time is read per friend. Every selected friend gets both writes even if already
            // linked, which refreshes the stored time.
            final long currenttime = session.getTimes();


            //Setting to his node
            mFirebaseInstance.getReference("users").child(session.getBackData("mynumber")).child("multiple_dp").child(uniq).child(s).setValue("" + currenttime);
            //setting to his friend node
            mFirebaseInstance.getReference("users").child(s).child("for_myself").child("u_dp").child(session.getBackData("mynumber")).setValue(urls);
        }
        // Finishes without waiting for the writes. Firebase keeps the queued writes and sends them
        // independently of this activity.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Relies on urls set in onCreate for select_4dp. Delete appears only for an existing
        // photo, never for a new local profilepic.jpg path. Other subjects get no extra items.
        switch (subject) {
            case "select":
                menu.add(0, 2, 0, "Skip").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case "select_4dp":

                menu.add(0, 3, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (!urls.endsWith("profilepic.jpg")) {
                    menu.add(0, 4, 0, "Delete").setIcon(R.drawable.delete_black).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                }
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets AppController.firstLog to false, calls startOnlineUpdates("VF"), then starts SA. Both Skip
     * and the last inform write lead here.
     */
    public void inz() {

        AppController.getInstance().firstLog = false;
        AppController.getInstance().startOnlineUpdates("VF");

        startActivity(new Intent(getApplicationContext(),
                SA.class));

    }

    /**
     * Sets the plain toolbar as the action bar with an up arrow, which onOptionsItemSelected maps
     * to onBackPressed.
     */
    private void setToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the challenge subject, the first resume only clears isFirst. Any later resume, such
        // as coming back from DuetImages, finishes the screen, so the list is read again on the
        // next visit.
        if (subject.equals("challenge") && !isFirst) {
            finish();
        }
        isFirst = false;
    }
}
