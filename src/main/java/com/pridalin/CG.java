/*
 * Edits one short text and saves it according to the "userid" extra, which onCreate uses to pick a
 * title, hint, length limit and initial value. SendData rejects empty input, stops when the
 * network check gives null, and then writes Firebase and the local preferences for that mode. In
 * "newgroup" mode, showFriends lists the stored friends with checkboxes and gathers the ticked ids
 * in selectedfriends, which createGroup reads when the group is saved. A group rename returns the
 * id and new name as RESULT_OK.
 */
package com.pridalin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits one name-like text, chosen by the "userid" extra:
 * "status" my status, "name" my name, "newgroup" a new group (name plus the friends to add),
 * anything else the name of the group with that id (GI waits for RESULT_OK on request 9).
 */
public class CG extends AppCompatActivity {

    /**
     * Checked in showFriends: a friend can be ticked only while the selected count + 1 < 15. That
     * allows at most 13 friends, so a new group starts with at most 14 members including the
     * creator.
     */
    private static final int MAX_MEMBERS = 15;

    SM session;
    String userid;
    EditText text;
    RyA adapter;
    /**
     * messages and friends are parallel: row i shows friends.get(i). selectedfriends holds the
     * ticked ids in the order they were ticked.
     */
    ArrayList<Message> messages = new ArrayList<>();
    ArrayList<String> friends = new ArrayList<>();
    ArrayList<String> selectedfriends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        session = new SM(this);
        userid = getIntent().getStringExtra("userid");
        // Without the extra, the screen opens in new-group mode.
        if (userid == null) {
            userid = "newgroup";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        text = findViewById(R.id.text);
        text.setVisibility(View.VISIBLE);
        // A status may be up to 150 characters; a name or group name up to 40.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(userid.equals("status") ? 150 : 40)});
        Button btnShow = findViewById(R.id.btnShow);
        btnShow.setVisibility(View.VISIBLE);
        btnShow.setText("Save");

        switch (userid) {
            case "status":
                setTitle("Edit status");
                text.setHint("Status");
                text.setText(session.htmlformString(session.clear_string(session.retStatus(session.geParams("Status")))));
                break;
            case "name":
                setTitle("Edit name");
                text.setHint("Name");
                text.setText(session.getBackData("name"));
                break;
            case "newgroup":
                setTitle("New group");
                text.setHint("Group name");
                btnShow.setText("Create group");
                showFriends();
                break;
            default:
                setTitle("Edit group name");
                text.setHint("Group name");
                // The current group name comes from the "<id>info" preferences, or "" when none is
                // stored.
                text.setText(getSharedPreferences(userid + "info", MODE_PRIVATE).getString("name", ""));
                break;
        }
        // Puts the cursor after any text that was filled in.
        text.setSelection(text.getText().length());
    }

