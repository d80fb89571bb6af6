/*
 * Shows the recent-chats list. Ids are kept as a comma list under "username" in the "recenet_chat"
 * preferences. Each id becomes a Message row built from that chat's local database and its "info"
 * preferences, and the rows are handed to an RyA adapter. Recent_chats runs a full load on the
 * main thread by calling callData once per id. A local broadcast receiver on the "recent" action
 * patches single rows (Update, AddNew), reloads everything, or opens a long-press menu for
 * shortcut, delete, info, hide and clear-all. Hidden chats are the ids in the "hideList" setting;
 * they are skipped unless the global isChat flag is on, which typing the hide password in the
 * search field turns on.
 */
package com.pridalin.frag;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.AppController;
import com.pridalin.CG;
import com.pridalin.CV.Constants;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.GI;
import com.pridalin.HF.pin.Pin;
import com.pridalin.MenuList;
import com.pridalin.Message;
import com.pridalin.MessageActivity;
import com.pridalin.OL;
import com.pridalin.R;
import com.pridalin.TC;
import com.pridalin.UP;
import com.pridalin.database.ChatList;

import java.util.ArrayList;

/**
 * Fragment whose list state lives in the fields below; messages and myNumbs are rebuilt together
 * on each full load and trimmed together by the receiver.
 */
public class RC extends Fragment {

