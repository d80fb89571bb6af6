/*
 * Runs one incognito conversation screen. onCreate picks the inviter or invitee role from the
 * intent, then listens to the shared incognito_chat node and rebuilds the whole list from it on
 * every change. Sending pushes a sender/text/time map under that node, and the listener then
 * redraws every screen open on it. The screen learns of the peer from two signals: the local
 * "notific" broadcast means they joined, and an emptied node means they left. onDestroy detaches
 * the receiver and the listener, and deletes the node only when the screen is really finishing.
 */
package com.pridalin.incognitoChat.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The incognito chat with "user_id". The inviter (MessageActivity.sendSec, SecretList, AM "Secret")
 * has already written users/<peer>/for_myself/incognito/<me> = 1 and passes "x"; the invited user
 * comes from AppController's ACCEPT notification and answers with the value 2, which the
 * inviter's AppController turns into the local broadcast "notific". Messages live only under
 * incognito_chat/<both ids>, are kept in no table, and are removed when either side leaves.
 * EXTRA_CIRCULAR_REVEAL_X/Y: the point the screen opens from.
 */
public class ChatActivity extends AppCompatActivity {
    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";

    SM session;
    String me, peer, peerName;
    DatabaseReference chatRef;
    ValueEventListener listener;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    ArrayList<String> lines = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView status;
    EditText text;
    /**
     * Whether the last snapshot held messages. A drop from some messages to none is shown as the
     * peer leaving. Our own removeValue in onDestroy runs after the listener is detached, so only
     * the other side's removal reaches the listener.
     */
    boolean hadMessages = false;

    private final BroadcastReceiver joined = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a join from this chat's peer changes the status line; "notific" broadcasts
            // about other users are ignored.
            if (peer.equals(intent.getStringExtra("userid"))) {
                status.setText(peerName + " joined the incognito chat");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        session = new SM(this);
        me = session.geParams("email");
        peer = getIntent().getStringExtra("user_id");
        peerName = session.getNames(peer);
        Toolbar toolbar = findViewById(R.id.incognito_toolbar);
        toolbar.setTitle("Incognito: " + peerName);
        status = findViewById(R.id.incognito_status);
        text = findViewById(R.id.incognito_text);
        ListView list = findViewById(R.id.incognito_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        list.setAdapter(adapter);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The inviter passes "x" and waits. The invitee accepts by changing its own entry under
        // the inviter's node to 2.
        if (getIntent().hasExtra("x")) {
            status.setText("Waiting for " + peerName + " to accept");
        } else {
            database.getReference("users").child(peer).child("for_myself").child(Constants.incognito).child(me).setValue(2);
            status.setText("Incognito chat with " + peerName);
        }
        // Both sides derive the same node name through pairKey, whichever of them opens the
        // screen.
        chatRef = database.getReference("incognito_chat").child(pairKey(me, peer));
        listener = chatRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the full node, so the list is rebuilt from scratch rather
                // than appended to. Children come in key order, which for push keys is the order
                // of sending.
                lines.clear();
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    // A missing sender becomes the string "null", which never equals me, so such a
                    // message is shown under the peer's name.
                    String sender = String.valueOf(message.child("sender").getValue());
                    lines.add((sender.equals(me) ? "You" : peerName) + ": " + message.child("text").getValue());
                }
                if (lines.isEmpty() && hadMessages) {
                    status.setText(peerName + " left the incognito chat");
                }
                hadMessages = !lines.isEmpty();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        findViewById(R.id.incognito_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = text.getText().toString().trim();
                // Trimming first makes a whitespace-only message count as empty, and nothing is
                // sent.
                if (message.equals("")) {
                    return;
                }
                HashMap<String, String> value = new HashMap<>();
                value.put("sender", me);
                value.put("text", message);
                // The time is stored as a string, like the other two fields of the map.
                value.put("time", session.getTimes() + "");
                // push creates a new child with a unique, time-ordered key, so messages sent at
                // the same moment by both sides never overwrite each other.
                chatRef.push().setValue(value);
                text.setText("");
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(joined, new IntentFilter("notific"));
        // The reveal plays only on first creation; a screen recreated with saved state opens
        // without it.
        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_CIRCULAR_REVEAL_X)) {
            reveal(getIntent().getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0), getIntent().getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0));
        }
    }

    /** One node for the two users, whoever opened it. */
    static String pairKey(String a, String b) {
        // Orders the two ids by string comparison: "bob" and "amy" give "amy_bob" from either
        // side.
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    private void reveal(final int x, final int y) {
        final View root = findViewById(R.id.incognito_root);
        root.post(new Runnable() {
            @Override
            public void run() {
                // The posted run may arrive after the view is detached or before it has a size. A
                // circular reveal cannot start on a detached view, so both cases are skipped.
                if (!root.isAttachedToWindow() || root.getWidth() == 0) {
                    return;
                }
                // The radius is 1.1 times the longer side: a 1080 x 1920 root gives 2112.
                float radius = Math.max(root.getWidth(), root.getHeight()) * 1.1f;
                Animator animator = ViewAnimationUtils.createCircularReveal(root, x, y, 0, radius);
                animator.setDuration(400);
                animator.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(joined);
        chatRef.removeEventListener(listener);
        // isFinishing separates leaving the chat from a configuration change. Only leaving deletes
        // the conversation for both sides.
        if (isFinishing()) {
            chatRef.removeValue();
        }
        super.onDestroy();
    }
}
