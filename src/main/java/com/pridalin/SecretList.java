/*
 * Keeps two parallel lists, friend ids and their display names, rebuilt from the comma-separated
 * "allid" string in prefs "hide". The adapter shows the names, while the click handlers use the
 * same position to pick the id. onResume reloads, so a friend added through AM appears on return,
 * and a long press reloads right after removing one.
 */
package com.pridalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.incognitoChat.activity.ChatActivity;

import java.util.ArrayList;

/**
 * The secret chats behind the PIN (HF.pin.Pin with "sub_pin" "RC"): the friends kept in prefs
 * "hide"/"allid". A tap invites the friend to an incognito chat and opens it; a long press drops
 * the friend from the list; "New" picks another friend through AM ("Secret").
 */
public class SecretList extends AppCompatActivity {
    SM session;
    /**
     * ids and names always share indexes, and names backs the adapter.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_list);
        session = new SM(this);
        Toolbar toolbar = findViewById(R.id.secret_toolbar);
        toolbar.setTitle("Secret chats");
        ListView list = findViewById(R.id.secret_list);
        list.setEmptyView(findViewById(R.id.secret_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position the adapter reports indexes ids directly because load() fills both
                // lists in the same order.
                String friend = ids.get(position);
                // Before the chat opens, a 1 is written at
                // users/<friend>/for_myself/<Constants.incognito>/<my email>.
                FirebaseDatabase.getInstance().getReference("users").child(friend).child("for_myself")
                        .child(Constants.incognito).child(session.geParams("email")).setValue(1);
                Intent chat = new Intent(SecretList.this, ChatActivity.class);
                chat.putExtra("user_id", friend);
                chat.putExtra("x", "y");
                startActivity(chat);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id goes with a trailing comma, the separator load() splits on. load() then
                // rebuilds both lists from prefs, so the removed row goes away.
                session.Removetolist(ids.get(position) + ",", "hide", "allid");
                session.showToast(names.get(position) + " removed from secret chats");
                load();
                return true;
            }
        });
        findViewById(R.id.secret_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecretList.this, AM.class);
                intent.putExtra("subj_id", "Secret");
                intent.putExtra("image", "");
                intent.putExtra("fid", "Secret");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        SharedPreferences hide = getSharedPreferences("hide", MODE_PRIVATE);
        ids.clear();
        names.clear();
        // For example, "a,b," splits to ["a","b"] because split drops trailing empties, and an
        // empty preference splits to [""]. The check below skips such empty entries.
        for (String id : hide.getString("allid", "").split(",")) {
            if (!id.equals("")) {
                ids.add(id);
                names.add(session.getNames(id));
            }
        }
        // The adapter is notified only after both lists are fully rebuilt, so the names and ids
        // never disagree.
        adapter.notifyDataSetChanged();
    }
}