    /** The friends from "loginDetail"/"yourStringName", each with a checkbox. */
    private void showFriends() {
        String mystring = getSharedPreferences("loginDetail", MODE_PRIVATE).getString("yourStringName", "");
        if (!mystring.equals("")) {
            for (String s : mystring.split(",")) {
                // Empty entries are skipped before either list grows, so friends and messages keep
                // the same positions.
                if (s.equals("")) {
                    continue;
                }
                friends.add(s);
                String photo = getSharedPreferences(s + "info", MODE_PRIVATE).getString("photo", "");
                messages.add(new Message(session.htmlformString(session.getNames(s)), "", "", s, photo));
            }
        }
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RyA(this, this, messages, "select");
        adapter.Add_check(selectedfriends);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CheckBox checkBox = view.findViewById(R.id.chkSelected);
                String id = friends.get(position);
                // Tapping a ticked friend unticks them; otherwise the friend is ticked only under
                // the limit, and a toast explains a refusal.
                if (selectedfriends.contains(id)) {
                    selectedfriends.remove(id);
                    checkBox.setChecked(false);
                } else if (selectedfriends.size() + 1 < MAX_MEMBERS) {
                    selectedfriends.add(id);
                    checkBox.setChecked(true);
                } else {
                    session.showToast("Max " + MAX_MEMBERS + " members in group");
                }
                // The adapter is handed the updated selection after every tap.
                adapter.Add_check(selectedfriends);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /** onClick of btnShow in commonlist. */
    public void SendData(View view) {
        // The trimmed text is used only for the empty check, the user name and the group names;
        // the status branch re-reads the field with its formatting.
        String value = text.getText().toString().trim();
        if (value.equals("")) {
            session.showToast("Please enter something");
            return;
        }
        // A null result ends the save and the screen stays open.
        if (session.NetWorkDetect("No internet") == null) {
            return;
        }
        String me = session.getBackData("mynumber");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        switch (userid) {
            case "status": {
                // The field's spans are turned into HTML, then double quotes and hyphens are
                // swapped for "&v&sp;" and "&nxx&". Quotes are replaced first, and that marker has
                // no hyphen, so the second replace leaves it alone.
                String status = session.clear_string(session.spannedToHtml(text.getText()))
                        .replace("\"", "&v&sp;").replace("-", "&nxx&");
                session.updateRDB(me, Constants.status, status);
                // The same encoded status is kept locally under "Status" in the SM.PREF_NAME
                // preferences.
                getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE).edit().putString("Status", status).apply();
                session.showToast("Status updated");
                finish();
                break;
            }
            case "name":
                database.getReference("users").child(me).child("for_others").child(Constants.name).setValue(value);
                // full_name stores a compact form of the name, e.g. "Ann Lee" becomes "annlee",
                // next to the display name under for_others.
                database.getReference("full_name").child(me).setValue(value.replace(" ", "").toLowerCase());
                getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE).edit().putString("name", value).apply();
                session.showToast("Name updated");
                finish();
                break;
            case "newgroup":
                createGroup(database, me, value);
                break;
            default: {
                // A rename writes gName plus a status line, mirrors both in "<id>info", and
                // returns id and name to the caller.
                DatabaseReference group = database.getReference(Constants.group_key).child(userid);
                group.child(Constants.gName).setValue(value);
                group.child(Constants.gPosition).setValue(me + " changed the group name");
                SharedPreferences.Editor editor = getSharedPreferences(userid + "info", MODE_PRIVATE).edit();
                editor.putString("name", value);
                editor.putString("group_position", me + " changed the group name");
                editor.apply();
                Intent data = new Intent();
                data.putExtra("id", userid);
                data.putExtra("name", value);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    }

    /**
     * Writes group_key/<gid> (owner me, members me and the chosen friends), each member's
     * users/<id>/all_groups/<gid>, and the local group lists, then opens the group chat.
     */
    private void createGroup(FirebaseDatabase database, String me, String name) {
        // The new group id comes from session.getNewId; one time value is reused for every member
        // entry.
        String gid = session.getNewId();
        String time = "" + session.getTimes();
        DatabaseReference groups = database.getReference(Constants.group_key);
        DatabaseReference group = groups.child(gid);
        ArrayList<String> members = new ArrayList<>(selectedfriends);
        // The creator is put at the front, so they are a member along with the chosen friends.
        members.add(0, me);

        Map<String, Object> node = new HashMap<>();
        node.put(Constants.gName, name);
        node.put(Constants.gPhoto, "");
        node.put(Constants.gOwner, me);
        node.put(Constants.gPosition, me + " created this group");
        node.put(Constants.gTopics, "");
        String regId = getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", "");
        // The regId key is written into the group node only when a registration id is stored.
        if (!regId.equals("")) {
            node.put(Constants.regId, regId);
        }
        Map<String, Object> memberNodes = new HashMap<>();
        for (String id : members) {
            Map<String, Object> member = new HashMap<>();
            member.put("time", time);
            memberNodes.put(id, member);
        }
        node.put(Constants.gMember, memberNodes);
        // One setValue writes the whole group node at once, members included, replacing anything
        // already at gid.
        group.setValue(node);

        DatabaseReference users = database.getReference("users");
        for (String id : members) {
            // Each member, the creator included, gets all_groups/<gid> set to the same time.
            users.child(id).child(Constants.all_groups).child(gid).setValue(time);
        }

        SharedPreferences ids = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // The new id goes to the front of the comma list. For example, "g2" with stored "g1,"
        // gives "g2,g1,"; with nothing stored it gives "g2,".
        ids.edit().putString("groups_id", gid + "," + ids.getString("groups_id", "")).apply();
        session.saveGroupInfo(gid, groups);
        session.save_Recent(gid, this);
        session.notifyAllAct("AddNew", gid);
        session.showToast("Group created");
        // Opens the new group's chat before this screen finishes.
        session.Enter_Chat(gid, "3");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks Up as handled, so super is not consulted.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
