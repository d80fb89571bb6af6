/*
 * Shows a phone-number search screen: a search bar prefilled with the stored country code, a
 * button that runs a two-step Firebase Realtime Database lookup, and a list that shows the match.
 * The typed number is looked up under index/_memberid to get a user key. That key's
 * users/<key>/for_others node then supplies the nickname and picture URL for one Message, added to
 * the messages list that the RyA adapter renders. Tapping a row opens LP when the row's getTime()
 * value equals the session's "email" param, and UP otherwise.
 */
package com.pridalin.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.LP;
import com.pridalin.Message;
import com.pridalin.R;
import com.pridalin.UP;

import java.util.ArrayList;

public class Searchphone_frag extends Fragment{
    private RyA adapter;
    ArrayList<Message> messages;
    View rootView;
    /**
     * Holds the search field text captured on the button click; firebaseUserSearch uses it both as
     * the lookup key and as a field of the resulting Message, so it must be set before that call.
     */
    String fullNumber;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseDatabase mFirebaseInstance;
    ImageView refresh;
    private EditText mSearchField;
    SM session;
    LinearLayout search_bar;
    public Searchphone_frag() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycle_listview, container, false);
        search_bar=rootView.findViewById(R.id.searchBar);
        search_bar.setVisibility(View.VISIBLE);
        session=new SM(getActivity());
        mSearchField=rootView.findViewById(R.id.search);
        mSearchField.setHint("Search Number (Add country code first)");
        // The whole field text is later used unchanged as a database key, which is why the hint
        // asks for the country code first.
        mSearchField.setText(session.geParams("country_code"));
        refresh=rootView.findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
        // The refresh icon is reused as the search button on this screen.
        refresh.setImageResource(R.drawable.search);
        // Searches start from the "index" node; the "users" node is reached through a separate
        // reference inside firebaseUserSearch.
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("index");
        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // The same list object is handed to RyA, so adding to it and notifying the adapter is how
        // results reach the screen; replacing it with a new list would disconnect the adapter.
        messages = new ArrayList<>();
        adapter = new RyA(getActivity(), getActivity(), messages,"friendList");
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, final int position) {
                        // Compares the row's getSubject() value (the user key) with the stored "email" param to tell
                        // whether the tapped row is the signed-in user; LP receives the value as
                        // "userid" and UP as "id".
                        if(messages.get(position).getSubject().equals(session.geParams("email")))
                        {
                            Intent intent = new Intent(getActivity(), LP.class);
                            intent.putExtra("userid",messages.get(position).getSubject());
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(getActivity(), UP.class);
                            intent.putExtra("id",messages.get(position).getSubject());
                            startActivity(intent);
                        }

                    }
                    @Override public void onLongItemClick(View view, int position) {
                    }
                }));
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time with no trimming or formatting, so spaces or a
                // leading plus become part of the lookup key.
                fullNumber= mSearchField.getText().toString();
                firebaseUserSearch();
            }
        });
        return rootView;
    }
    public void firebaseUserSearch()
    {
        // Old results are dropped before each query, so a search shows only its own match rather
        // than adding to earlier ones.
        messages.clear();
        adapter.notifyDataSetChanged();
        // An empty number, or one with a character a database key can't hold, names no user.
        if (fullNumber.equals("") || fullNumber.matches(".*[./#$\\[\\]].*")) {
            session.showToast("No user found");
            return;
        }
        // A single-value listener reads once and then detaches, so later database changes do not
        // update the list.
        mFirebaseDatabase.child("_memberid").child(fullNumber).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()) {
                            // String concatenation turns whatever value is stored under the number
                            // into a key, which then selects the child of "users" to read.
                            final String userKey = dataSnapshot.getValue()+"";
                            FirebaseDatabase.getInstance().getReference("users").child(userKey)
                                    .child("for_others").addListenerForSingleValueEvent(
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Only the "for_others" subnode is read; the nickname
                                            // is passed through session.fromHtml before display.
                                            // A missing name or picture is shown as empty.
                                            String nickname = dataSnapshot.child(Constants.name).exists() ? dataSnapshot.child(Constants.name).getValue().toString() : "";
                                            String dp_url = dataSnapshot.child("dp_url").exists() ? dataSnapshot.child("dp_url").getValue().toString() : "";
                                            // The row is built from the nickname, an empty second
                                            // field, the searched number, the user key and the
                                            // picture URL; userKey can be used here because
                                            // it was declared final in the outer callback.
                                            messages.add(new Message(session.fromHtml(nickname), "", fullNumber, userKey, dp_url));
                                            adapter.notifyDataSetChanged();
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    }
                            );
                        }
                        else {
                            // No node under the number means no matching user, and only a toast is
                            // shown.
                            session.showToast("No user found");
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                }
        );
    }
}
