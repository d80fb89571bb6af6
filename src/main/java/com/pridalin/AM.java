/*
 * Lets the user pick recipients from the stored friend list (and, when forwarding or sending, from
 * recent chats and groups), then acts on the choice according to the "subj_id" extra. onCreate
 * fills the parallel ids and names lists through add, so a list position is always an index into
 * ids. In secret mode one tap starts the incognito chat. Otherwise the Send button collects the
 * ticked positions through chosen and passes them to addMembers, challenge or forward; challenge
 * and forward run only after the network check passes. Each path closes the activity once it has
 * done its work.
 */
package com.pridalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.pridalin.CV.Constants;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.SM;
import com.pridalin.Service.SendMess;
import com.pridalin.database.ChatList;
import com.pridalin.incognitoChat.activity.ChatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks friends (loginDetail "yourStringName") and groups, then by "subj_id":
 * - "forward": sends again the message "fid" of the chat table "image" ("blur" is its preview);
 *   from a post (fid "Photos" or "Text") it shares "image" as "next" does.
 * - "next": sends "image" as a message of subject "fid" (a post's picture, or a draft).
 * - "challenge": uploads the picture "image" and puts a challenge {url, topic, sender, blur} under
 *   each friend's for_myself/challenge, then tells the feed ("ViralWeb" "0").
 * - "Secret": one friend, kept in prefs "hide"/"allid", invited to an incognito chat.
 * - "update_group": adds friends to the group "fid" whose members are "image".
 * Messages go where the chat sends them: a user's real_time node, a group's gMember/<me>/msg; a
 * row is added to each chat's table.
 */
public class AM extends AppCompatActivity {
    SM session;
    /**
     * All five are set in onCreate and are never null afterwards, because a missing extra becomes
     * "".
     */
    String subj, fid, image, blur, me;
    /**
     * ids and names are kept in step by add: names.get(i) is the label of ids.get(i), and the
     * adapters show names.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_am);
        session = new SM(this);
        // Used to leave the user out of the recipients and as the sender of everything written
        // below.
        me = session.geParams("email");
        Intent intent = getIntent();
        subj = intent.getStringExtra("subj_id");
        fid = intent.getStringExtra("fid");
        image = intent.getStringExtra("image");
        blur = intent.getStringExtra("blur");
        // Turning null into "" lets the equals and contains checks below run without null guards.
        if (subj == null) subj = "";
        if (fid == null) fid = "";
        if (image == null) image = "";
        if (blur == null) blur = "";

        Toolbar toolbar = findViewById(R.id.am_toolbar);
        list = findViewById(R.id.am_list);
        Button send = findViewById(R.id.am_send);
        // Groups are offered only for "forward" and "next"; a challenge, secret chat or member
        // update goes to friends alone.
        boolean withGroups = subj.equals("forward") || subj.equals("next");
        // The friend list is one comma-separated string; an empty or blank entry from the split is
        // dropped by add.
        for (String id : getSharedPreferences("loginDetail", MODE_PRIVATE).getString("yourStringName", "").split(",")) {
            // Wrapping in commas matches whole ids only. For example, image "+11,+22," becomes
            // ",+11,+22,", which contains ",+22," but not ",+2,". So +22 is hidden as an existing
            // member, while +2 is still offered.
            if (subj.equals("update_group") && ("," + image).contains("," + id + ",")) continue;
            add(id, session.getNames(id));
        }
        if (withGroups) {
            // Recent chats and stored group ids are joined with a comma; add drops any id that
            // appears in both, or that is already a friend.
            String groups = getSharedPreferences("recenet_chat", MODE_PRIVATE).getString("username", "")
                    + "," + getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("groups_id", "");
            for (String id : groups.split(",")) {
                // Entries starting with "+" are left out here, so this loop adds only the other
                // ids, each labelled with " (group)".
                if (!id.startsWith("+")) add(id, session.getNames(id) + " (group)");
            }
        }

        // Secret mode uses a plain single-tap list with no Send button and returns early, so the
        // multi-choice setup below never runs.
        if (subj.equals("Secret")) {
            toolbar.setTitle("Start a secret chat");
            send.setVisibility(View.GONE);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startSecret(ids.get(position));
                }
            });
            return;
        }
        toolbar.setTitle(subj.equals("update_group") ? "Add members" : "Send to");
        // Multiple choice mode is what makes getCheckedItemPositions in chosen report the ticked
        // rows.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> chosen = chosen();
                if (chosen.isEmpty()) {
                    session.showToast("Choose someone first");
                } else if (subj.equals("update_group")) {
                    addMembers(chosen);
                } else if (session.NetWorkDetect("No internet connection") != null) {
                    if (subj.equals("challenge")) {
                        challenge(chosen);
                    } else {
                        forward(chosen);
                    }
                }
            }
        });
    }

    /**
     * An id is added only if it is not blank, not already listed and not the user's own. A
     * duplicate keeps its first label, so a friend also found among recent chats is not relabelled
     * as a group.
     */
    private void add(String id, String name) {
        if (!id.trim().equals("") && !ids.contains(id) && !id.equals(me)) {
            ids.add(id);
            names.add(name);
        }
    }

    private ArrayList<String> chosen() {
        ArrayList<String> chosen = new ArrayList<>();
        // Positions the user never touched read as false from SparseBooleanArray.get, so looping
        // over every index is enough.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < ids.size(); i++) {
            if (checked.get(i)) chosen.add(ids.get(i));
        }
        return chosen;
    }

    /** Sends the chosen message to each chat, as the chat itself would. */
    private void forward(ArrayList<String> chosen) {
        // These defaults serve "next" and forwarded posts: subject is fid, image is both the
        // message and the file, and there is no size or preview.
        String subject = fid, message = image, file = image, size = "", preview = "";
        // Only a chat message is looked up. Here image names the chat table and fid is the row to
        // read.
        if (subj.equals("forward") && !fid.equals("Photos") && !fid.equals("Text")) {
            Cursor row = new ChatList(this, image).getData(fid);
            // A missing row ends the whole forward before anything is written; the cursor is
            // closed on both paths.
            if (!row.moveToFirst()) {
                row.close();
                session.showToast("Message not found");
                return;
            }
            // Columns 0, 1 and 4 of the row are read as the message text, the subject and the file
            // path.
            message = row.getString(0);
            subject = row.getString(1);
            file = row.getString(4);
            row.close();
            preview = blur;
            if (subject.equals("Image") || subject.equals("Video") || subject.equals("Audio") || subject.equals("File")) {
                // File.length gives 0 for a missing file, so size becomes "0" rather than failing.
                size = new File(file).length() + "";
            }
        }
        // Each recipient gets its own id, base + i. For example, base 1000 with three recipients
        // gives "1000", "1001" and "1002"; the same value fills every id column of that row.
        long base = System.currentTimeMillis();
        for (int i = 0; i < chosen.size(); i++) {
            String peer = chosen.get(i);
            String idNo = (base + i) + "";
            // The local table is "c" plus the peer id without "+", e.g. "+4412" uses "c4412". The
            // row is written before delivery, so it stays even when deliver throws.
            new ChatList(this, "c" + peer.replace("+", "")).insert(message, subject, session.Ctime(), me, file,
                    idNo, preview, idNo, idNo, idNo, idNo, idNo);
            try {
                SendMess.deliver(this, peer, subject, message, idNo, "", size, preview);
            } catch (Exception e) {
                session.showLog("forward " + e.getMessage());
                // On failure, that peer is logged and skipped for markSent, the recents list and
                // the AddNew notice; the loop continues and the toast still reads "Sent".
                continue;
            }
            SendMess.markSent(this, peer, idNo);
            session.save_Recent(peer, this);
            session.notifyAllAct("AddNew", peer);
        }
        session.showToast("Sent");
        finish();
    }

    /** Uploads the picture once, then gives each friend the challenge. */
    private void challenge(final ArrayList<String> chosen) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Sending challenge");
        // The dialog cannot be dismissed by the user, so the screen stays blocked until the upload
        // either succeeds or fails.
        dialog.setCancelable(false);
        dialog.show();
        File file = new File(image);
        FirebaseStorage.getInstance().getReference().child(me + "/challenge/" + file.getName()).putFile(Uri.fromFile(file))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download address is built from the stored path, with "+" encoded as
                        // %2B and "/" as %2F. For example, "+11/challenge/a.jpg" becomes
                        // "%2B11%2Fchallenge%2Fa.jpg".
                        String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/"
                                + taskSnapshot.getMetadata().getPath().replace("+", "%2B").replace("/", "%2F") + "?alt=media";
                        DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");
                        // One key is shared by all recipients, so every friend's copy sits under
                        // the same timestamp.
                        String key = System.currentTimeMillis() + "";
                        for (String friend : chosen) {
                            HashMap<String, String> challenge = new HashMap<>();
                            challenge.put("url", url);
                            challenge.put("topic", "challenge");
                            challenge.put("sender", me);
                            challenge.put("blur", blur);
                            // The writes are not awaited: the dialog closes and the activity
                            // finishes straight after they are issued.
                            users.child(friend).child("for_myself").child("challenge").child(key).setValue(challenge);
                        }
                        dialog.dismiss();
                        // A local broadcast reaches receivers in this process only; it carries
                        // subject "0" and the picture path.
                        Intent sent = new Intent("ViralWeb");
                        sent.putExtra("subject", "0");
                        sent.putExtra("path", image);
                        LocalBroadcastManager.getInstance(AM.this).sendBroadcast(sent);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the activity stays open with the ticks intact, so Send can be
                        // pressed again.
                        dialog.dismiss();
                        session.showToast("Challenge not sent: " + e.getMessage());
                    }
                });
    }

    /** Keeps the friend among the secret chats and invites them, as MessageActivity.sendSec does. */
    private void startSecret(String friend) {
        // The friend is recorded under "hide"/"allid" first; then value 1 is written at
        // users/<friend>/for_myself/incognito/<me>.
        session.Addtolist(friend + ",", "hide", "allid");
        FirebaseDatabase.getInstance().getReference("users").child(friend).child("for_myself")
                .child(Constants.incognito).child(me).setValue(1);
        Intent chat = new Intent(this, ChatActivity.class);
        chat.putExtra("user_id", friend);
        chat.putExtra("x", "y");
        startActivity(chat);
        finish();
    }

    /** Adds the friends to group fid the way CG writes its members. */
    private void addMembers(ArrayList<String> chosen) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference group = database.getReference(Constants.group_key).child(fid);
        String time = session.getTimes() + "";
        // Member ids are added to the front of the stored list, falling back to image when nothing
        // is stored. For example, "+33" added to "+11,+22," gives "+33,+11,+22,".
        SharedPreferences info = getSharedPreferences(fid + "info", MODE_PRIVATE);
        String members = info.getString("status", image);
        String added = "";
        for (String id : chosen) {
            // For each chosen id, the same time goes to gMember/<id>/time and to
            // users/<id>/all_groups/<fid>, matching the shape createGroup in CG writes.
            group.child(Constants.gMember).child(id).child("time").setValue(time);
            database.getReference("users").child(id).child(Constants.all_groups).child(fid).setValue(time);
            members = id + "," + members;
            // Builds the readable list for the group's status line, e.g. "+33, +44".
            added = added.equals("") ? id : added + ", " + id;
        }
        // Written once after the loop, so a single line names everyone who was added.
        group.child(Constants.gPosition).setValue(me + " added " + added);
        info.edit().putString("status", members).apply();
        session.showToast("Group Updated");
        finish();
    }
}
