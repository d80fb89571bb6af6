/*
 * Shows the user's friends from the phone contacts list, lets them switch to a list of their
 * followers, filters the shown list by a search box, and fills a horizontal strip of suggested
 * users. Friend numbers come from the comma-separated "yourStringName" preference, and
 * Recent_chats turns them into Message rows through callData. Followers are looked up one by one
 * in the Firebase "users" node by showFollowers. Every view writes into the same messages list the
 * RyA adapter was given, with messages1 as the unfiltered copy the search reads and friendList and
 * followerList as per-tab caches. A local "flist" broadcast reloads the friend list after the
 * refresh button's request.
 */
package com.pridalin.frag;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.FeedList;
import com.pridalin.CV.FollowAdapter;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.FS;
import com.pridalin.Message;
import com.pridalin.R;
import com.pridalin.UP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FL extends Fragment {

    /**
     * Backing list of the RyA adapter. It is always cleared and refilled in place, then followed
     * by notifyDataSetChanged, never replaced with a new list.
     */
    ArrayList<Message> messages;
    /**
     * Snapshot of the contact friends built by Recent_chats; the friends tab copies it back into
     * messages.
     */
    ArrayList<Message> friendList;
    /**
     * Follower rows from the last finished showFollowers call; an empty list means none are loaded
     * yet, so the followers tab shows the spinner instead.
     */
    ArrayList<Message> followerList;
    /**
     * Rows of the suggestion strip. Index 0 is a blank placeholder added in onCreateView, and
     * clicks on it are ignored.
     */
    ArrayList<FeedList> gmessages;
    /**
     * Friend numbers in the same order as the rows Recent_chats builds, so a number's index is
     * also its row position for onResume.
     */
    ArrayList<String> myNumbs;
    TextView post;
    String number;
    SharedPreferences prefs;
    String[] frlist;
    View rootView;
    Spanned htmlData1;
    String tempmyname;
    RecyclerView list;
    RecyclerView grid;
    FollowAdapter gadapter;
    /**
     * Unfiltered rows that the search box matches against; messages holds only the filtered
     * result.
     */
    ArrayList<Message> messages1;
    String username = "";
    boolean fragmentAlreadyLoaded = false;
    TextView impNot;
    Boolean registerbroad = true;
    EditText Etext;
    String unum = null;
    int replies = 0;
    ProgressDialog pDialog;
    ImageView refresh, account_plus;
    Animation rotation;
    SM session;
    private RyA adapter;
    /**
     * On the "flist" broadcast it stops the refresh icon's endless spin and rebuilds the friend
     * list from preferences.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh.clearAnimation();
            messages.clear();
            new Recent_chats().execute();
        }
    };
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference Allusers;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && !fragmentAlreadyLoaded) {
            fragmentAlreadyLoaded = true;
        }
        onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycle_listview, container, false);
        // session and Allusers must be set before showSuggestion runs below, because each lookup
        // reads both.
        session = new SM(getActivity());
        mFirebaseInstance = FirebaseDatabase.getInstance();
        rootView.findViewById(R.id.fab).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.impNot).setVisibility(View.VISIBLE);
        Allusers = mFirebaseInstance.getReference("users");
        String[] suggested = {"+15550100001", "+15550100002", "+15550100003", "+15550100004", "+15550100005"};
        int i, n = suggested.length;
        Random random = new Random();
        random.nextInt();
        // Show the suggested users, each picked at random from the remaining range
        for (i = 0; i < n; i++) {
            int change = i + random.nextInt(n - i);
            showSuggestion(suggested[change]);
        }
        // Adds a suggestion for every key under the "suggest" node, read once. keepSynced keeps
        // that node cached locally, and a cancelled read is ignored.
        mFirebaseInstance.getReference("suggest").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mFirebaseInstance.getReference("suggest").keepSynced(true);
                for(DataSnapshot snapshot:dataSnapshot.getChildren()) {
                    showSuggestion(""+snapshot.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        impNot = rootView.findViewById(R.id.impNot);
        // An exception in this setup is only printed; the code after the try block still runs.
        try {
            number = session.getBackData("mynumber");
            Etext = rootView.findViewById(R.id.search);
            Drawable img = ContextCompat.getDrawable(getActivity(), R.drawable.search);
            img.setBounds(0, 0, SM.dipToPixels(23f), SM.dipToPixels(23f));
            Etext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    s = s.toString().toLowerCase();
                    if (!s.equals("")) {
                        for (int i = 0; i < messages1.size(); i++) {
                            String text1 = session.spannedToHtml(messages1.get(i).getMessage());
                            text1 = text1.toLowerCase();
                            if (text1.contains(s + "")) {
                                callData(messages1.get(i).getSubject(), messages.size());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        messages.addAll(messages1);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens FS with the "mypost" subject and the user's email id; on API 21 and
                    // above the fab is the shared element named "bg".
                    Intent i = new Intent(getActivity(), FS.class);
                    i.putExtra("subject", "mypost");
                    i.putExtra("userid", session.geParams("email"));
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                                getActivity(), rootView.findViewById(R.id.fab), "bg");
                        startActivity(i, options.toBundle());
                    } else
                        startActivity(i);
                }
            });
            messages = new ArrayList<>();
            friendList = new ArrayList<>();
            followerList = new ArrayList<>();
            messages1 = new ArrayList<>();
            tempmyname = session.md5(number);
            // Non-cancelable dialog shown by the refresh button and handed to
            // makeJsonObjectRequest; showFollowers also cancels it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Finding friends Please be patient it may take a few minutes...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            rootView.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            refresh = rootView.findViewById(R.id.refresh);
            refresh.setVisibility(View.VISIBLE);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs only when NetWorkDetect returns non-null. The icon spins with an
                    // infinite repeat until mMessageReceiver clears the animation.
                    if (session.NetWorkDetect("No Internet connection") != null) {
                        pDialog.show();
                        rotation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise_refresh);
                        refresh.startAnimation(rotation);
                        rotation.setRepeatCount(Animation.INFINITE);
                        session.makeJsonObjectRequest(pDialog);
                    } else
                        session.showToast("Check your internet connection and try again");
                }
            });
            list = rootView.findViewById(R.id.my_recycler_view);
            ViewCompat.setNestedScrollingEnabled(list, false);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            list.setLayoutManager(mLayoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            // The adapter gets the messages list itself in "friendList" mode, which is why every
            // update edits that list in place.
            adapter = new RyA(getActivity(), getActivity(), messages, "friendList");
            list.setAdapter(adapter);
            // First load of the friend list; the receiver is registered here and unregistered in
            // onDestroyView.
            new Recent_chats().execute();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mMessageReceiver, new IntentFilter("flist"));
            post = rootView.findViewById(R.id.post);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final TextView showFollower = rootView.findViewById(R.id.showFollower);
        final TextView showFriends = rootView.findViewById(R.id.showFriends);
        rootView.findViewById(R.id.showFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Friends tab: highlights this tab and refills messages from the
                        // friendList cache without a network call.
                        showFriends.setBackgroundColor(Color.parseColor("#666666"));
                        showFriends.setTextColor(Color.parseColor("#ffffff"));
                        showFollower.setBackgroundResource(R.drawable.outline);
                        showFollower.setTextColor(Color.parseColor("#666666"));
                        messages.clear();
                        messages.addAll(friendList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        rootView.findViewById(R.id.showFollower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showFollower.setBackgroundResource(R.drawable.background_full);
                        showFollower.setTextColor(Color.parseColor("#ffffff"));
                        showFriends.setBackgroundResource(R.drawable.outline);
                        showFriends.setTextColor(Color.parseColor("#666666"));
                        // Followers tab: shows cached followers at once if there are any, then
                        // always calls showFollowers, which replaces the list when all lookups
                        // answer.
                        messages.clear();
                        // With no followers cached yet, the spinner shows and the list stays empty
                        // until showFollowers finishes loading.
                        if (followerList.size() == 0)
                            rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                        else
                            messages.addAll(followerList);
                        messages1.addAll(messages);
                        adapter.notifyDataSetChanged();
                        showFollowers();
                    }
                });
            }
        });
        grid = rootView.findViewById(R.id.card_recycler_view);
        gmessages = new ArrayList<>();
        gadapter = new FollowAdapter(getActivity(), getActivity(), gmessages, "showfollow");
        // Horizontal strip of suggested users; the decoration spaces items 5dp apart.
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        grid.setLayoutManager(mLayoutManager2);
        grid.addItemDecoration(new FS.GridSpacingItemDecoration(2, session.dpToPx(5), true));
        grid.setItemAnimator(new DefaultItemAnimator());
        grid.setAdapter(gadapter);
        // Blank first item of type "image" that keeps position 0 occupied; real suggestions are
        // appended after it by showSuggestion.
        gmessages.add(new FeedList(
                        session.fromHtml(""),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "image",
                        "",
                        "",
                        "", "", ""
                )
        );
        gadapter.notifyDataSetChanged();
        grid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), grid, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onItemClick(View view, int pos) {
                // Position 0 is the placeholder. Any other item opens UP for that user's key, with
                // a shared-image transition only above API 21.
                if (pos != 0) {
                    Intent i = new Intent(getActivity(), UP.class);
                    i.putExtra("id", gmessages.get(pos).getID());
                    if (Build.VERSION.SDK_INT > 21) {
                        View sharedView = view.findViewById(R.id.profile);
                        ViewCompat.setTransitionName(sharedView, "imageTransition");
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation(getActivity(), sharedView, "imageTransition");
                        startActivity(i, options.toBundle());
                    } else
                        startActivity(i);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        return rootView;
    }

    /**
     * Loads every follower listed in the comma-separated "follower" preference, then replaces the
     * list with them. replies counts the answers and is reset per call.
     */
    private void showFollowers() {
        replies = 0;
        // The set drops duplicate keys, so a follower listed twice appears once, in no fixed
        // order.
        final HashSet showfollow = new HashSet();
        SharedPreferences prefs = getActivity().getSharedPreferences(SM.PREF_NAME, Context.MODE_PRIVATE);
        String follower = prefs.getString("follower", "");
        if (!follower.equals("")) {
            // For "a,b" this starts two lookups, and the list is built only when replies reaches
            // 2.
            final String[] user_list = follower.split(",");
            for (final String key : user_list) {
                mFirebaseInstance.getReference("users").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Every reply counts, even for users that do not exist or a cancelled
                        // lookup (null), and the list is built from the existing ones when the
                        // last reply arrives, unless the fragment was detached meanwhile.
                        replies++;
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            session.showLog(dataSnapshot.getKey());
                            session.offlineUserData(dataSnapshot.getKey() + "", dataSnapshot);
                            showfollow.add(dataSnapshot.getKey());
                        }
                        if (replies == user_list.length && getActivity() != null) {
                            pDialog.cancel();
                            messages.clear();
                            messages1.clear();
                            for (Iterator iterator = showfollow.iterator(); iterator.hasNext(); ) {
                                String key = (String) iterator.next();
                                // Each follower's photo comes from its own "<key>info"
                                // preferences, which offlineUserData fills from the snapshot.
                                SharedPreferences p = getActivity().getSharedPreferences(key + "info", Context.MODE_PRIVATE);
                                String photo = p.getString("photo", "");
                                String name = session.getNames(key);
                                messages.add(new Message(
                                        session.htmlformString(name),
                                        "",
                                        "Click to View Profile",
                                        key,
                                        photo));
                            }
                            rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                            // Shown also when no contact friend hid the list.
                            list.setVisibility(View.VISIBLE);
                            followerList.clear();
                            followerList.addAll(messages);
                            messages1.addAll(messages);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The cancelled lookup is routed to onDataChange(null) so that it still
                        // counts as a reply; without this, replies would never reach the total and
                        // the list would not be built.
                        pDialog.cancel();
                        onDataChange(null);
                    }
                });


            }
        } else
            rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
    }

    /**
     * Adds one strip item per existing user other than the signed-in user (the "email" param). The
     * item shows the name, photo and follower count. Users without a name are cached but not
     * shown. Each call appends independently, so the order follows the order in which the replies
     * arrive.
     */
    private void showSuggestion(final String key) {

        if (!key.equals(session.geParams("email")))
            Allusers.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Allusers.child(dataSnapshot.getKey() + "").keepSynced(true);
                        String name = "";
                        if (dataSnapshot.child("for_others").child("name").exists())
                            name = dataSnapshot.child("for_others").child("name").getValue().toString();
                        String photo = "";
                        if (dataSnapshot.child("for_others").child("dp_url").exists())
                            photo = dataSnapshot.child("for_others").child("dp_url").getValue().toString();
                        String showfollower = "";
                        // Joins the follower keys newest-first with a trailing comma. For
                        // followers a and b this gives "b,a,", and split drops the trailing empty
                        // string, so differentUsers is 2.
                        if (dataSnapshot.child("for_myself").child(Constants.follow).child(Constants.follower).exists()) {
                            for (DataSnapshot snapshot1 : dataSnapshot.child("for_myself").child(Constants.follow).child(Constants.follower).getChildren()) {
                                showfollower = snapshot1.getKey() + "," + showfollower;
                            }
                        }
                        // Caches the user snapshot locally; showFollowers and callData read names
                        // and photos back from that cache.
                        session.offlineUserData(dataSnapshot.getKey() + "", dataSnapshot);
                        int differentUsers = 0;
                        if (!showfollower.equals("")) {
                            String[] user_list = showfollower.split(",");
                            differentUsers = user_list.length;

                        }
                        if (!name.equals("")) {
                            gmessages.add(new FeedList(session.fromHtml(name), name, differentUsers + "", "",
                                    photo, "",
                                    "image", key + "",
                                    showfollower,
                                    "", "", ""));
                            gadapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When unum is set, clears the search and rebuilds that friend's row at its index p, using
        // myNumbs to find the position.
        if (unum != null) {
            Etext.setText("");
            int p = myNumbs.indexOf(unum);
            messages.remove(p);
            callData(unum, p);
            myNumbs.add(unum);
            adapter.notifyDataSetChanged();
        }
        // Registers the "flist" receiver again only when registerbroad is false, so it is not
        // registered twice.
        if (!registerbroad) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mMessageReceiver, new IntentFilter("flist"));
            registerbroad = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view registers a fresh
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Builds a row for number s from its "<s>info" preferences (status, photo, feeling) and its
     * name from session.getNames, then inserts it at p. p must be between 0 and messages.size(),
     * or ArrayList.add throws. The subject field holds s, which the search uses to recreate rows.
     */
    public void callData(String s, int p) {
        SharedPreferences prefs = getActivity().getSharedPreferences(s + "info", Context.MODE_PRIVATE);
        String about = prefs.getString("status", "");
        String photo = prefs.getString("photo", "");
        String feelings = prefs.getString(Constants.feeling, "");

        String name = session.getNames(s);

        htmlData1 = session.htmlformString(name);
        messages.add(p, new Message(htmlData1,
                feelings,
                about,
                s,
                photo, s));

    }

    /**
     * The background step does nothing. All work runs in onPostExecute on the UI thread, after
     * getActivity(); a fragment detached by then skips it.
     */
    @SuppressLint("StaticFieldLeak")
    private class Recent_chats extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment detached before this runs has no activity and skips the rebuild.
            if (getActivity() == null)
                return;
            prefs = getActivity().getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
            myNumbs = new ArrayList<>();
            username = prefs.getString("yourStringName", "");
            // An empty preference means no contact friends: search is disabled, and the list is
            // replaced by an explanatory text.
            if (!username.equals("")) {
                int p = 0;
                frlist = username.split(",");
                messages.clear();
                friendList.clear();
                followerList.clear();
                messages1.clear();
                // Keyed by display name and number, so two contacts with the same name both stay.
                HashMap hashMap = new HashMap();
                for (String s : frlist) {
                    String name = session.getNames(s);
                    // For example, "Ann"+"123" and "Ann"+"456" give two distinct keys, and the
                    // TreeMap orders them "Ann123" before "Ann456".
                    hashMap.put(name + s, s);
                }
                // Sort the friends by display name, then number
                Map map = new TreeMap(hashMap);
                for (Object key : map.keySet()) {
                    // p grows with each key, so rows are appended in sorted order and myNumbs
                    // keeps the same order.
                    callData((String) map.get(key.toString()), p);
                    myNumbs.add((String) map.get(key.toString()));
                    p++;
                }
                // The hint, the header text and friendList all reflect the full list before any
                // search.
                Etext.setHint((messages.size()) + " Friend(s)");
                messages1.addAll(messages);
                friendList.addAll(messages);
                adapter.notifyDataSetChanged();
                Etext.setEnabled(true);
                Etext.setText("");
                post.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // The header's img tag names a drawable for htmlformString to render before the
                // count.
                impNot.setText(session.htmlformString("<img src='contact_phone_outline'> " + (messages.size()) + " friend(s) found in contact list"));
            } else {
                Etext.setEnabled(false);
                Etext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Etext.setText("No friend from phone contact");
                post.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                post.setText("You Have no friends from contact list Click search icon to follow new friends");
            }
        }
    }
}
