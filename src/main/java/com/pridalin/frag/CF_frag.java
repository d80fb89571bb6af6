/*
 * Shows one of three lists in a RecyclerView, chosen by the "subject" string extra of the host
 * activity's intent: a contact list with live search and a dial dialog, a checkable list of
 * friends read from shared preferences, or the user's notifications read from Firebase Realtime
 * Database. All three modes fill the same messages list that is bound to the adapter. Each mode
 * installs its own item-click listener, which indexes back into lists built alongside messages. In
 * friend mode, SendData later walks selectedfriends and calls sendNotif for each entry. When the
 * write for the last index completes, the progress dialog closes and SA starts.
 */
package com.pridalin.frag;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.Comments;
import com.pridalin.Message;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.UP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CF_frag extends Fragment {
    /**
     * Friend ids in stored order. In select mode a row's position indexes this array directly, so
     * it must stay in step with messages. Being static, it is shared by every instance.
     */
    static String[] Myfriendlist;
    /**
     * Static, and every listener reaches views through this field, so callbacks act on
     * whichever instance inflated last.
     */
    static View rootView;
    EditText Etext;
    String Nusers;
    RyA adapter;
    Spanned htmlData;
    /**
     * Rows bound to the adapter. In contact mode this is the filtered subset of messages1; in the
     * other modes it is the full list.
     */
    ArrayList<Message> messages;
    /**
     * Unfiltered contacts, copied once after loading. Each search keystroke rebuilds messages from
     * this list.
     */
    ArrayList<Message> messages1;
    ProgressDialog pDialog;
    SharedPreferences prefs;
    SM session;
    /**
     * Topic of each notification. It is inserted at index 0 together with its row and its
     * timespan_id entry, so index i in all three lists refers to the same notification.
     */
    ArrayList<String> sub_id;
    String subject;
    /**
     * post_id of each notification, kept parallel to sub_id and messages.
     */
    ArrayList<String> timespan_id;
    boolean fragmentAlreadyLoaded = false;
    String mystring = "";
    /**
     * Ids currently checked in select mode. SendData sends one notification per entry.
     */
    ArrayList<String> selectedfriends = new ArrayList<>();
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    /**
     * Counts notification children visited in the read loop and decides which of them are pruned
     * from the server.
     */
    int x = 0;
    /**
     * Counts notifications handled so far, with a row or without one. When it equals the child
     * count, the progress bar is hidden and the adapter refreshed.
     */
    int f = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the flag only on a fresh creation without saved state; a restored fragment leaves
        // it unchanged.
        if (savedInstanceState == null && !this.fragmentAlreadyLoaded) {
            this.fragmentAlreadyLoaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        int c;
        // Assigned to the static field, replacing any view inflated by another instance.
        rootView = inflater.inflate(R.layout.cf_frag, parent, false);
        this.session = new SM(getActivity());
        // The extra must be present: getStringExtra returns null when it is missing, and
        // the switch below would then throw.
        this.subject = getActivity().getIntent().getStringExtra("subject");
        this.messages = new ArrayList<>();
        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);
        this.adapter = new RyA(getActivity(), getActivity(), this.messages, this.subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.adapter);
        // c is 0 for contact, 1 for select, 2 for notification, or -1 for anything else, which
        // matches no branch below, so the view is returned with an empty list.
        switch (subject) {
            case "contact":
                c = 0;
                break;
            case "select":
                c = 1;
                break;
            case "notification":
                c = 2;
                break;
            default:
                c = -1;
                break;
        }
        if (c == 0) {
            this.messages1 = new ArrayList<>();
            // The progress bar stays up until the contacts arrive.
            rootView.findViewById(R.id.progressBar3).setVisibility(View.VISIBLE);
            // One-shot read of users/<mynumber>/Contacts; each child's key and value become one
            // row.
            this.mFirebaseInstance.getReference("users").child(this.session.getBackData("mynumber")).child("Contacts").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot contact : dataSnapshot.getChildren()) {
                            // The child's value string is passed three times (once through
                            // htmlformString), the key once, and "!" last.
                            messages.add(new Message(session.htmlformString(contact.getValue().toString()), contact.getValue().toString(), contact.getKey(), contact.getValue().toString(), "!"));
                        }
                        // Copies the loaded rows so that later searches can restore rows removed
                        // by filtering.
                        messages1.addAll(messages);
                        adapter.notifyDataSetChanged();
                        rootView.findViewById(R.id.progressBar3).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    rootView.findViewById(R.id.progressBar3).setVisibility(View.GONE);
                }
            });
            rootView.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            this.Etext = rootView.findViewById(R.id.search);
            this.Etext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke starts from an empty list and refills it from messages1.
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    String query = s.toString().toLowerCase();
                    if (!query.equals("")) {
                        for (int i = 0; i < messages1.size(); i++) {
                            // Case-insensitive substring match on the HTML text of each row's
                            // message. For example, the query "an" keeps rows whose text contains
                            // "an" or "AN". Before the contacts load, messages1 is empty, so any
                            // query shows no rows.
                            if (session.spannedToHtml(messages1.get(i).getMessage()).toLowerCase().contains("" + query)) {
                                messages.add(messages1.get(i));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                    // An empty query restores every loaded contact.
                    messages.addAll(messages1);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // position indexes messages, the currently filtered list, so the dialog acts on the
            // row actually shown.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    AlertDialog.Builder alertManager = session.alertManager(getActivity(), "Are you sure you want to Save this to contact?", "");
                    alertManager.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
                            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, messages.get(position).getTime());
                            contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                            contentValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, messages.get(position).getExtra());
                            getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
                        }
                    });
                    alertManager.setNegativeButton("Call", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // Opens the dialer with the clicked row's key, the number, under the tel:
                            // scheme. ACTION_DIAL fills in the number without placing the call.
                            intent.setData(Uri.parse("tel:" + messages.get(position).getTime()));
                            startActivity(intent);
                        }
                    });
                    alertManager.show();
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        } else if (c == 1) {
            rootView.findViewById(R.id.nextbtn).setVisibility(View.VISIBLE);
            // The friend list is stored under key "yourStringName" in the private preferences file
            // "loginDetail"; an empty default skips building rows.
            this.prefs = getActivity().getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
            this.mystring = this.prefs.getString("yourStringName", "");
            if (!this.mystring.equals("")) {
                // Stored friend list is a comma-separated string
                Myfriendlist = this.mystring.split(",");
                // Every friend starts selected, because each one is added to selectedfriends as
                // its row is built. For example, "a,b" yields two checked rows.
                for (String friend : Myfriendlist) {
                    String names = this.session.getNames(friend);
                    Spanned htmlformString = this.session.htmlformString(names);
                    this.selectedfriends.add(friend);
                    // The photo comes from a preferences file named after the friend plus "info",
                    // and is empty when absent.
                    this.messages.add(new Message(htmlformString, "", "", friend, getActivity().getSharedPreferences(friend + "info", Context.MODE_PRIVATE).getString("photo", "")));
                }
            }
            // Hands the current selection to the adapter so it can render the checkboxes.
            this.adapter.Add_check(this.selectedfriends);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Toggles by the row's current checkbox state. ArrayList.remove(Object)
                    // removes only the first equal entry, so a friend listed twice in the stored
                    // string stays in the list after one uncheck.
                    CheckBox checkBox = view.findViewById(R.id.chkSelected);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedfriends.remove(Myfriendlist[position]);
                    } else {
                        checkBox.setChecked(true);
                        selectedfriends.add(Myfriendlist[position]);
                    }
                    // Re-sent after every toggle so the adapter sees the change.
                    adapter.Add_check(selectedfriends);
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        } else if (c == 2) {
            rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            this.timespan_id = new ArrayList<>();
            this.sub_id = new ArrayList<>();
            // One-shot read of users/<email>/for_myself/notification. Each child is expected to
            // hold post_id, topic, number, status and post_img.
            this.mFirebaseInstance.getReference("users").child(this.session.geParams("email")).child("for_myself").child("notification").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Taken before the loop; both the hide-progress check and the pruning
                        // threshold compare against it.
                        int childrenCount = (int) dataSnapshot.getChildrenCount();
                        for (DataSnapshot notification : dataSnapshot.getChildren()) {
                            x++;
                            final String key = notification.getKey();
                            String imageId = notification.child("post_id").getValue().toString();
                            String topic = notification.child("topic").getValue().toString();
                            final String owner = notification.child("number").getValue().toString();
                            String status = notification.child("status").getValue().toString();
                            String postImg = notification.child("post_img").getValue().toString();
                            // The user's own notifications are built at once from local params.
                            // Others need an extra read of users/<owner>, so their rows arrive
                            // later, in whatever order those callbacks return.
                            if (owner.equals(session.geParams("email"))) {
                                htmlData = session.htmlformString(session.geParams("name"));
                                // Inserting at index 0 keeps the three lists aligned and reverses
                                // the order, so the last child handled becomes the first row.
                                timespan_id.add(0, imageId);
                                sub_id.add(0, topic);
                                messages.add(0, new Message(htmlData, "<font color='#288679'>" + status + "</font> <font color='#cccccc'> <small>" + SM.parseDate(key) + "</small></font>", postImg, owner, session.geParams("image_url")));
                                f++;
                                if (f == childrenCount) {
                                    rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Nested read of the owner's record. It also passes the snapshot
                                // to offlineUserData and takes the avatar from for_others/dp_url.
                                mFirebaseInstance.getReference("users").child(owner).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot ownerSnapshot) {
                                        if (ownerSnapshot.exists()) {
                                            session.offlineUserData(owner, ownerSnapshot);
                                            if (owner.equals(session.getNames(owner))) {
                                                Nusers = ownerSnapshot.child("for_others").child(Constants.name).getValue().toString();
                                            } else {
                                                Nusers = owner;
                                            }
                                            htmlData = session.fromHtml(session.getNames(Nusers));
                                            timespan_id.add(0, imageId);
                                            sub_id.add(0, topic);
                                            messages.add(0, new Message(htmlData, "<font color='#288679'>" + status + "<font> <font color='#cccccc'> <small>" + SM.parseDate(key) + "</font></small>", postImg, owner, ownerSnapshot.child("for_others").child(Constants.dp_url).getValue().toString()));
                                        }
                                        // A notification whose owner is gone is counted too, so the
                                        // list still shows once every read has answered.
                                        f++;
                                        if (f == childrenCount) {
                                            rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        f++;
                                        if (f == childrenCount) {
                                            rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                            // Keep only the latest 20 notifications on the server
                            if (x <= childrenCount - 20) {
                                // With 25 children, x runs from 1 to 25, and the first 5 children
                                // visited (x ≤ 5) are removed, leaving 20. Rows for those removed
                                // children are still built during this pass.
                                mFirebaseInstance.getReference("users").child(session.geParams("email")).child("for_myself").child("notification").child(key).removeValue();
                            }
                        }
                        // Refreshes after the loop. Rows added by nested reads are refreshed by
                        // their own callbacks once f reaches the count.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    session.showToast("Network error");
                }
            });
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Rows whose getExtra contains "Followed you" open UP with the row's
                    // getSubject as id. Other rows open Comments with the topic and post id stored
                    // at the same index in sub_id and timespan_id.
                    if (messages.get(position).getExtra().contains("Followed you")) {
                        Intent intent = new Intent(getActivity(), UP.class);
                        intent.putExtra("id", messages.get(position).getSubject());
                        startActivity(intent);
                    } else {
                        Intent intent2 = new Intent(getActivity(), Comments.class);
                        intent2.putExtra("topic", sub_id.get(position));
                        intent2.putExtra("id", timespan_id.get(position));
                        startActivity(intent2);
                    }
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        }
        return rootView;
    }

    public void SendData(View view) {
        // A non-cancelable dialog that stays up until the completion callback for the last index
        // runs, or closes at once when no friend is checked.
        this.pDialog = new ProgressDialog(getActivity());
        this.pDialog.setMessage("Checking");
        this.pDialog.setIndeterminate(false);
        this.pDialog.setCancelable(false);
        this.pDialog.show();
        for (int i = 0; i < this.selectedfriends.size(); i++) {
            // The index is passed so the completion callback can tell which write is the last one.
            sendNotif(this.selectedfriends.get(i), i);
        }
        // With no friend checked there is no write to wait for.
        if (this.selectedfriends.isEmpty()) {
            this.pDialog.cancel();
            inz();
        }
    }

    public void sendNotif(String number, final int f) {
        DatabaseReference child;
        try {
            JSONObject jSONObject = new JSONObject();
            // The payload is the same for every recipient except sender_id; time comes from
            // session.Ctime().
            jSONObject.put("complete_mess", "Hey there I m on PridaLin");
            jSONObject.put("image_url", "");
            jSONObject.put("subject", "inform");
            jSONObject.put("id_no", "");
            jSONObject.put("time", this.session.Ctime());
            jSONObject.put("extraStr", this.session.geParams("email"));
            jSONObject.put("file_size", "");
            jSONObject.put("bmpstring", "");
            jSONObject.put("viral_name", this.session.geParams("name"));
            jSONObject.put("a", "");
            Map<String, Object> hashMap = new HashMap<>();
            // Numbers starting with "+" are users; anything else is a group id
            if (number.startsWith("+")) {
                jSONObject.put("sender_id", this.session.geParams("email"));
                hashMap.put("id", number);
                hashMap.put("message", jSONObject.toString());
                // User case: updateChildren writes the id and message keys under the sender's own
                // send_activity, so each call replaces the values written by the previous call.
                child = this.mFirebaseInstance.getReference("users").child(this.session.geParams("email")).child("send_activity");
            } else {
                jSONObject.put("sender_id", number);
                hashMap.put("msg", jSONObject.toString());
                // Group case: the payload is written under the key msg at
                // group_key/<id>/gMember/<own email>.
                child = this.mFirebaseInstance.getReference(Constants.group_key).child(number).child(Constants.gMember).child(this.session.geParams("email"));
            }
            child.updateChildren(hashMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    // Only the write for the final index closes the dialog and starts SA;
                    // completions of earlier indices do nothing.
                    if (f == selectedfriends.size() - 1) {
                        pDialog.cancel();
                        inz();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Item id 2 starts SA through inz, and home triggers back navigation. The superclass
        // result is returned in every case.
        if (itemId == 2) {
            inz();
        } else if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void inz() {
        // Starts SA using the application context of the host activity.
        startActivity(new Intent(getActivity().getApplicationContext(), SA.class));
    }
}