    /**
     * Icon for the home-screen shortcut made by the long-press menu; it is static and never
     * assigned in this class, so whatever it holds when the first menu item runs is sent as the
     * icon.
     */
    public static Bitmap Btmp;
    private static final String userid = "id";
    /**
     * Every row built by callData, hidden chats included, unlike messages, which holds only the
     * rows on screen.
     */
    ArrayList<Message> Newmessages;
    /**
     * Ids from the last full load, in stored order; callData compares its length with loadedCount.
     */
    String[] frlist;
    /**
     * Chat ids in list order; a fresh list is made on each full load in Recent_chats, and callData
     * appends every id it loads, hidden or not.
     */
    ArrayList<String> myNumbs;
    Boolean brdrec;
    String number, pid;
    SharedPreferences message_pref;
    Spanned htmlData1;
    EditText Etext;
    private FirebaseDatabase mFirebaseInstance;
    String userId;
    View rootView;
    ChatList chatList;
    /**
     * Rows shown by the adapter; this same list object is passed to RyA, so edits here reach the
     * screen only after a notify call.
     */
    ArrayList<Message> messages;
    SM session;
    String username = "";
    String tempmyname;
    /**
     * True while mMessageReceiver is registered; onPause sets it false so onResume registers
     * again, and onCreateView sets it true so the first onResume does not register a second time.
     */
    Boolean registerbroad = true;
    Bitmap myBitmap = null;
    /**
     * Comma-terminated hidden ids from the "setting" file, such as "+911,+922,", checked with
     * contains(id + ",").
     */
    String hideList;
    boolean fragmentAlreadyLoaded = false;
    /**
     * Flips on every longClick broadcast; the menu opens only while it is true, so it opens on the
     * first, third, fifth broadcast and so on.
     */
    boolean oneclick = true;
    /**
     * Running total of callData runs for this fragment instance.
     */
    int loadedCount = 0;
    /**
     * Passed to Pin as the "sub_pin" extra.
     */
    String subject = "RC";
    private RyA adapter;
    /**
     * Dispatches on the "subject" extra of "recent" broadcasts. Any exception inside, including a
     * null subject, which makes the string switch throw, falls to the catch that calls onResume
     * and reloads the list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                switch (intent.getStringExtra("subject")) {
                    case "longClick": {
                        if (oneclick) {
                            userId = intent.getStringExtra("userId");
                            // pos is the adapter row that was pressed; the Delete item removes
                            // exactly that index from messages.
                            final int pos = intent.getIntExtra("pos", 98989898);
                            // Display name for the chat, used as the shortcut label.
                            pid = session.getNames(userId);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
                            arrayAdapter.add("Add shortcut");
                            arrayAdapter.add("Delete");
                            arrayAdapter.add("More Info");
                            // This hideList is a local variable read fresh from "setting" when the
                            // menu is built; the hide item further down captures this value, not
                            // the field.
                            SharedPreferences settingPrefs = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
                            String hideList = settingPrefs.getString("hideList", "");

                            // Only the text of the fourth item depends on the hidden state; either
                            // text maps to index 3 below. Example: hideList "+911,+922," with
                            // userId "+922" gives "Remove from hidden mode".
                            if (hideList.contains(userId + ",")) {
                                arrayAdapter.add("Remove from hidden mode");
                            } else {
                                arrayAdapter.add("Hide Chat");
                            }

                            arrayAdapter.add("Clear all recent chats");


                            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index in arrayAdapter: 0 shortcut, 1 delete, 2
                                    // info, 3 hide toggle, 4 clear all.
                                    switch (which) {
                                        case 0: {
                                            // The shortcut relaunches TC with the chat id under
                                            // "id".
                                            Intent shortcut = new Intent(getActivity(), TC.class);
                                            shortcut.setAction(Intent.ACTION_MAIN);
                                            shortcut.putExtra("id", userId);
                                            Intent addIntent = new Intent();
                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pid);
                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Btmp);
                                            // Uses the launcher install-shortcut broadcast with
                                            // name pid and icon Btmp; no result comes back, so the
                                            // toast shows either way.
                                            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                            getActivity().sendBroadcast(addIntent);
                                            session.showToast("shortcut created at home screen");
                                            break;
                                        }
                                        case 1: {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage("Are you sure you want to Delete this conversation");
                                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Wipes this chat's stored state: the per-id
                                                    // "staytuz" file, the pending message text, and the
                                                    // id in both comma lists of "recenet_chat".
                                                    SharedPreferences StayTuz = getActivity().getSharedPreferences(userId + "staytuz", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor statusEditor = StayTuz.edit();
                                                    statusEditor.clear();
                                                    statusEditor.apply();
                                                    SharedPreferences pendMess = getActivity().getSharedPreferences(userId + "PendMess", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor pendEditor = pendMess.edit();
                                                    pendEditor.putString("PendMess", "");
                                                    pendEditor.apply();
                                                    SharedPreferences recentChat = getActivity().getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);
                                                    String pendingMessage = recentChat.getString("pendingMessage", "");
                                                    SharedPreferences.Editor editor = recentChat.edit();
                                                    // Removing "id," from a comma list turns
                                                    // "+911,+922," with id "+911" into "+922,"; the
                                                    // trailing comma in the pattern keeps an entry like
                                                    // "+9112," from matching "+911,".
                                                    pendingMessage = pendingMessage.replace(userId + ",", "");
                                                    String recentIds = recentChat.getString("username", "").replace(userId + ",", "");
                                                    editor.putString("pendingMessage", pendingMessage);
                                                    editor.putString("username", recentIds);
                                                    editor.apply();


                                                    // messages and myNumbs are trimmed separately
                                                    // because hidden chats sit in myNumbs but not in
                                                    // messages, so the same chat can have different
                                                    // indexes in the two lists.
                                                    messages.remove(pos);
                                                    int index = myNumbs.indexOf(userId);
                                                    if (index != -1) {
                                                        myNumbs.remove(index);
                                                    }
                                                    adapter.notifyDataSetChanged();

                                                    // The chat database name is "c" plus the id with
                                                    // plus signs removed, so "+911" gives "c911";
                                                    // callData and the Update case use the same rule.
                                                    String mDbname = "c" + userId.replace("+", "");
                                                    chatList = new ChatList(getContext(), mDbname);
                                                    chatList.deleteAllData();

                                                    session.showToast("Conversation deleted");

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
                                        }
                                        case 2: {
                                            // Ids starting with "+" open UP on tab "3", unless the
                                            // id is in the "phone_number" comma list of
                                            // "loginDetail", which shows the unblock toast
                                            // instead; any other id opens GI on tab "1".
                                            if (userId.startsWith("+")) {
                                                SharedPreferences loginDetail = getActivity().getSharedPreferences("loginDetail", Context.MODE_PRIVATE);

                                                String phone = loginDetail.getString("phone_number", "");
                                                if (!phone.contains(userId + ",")) {
                                                    Intent addIntent = new Intent(getActivity(), UP.class);
                                                    addIntent.putExtra("id", userId);
                                                    addIntent.putExtra("tab_no", "3");
                                                    addIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(addIntent);
                                                } else {
                                                    session.showToast("Unblock user first");
                                                }
                                            } else {

                                                Intent addIntent = new Intent(getActivity(), GI.class);
                                                addIntent.putExtra("id", userId);
                                                addIntent.putExtra("tab_no", "1");
                                                addIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(addIntent);
                                            }
                                            break;
                                        }
                                        case 3: {
                                            // With no stored password, the first hide must set
                                            // one; the id is added to hideList only after a
                                            // non-empty entry.
                                            String pass = settingPrefs.getString("hidePassword", "");
                                            if (pass.equals("")) {
                                                final EditText edt = new EditText(getActivity());
                                                AlertDialog.Builder builder = session.alertManager(getActivity(), "Set New password", "");
                                                builder.setView(edt);
                                                edt.setHint("Enter a password");
                                                builder.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String pass = edt.getText().toString();
                                                        if (!pass.equals("")) {
                                                            // message_pref is the same "setting" file as
                                                            // settingPrefs and is assigned in Recent_chats, so
                                                            // the password lands where afterTextChanged and this
                                                            // case read it.
                                                            SharedPreferences.Editor editor = message_pref.edit();
                                                            editor.putString("hidePassword", pass);
                                                            editor.apply();
                                                            // With isChat off, callData skips hidden ids, so the
                                                            // chat that was just hidden drops out of the reload.
                                                            AppController.getInstance().setisChat(false);
                                                            session.showToast("password set and chat hidden");
                                                            session.Addtolist(userId + ",", "setting", "hideList");

                                                            // Both lists are emptied before Recent_chats
                                                            // rebuilds them from the stored ids.
                                                            messages.clear();
                                                            myNumbs.clear();
                                                            new Recent_chats().execute();
                                                        } else {
                                                            session.showToast("Password cannot be empty");
                                                        }
                                                    }
                                                });
                                                builder.show();
                                            } else {
                                                // The toggle follows the hideList read when the menu
                                                // was built; the reload then lets callData apply the
                                                // new state.
                                                if (hideList.contains(userId + ",")) {
                                                    session.Removetolist(userId + ",", "setting", "hideList");
                                                } else {
                                                    session.Addtolist(userId + ",", "setting", "hideList");
                                                }
                                                messages.clear();
                                                myNumbs.clear();
                                                new Recent_chats().execute();
                                            }
                                            break;
                                        }
                                        case 4: {
                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                            builder2.setMessage("Are you sure you want to Clear all chat history?");

                                            builder2.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only the "username" list is blanked; per-chat
                                                    // databases and preferences are kept, and the next
                                                    // full load finds no ids.
                                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putString("username", "");
                                                    editor.apply();
                                                    messages.clear();
                                                    myNumbs.clear();
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                            builder2.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            builder2.create().show();
                                            break;
                                        }
                                    }

                                }
                            });
                            builder.show();
                        }
                        oneclick = !oneclick;
                        break;
                    }
                    case "Update": {
                        // Refreshes one existing row in place; nothing happens when rowOf finds no
                        // visible row for the id, for example a hidden chat.
                        final String userId = intent.getStringExtra("userId");

                        int pos = rowOf(userId);
                        if (pos > -1) {
                            Message users = messages.get(pos);
                            Spanned message = users.message;
                            String extra = users.extra;
                            // Builds the row the same way callData does, but the row keeps its old
                            // message and extra fields, and the photo value comes from the "info"
                            // file.
                            String mDbname = "c" + userId.replace("+", "");
                            chatList = new ChatList(getContext(), mDbname);
                            SharedPreferences info = getActivity().getSharedPreferences(userId + "info", Context.MODE_PRIVATE);
                            String name = info.getString("name", "");
                            String phone = info.getString("photo", "");
                            int unread = info.getInt("number", 0);
                            String status = Integer.toString(unread);
                            Cursor res = chatList.getAllData();
                            String message1 = "";
                            String name_;
                            if (userId.startsWith("+")) {
                                name_ = session.getNames(userId);
                            } else {
                                name_ = name;
                            }

                            htmlData1 = session.htmlformString(name_);
                            // An empty chat database leaves message1 empty and status as the bare
                            // unread count.
                            if (res.moveToLast()) {

                                String lastMessage = res.getString(0);
                                String message_type = res.getString(1);
                                String lastTime = res.getString(2);
                                String message_status = res.getString(5);
                                // Column 1 picks the preview. "Text" shows column 0, "File" shows
                                // an image tag for snd_file, and any other type shows an image tag
                                // named by the lowercased type. Example: "post_Photo" gives "<img
                                // src=post_photo> Photo".
                                switch (message_type) {
                                    case "Text":
                                        message1 = lastMessage;
                                        break;
                                    case "File":
                                        message1 = "<img src='snd_file'> " + message_type.replace("post_", "");
                                        break;
                                    default:
                                        message1 = "<img src=" + message_type.toLowerCase() + "> " + message_type.replace("post_", "");
                                        break;

                                }
                                // status starts as the unread count, such as "3". A status of
                                // "read", or one containing "on" or "first_check", replaces it
                                // with an icon tag, and then "-" plus the formatted time is
                                // appended. A status matching none of these keeps "3", giving "3-"
                                // plus the time.
                                try {
                                    if (message_status.equals("read")) {
                                        status = " <img src='read'>";
                                    } else if (message_status.contains("on")) {
                                        status = " <img src='check'>";
                                    } else if (message_status.contains("first_check")) {
                                        status = " <img src='rights'>";
                                    }
                                    status += "-" + session.ReUpdate(lastTime.replace("&nbsp;", " "));
                                } catch (Exception ignored) {
                                    status = "" + status;
                                }

                            }
                            // The subject becomes id + "-" + status, the form rowOf matches on;
                            // this row uses the five-argument Message constructor.
                            messages.set(pos, new Message(message, extra, message1, userId + "-" + status, phone));
                            adapter.notifyItemChanged(pos);
                        }

                        break;
                    }
                    case "AddNew":

                        // Moves or adds a chat at the top: an existing visible row and the first
                        // occurrence of its id are dropped, the id is put at the front of myNumbs,
                        // and callData builds a fresh row at index 0 and also appends the id to
                        // myNumbs.
                        userId = intent.getStringExtra("userId");

                        int row = rowOf(userId);
                        if (row > -1) {//remove item
                            messages.remove(row);
                            myNumbs.remove(userId);
                        }
                        myNumbs.add(0, userId);

                        callData(userId, true);
                        adapter.notifyDataSetChanged();

                        break;
                    default:

                        // Any other subject clears both lists and reloads everything from
                        // preferences.
                        messages.clear();
                        myNumbs.clear();
                        new Recent_chats().execute();


                        break;
                }
            } catch (Exception e) {
                // onResume re-registers the receiver if needed and starts a full reload, so a
                // failed patch falls back to rebuilding the whole list.
                onResume();
            }

        }

    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            if (!fragmentAlreadyLoaded) {
                fragmentAlreadyLoaded = true;
            }

        }
        // Calls onResume directly so a load starts as soon as the view exists; the lifecycle's own
        // onResume call starts another load.
        onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view and its listeners, then registers the receiver; a failure partway
        // through is logged, and the partly set-up view is still returned.
        rootView = inflater.inflate(R.layout.recycle_listview, container, false);
        session = new SM(getActivity());
        mFirebaseInstance = FirebaseDatabase.getInstance();
        try {

            // The user's own number, read through SM under "mynumber".
            number = session.getBackData("mynumber");

            Etext = rootView.findViewById(R.id.search);
            // The hide password typed here shows the hidden chats, for unhiding, until it is cleared.
            rootView.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.refresh).setVisibility(View.GONE);
            Etext.setHint("Hidden chats password");
            Etext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Hidden chats show only when a password is stored and the field equals it
                    // exactly. Example: with "abc" stored, typing "a" and "ab" leaves show false,
                    // "abc" flips it true and reloads, and "abcd" flips it back and reloads again.
                    String pass = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hidePassword", "");
                    boolean show = !pass.equals("") && pass.equals(s.toString());
                    // Reloads only when the flag changes, not on every keystroke.
                    if (show != AppController.getInstance().getisChat()) {
                        AppController.getInstance().setisChat(show);
                        messages.clear();
                        myNumbs.clear();
                        new Recent_chats().execute();
                    }
                }
            });


            // messages must exist before the adapter below is built from it.
            messages = new ArrayList<>();
            Newmessages = new ArrayList<>();

            tempmyname = session.md5(number);


            rootView.findViewById(R.id.LinearL).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.creategroup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AddContact();

                }
            });

            rootView.findViewById(R.id.imageedit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares a fixed text about the app; setPackage restricts the send to one
                    // package, and the same text is used as the chooser title.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Download the new and the best App (PridaLin) from https://play.google.com/store/apps/details?id=com.pridalin\n Whats new :- 1) Time message (Scheduled message) \n2) get ready for the funniest kick \n3) Image search online \n4) Auto log comment \n5) File transfer \n6) online friend list \n7) Call blocker \n8) Phone number search \n9) Photo editor \n10) Password protected Message and auto comment message \n11) Browser \n12) Live tv (Star Sports , Sony , SAB , Colors etc.. ) \n13) Youtube downloader \n14) Hide Photos \n15) Live cricket score \n16) Hidden Chat mode \nAnd 15 more new thing so what are you waiting for Just download the app from https://play.google.com/store/apps/details?id=com.pridalin";
                    sharingIntent.setPackage("com.whatsapp");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, shareBody));
                }
            });
            rootView.findViewById(R.id.showfriends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), OL.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });

            rootView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent addIntent = new Intent(getActivity(), MenuList.class);
                    addIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(addIntent);

                }
            });


            // Listens for "recent" local broadcasts; setting registerbroad true keeps onResume
            // from registering the same receiver again.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("recent"));
            registerbroad = true;

            rootView.findViewById(R.id.impsz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Pin with this fragment's subject under "sub_pin".
                    Intent intent = new Intent(getActivity(), Pin.class);
                    intent.putExtra("sub_pin", subject);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });


            RecyclerView my_recycler_view = rootView.findViewById(R.id.my_recycler_view);
            my_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
            my_recycler_view.setItemAnimator(new DefaultItemAnimator());

            adapter = new RyA(getActivity(), getActivity(), messages, "friendList");
            my_recycler_view.setAdapter(adapter);


        } catch (Exception e) {
            e.printStackTrace();
            session.showLog(e.getMessage());
        }
        return rootView;
    }

    private void AddContact() {
        // Asks for a phone number, prefilled with the saved country code, and looks it up; the
        // neutral button goes to group creation instead.
        final EditText edt = new EditText(getActivity());
        AlertDialog.Builder builder = session.alertManager(getActivity(), "Add Friends from number", "");
        builder.setView(edt);
        edt.setHint("Enter your friend phone number with country code");
        edt.setText(session.geParams("country_code"));
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String pid = edt.getText().toString().trim();
                // Rejects an empty entry, or one left equal to the prefilled code, such as "+91"
                // with nothing typed after it.
                if (pid.equals("") || pid.equals(session.geParams("country_code"))) {
                    session.showToast("Invalid Phone Number");
                } else {

                    FindFriend(pid);
                }

            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNeutralButton("New group", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFrags();
            }
        });


        builder.show();

    }

    /**
     * Makes two one-shot reads: index/_memberid/<phone> gives a uid, then users/<uid> is saved
     * offline through SM and that chat is opened. The progress dialog is dismissed on every
     * outcome: not found, either read cancelled, or success.
     */
    private void FindFriend(String phone) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Finding friends Please be patient it may take a few minutes...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        mFirebaseInstance.getReference("index").child("_memberid")
                .child(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    // The stored value is turned into a string by concatenation before it is used
                    // as the child key of "users".
                    String uid = dataSnapshot.getValue() + "";

                    mFirebaseInstance.getReference("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // The snapshot key is the uid; it is used both to save the data and as
                            // the "id" for MessageActivity on tab "3".
                            session.offlineUserData(dataSnapshot.getKey(), dataSnapshot);
                            pDialog.dismiss();

                            Intent intent = new Intent(getActivity(), MessageActivity.class);
                            intent.putExtra("id", dataSnapshot.getKey());
                            intent.putExtra("tabNo", "3");
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            session.showToast("Something is wrong with the internet connection");
                            pDialog.dismiss();
                        }
                    });

                } else {
                    session.showToast("No Users Found With this Number");
                    pDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                session.showToast("Something is wrong with the internet connection");
                pDialog.dismiss();
            }
        });
    }

    private void showFrags() {
        // Opens CG with "userid" set to "newgroup".
        Intent intent = new Intent(getActivity(), CG.class);
        intent.putExtra("userid", "newgroup");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers again only after onPause has dropped the receiver.
        if (!registerbroad) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("recent"));
            registerbroad = true;
        }
        SharedPreferences setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Reads hideList before the load; Recent_chats reads it again itself.
        hideList = setting.getString("hideList", "");

        session = new SM(getActivity());


        // Starts a full reload on every resume, which rebuilds messages from the stored ids.
        new Recent_chats().execute();
        brdrec = true;

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters on every pause; onResume checks registerbroad to register again.
        registerbroad = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

    }

    /** The row of the chat with token in messages, which leaves out hidden chats; -1 if none. */
    private int rowOf(String token) {
        // Matches subjects of the form id + "-" + status. The dash keeps ids that share a prefix
        // apart: token "+911" matches "+911-3" but not "+9112-3".
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getSubject().startsWith(token + "-")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds one chat row. It reads the last entry of the chat database ("c" plus the id without
     * plus signs), and name, photo, feeling and unread count from the per-id "info" file. The id
     * always goes to myNumbs and the row always goes to Newmessages. The row goes to messages, at
     * the front when top is set and at the end otherwise, only when the chat is visible. An
     * exception is printed and stops the work where it happened.
     */
    public void callData(final String token, Boolean top) {
        try {
            String mDbname = "c" + token.replace("+", "");
            chatList = new ChatList(getContext(), mDbname);
            SharedPreferences info = getActivity().getSharedPreferences(token + "info", Context.MODE_PRIVATE);
            String name = info.getString("name", "");
            String photo = info.getString("photo", "");
            String feeling = info.getString(Constants.feeling, "");
            int unread = info.getInt("number", 0);
            String status = Integer.toString(unread);
            Cursor res = chatList.getAllData();
            String name_;
            // Ids starting with "+" take their display name from SM's lookup; other ids use the
            // "name" stored in the info file.
            if (token.startsWith("+")) {
                name_ = session.getNames(token);
            } else {
                name_ = name;
            }
            String message1 = "";

            myNumbs.add(token);

            htmlData1 = session.htmlformString(name_);
            // Preview and status follow the same rules as the Update case in the receiver.
            if (res.moveToLast()) {

                String lastMessage = res.getString(0);
                String message_type = res.getString(1);
                String lastTime = res.getString(2);
                String message_status = res.getString(5);
                switch (message_type) {
                    case "Text":
                        message1 = lastMessage;
                        break;
                    case "File":
                        message1 = "<img src='snd_file'> " + message_type.replace("post_", "");
                        break;
                    default:
                        message1 = "<img src=" + message_type.toLowerCase() + "> " + message_type.replace("post_", "");
                        break;

                }
                try {
                    if (message_status.equals("read")) {
                        status = " <img src='read'>";
                    } else if (message_status.contains("on")) {
                        status = " <img src='check'>";
                    } else if (message_status.contains("first_check")) {
                        status = " <img src='rights'>";
                    }
                    status += "-" + session.ReUpdate(lastTime.replace("&nbsp;", " "));
                } catch (Exception ignored) {
                    status = "" + status;
                }
            }
            // A row is shown when its id is not hidden, or when it is hidden while isChat is on.
            // Example: with hideList "+922,", "+911" always shows, and "+922" shows only after the
            // hide password is typed.
            if (!hideList.contains(token + ",") || (hideList.contains(token + ",") && AppController.getInstance().getisChat())) {
                if (top) {

                    messages.add(0, new Message(htmlData1, feeling, message1, token + "-" + status, photo, token));
                } else {
                    messages.add(new Message(htmlData1, feeling, message1, token + "-" + status, photo, token));
                }
            }
            // Newmessages gets every row, visible or not.
            Newmessages.add(
                    new Message(htmlData1, feeling, message1, token + "-" + status, photo, token));
            loadedCount += 1;

            // Only the run whose running total equals frlist's length notifies here; Recent_chats
            // also notifies after its loop.
            if (frlist.length == loadedCount) {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * doInBackground does nothing, so all loading runs in onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class Recent_chats extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // below are the action on Main UI thread after completion of background thread
            if (getActivity().getSharedPreferences("recenet_chat", Context.MODE_PRIVATE) != null) {
                SharedPreferences sharedpref = getActivity().getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);
                String storedUsernames = sharedpref.getString("username", "");
                // Drops ",null" entries and writes the cleaned list back. Example:
                // "+911,null,+922," becomes "+911,+922," and splits into two ids, because split
                // drops the trailing empty string.
                username = storedUsernames.replace(",null", "");

                // An empty stored list returns without touching messages or the adapter.
                if (!username.equals("")) {
                    // persist the cleaned list when stale ",null" entries were stored
                    if (storedUsernames.contains(",null")) {
                        SharedPreferences.Editor editor = sharedpref.edit();
                        editor.putString("username", username);
                        editor.apply();

                    }
                    frlist = username.split(",");

                    String userId;
                    // myNumbs is replaced with a new list, while messages and Newmessages are
                    // cleared in place so the adapter keeps the same list object.
                    myNumbs = new ArrayList<>();
                    messages.clear();
                    Newmessages.clear();

                    // message_pref is assigned here and used by the hide menu to store a new
                    // password.
                    message_pref = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
                    hideList = message_pref.getString("hideList", "");

                    // Ids load in stored order with top false, so the on-screen order matches the
                    // preference string.
                    for (String aFrlist : frlist) {
                        userId = aFrlist;

                        callData(userId, false);
                    }
                    // One refresh after all the rows have been added.
                    adapter.notifyDataSetChanged();


                }
            }

        }
    }


}
