/*
 * Runs one chat with the contact or group whose id arrives as the "id" extra; ids starting with
 * "+" are one-to-one chats with presence, calls and reactions. onResume reloads the local ChatList
 * table into copy_message and moves rows into user_list, which the adapter AWA shows. Each
 * outgoing message is added to user_list, stored by sending_message(), then written to Firebase
 * under the peer's real_time node; media are instead handed to ForegroundService by
 * call_for_photo(), with olpic as the remote path. Ticks and incoming messages arrive as
 * "PridalinMessage" local broadcasts and are kept as img tags appended to each row's time string.
 */
package com.pridalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pridalin.AV.AWA;
import com.pridalin.CV.Constants;
import com.pridalin.CV.MI;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;
import com.pridalin.Media.features.trim.VideoTrimmerActivity;
import com.pridalin.Noti.NotificationHelper;
import com.pridalin.Service.ForegroundService;
import com.pridalin.Service.SendMess;
import com.pridalin.database.ChatList;
import com.pridalin.database.ChatModel;
import com.pridalin.frag.Frag;
import com.pridalin.frag.VW;
import com.pridalin.incognitoChat.activity.ChatActivity;
import com.pridalin.pop.ActionItem;
import com.pridalin.pop.QuickAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, TextToSpeech.OnInitListener {


    /**
     * Type code for getOutputMediaFile(): 1 names the file IMG_<stamp>.jpg, 3 names it
     * VID_<stamp>.mp4, and any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;


    /**
     * File paths returned under the "myFilename" extra for request codes 1 and 64; the second
     * result replaces the first, and each path from 64 is then sent through deployImage().
     */
    ArrayList<String> myUserNames;
    /**
     * Request codes for startActivityForResult(): 1 comes back from the SI picker with image
     * paths, 2 from the system video picker; both are matched in onActivityResult().
     */
    static final int RESULT_LOAD_IMAGE = 1, RESULT_LOAD_VIDEO = 2;
    /**
     * Written only by the runnable that getText() posts to the input field: "yes" when the field
     * text starts with "+", otherwise "no".
     */
    static String Temdata;
    /**
     * Reaction keys indexed by the tapped position in quickAction. The order must match the order
     * in which setEmotion() adds its items, so position 0 gives "e_like" and position 8 gives
     * "e_dislike"; reordering only one of the two lists sends a different reaction from the one
     * tapped.
     */
    final static String[] actionItm = {"e_like", "e_love", "e_laugh", "e_wow", "e_sad", "e_angry", "e_awesome", "e_support", "e_dislike"};
    TextView txt1, txt2, txt01, umess, topic_view;
    private MediaRecorder myRecorder;
    ImageView img1, img6, img7, img8, sends, record, more, cameraIm, main_bar;
    ProgressDialog pDialog;
    QuickAction quickAction;
    View view;
    View bottomSheet, bottomSheet2;
    public static String receiver = "5550100199";
    Runnable m_handlerTask;
    Handler m_handler;
    ValueEventListener presence;
    Toolbar toolbar;
    String CurrentMonth, FixedName, olpic;
    Uri fileUri;
    static EditText text;
    Intent intz, inz;
    TextToSpeech tts;
    /**
     * Static, so it keeps its value across instances of this screen; onResume() hides the presence
     * line txt2 while it is true.
     */
    static Boolean hideTime = false;
    WebView webViews1;
    TextView recordTime;
    /**
     * Row index the reaction popup was opened for. SIngleClick() sets it just before showing
     * quickAction, and the reaction listener reads it when an item is picked.
     */
    int actionPostion;
    AWA AWA;
    /**
     * Current_text is the day part of the last time shown; newTime(), loadMessages() and the
     * incoming-message broadcast keep the full "day_time" string only for the first message of a
     * day. dot cycles the typing suffix through one to four dots, reset when it reaches five.
     */
    String Current_text = "", dot = ".", user_status = "";
    Activity activity = this;
    /**
     * Set to 0 by setTabs() when the sticker board opens.
     */
    int openTab = 9;
    InputMethodManager imm;
    BottomSheetDialog bottomSheetDialog;
    String staredList, topic_str, tableName, myAcc;
    AlertDialog recordDialog;
    SharedPreferences message_prefs, block;
    /**
     * sendTaps counts taps on send with an empty field inside a 350 ms window, where two taps send
     * a kick; scrollMess counts messages that arrived while the list was not at the bottom and is
     * shown in umess.
     */
    int sendTaps = 0, scrollMess = 0;
    /**
     * True only for one-to-one chats, set in setFireBase(); typing events and the presence
     * listener are written or started only when it holds.
     */
    Boolean onlineDb = false;
    String mCurrentPhotoPath;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    RecyclerView listview, Mlist;
    /**
     * Recording stopwatch: timeInMillies is the time since startTime, timeSwap is added to it (it
     * stays 0 here), and finalTime is the sum shown in recordTime.
     */
    long timeInMillies = 0L, timeSwap = 0L, finalTime = 0L;
    private Handler myHandler = new Handler();
    /**
     * True while the contextual action mode is open; single taps then toggle selection instead of
     * opening the reaction popup.
     */
    boolean isMultiSelect = false;
    /**
     * Rows on screen, oldest first; AWA reads this list, and the indexes passed from swipes and
     * taps point into it.
     */
    ArrayList<CS> user_list = new ArrayList<>();
    /**
     * Rows loaded from the table but not yet shown, oldest first; showChat() takes from its end,
     * so each page it moves is older than the rows already shown.
     */
    ArrayList<CS> copy_message = new ArrayList<>();
    /**
     * Rows chosen in action mode. It is replaced by a new list on entering and on leaving the
     * mode, so refreshAdapter() must hand the current list to AWA after each replacement.
     */
    ArrayList<CS> multiselect_list = new ArrayList<>();
    private long startTime = 0L;
    String pid;

    RecyclerView.LayoutManager mLayoutManager;
    Boolean registerbroad = true;
    ViewPager StickerVP;
    TabLayout tabLayout;
    private DatabaseReference refData;
    /**
     * Page size setting; onResume() raises it to the unread count when more than 20 messages are
     * unread.
     */
    int last_load = 20;
    Menu context_menu;
    SM session;
    View emoji_sticker;
    StorageReference mStoarge;
    private BottomSheetBehavior mBottomSheetBehavior1;
    RequestOptions requestOptions;
    String dates_num = "";
    ClipboardManager clipboard;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    ActionMode mActionMode;
    String outputFile;
    ChatList chatList, offline;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    /**
     * Row index of the last swiped message; every action in the sheet that selectMethods() opens
     * reads it.
     */
    int swipedPosition = 0;
    /**
     * The peer's last "online" value from Firebase, in the seconds unit parseDate() expects; the
     * six-second refresher turns it into a last-seen text.
     */
    int userOnline = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Shared "loginDetail" store holding comma-terminated id lists such as the blocked list
        // "phone_number" and "block_number", plus the message templates read by showTemplates().
        block = getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
        bottomSheet = findViewById(R.id.bottom_sheet1);
        mBottomSheetBehavior1 = BottomSheetBehavior.from(bottomSheet);
        webViews1 = findViewById(R.id.weBView);
        session = new SM(this);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        listview = findViewById(R.id.recycler_view);
        // The user's own account key, used as owner of outgoing rows and as the sender path in
        // Firebase writes.
        myAcc = session.geParams("email");
        inz = getIntent();
        FixedName = inz.getStringExtra("id");
        // AppController keeps the open chat id so static code such as saveTheme() and
        // smileyLayout() can reach the current chat.
        AppController.getInstance().setUserNames(FixedName);
        session.showLog("instance name = " + AppController.getInstance().getUserNames());
        mStoarge = FirebaseStorage.getInstance().getReference();
        // setView() binds the views every later step uses. setEmotion() must build quickAction
        // before the adapter is made, because AWA receives it in its constructor; for group chats
        // it is still null at that point.
        setView();
        setEmotion();
        AWA = new AWA(this, user_list, multiselect_list, quickAction);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        listview.setAdapter(AWA);
        // Shows the jump and load-more buttons and keeps atBottom current, which decides whether a
        // new message scrolls into view or raises the unread counter.
        listview.addOnScrollListener(new CustomScrollListener());
        // Left swipes reach onSwiped() below through this activity as listener, which opens the
        // star, delete and reminder sheet.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(listview);
        // A second helper on the same list, also for left swipes; its onSwiped does nothing and
        // its onChildDraw only draws the default.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback2 = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }
        };
        ItemTouchHelper mItemTouchHelper2 = new ItemTouchHelper(itemTouchHelperCallback2);
        mItemTouchHelper2.attachToRecyclerView(listview);
        action_views();
        // Paired with the unregister in onPause(); the registerbroad flag tells onResume() to
        // register again after a pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("PridalinMessage"));

        toolbar.setContentInsetsAbsolute(0, -10);
        // setToolbarItems() loads message_prefs, which setFireBase() needs through setHeader() for
        // groups, so these two calls must stay in this order.
        setToolbarItems();
        setFireBase();

        // Presence is watched only for one-to-one chats whose id is not in the blocked
        // "phone_number" list; each entry in that list ends with a comma.
        if (onlineDb && !(block.getString("phone_number", "").contains(FixedName + ","))) {
            addUserChangeListener();
        }

        // The support action bar is set only when one already exists.
        if (getSupportActionBar() != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // Group ids have no leading "+", so the audio call button and img7 are hidden for them.
        if (!FixedName.startsWith("+")) {
            findViewById(R.id.audio_call).setVisibility(View.GONE);
            findViewById(R.id.img7).setVisibility(View.GONE);
        }
        // Per-chat table name: "c" plus the id with every "+" removed, so "+12345" becomes
        // "c12345".
        tableName = "c" + FixedName.replace("" + '+', "");
        chatList = new ChatList(this, tableName);
        // Shared table that call_message_send() fills when sending finds no network.
        offline = new ChatList(this, "offline");
    }

    @Override
    public void onInit(int status) {
        // Called after onResume() creates tts; once US English is set it immediately reads
        // dates_num aloud, the text that a broadcast with data_num 14 fills.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakOut();
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Jumps to the newest row and clears the unread counter.
     */
    public void read_Mess(View view) {
        scroll_down();
    }

    /**
     * Each tap moves up to 19 more stored rows into the top of the list through showChat().
     */
    public void loadMore(View view) {
        showChat();
    }

    public void popUp(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, img8);
        popupMenu.getMenuInflater().inflate(R.menu.activity_main_actions, popupMenu.getMenu());
        // Items 5 (mute or unmute), 6 (Block) and 7 (Screenshot) are added in code, and only when
        // the id does not contain "+123456"; their ids are handled in the switch below.
        if (!FixedName.contains("+123456")) {
            SharedPreferences maintain_numbers = getSharedPreferences("favourite", MODE_PRIVATE);
            // The mute list "chat_list" in "favourite" holds comma-terminated ids; the label
            // offers the action that tapping would take.
            String conversationList = maintain_numbers.getString("chat_list", "");
            popupMenu.getMenu().add(0, 6, 0, "Block");
            if (conversationList.contains(FixedName)) {
                popupMenu.getMenu().add(0, 5, 0, "unmute");
            } else {
                popupMenu.getMenu().add(0, 5, 0, "mute");
            }
            popupMenu.getMenu().add(0, 7, 0, "Screenshot");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.Wallpaper:
                        setWall();
                        return true;
                    // Clearing a conversation empties the chat's "staytuz" store, its pending
                    // messages and its entry in "recenet_chat", deletes every table row, then
                    // calls onResume() so the list reloads empty.
                    case R.id.delte_con:
                        AlertDialog.Builder builder = session.alertManager(activity, "Are you sure you want to Clear Conversation ???", "");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences unsend = getSharedPreferences(FixedName + "staytuz", MODE_PRIVATE);
                                SharedPreferences.Editor unsends = unsend.edit();
                                unsends.clear();
                                unsends.apply();
                                SharedPreferences.Editor pendingMess = getSharedPreferences(FixedName + "PendMess", MODE_PRIVATE).edit();
                                pendingMess.putString("PendMess", "");
                                pendingMess.apply();
                                SharedPreferences recenet_chat = getSharedPreferences("recenet_chat", MODE_PRIVATE);
                                String Recent = recenet_chat.getString("pendingMessage", "");
                                SharedPreferences.Editor remove = recenet_chat.edit();
                                remove.putString("pendingMessage", Recent.replace(FixedName + ",", ""));
                                remove.apply();
                                chatList.deleteAllData();
                                onResume();
                            }
                        });
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        return true;

                    // Toggles the id in the "favourite" store's "numbers" list, putting new ids
                    // first, then leaves the screen.
                    case 2:
                        SharedPreferences maintain_number = getSharedPreferences("favourite", MODE_PRIVATE);
                        SharedPreferences.Editor editor = maintain_number.edit();
                        String favourites = maintain_number.getString("numbers", "");
                        if (!favourites.contains(FixedName + ",")) {
                            editor.putString("numbers", FixedName + ',' + favourites);
                        } else {
                            editor.putString("numbers", favourites.replace(FixedName + ',', ""));
                        }
                        editor.apply();
                        onBackPressed();
                        return true;

                    // Both title branches open the contacts editor with this chat id prefilled as
                    // the phone number.
                    case 3:
                        CharSequence options = item.getTitle();
                        AlertDialog.Builder builder1 = session.alertManager(activity, options + "", "");
                        if (options.equals("view contact")) {
                            builder1.setPositiveButton(options, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                                    contactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, FixedName);
                                    startActivity(contactIntent);
                                }
                            });
                        } else {
                            builder1.setPositiveButton(options, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                                    contactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, FixedName);
                                    startActivity(contactIntent);
                                }
                            });
                        }
                        builder1.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder1.show();
                        return true;

                    // Adds the id to the front of the mute list, or removes it when it is already
                    // there.
                    case 5:
                        SharedPreferences maintain_chat = getSharedPreferences("favourite", MODE_PRIVATE);
                        String chat_list = maintain_chat.getString("chat_list", "");
                        SharedPreferences.Editor maintain_chats = maintain_chat.edit();
                        if (chat_list.contains(FixedName)) {
                            maintain_chats.putString("chat_list", chat_list.replace(FixedName + ",", ""));
                        } else {
                            maintain_chats.putString("chat_list", FixedName + "," + chat_list);
                        }
                        maintain_chats.apply();
                        return true;

                    case 6:
                        confirmBlock("Are you sure you want to block");
                        return true;

                    case 7:
                        // The screenshot is a drawing of the message list as it is laid out, and
                        // it is saved to the Pridalin folder through captureScreen().
                        if (user_list.size() > 0) {

                            // The progress dialog shows in onPreExecute, where the bitmap is also
                            // drawn, since views can only be drawn on the main thread.
                            new AsyncTask<String, Void, Bitmap>() {
                                Bitmap shot;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    pDialog = new ProgressDialog(MessageActivity.this);
                                    pDialog.setMessage("Loading...");
                                    pDialog.setIndeterminate(false);
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                    // Views may only be drawn on the main thread.
                                    shot = getBitmapFromView(listview);
                                }

                                @Override
                                protected Bitmap doInBackground(String... params) {
                                    // Only hands the bitmap drawn on the main thread on to
                                    // onPostExecute, where captureScreen() writes it.
                                    return shot;

                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    super.onPostExecute(result);
                                    captureScreen(result);
                                    pDialog.cancel();
                                    session.showToast("Screenshot captured");

                                }

                            }.execute();

                        } else {
                            session.showToast("No message found");
                        }

                        return true;
                    default:
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void setWall() {
        // Add starts the wallpaper pick (request 934, then 67 in onActivityResult); remove loads
        // an empty background and stores "" under Backgroundz.
        AlertDialog.Builder builder = session.alertManager(this, "Add or remove wallpaper", "");
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WallpaperImage();
            }
        });
        builder.setNegativeButton("remove", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                putNewTheme("");
                saveTheme(getApplicationContext(), "");
            }
        });
        builder.show();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The index is stored first because every sheet action reads swipedPosition; notifying the
        // adapter redraws the swiped row back in place.
        swipedPosition = position;
        selectMethods();
        AWA.notifyDataSetChanged();
    }

    // Bottom sheet with star, delete and reminder actions for the swiped message
    public void selectMethods() {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog, null);
        LinearLayout delete = view.findViewById(R.id.bottom_sheet);
        LinearLayout reminder = view.findViewById(R.id.reminder);
        ImageView stared = view.findViewById(R.id.stared);
        TextView txt_stared = view.findViewById(R.id.txt_stared);
        // Starred ids live per chat in the "<id>stared" store under "staredMsg" as
        // comma-terminated ids, newest first; the star button reads Un-Star when this row is
        // already listed.
        final SharedPreferences staredMsg = getSharedPreferences(FixedName + "stared", Context.MODE_PRIVATE);
        staredList = staredMsg.getString("staredMsg", "");
        if (staredList.contains(user_list.get(swipedPosition).getUniqueId() + ",")) {
            stared.setImageResource(R.drawable.star_off);
            txt_stared.setText("Un-Star");
        }
        view.findViewById(R.id.star_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership: removing cuts "id," out of the string, adding prepends it.
                if (staredList.contains(user_list.get(swipedPosition).getUniqueId() + ",")) {
                    staredList = staredList.replace(user_list.get(swipedPosition).getUniqueId() + ",", "");
                } else {
                    staredList = user_list.get(swipedPosition).getUniqueId() + "," + staredList;
                }
                SharedPreferences.Editor staring = staredMsg.edit();
                staring.putString("staredMsg", staredList);
                staring.apply();
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want delete this message");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed from the table and from user_list. swipedPosition
                        // must still point to that row when Yes is pressed.
                        chatList.deleteData(user_list.get(swipedPosition).getUniqueId(), AWA);
                        user_list.remove(swipedPosition);
                        Toast.makeText(MessageActivity.this, "Message deleted..", Toast.LENGTH_SHORT).show();
                        bottomSheetDialog.dismiss();
                    }
                });
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoG, int id) {
                        dialoG.cancel();
                        bottomSheetDialog.dismiss();
                        AWA.notifyDataSetChanged();
                    }
                });
                builder.show();
            }
        });

        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reminder asks for a date and time; pickTime() with "alarm" schedules a
                // notification carrying the contact's name and this message text.
                pickTime("alarm", session.getNames(FixedName) + ":-  " + user_list.get(swipedPosition).getMessage());
            }
        });
    }

    private void setEmotion() {
        // Reactions are set up only for ids starting with "+" but not with "+1234567"; elsewhere
        // quickAction stays null and SIngleClick() shows nothing.
        if (FixedName.startsWith("+") && !FixedName.startsWith("+1234567")) {

            ActionItem like = new ActionItem(1, "Like", ContextCompat.getDrawable(this, R.drawable.e_like));
            ActionItem love = new ActionItem(2, "Love", ContextCompat.getDrawable(this, R.drawable.e_love));
            ActionItem laugh = new ActionItem(3, "Laugh", ContextCompat.getDrawable(this, R.drawable.e_laugh));
            ActionItem wow = new ActionItem(4, "Wow", ContextCompat.getDrawable(this, R.drawable.e_wow));
            ActionItem sad = new ActionItem(5, "Sad", ContextCompat.getDrawable(this, R.drawable.e_sad));
            ActionItem angry = new ActionItem(6, "Angry", ContextCompat.getDrawable(this, R.drawable.e_angry));
            ActionItem awesome = new ActionItem(7, "Awesome", ContextCompat.getDrawable(this, R.drawable.e_awesome));
            ActionItem support = new ActionItem(8, "Support", ContextCompat.getDrawable(this, R.drawable.e_support));
            ActionItem dislike = new ActionItem(9, "Dislike", ContextCompat.getDrawable(this, R.drawable.e_dislike));
            quickAction = new QuickAction(this, QuickAction.HORIZONTAL);
            quickAction.addActionItem(like);
            quickAction.addActionItem(love);
            quickAction.addActionItem(laugh);
            quickAction.addActionItem(wow);
            quickAction.addActionItem(sad);
            quickAction.addActionItem(angry);
            quickAction.addActionItem(awesome);
            quickAction.addActionItem(support);
            quickAction.addActionItem(dislike);
            // The local row changes at once, then sendEmotions() stores and sends the reaction;
            // pos, not actionId, picks the key from actionItm.
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                    String emotion = actionItm[pos];
                    user_list.get(actionPostion).setEmotion(emotion);
                    AWA.notifyDataSetChanged();
                    sendEmotions(emotion, user_list.get(actionPostion).getUniqueId());
                }
            });
        }
    }

    public void sendEmotions(String emotion, String messageId) {
        try {
            // The table row is updated first, so the reaction stays stored locally even if
            // building or sending the payload below throws.
            chatList.updateEmotions(messageId, emotion);
            // The payload uses the same keys as a text message; subject is "emotions" and id_no
            // carries the reacted message's id, while the Firebase key below is a fresh
            // unique_number().
            JSONObject send_message = new JSONObject();
            send_message.put("complete_mess", emotion);
            send_message.put("image_url", "");
            send_message.put("subject", "emotions");
            send_message.put("id_no", messageId);
            send_message.put("time", session.Ctime());
            send_message.put("extraStr", myAcc);
            send_message.put("file_size", "");
            send_message.put("bmpstring", "");
            send_message.put("viral_name", session.geParams("name"));
            send_message.put("a", SM.delayTime);
            HashMap<String, String> hashMap = new HashMap<>();
            HashMap<String, Object> result = new HashMap<>();
            send_message.put("sender_id", myAcc);
            hashMap.put("id", FixedName);
            hashMap.put("message", send_message.toString());
            // Unlike the other sends, this writes through updateChildren() at the real_time node
            // itself, adding the new key without replacing its siblings.
            refData = mFirebaseInstance.getReference("users").child(FixedName).child("for_myself").child("real_time").child(session.geParams("email"));
            result.put(unique_number(), hashMap);
            HashMap<String, String> sendActivity = new HashMap<>();
            sendActivity.put("id", FixedName);
            // send_activity gets an empty message here, where text and location sends store the
            // current time in milliseconds.
            sendActivity.put("message", "");
            mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").setValue(sendActivity);
            refData.updateChildren(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void multi_select(int position) {
        // Works only while action mode is open; LongClick() opens it before the first call.
        if (mActionMode != null) {
            // Toggles the tapped row; removing the last selected row clears the selection and
            // closes the mode.
            if (multiselect_list.contains(user_list.get(position))) {
                multiselect_list.remove(user_list.get(position));
            } else multiselect_list.add(user_list.get(position));

            if (multiselect_list.size() > 0) {
                mActionMode.setTitle("" + multiselect_list.size());
            } else {
                AWA.notSelected();
                mActionMode.finish();
            }

            // Menu rules: copy (delete1) shows only for one selected Text row, forward (delete3)
            // for any one row, and info (delete) for one row sent from this account; with several
            // rows all three are hidden.
            if (multiselect_list.size() == 1) {
                if (multiselect_list.get(0).getSubject().equals("Text"))
                    context_menu.findItem(R.id.delete1).setVisible(true);
                else context_menu.findItem(R.id.delete1).setVisible(false);
            } else context_menu.findItem(R.id.delete1).setVisible(false);

            if (multiselect_list.size() == 1) {
                context_menu.findItem(R.id.delete3).setVisible(true);
                if (multiselect_list.get(0).getNumber().equals(session.geParams("email")))
                    context_menu.findItem(R.id.delete).setVisible(true);
                else context_menu.findItem(R.id.delete).setVisible(false);
            } else {
                context_menu.findItem(R.id.delete3).setVisible(false);
                context_menu.findItem(R.id.delete).setVisible(false);
            }
            refreshAdapter();
        }
    }

    public void refreshAdapter() {
        // The adapter keeps its own references, so after either list is replaced it must get the
        // new objects before redrawing.
        AWA.selected_usersList = multiselect_list;
        AWA.usersList = user_list;
        AWA.notifyDataSetChanged();
    }

    /**
     * One-to-one ids start with "+". They use the "users" tree, and onlineDb gates every presence
     * read and write. Anything else is a group under Constants.group_key; blocking a group also
     * writes under "users".
     */
    private void setFireBase() {
        if (FixedName.startsWith("+")) {
            onlineDb = true;
            mFirebaseDatabase = mFirebaseInstance.getReference("users");
            session.saveUserInfo(FixedName, mFirebaseDatabase);
        } else {
            mFirebaseDatabase = mFirebaseInstance.getReference("users");
            DatabaseReference group_history = mFirebaseInstance.getReference(Constants.group_key);
            setHeader();
            session.saveGroupInfo(FixedName, group_history);
        }
    }

    public void setHeader() {
        txt01.setVisibility(View.VISIBLE);
        // group_position is split on spaces; the first and last words are treated as ids and
        // replaced by names, and the middle is kept. "A joined B" yields names(A) + " joined " +
        // names(B). Both replace() calls remove every occurrence of those words.
        String group_position = message_prefs.getString("group_position", "");
        String Remove[] = group_position.split(" ");
        String name = session.getNames(Remove[0]) + group_position.replace(Remove[0], "").replace(Remove[Remove.length - 1], "") + session.getNames(Remove[Remove.length - 1]);
        txt01.setText(session.htmlformString(name));
    }

    public void attach() {
        // Each option starts an activity whose result code onActivityResult() handles: location
        // 76, camera 33, gallery 1, video 2, audio 34, contact 35, file 68 and image search 78.
        // Camera, gallery and video check permissions first, and a request is finished in
        // onRequestPermissionsResult().
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheet2 = getLayoutInflater().inflate(R.layout.attach_bottom_sheet_dialog, null);
        LinearLayout cam = bottomSheet2.findViewById(R.id.attach_cam);
        LinearLayout gallery = bottomSheet2.findViewById(R.id.gallery_attach);
        LinearLayout video = bottomSheet2.findViewById(R.id.video_attach);
        LinearLayout audio = bottomSheet2.findViewById(R.id.audio_attach);
        LinearLayout contact = bottomSheet2.findViewById(R.id.contact_attach);
        LinearLayout filea = bottomSheet2.findViewById(R.id.file_attach);
        LinearLayout imageSearch = bottomSheet2.findViewById(R.id.imageSearch);
        LinearLayout location = bottomSheet2.findViewById(R.id.location);
        bottomSheetDialog.setContentView(bottomSheet2);
        bottomSheetDialog.show();

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intz = new Intent(MessageActivity.this, LocationAc.class);
                startActivityForResult(intz, 76);
            }
        });

        cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android 6 there are no runtime permissions, so the camera starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int camera = checkSelfPermission(Manifest.permission.CAMERA);
                    if (camera == PackageManager.PERMISSION_GRANTED) {
                        dispatchTakePictureIntent();
                    } else {
                        ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.CAMERA}, 156);
                    }
                } else {
                    dispatchTakePictureIntent();
                    Toast.makeText(activity, "hellooo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int write = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (write == PackageManager.PERMISSION_GRANTED) {
                        AfterPermssion(0);
                    } else {
                        // Request code 56 brings the flow back to AfterPermssion(0) once the user
                        // grants it.
                        ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 56);
                    }
                } else {
                    AfterPermssion(0);
                }
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int read = ActivityCompat.checkSelfPermission(MessageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (read != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 135);
                    } else {
                        AfterPermssion(1);
                    }

                } else {
                    AfterPermssion(1);
                }
            }
        });

        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Send_audio = new Intent();
                Send_audio.setType("audio/*");
                Send_audio.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Send_audio, 34);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 35);
            }
        });

        filea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.setType("file/*");
                startActivityForResult(intent1, 68);
            }
        });

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intz = new Intent(activity, SI.class);
                intz.putExtra("subject", "lsearch");
                intz.putExtra("userid", FixedName);
                startActivityForResult(intz, 78);
            }
        });
    }

    public void action_views() {
        // Both the avatar and the toolbar open the profile screen through action_call().
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action_call();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showHideBoards();
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action_call();
            }
        });

        // Touching the field closes the sticker and attach boards. For every touch event other
        // than release, the list scrolls to the bottom 500 ms later, once the keyboard has had
        // time to open; returning false lets the field handle the touch itself.
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideAllGrid(null);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    registerForContextMenu(text);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            scroll_down();

                        }
                    }, 500);

                }
                return false;
            }
        });

        findViewById(R.id.img3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // img3 jumps to the newest row and img2 to the oldest loaded row; the scroll
                // listener shows and hides both.
                listview.scrollToPosition(user_list.size() - 1);
            }
        });
        findViewById(R.id.img2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listview.scrollToPosition(0);
            }
        });

        Mlist = findViewById(R.id.card_recycler_view);
        Mlist.setBackgroundColor(Color.parseColor("#50ffffff"));

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        Mlist.setLayoutManager(mLayoutManager);
        // Grid positions 0 to 7 follow this title order and map to the cases below; position 7
        // starts PC for request 121, which only this grid offers.
        String[] title = {"camera", "mobile_gallery", "video", "audio", "contact", "snd_file", "photos", "post_card"};
        ArrayList<String> attachNames = new ArrayList<>(Arrays.asList(title));
        Mlist.setAdapter(new Sticker("attach", this, attachNames));
        Mlist.addOnItemTouchListener(new RecyclerItemClickListener(this, Mlist, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int camera = checkSelfPermission(Manifest.permission.CAMERA);
                            if (camera == PackageManager.PERMISSION_GRANTED) {
                                dispatchTakePictureIntent();
                            } else {
                                ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.CAMERA}, 156);
                            }
                        } else {
                            dispatchTakePictureIntent();
                        }
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //ask for permission
                            int write = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (write == PackageManager.PERMISSION_GRANTED) {
                                AfterPermssion(0);
                            } else {
                                ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 56);
                            }

                        } else {
                            AfterPermssion(0);
                        }
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //ask for permission
                            int read = ActivityCompat.checkSelfPermission(MessageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (read != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 135);
                            } else {
                                AfterPermssion(1);
                            }

                        } else {
                            AfterPermssion(1);
                        }
                        break;
                    case 3:
                        Intent Send_audio = new Intent();
                        Send_audio.setType("audio/*");
                        Send_audio.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Send_audio, 34);
                        break;
                    case 4:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, 35);
                        break;
                    case 5:
                        Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                        intent1.setType("file/*");
                        startActivityForResult(intent1, 68);
                        break;
                    case 6:
                        Intent intz = new Intent(activity, SI.class);
                        intz.putExtra("subject", "lsearch");
                        intz.putExtra("userid", FixedName);
                        startActivityForResult(intz, 78);
                        break;
                    case 7:
                        startActivityForResult(new Intent(activity, PC.class), 121);
                        break;
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        cameraIm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attach();
            }
        });


        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty field the button records a voice note, asking for permission 14
                // when needed; with text it passes the text to AM as "Text" with "next" and this
                // chat id.
                if (text.getText().toString().trim().equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 14);
                    } else setRecordAudio();
                } else {
                    Intent intz = new Intent(MessageActivity.this, AM.class);
                    intz.putExtra("fid", "Text");
                    intz.putExtra("subj_id", "next");
                    intz.putExtra("image", text.getText().toString());
                    intz.putExtra("blur", FixedName);
                    startActivity(intz);

                }

            }
        });

        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Icons follow the field: with text, send, record and more become arrow, plus and time
            // (scheduled send); empty, they return to kick, mic and sticker.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (text.getText().toString().trim().length() > 0) {
                    sends.setImageResource(R.drawable.arrow);
                    record.setImageResource(R.drawable.plus);
                    more.setImageResource(R.drawable.time);
                } else {
                    sends.setImageResource(R.drawable.kick);
                    record.setImageResource(R.drawable.mic);
                    more.setImageResource(R.drawable.sticker);
                }
            }

            public void afterTextChanged(Editable s) {
                // Each edit sets this account's typing deadline to session.getTimes() plus 4; the
                // presence listener on the other side shows typing while the deadline is still
                // ahead and "sender" names that account.
                if (!text.getText().toString().isEmpty()) {
                    if (session.NetWorkDetect(null) != null && onlineDb) {
                        long tym = session.getTimes() + 4;
                        mFirebaseDatabase.child(myAcc).child("for_others").child("event").setValue(tym + "");
                        mFirebaseDatabase.child(myAcc).child("for_others").child("sender").setValue(FixedName);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }

        // Each request code resumes the action that asked: 14 recording, 56 gallery, 135 video,
        // 156 camera; a refusal only shows a toast. grantResults is checked for length because it
        // can be empty when the request is interrupted.
        switch (requestCode) {
            case 14: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setRecordAudio();
                else session.showToast("Recording permssion required");
                break;
            }
            case 56: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) AfterPermssion(0);
                else session.showToast("permssion required");
                break;
            }
            case 135: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) AfterPermssion(1);
                else session.showToast("permssion required");
                break;
            }
            case 156: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) dispatchTakePictureIntent();
                else session.showToast("Camera permssion required");
                break;
            }
        }
    }

    public void LongClick(int pos) {
        // The first long press starts a fresh selection and the action mode; every long press then
        // toggles the pressed row.
        if (!isMultiSelect) {
            multiselect_list = new ArrayList<>();
            isMultiSelect = true;
            if (mActionMode == null) {
                mActionMode = startActionMode(mActionModeCallback);
            }
            AWA.selected();
        }
        multi_select(pos);
    }

    /**
     * Outside multi-select, tapping a message received from the other party opens the reaction
     * popup, which only one-to-one chats have. Own messages get no popup.
     */
    public void SIngleClick(int pos, View view) {
        if (isMultiSelect) {
            mActionMode.invalidate();
            multi_select(pos);
        } else {
            if (quickAction != null && !user_list.get(pos).getNumber().trim().equals(session.geParams("email"))) {
                actionPostion = pos;
                quickAction.show(view, pos);
            }
        }
    }

    /**
     * Drives multi-select: context_menu is saved on creation so multi_select() can show or hide
     * items, and leaving the mode clears the selection.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.newmode, menu);
            context_menu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                // Forward: the first selected row's id, the table name and the row's temp value go
                // to AM with "forward".
                case R.id.delete3:
                    Intent intz = new Intent(MessageActivity.this, AM.class);
                    intz.putExtra("fid", multiselect_list.get(0).getUniqueId());
                    intz.putExtra("subj_id", "forward");
                    intz.putExtra("image", tableName);
                    intz.putExtra("blur", multiselect_list.get(0).getTemp());
                    startActivity(intz);
                    break;
                // Info: columns 7 and 8 of the row hold delivery and read times in milliseconds;
                // they are divided by 1000 because parseDate() takes seconds.
                case R.id.delete:

                    TextView myMsg = new TextView(getApplicationContext());
                    myMsg.setTextColor(Color.parseColor("#000000"));
                    TextView myMsg1 = new TextView(getApplicationContext());
                    myMsg1.setTextColor(Color.parseColor("#000000"));
                    LinearLayout parent = new LinearLayout(getApplicationContext());
                    parent.setOrientation(LinearLayout.VERTICAL);
                    parent.setPadding(20, 20, 20, 20);
                    parent.addView(myMsg);
                    parent.addView(myMsg1);
                    AlertDialog.Builder inflaterView = session.alertManager(activity, "Message information", "");
                    inflaterView.setView(parent);
                    Cursor readChat = chatList.getData(multiselect_list.get(0).getUniqueId());
                    if (readChat.moveToFirst()) {
                        do {
                            String deliver = readChat.getString(7);
                            String read = readChat.getString(8);
                            Log.e("onActionItemClicked: ", deliver + "----" + read);
                            myMsg.setText(session.htmlformString("<img src='check'> Delivered message at " + parseDate((Long.parseLong(deliver) / 1000) + "") + "\n\n <br/>"));
                            myMsg1.setText(session.htmlformString("\n\n <br/> <img src='read'> Read message at " + parseDate((Long.parseLong(read) / 1000) + "")));
                        } while (readChat.moveToNext());
                    }

                    inflaterView.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    inflaterView.show();
                    break;
                // Copy: column 0 of the row is its text; copying also closes the mode.
                case R.id.delete1:
                    Cursor curz = chatList.getData(multiselect_list.get(0).getUniqueId());
                    if (curz.moveToFirst()) {
                        do {
                            String msg = curz.getString(0);
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", msg);
                            clipboard.setPrimaryClip(clip);
                            session.showToast("Text copied");
                            AWA.notSelected();
                            mActionMode.finish();
                        } while (curz.moveToNext());
                    }

                    break;

                // Deletes each selected row from the table, closes the mode and reloads through
                // onResume(), which rebuilds user_list from the table.
                case R.id.delete2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure you want delete this message " + multiselect_list.size() + " message");
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < multiselect_list.size(); i++) {
                                chatList.deleteData(multiselect_list.get(i).getUniqueId(), AWA);
                            }

                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            onResume();
                            Toast.makeText(MessageActivity.this, "Message deleted..", Toast.LENGTH_SHORT).show();
                        }

                    });
                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoG, int id) {
                            dialoG.cancel();
                        }
                    });
                    builder.show();
                    break;
                default:
                    break;
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reset so the next long press starts a new selection.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            refreshAdapter();
        }
    };


    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // A temp file in DCIM/Camera named JPEG_<yyyyMMdd_HHmmss>_<suffix>.jpg; mCurrentPhotoPath
        // keeps its path with a "file:" prefix.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Runs only when some app can handle the capture intent; the result, request 33, is
            // read from the bitmap in the "data" extra.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (Exception ex) {
                    // If the file cannot be created, no camera starts.
                    return;
                }
                if (photoFile != null) {
                    // Continue only if the File was successfully created
                    Uri photoURI = null;
                    try {
                        photoURI = FileProvider.getUriForFile(this,
                                "com.pridalin.provider", photoFile);
                        startActivityForResult(takePictureIntent, 33);
                    } catch (Exception ex) {
                        session.showLog(ex.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            session.showLog(ex.getMessage());
        }
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private File getOutputMediaFile(int type) {
        try {
            // Returns null when the folder cannot be made, when type is neither 1 nor 3, or on any
            // exception.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss"
                    , Locale.getDefault()).format(new Date());
            File mediaFile;
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            } else if (type == 3) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "VID_" + timeStamp + ".mp4");
            } else {
                return null;
            }
            return mediaFile;
        } catch (Exception ex) {

        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fileUri survives recreation, for example while another app is in front, and is the
        // fallback for request 68 when no data comes back.
        outState.putParcelable("file_uri", fileUri);
    }

    private File getOutputPhotoFile() {
        // Files go under Pictures/<package name>/IMG_<stamp>.jpg; null when that folder cannot be
        // created.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getPackageName());
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }
        String timestamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(directory.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    public void AfterPermssion(int b) {
        // 0 opens SI for images (result 1, then MI for 64); 1 picks a video (result 2, then the
        // trimmer for 90).
        switch (b) {
            case 0:
                Intent intz = new Intent(activity, SI.class);
                intz.putExtra("subject", "image");
                intz.putExtra("userid", "0");
                startActivityForResult(intz, RESULT_LOAD_IMAGE);
                break;
            case 1:
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_VIDEO);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    Intent extraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    extraIntent.setType("video/*");
                    Intent k = Intent.createChooser(intent, "Select Video");
                    k.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{extraIntent});
                    startActivityForResult(k, RESULT_LOAD_VIDEO);
                }
                break;

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        // Shown on long press of the input field, which setView() registers and the touch listener
        // registers again on every release.
        inflater.inflate(R.menu.menu, menu);
        menu.setHeaderTitle("Select Option");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String myTest = text.getText().toString();
        switch (item.getItemId()) {
            case R.id.clear:
                text.setText("");
                break;

            case R.id.copy:
                if (myTest.trim().length() > 0) {
                    ClipData clip = ClipData.newPlainText("label", text.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    session.showToast("Copied");
                } else session.showToast("Nothing to copy");
                break;

            // Paste fills an empty field with the first clip item; otherwise it inserts the item
            // at the cursor after a space, passed through htmlformString().
            case R.id.paste:
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    ClipData.Item item1 = clipData.getItemAt(0);

                    if (myTest.trim().length() == 0) {
                        text.setText(item1.getText().toString());
                    } else {
                        int pos = text.getSelectionStart();
                        Editable editable = text.getText();
                        editable.insert(pos, session.htmlformString(" " + item1.getText().toString()));
                    }
                } else session.showToast("nothing to paste");
                break;

        }
        return true;
    }

    private void setRecordAudio() {
        // Builds a dialog with a timer line and a 200 dp mic image; recording runs only while the
        // image is held. Send stays disabled until the first release stops the recorder.
        recordTime = new TextView(activity);
        recordTime.setGravity(Gravity.CENTER);
        final ImageView image = new ImageView(activity);
        image.setImageResource(R.drawable.mic);
        image.setBackgroundColor(Color.parseColor("#dddddd"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(session.dpToPx(200), session.dpToPx(200));
        lp.gravity = Gravity.CENTER;
        image.setLayoutParams(lp);
        AlertDialog.Builder builder1 = session.alertManager(activity, "hold to record", "");
        builder1.setPositiveButton("send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Online, the note becomes a row, a table entry and an upload, with olpic named
                // after the local file. Offline, the id stored in the row and in the table carries
                // the " <img src='war'>" tag and nothing uploads.
                String uniqueNum = unique_number();
                String time = session.Ctime();
                CurrentMonth = newTime();
                if (session.NetWorkDetect(null) != null) {
                    CS att = new CS(myAcc, "Audio", outputFile, "", CurrentMonth, "", "", uniqueNum);
                    user_list.add(att);
                    AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                    scroll_down();
                    olpic = session.geParams("email") + "/Audio/" + new File(outputFile).getName();
                    sending_message(outputFile, "Audio", uniqueNum, "000", "" + time);
                    call_for_photo("000", "Audio", outputFile, uniqueNum);
                } else {
                    CS att = new CS(myAcc, "Audio", outputFile, "", CurrentMonth, "", "", uniqueNum + " <img src='war'>");
                    user_list.add(att);
                    AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                    scroll_down();
                    sending_message(outputFile, "Audio", uniqueNum + " <img src='war'>", "000", time);
                }
            }
        });
        builder1.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(recordTime);
        ll.addView(image);
        builder1.setView(ll);
        recordDialog = builder1.create();
        recordDialog.show();

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Permissions are checked on every touch, so a grant made between touches takes
                // effect at once; a refusal leaves the dialog open with nothing recorded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 14);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 16);
                } else {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            image.setBackgroundColor(Color.parseColor("#ff0000"));
                            Random random = new Random();
                            // A new name per press, recordPridalin<0–9999>.3gpp in the Pridalin
                            // folder, so each hold writes its own file unless two presses draw the
                            // same number.
                            int recordNumber = random.nextInt(10000);
                            outputFile = session.fileCheckor() + "/Pridalin/recordPridalin" + recordNumber + ".3gpp";
                            myRecorder = new MediaRecorder();
                            myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            myRecorder.setOutputFile(outputFile);

                            // The timer starts just before the recorder, so the display begins at
                            // zero on press.
                            update_text();

                            start(view);
                            // olpic gets a random name here; the send button sets it again from
                            // the recorded file's name.
                            olpic = session.geParams("email") + "/Audio/" + session.randomOnlyStr() + ".3gpp";
                            break;

                        case MotionEvent.ACTION_UP:
                            image.setBackgroundColor(Color.parseColor("#dddddd"));
                            // Stops the timer loop, which reposts itself continuously, before
                            // stopping the recorder.
                            myHandler.removeCallbacksAndMessages(null);
                            try {
                                myRecorder.stop();
                                myRecorder.setVideoEncodingBitRate(690000);
                                myRecorder.release();
                                myRecorder = null;
                                recordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
                return true;
            }
        });
        // getButton() returns the button only after show(), so this has to follow
        // recordDialog.show().
        recordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Reads the DATA column, which media-store URIs have; loadInBackground() is called
        // directly, so the query runs on the calling thread.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result closes the attach sheet; only RESULT_OK results are handled, and those also
        // hide the attach grid.
        if (bottomSheetDialog != null) bottomSheetDialog.cancel();

        if (resultCode == RESULT_OK) {
            session.hideView(Mlist);
            switch (requestCode) {
                // Wallpaper chosen in SW (started from 934): shown now and stored under
                // Backgroundz for later visits.
                case 67:
                    String posters = data.getStringExtra("imageName");
                    putNewTheme(posters);
                    saveTheme(getApplicationContext(), posters);
                    break;

                case 68:
                    // The file URI's raw path is used as a file path. A content URI (a document
                    // provider's) has no file path, so its content is copied to a file first.
                    Uri fileNamepath = data == null ? fileUri : data.getData();
                    String str = fileNamepath.getPath();
                    if ("content".equals(fileNamepath.getScheme())) str = copyToFile(fileNamepath);
                    if (str != null) SendFiles(str);
                    break;
                // Location from LocationAc: the address is the message text, and "myFilename" is
                // kept as the row's preview and sent as bmpstring by sendLocation(), which writes
                // straight to Firebase.
                case 76:
                    String file_size = data.getStringExtra("myFilename");
                    String address = data.getStringExtra("address");
                    String uniqueNum = unique_number();
                    String time = session.Ctime();
                    CS attaxh = new CS(myAcc, "Location", address, "", CurrentMonth, "", file_size, uniqueNum);
                    user_list.add(attaxh);
                    AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                    scroll_down();
                    sending_message(address, "Location", uniqueNum, file_size, "" + time);
                    sendLocation(address, uniqueNum, file_size);
                    break;

                // Images chosen in SI go to MI first; the list MI returns under 64 is what gets
                // sent.
                case RESULT_LOAD_IMAGE:
                    myUserNames = data.getStringArrayListExtra("myFilename");
                    intz = new Intent(this, MI.class);
                    intz.putExtra("Data_send", myUserNames);
                    intz.putExtra("subject", "sendImage");
                    startActivityForResult(intz, 64);
                    break;
                case 64:
                    myUserNames = data.getStringArrayListExtra("myFilename");
                    // Each file is scaled and sent as its own message.
                    for (int i = 0; i < myUserNames.size(); i++) {
                        File filea = new File(myUserNames.get(i));
                        deployImage(filea);
                    }
                    break;
                // The picked video's file path is read from the media store and given to the
                // trimmer; the trimmed file comes back as 90.
                case RESULT_LOAD_VIDEO:
                    if (data != null) {
                        Uri selectedVideo = data.getData();
                        String[] filePathColumn = {MediaStore.Video.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        Intent trimmer = new Intent(this, VideoTrimmerActivity.class);
                        Bundle extras = new Bundle();
                        String path = cursor.getString(columnIndex);
                        extras.putString("video-file-path", path);
                        trimmer.putExtras(extras);
                        startActivityForResult(trimmer, 90);
                    }
                    break;

                case 90:
                    String myFilename = data.getStringExtra("myFilename");
                    deployVideo(myFilename);

                    break;

                // The camera result used here is the bitmap in "data", which SaveImage() writes
                // and sends.
                case 33:
                    Bundle extras = data.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    SaveImage(imageBitmap);
                    break;

                // Image search returns a name that is sent through call_message_send() as a
                // "Photos" message.
                case 78:
                    String imageName = data.getStringExtra("imageName");
                    call_message_send(imageName, "Photos");
                    break;

                case 34:
                    Uri selectedFileUri = data.getData();
                    // Only the media store has a file path column, so a document provider's file
                    // is copied.
                    outputFile = MediaStore.AUTHORITY.equals(selectedFileUri.getAuthority()) ? getRealPathFromURI(selectedFileUri) : copyToFile(selectedFileUri);
                    if (outputFile == null) break;
                    String uniqueNum1 = unique_number();
                    String time1 = session.Ctime();
                    CurrentMonth = newTime();
                    if (session.NetWorkDetect(null) != null) {
                        CS attach = new CS(myAcc, "Audio", outputFile, "", CurrentMonth, "", "", uniqueNum1);
                        user_list.add(attach);
                        AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                        AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                        scroll_down();
                        sending_message(outputFile, "Audio", uniqueNum1, "000", "" + time1);
                        olpic = session.geParams("email") + "/Audio/" + new File(outputFile).getName();
                        call_for_photo("000", "Audio", outputFile, uniqueNum1);
                    } else {
                        CS att = new CS(myAcc, "Audio", outputFile, "", CurrentMonth, "", "", uniqueNum1 + " <img src='war'>");
                        user_list.add(att);
                        AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                        scroll_down();
                        sending_message(outputFile, "Audio", uniqueNum1 + " <img src='war'>", "000", time1);
                    }
                    break;

                // Wallpaper pick: the image path goes to SW, whose result comes back as 67.
                case 934:
                    Uri selectedFileUri1 = data.getData();
                    String[] tag = {MediaStore.Images.Media.DATA};
                    Cursor cursor1 = getContentResolver().query(selectedFileUri1, tag, null, null, null);
                    cursor1.moveToFirst();
                    int columnIndex = cursor1.getColumnIndex(tag[0]);
                    Intent intz = new Intent(this, SW.class);
                    intz.putExtra("imgs", cursor1.getString(columnIndex));
                    startActivityForResult(intz, 67);
                    cursor1.close();
                    break;

                // The contact's name and number are joined with a backtick, "name`number", and
                // sent as "Contact"; any failure is only logged.
                case 35:
                    try {
                        Uri contactData = data.getData();
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();
                        int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int name = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String num = c.getString(phoneIndex);
                        String names = c.getString(name);
                        call_message_send(names + "`" + num, "Contact");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // A post card is stored with its picture (the last field of "imageName") as text
                // and the Base64 "bmp" as preview, then the picture is uploaded and sent as a file
                // is. olpic is set first, as sending_message() and call_for_photo() require.
                case 121:
                    olpic = session.geParams("email") + "/Post_card/" + data.getStringExtra("imageName");
                    String bmp = data.getStringExtra("bmp");
                    String cardNum = unique_number();
                    String[] card = data.getStringExtra("imageName").split(Constants.constanttxt);
                    sending_message(card[card.length - 1], "post_card", cardNum, bmp, session.Ctime());
                    call_for_photo(bmp, "post_card", card[card.length - 1], cardNum);
                    break;
            }
        }
    }

    private void sendLocation(String s, String uniqueNum, String bmTostr) {
        try {
            JSONObject send_message = new JSONObject();
            send_message.put("complete_mess", s);
            send_message.put("image_url", "");
            send_message.put("subject", "Location");
            send_message.put("id_no", uniqueNum);
            send_message.put("time", session.Ctime());
            send_message.put("extraStr", myAcc);
            send_message.put("file_size", "");
            send_message.put("bmpstring", bmTostr);
            send_message.put("viral_name", session.geParams("name"));
            send_message.put("a", SM.delayTime);
            send_message.put("sender_id", myAcc);
            // Each message gets its own child keyed by its unique id under
            // users/<peer>/for_myself/real_time/<my email>, so setValue() replaces nothing else.
            refData = mFirebaseInstance.getReference("users").child(FixedName).child("for_myself").child("real_time").child(session.geParams("email")).child(uniqueNum);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", FixedName);
            hashMap.put("message", send_message.toString());
            refData.setValue(hashMap);
            HashMap<String, String> sendActivity = new HashMap<>();
            sendActivity.put("id", FixedName);
            sendActivity.put("message", System.currentTimeMillis() + "");
            mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").setValue(sendActivity);
            // Marks the row as sent: the warning tag goes and a sent tick is added, unless a check
            // or read tick is already there.
            for (int i = 0; i < user_list.size(); i++) {
                if (user_list.get(i).getUniqueId().equals(uniqueNum) && !user_list.get(i).getTime().contains("read") && !user_list.get(i).getTime().contains("check")) {
                    String time1 = user_list.get(i).getTime();
                    time1 = time1.replace("<img src='war'>", "");
                    time1 = time1 + " <img src='rights'>";
                    user_list.get(i).setTime(time1);
                    AWA.notifyItemRangeChanged(i, user_list.size());
                }
            }
            // Column 5 starts as the numeric unique id written by sending_message(); replacing it
            // with "<id>first_check" makes loadMessages() show the sent tick after a reload. A row
            // whose column 5 already holds something else keeps it.
            Cursor checkFlag = chatList.getData(uniqueNum);
            if (checkFlag.moveToFirst()) {
                String checkIt;
                do {
                    checkIt = checkFlag.getString(5);
                } while (checkFlag.moveToNext());
                if (session.isNumeric(checkIt)) {
                    chatList.updateFirstCheck(uniqueNum, uniqueNum + "first_check");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void saveTheme(Context context, String bg) {
        // Static, so it finds the chat through AppController; setToolbarItems() reads the value
        // back as Backgroundz.
        SharedPreferences removeThems = context.getSharedPreferences(AppController.getInstance().getUserNames() + "info", Context.MODE_PRIVATE);
        SharedPreferences.Editor removeTheme = removeThems.edit();
        removeTheme.putString("Backgroundz", bg);
        removeTheme.apply();
    }

    private void call_for_photo(String picstring, String subj, String original, String uniqueNum) {

        // Media upload through ForegroundService only when a network is found; offline media stay
        // as table rows. olpic is read from the field, so every caller sets it first.
        if (session.NetWorkDetect("No internet") != null) {
            Intent intent = new Intent(this, ForegroundService.class);
            intent.putExtra("subjects_1", subj);
            intent.putExtra("lackmyData", uniqueNum);
            intent.putExtra("img_urls1", picstring);
            intent.putExtra("FixedName", FixedName);
            intent.putExtra("orignal", original);
            intent.putExtra("olpic", olpic);
            startService(intent);
        }
    }

    private void deployVideo(String limitstr) {
        // The preview is the video's mini thumbnail fitted into 20×20 and blurred, then sent as
        // Base64 PNG with the file.
        Bitmap bmp1 = ThumbnailUtils.createVideoThumbnail(limitstr, MediaStore.Video.Thumbnails.MINI_KIND);
        final RectF inRect = new RectF(0, 0, bmp1.getWidth(), bmp1.getHeight());
        final RectF outRect = new RectF(0, 0, 20, 20);
        final Matrix m = new Matrix();
        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
        Bitmap unblur = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(), bmp1.getHeight(), m, true);
        Bitmap resultBitmap = session.fastblur(unblur, 1);
        ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
        resultBitmap.compress(Bitmap.CompressFormat.PNG, 50, ByteStream);
        byte[] b = ByteStream.toByteArray();
        CurrentMonth = newTime();
        String bmTostr = Base64.encodeToString(b, Base64.DEFAULT);
        olpic = session.geParams("email") + "/Video/" + new File(limitstr).getName();
        sendVideo(limitstr, "Video", bmTostr);

    }

    private void deployImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int imageHeight = bounds.outHeight;
        int imageWidth = bounds.outWidth;
        int newWidth, newHeight;
        // The scale makes the new width 160·(w+h)/h and the new height 160·(w+h)/w. For 1600×1200
        // that is 160·2800/1200 = 373 wide and 160·2800/1600 = 280 high. Only the bounds are
        // decoded first, then the full file.
        double screenRatio = (imageWidth + imageHeight) / (imageWidth * (imageHeight / 160.0F));
        newWidth = Double.valueOf(imageWidth * screenRatio).intValue();
        newHeight = Double.valueOf(imageHeight * screenRatio).intValue();
        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap myNewBitmap = Bitmap.createScaledBitmap(myBitmap, newWidth, newHeight, true);
        SaveImage(myNewBitmap);
    }

    /**
     * An image or video is sent with a preview. Any other type, known or not ("x"), is sent as a
     * plain file.
     */
    private void SendFiles(String str) {
        String mimeType = getMimeType(str);
        if (mimeType.equals("x")) {
            deployFiles(str);
        } else {
            if (mimeType.contains("image" + "/")) {
                File file = new File(str);
                deployImage(file);
            } else if (mimeType.contains("video" + "/")) {
                deployVideo(str);
            } else {
                deployFiles(str);
            }
        }

    }

    public String getMimeType(String url) {
        String type = "x";
        // No extension or an unknown one yields "x"; "report.pdf" maps to "application/pdf" and so
        // goes to deployFiles().
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            try {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (type == null || type.isEmpty()) {
                    return "x";
                }
            } catch (Exception ex) {
                return "x";
            }

        }
        return type;
    }

    protected void sendVideo(String limitstr, String subject_id, String bmTostr) {
        String uniqueNum1 = unique_number();
        CurrentMonth = newTime();
        String time1 = session.Ctime();

        // Online, the row is stored with the plain id and uploaded; offline, only the stored id
        // carries the warning tag and nothing uploads. The olpic set by deployVideo() is what
        // sending_message() stores.
        if (session.NetWorkDetect(null) != null) {
            CS att = new CS(myAcc, subject_id, limitstr, limitstr, CurrentMonth, "", bmTostr, uniqueNum1);
            user_list.add(att);
            sending_message(limitstr, subject_id, uniqueNum1, bmTostr, "" + time1);
            call_for_photo(bmTostr, subject_id, limitstr, uniqueNum1);
        } else {
            CS att = new CS(myAcc, subject_id, limitstr, limitstr, CurrentMonth, "", bmTostr, uniqueNum1);
            user_list.add(att);
            sending_message(limitstr, subject_id, uniqueNum1 + " <img src='war'>", bmTostr, time1);

        }
        AWA.notifyDataSetChanged();
        scroll_down();
        AWA.hideViews();
    }

    protected void deployFiles(String filename) {
        // olpic must be set before sending_message(), which stores it as the message for "File"
        // rows.
        olpic = session.geParams("email") + "/File/" + new File(filename).getName();
        String uniqueNum1 = unique_number();
        CurrentMonth = newTime();
        String time1 = session.Ctime();

        if (session.NetWorkDetect(null) != null) {
            CS att = new CS(myAcc, "File", filename, filename, CurrentMonth, "", "", uniqueNum1);
            user_list.add(att);
            sending_message(filename, "File", uniqueNum1, "", "" + time1);
            call_for_photo("", "File", filename, uniqueNum1);
        } else {
            CS att = new CS(myAcc, "File", filename, filename, CurrentMonth, "", "", uniqueNum1);
            user_list.add(att);
            sending_message(filename, "File", uniqueNum1 + " <img src='war'>", "", time1);

        }
        AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
        scroll_down();

        AWA.hideViews();
    }

    /**
     * Copies a picked content URI into the Pridalin folder under its display name; the copy's
     * path, or null (with a toast) when it cannot be read.
     */
    private String copyToFile(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
            cursor.close();
        }
        File file = new File(session.fileCheckor() + "/Pridalin", new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
            SM.copyFile(in, out);
            return file.getPath();
        } catch (IOException e) {
            session.showToast("The file could not be read");
            return null;
        }
    }

    public String getPath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Null only when the resolver returns no cursor; otherwise the DATA column of the first
        // row.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Saves the bitmap as a full-quality JPEG in the Pridalin folder. It then sends a blurred,
     * centre-cropped 20×20 PNG preview in Base64 alongside the local path. A failure to write the
     * file is logged and the send still goes ahead.
     */
    private void SaveImage(final Bitmap returnedBitmap) {
        try {
            File myDir = new File(session.fileCheckor() + "/Pridalin");
            myDir.mkdirs();
            String fName = session.randomOnlyStr() + ".jpg";
            olpic = session.geParams("email") + "/Image/" + fName;
            File file = new File(myDir, fName);
            try {
                FileOutputStream fout = new FileOutputStream(file);
                returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap bitmap = centerCrop(returnedBitmap);
            final RectF inRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF outRect = new RectF(0, 0, 20, 20);
            final Matrix m = new Matrix();
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
            Bitmap unblur = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            Bitmap resultBitmap = session.fastblur(unblur, 1);
            ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 50, ByteStream);
            byte[] b = ByteStream.toByteArray();
            CurrentMonth = newTime();
            String bmTostr = Base64.encodeToString(b, Base64.DEFAULT);
            String uniqueNum = unique_number();
            String time = session.Ctime();

            if (session.NetWorkDetect(null) != null) {
                CS att = new CS(myAcc, "Image", session.fileCheckor() + "/Pridalin/" + fName, "", CurrentMonth, "", bmTostr, uniqueNum);
                user_list.add(att);
                AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                scroll_down();
                sending_message(session.fileCheckor() + "/Pridalin/" + fName, "Image", uniqueNum, bmTostr, "" + time);
                call_for_photo(bmTostr, "Image", session.fileCheckor() + "/Pridalin/" + fName, uniqueNum);
            } else {
                CS att = new CS(myAcc, "Image", session.fileCheckor() + "/Pridalin/" + fName, "", CurrentMonth, "", bmTostr, uniqueNum + "<img src='war'>");
                user_list.add(att);
                AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                scroll_down();
                sending_message(session.fileCheckor() + "/Pridalin/" + fName, "Image", uniqueNum + " <img src='war'>", bmTostr, time);
            }
        } catch (Exception e) {
            session.showLog(e.getMessage());
        }
    }

    public Bitmap centerCrop(Bitmap bitmap) {
        Bitmap output;
        // Takes the middle square of the longer side: for 400×300 the crop starts at x = 200 − 150
        // = 50 and is 300×300.
        if (bitmap.getWidth() >= bitmap.getHeight())
            output = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        else
            output = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        return output;
    }

    public void start(View view) {
        try {
            // prepare() must come after source, format, encoder and output file are set, and
            // before start().
            myRecorder.prepare();
            myRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void update_text() {
        // Records the start instant from which the runnable measures elapsed time.
        startTime = android.os.SystemClock.uptimeMillis();
        myHandler.postDelayed(updateTimerMethod, 0);
    }

    private void scroll_down() {
        // Scrolling to the last row also resets the unread banner, since the newest message is now
        // in view.
        listview.scrollToPosition(user_list.size() - 1);
        umess.setVisibility(View.GONE);
        scrollMess = 0;
        atBottom = true;
    }

    private Runnable updateTimerMethod = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            timeInMillies = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;
            // finalTime 75432 ms gives 75 s, so 1 minute, 15 seconds and 432 ms, shown as
            // "1:15:432".
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int milliseconds = (int) (finalTime % 1000);
            recordTime.setText("" + minutes + ":"
                    + String.format("%02d", seconds) + ":"
                    + String.format("%03d", milliseconds));
            // Reposts with no delay, so it runs again on the next handler pass until ACTION_UP
            // removes it.
            myHandler.postDelayed(this, 0);
        }
    };

    /**
     * Replaces any earlier refresher before posting a new one, so only one 6-second loop updates
     * txt2 at a time. The loop reposts itself until replaced, or until onDestroy removes it.
     */
    private void startLastSeenRefresh() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
            Thread.currentThread().interrupt();
        }
        m_handler = new Handler();
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                user_status = parseDate(userOnline + "");
                txt2.setText(session.htmlformString(user_status));
                m_handler.postDelayed(m_handlerTask, 6000);
            }
        };
        m_handler.postDelayed(m_handlerTask, 6000);
    }

    private void addUserChangeListener() {
        userOnline = 0;
        // Listens to users/<peer>/for_others; the returned listener is kept so onDestroy() can
        // remove it.
        presence = mFirebaseDatabase.child(FixedName).child("for_others").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Defaults to online. Typing shows when the peer's "event" deadline is still ahead
                // and "sender" is this account; otherwise an "online" value behind
                // session.getTimes() becomes a last-seen text through parseDate().
                user_status = "<font color='#34a596'>online</font>";
                int typingUntil = Integer.parseInt((String) dataSnapshot.child("event").getValue());
                session.showLog("" + dataSnapshot.child("event").getValue());
                String typingTo = (String) dataSnapshot.child("sender").getValue();
                int userStatus = Integer.parseInt((String) dataSnapshot.child("online").getValue());
                if (typingUntil > session.getTimes() && typingTo.equals(myAcc)) {
                    user_status = "<font color='#3b5998'>is typing" + dot + "</font>";
                    dot = dot + ".";
                    if (dot.equals(".....")) dot = ".";
                } else if (userStatus < session.getTimes()) {
                    user_status = parseDate(userStatus + "");
                }
                userOnline = Integer.parseInt(dataSnapshot.child("online").getValue() + "");
                txt2.setText(session.htmlformString(user_status));
                // Only the online and typing texts start with "<", which parseDate() output does
                // not, so AppController records this chat as active until five units ahead.
                if (user_status.startsWith("<"))
                    ((AppController) getApplication()).setUserTym(FixedName, (int) (session.getTimes() + 5));
                // Each update restarts the six-second refresher, so the last-seen text keeps
                // ageing between updates.
                startLastSeenRefresh();
                // If the peer lists this account under Constants.offline, the presence line is
                // hidden.
                if (dataSnapshot.child(Constants.offline).child(session.geParams("email")).exists()) {
                    txt2.setVisibility(View.GONE);
                } else txt2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                user_status = "";
            }
        });
    }

    public String parseDate(String input) {
        // input is seconds since the epoch; an empty input gives an empty text.
        if (input.equalsIgnoreCase(""))
            return "";
        long days;
        long hours;
        long minutes;
        long seconds;
        String TIME_SERVER = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date1, date2;
        String s1;
        String s2;
        // Both instants pass through the same second-precision format, so the difference ignores
        // milliseconds.
        s1 = dateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(input) * 1000);
        s2 = dateFormat.format(calendar.getTime());

        try {
            date1 = dateFormat.parse(s1);
            date2 = dateFormat.parse(s2);
            // The difference is split into days, hours, minutes and seconds; 5400 s gives 0 days
            // and 1 hour, so "1 hour ago".
            long difference = Math.abs(date1.getTime() - date2.getTime());
            days = difference / (24 * 60 * 60 * 1000);
            hours = (difference % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            minutes = ((difference % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
            seconds = (((difference % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
            // Within a day the largest non-zero unit wins: hours, then minutes, then seconds under
            // 59, with "0 s" when there is no difference.
            if (days == 0) {
                if (hours != 0) {
                    TIME_SERVER = hours + " hour" + (hours != 1 ? "s" : "") + " ago";
                    return TIME_SERVER;
                }
                if (minutes != 0) {
                    TIME_SERVER = minutes + " minute" + (minutes != 1 ? "s" : "") + " ago";
                    return TIME_SERVER;
                }
                if (seconds == 0) {
                    TIME_SERVER = "0 s";
                    return TIME_SERVER;
                }
                if (days == 0 && seconds < 59) {
                    TIME_SERVER = seconds + " second" + (seconds != 1 ? "s" : "") + " ago";
                    return TIME_SERVER;
                }
            } else if (days > 0 && days <= 29) {
                // Days 1 to 29 are named as days; beyond that months count as 29 days, so 30 to 58
                // days read "1 Month ago", 349 to 360 "12 Months ago", up to 720 "1 year ago", and
                // later the date as MM/dd/yyyy.
                TIME_SERVER = days + " day" + (days != 1 ? "s" : "") + " ago";
                return TIME_SERVER;
            } else if (days > 29 && days <= 58) {
                TIME_SERVER = "1 Month ago";
                return TIME_SERVER;
            } else if (days > 58 && days <= 87) {
                TIME_SERVER = "2 Months ago";
                return TIME_SERVER;
            } else if (days > 87 && days <= 116) {
                TIME_SERVER = "3 Months ago";
                return TIME_SERVER;
            } else if (days > 116 && days <= 145) {
                TIME_SERVER = "4 Months ago";
                return TIME_SERVER;
            } else if (days > 145 && days <= 174) {
                TIME_SERVER = "5 Months ago";
                return TIME_SERVER;
            } else if (days > 174 && days <= 203) {
                TIME_SERVER = "6 Months ago";
                return TIME_SERVER;
            } else if (days > 203 && days <= 232) {
                TIME_SERVER = "7 Months ago";
                return TIME_SERVER;
            } else if (days > 232 && days <= 261) {
                TIME_SERVER = "8 Months ago";
                return TIME_SERVER;
            } else if (days > 261 && days <= 290) {
                TIME_SERVER = "9 Months ago";
                return TIME_SERVER;
            } else if (days > 290 && days <= 319) {
                TIME_SERVER = "10 Months ago";
                return TIME_SERVER;
            } else if (days > 319 && days <= 348) {
                TIME_SERVER = "11 Months ago";
                return TIME_SERVER;
            } else if (days > 348 && days <= 360) {
                TIME_SERVER = "12 Months ago";
                return TIME_SERVER;
            } else if (days > 360 && days <= 720) {
                TIME_SERVER = "1 year ago";
                return TIME_SERVER;
            } else if (days > 720) {
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(Long.valueOf(input) * 1000);
                TIME_SERVER = dateFormat2.format(calendar2.getTime()) + "";
                return TIME_SERVER;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached on a parse failure or for a same-day difference that no bucket above claims.
        return "a moment ago";
    }

    /**
     * True when the last row is visible; set by the scroll listener, scroll_down() and each
     * incoming message.
     */
    Boolean atBottom = false;

    private class CustomScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging a list of more than 20 rows shows the jump-to-top button; both jump buttons
            // hide 500 ms after scrolling stops.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (user_list.size() > 20) {
                    findViewById(R.id.img2).setVisibility(View.VISIBLE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.img3).setVisibility(View.GONE);
                        findViewById(R.id.img2).setVisibility(View.GONE);
                    }
                }, 500);
                // Load more appears when the first row is in view and the table still holds rows
                // not yet shown; getAllData() is queried each time scrolling stops.
                if (((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition() == 0 && chatList.getAllData().getCount() != user_list.size()) {
                    findViewById(R.id.load_more).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.load_more).setVisibility(View.GONE);

                // Reaching the bottom clears the unread banner.
                if (((LinearLayoutManager) (recyclerView.getLayoutManager())).findLastVisibleItemPosition() == user_list.size() - 1) {
                    atBottom = true;
                } else atBottom = false;
                if (atBottom) {
                    umess.setVisibility(View.GONE);
                    scrollMess = 0;
                }
            }
        }
    }

    /**
     * Turns the event into a cancel and reports it as not handled.
     */
    private boolean onClickSearch(MotionEvent event) {
        event.setAction(MotionEvent.ACTION_CANCEL);
        return false;
    }

    public void setView() {
        LinearLayout nnn = findViewById(R.id.LinearLayout02);
        text = findViewById(R.id.text);
        txt1 = findViewById(R.id.Button04);
        umess = findViewById(R.id.umess);
        txt01 = findViewById(R.id.txt01);
        txt2 = findViewById(R.id.Button02);
        topic_view = findViewById(R.id.topic);
        sends = findViewById(R.id.sends);
        record = findViewById(R.id.records);
        cameraIm = findViewById(R.id.camera);
        img1 = findViewById(R.id.img1);
        img6 = findViewById(R.id.img6);
        img7 = findViewById(R.id.img7);
        img8 = findViewById(R.id.img8);
        main_bar = findViewById(R.id.background);
        toolbar = findViewById(R.id.toolbar);
        StickerVP = findViewById(R.id.pager);
        emoji_sticker = findViewById(R.id.emoji_sticker);
        tabLayout = findViewById(R.id.tab_layout);
        more = findViewById(R.id.more);
        Mlist = findViewById(R.id.card_recycler_view);
        // Registers the input field for the clear, copy and paste context menu.
        registerForContextMenu(text);
        imm = (InputMethodManager) text.getContext().getSystemService(INPUT_METHOD_SERVICE);
        nnn.setVisibility(View.VISIBLE);
    }

    private void action_call() {
        // Ids with "+" open UP, others GI, both with the id. Above Lollipop the avatar and name
        // animate as shared elements; below it a slide animation is used and the group screen
        // starts for result 91.
        if (FixedName.contains("+")) {
            Intent intza = new Intent(this, UP.class);
            intza.putExtra("id", FixedName);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intza, ActivityOptions.makeSceneTransitionAnimation(this, new Pair<View, String>(img1, "imageTransition"), new Pair<View, String>(txt1, "nameTransition")).toBundle());
            } else {
                startActivity(intza);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        } else {
            Intent intza = new Intent(getApplicationContext(), GI.class);
            intza.putExtra("id", FixedName);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intza, ActivityOptions.makeSceneTransitionAnimation(this, new Pair<View, String>(img1, "imageTransition"), new Pair<View, String>(txt1, "nameTransition")).toBundle());
            } else {
                startActivityForResult(intza, 91);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    private void showHideBoards() {
        // With text typed, "more" schedules it through pickTime("schedule"); with none, it toggles
        // the sticker board. The attach grid closes either way.
        if (text.getText().length() > 0) {
            pickTime("schedule", "");

        } else {
            if (emoji_sticker.getVisibility() == View.GONE) {
                setTabs();
            } else {
                emoji_sticker.setVisibility(View.GONE);
            }
        }
        Mlist.setVisibility(View.GONE);

    }

    private void setTabs() {
        // Rebuilds the five sticker tabs, closes the keyboard so the board has room, and shows
        // page set 0.
        openTab = 0;
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recent));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.smiley));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.boys));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.girls));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.babies));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        InputMethodManager imm = (InputMethodManager) text.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        emoji_sticker.setVisibility(View.VISIBLE);

        setupViewPager(StickerVP, 0);
    }

    private void setupViewPager(final ViewPager StickerVP, int subj) {
        // One page per tab; swiping moves the selected tab and selecting a tab moves the page.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), subj);
        StickerVP.setAdapter(adapter);
        StickerVP.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StickerVP.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setToolbarItems() {
        // message_prefs ("<id>info") holds photo, name, Backgroundz and other per-chat values;
        // setHeader() reads it too.
        message_prefs = getSharedPreferences(FixedName + "info", Context.MODE_PRIVATE);
        final String photo = message_prefs.getString("photo", "");
        final String background = message_prefs.getString("Backgroundz", null);
        int imageint = R.drawable.account;
        if (!FixedName.startsWith("+")) {
            imageint = R.drawable.group;
        }
        // A real photo, meaning not empty and not one of the two default images, loads
        // circle-cropped; otherwise the account or group icon is shown.
        if (!(photo.equals("")) && !(photo.equals(SM.urls + "images/dl.png")) && !(photo.equals(SM.urls + "images/group.png"))) {
            requestOptions.placeholder(imageint);
            requestOptions.error(imageint);
            Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(photo).apply(RequestOptions.circleCropTransform()).into(new BitmapImageViewTarget(img1) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (resource != null) {
                        img1.setImageBitmap(session.getRoundedCornerBitmap(resource));
                        super.setResource(resource);
                    }
                }
            });
            // With a photo, any stored background is applied; without one, only an empty stored
            // value is.
            if (background != null) {
                putNewTheme(background);
            }
        } else {
            img1.setImageResource(imageint);
            if (background != null && background.equals("")) {
                putNewTheme(background);

            }
        }
        pid = session.getNames(FixedName);
        // Groups use the stored "name"; one-to-one chats use session.getNames() on the id.
        if (!FixedName.startsWith("+")) pid = message_prefs.getString("name", "");
        txt1.setText(session.htmlformString(pid));
    }

    public void sendMessage(View view) {
        String messageText = text.getText().toString().trim();
        if (messageText.length() > 0) {
            text.setText(null);
            // Setting the typing deadline to now ends the typing indicator on the other side,
            // whose check needs a deadline still ahead.
            if (onlineDb && FixedName.startsWith("+")) {
                mFirebaseDatabase.child(myAcc).child("for_others").child("event").setValue(session.getTimes() + "");
                mFirebaseDatabase.child(myAcc).child("for_others").child("sender").setValue(FixedName);
            }
            call_message_send(messageText, "Text");
        } else {
            // Empty send: the first tap starts a 350 ms timer that shows a hint and resets the
            // count; a second tap before it fires sends a "Kick" with a random value from 0 to 599
            // and resets the count, so the hint is skipped.
            sendTaps++;
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (sendTaps == 1) session.showToast("Double tab to kick");
                    sendTaps = 0;
                }
            };
            if (sendTaps == 1) handler.postDelayed(run, 350);
            else if (sendTaps == 2) {
                int kick = (int) (Math.random() * 600);
                session.showToast("You kicked " + session.htmlformString(pid));
                call_message_send(kick + "", "Kick");
                sendTaps = 0;
            }
        }
    }

    public void editTemplate(View view) {
        showTemplates();
    }

    public static void smileyLayout(RecyclerView iconlist, final int total, final String stringpart, final String extension, final Activity cnt) {
        SharedPreferences settings = cnt.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String recent_smiley = settings.getString("stickerList", "");
        final ArrayList<String> imgSrc = new ArrayList<>();
        // total 0 lists recent stickers from "stickerList"; otherwise names are stringpart + i +
        // extension for i from 1 to total − 1, so total 4 gives parts 1, 2 and 3.
        if (total == 0) {
            if (!recent_smiley.equals("")) {
                Collections.addAll(imgSrc, recent_smiley.split(","));
            }
        } else {
            for (int i = 1; i < total; i++) {
                imgSrc.add(stringpart + i + extension);
            }
        }
        iconlist.setAdapter(new Sticker("http_", cnt, imgSrc));

        iconlist.addOnItemTouchListener(new RecyclerItemClickListener(cnt, iconlist, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                SharedPreferences settings = cnt.getSharedPreferences("settings", Context.MODE_PRIVATE);
                String comp_id = imgSrc.get(position);
                // The tapped sticker moves to the front of the recent list without a duplicate
                // entry.
                String prev = settings.getString("stickerList", "").replace(imgSrc.get(position) + ",", "");
                String latest = imgSrc.get(position) + "," + prev;
                SharedPreferences.Editor staking = settings.edit();
                staking.putString("stickerList", latest);
                staking.apply();
                // A data_num 7 broadcast for the open chat makes mMessageReceiver send it as a
                // "Sticker" message; this static method reaches the activity only through that
                // broadcast.
                final Intent intent = new Intent("PridalinMessage");
                intent.putExtra("data_num", 7);
                intent.putExtra("userid", AppController.getInstance().getUserNames());
                intent.putExtra("stickerid", comp_id);
                LocalBroadcastManager.getInstance(cnt).sendBroadcast(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    public void sendSec(View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "incoginto");
        // Centre of the tapped view, passed to ChatActivity for its reveal animation.
        int x = (int) (view.getX() + (view.getWidth() / 2));
        int y = (int) (view.getY() + (view.getHeight() / 2));
        final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference usersRef = mFirebaseDatabase.getReference("users");
        // Sets this account's incognito flag to 1 on the peer's for_myself node before opening the
        // incognito chat.
        usersRef.child(FixedName).child("for_myself").child("incognito").child(session.geParams("email")).setValue(1);
        Intent startNewActivityOpts = new Intent(this, ChatActivity.class);
        startNewActivityOpts.putExtra("EXTRA_CIRCULAR_REVEAL_X", x);
        startNewActivityOpts.putExtra("EXTRA_CIRCULAR_REVEAL_Y", y);
        startNewActivityOpts.putExtra("x", "y");
        startNewActivityOpts.putExtra("user_id", FixedName);
        ActivityCompat.startActivity(this, startNewActivityOpts, options.toBundle());
    }

    private void captureScreen(Bitmap pic) {
        // Saved as PNG in the Pridalin folder, named by contact name plus the millisecond clock,
        // then scanned so galleries list it.
        File imagePath = new File(session.fileCheckor() + "/Pridalin/" + session.getNames(FixedName) + System.currentTimeMillis() + ".png");
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(imagePath);
            pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            MediaScannerConnection.scanFile(this, new String[]{imagePath.getPath()}, null, null);
            getContentResolver().notifyChange(Uri.parse("file://" + imagePath.getPath()), null);
            String res = "Saved to pridalin folder !!!";
            final NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent in = new Intent(activity, VW.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent p_intent = PendingIntent.getActivity(activity, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            String topic = session.getNames(FixedName) + " Chat Screenshot";
            final long when = System.currentTimeMillis();
            Notification note = new NotificationCompat.Builder(activity, session.randomOnlyStr())
                    .setContentTitle(res)
                    .setContentText(topic)
                    .setContentIntent(p_intent)
                    .setSmallIcon(R.drawable.myicons)
                    .setWhen(when)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(pic)
                            .setSummaryText(topic))
                    .build();
            // A fixed id, so a newer screenshot notification replaces the earlier one.
            int id = 10;
            note.flags |= Notification.FLAG_AUTO_CANCEL;
            note.defaults |= Notification.DEFAULT_SOUND;
            note.defaults |= Notification.DEFAULT_VIBRATE;
            mNM.notify(id, note);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmBlock(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Complete action using");
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String no_net_connection = "No Internet connection";
                // Blocking writes Firebase nodes, so it runs only when a network is found;
                // otherwise nothing changes.
                if (session.NetWorkDetect(no_net_connection) != null) {
                    BlockUser("block");
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void WallpaperImage() {
        // Result 934 in onActivityResult() leads on to the wallpaper screen.
        session.pickImage(this, 934);
    }

    private void showTemplates() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Message Template");
        SharedPreferences templates1 = getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
        // Templates are one string split on "@", newest first; adding prepends "text@".
        String temps = templates1.getString("templates", "");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        final ArrayList<String> tempsMess = new ArrayList<>();
        if (!temps.equals("")) {
            String tems[] = temps.split("@");
            for (String tem : tems) {
                arrayAdapter.add(tem);
                tempsMess.add(tem);

            }
        }
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setPositiveButton("Add new", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builderlog = new AlertDialog.Builder(MessageActivity.this);
                builderlog.setMessage("Add new item");
                final EditText input = new EditText(MessageActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builderlog.setView(input);
                builderlog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogs, int whichs) {
                        session.showToast("New message templates Added");
                        SharedPreferences.Editor edit = templates1.edit();
                        edit.putString("templates", input.getText().toString() + "@" + temps);
                        edit.apply();
                        dialogs.dismiss();
                    }

                });
                builderlog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoger, int which) {
                        dialoger.dismiss();
                    }
                });
                builderlog.show();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int whichs) {
                dialog.dismiss();
                final String strName = arrayAdapter.getItem(whichs);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(MessageActivity.this);
                builderInner.setMessage(strName);
                builderInner.setTitle("Send as Message");
                builderInner.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear_string() is applied before the template is sent as Text.
                        call_message_send(session.clear_string(strName), "Text");
                        dialog.dismiss();
                    }
                });
                builderInner.setNegativeButton("remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogs, int whichss) {
                        // The kept items are rebuilt by prepending each one in turn, so their
                        // order reverses: a, c becomes "c@a@".
                        tempsMess.remove(whichs);
                        String temps = "";
                        for (int op = 0; op < tempsMess.size(); op++) {
                            String temp = tempsMess.get(op);
                            temps = temp + '@' + temps;
                        }
                        session.showToast("message templates Removed");
                        SharedPreferences.Editor edit = templates1.edit();
                        edit.putString("templates", temps);
                        edit.apply();
                        dialogs.dismiss();

                    }

                });
                builderInner.show();
            }
        });
        builderSingle.show();
    }

    protected void call_message_send(String text, String subject_id) {
        String uniqueNum = unique_number();
        // Kicks are sent but are not added to the list or the chat table.
        if (!subject_id.equals("Kick")) {
            CurrentMonth = newTime();
            String time = session.Ctime();
            CS attach = new CS(myAcc, subject_id, "", text, CurrentMonth, "", "", uniqueNum);
            user_list.add(attach);
            AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
            scroll_down();
            sending_message(text, subject_id, uniqueNum, "000", time);
        }
        AWA.hideViews();
        // Offline, a copy goes into the shared offline table instead of Firebase; the row above
        // keeps its plain id.
        if (session.NetWorkDetect(null) == null) {
            ChatModel chat = new ChatModel();
            chat.setMessage(text);
            chat.setSubjects(subject_id);
            chat.setTime(session.Ctime());
            chat.setOwner(myAcc);
            chat.setAll_photo(FixedName);
            chat.setFirst_check("");
            chat.setSecond_check("");
            chat.setRec_time("");
            chat.setRead_time("");
            chat.setEmotions("");
            chat.setUniqueKey1(uniqueNum);
            chat.setUniqueKey(uniqueNum);
            offline.insert2(chat);
        } else {
            try {
                JSONObject send_message = new JSONObject();
                send_message.put("complete_mess", text);
                send_message.put("image_url", "");
                send_message.put("subject", subject_id);
                send_message.put("id_no", uniqueNum);
                send_message.put("time", session.Ctime());
                send_message.put("extraStr", myAcc);
                send_message.put("file_size", "");
                send_message.put("bmpstring", "");
                send_message.put("viral_name", session.geParams("name"));
                send_message.put("a", SM.delayTime);
                send_message.put("sender_id", myAcc);
                refData = mFirebaseInstance.getReference("users").child(FixedName).child("for_myself").child("real_time").child(session.geParams("email")).child(uniqueNum);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("id", FixedName);
                hashMap.put("message", send_message.toString());
                // Groups deliver through SendMess; one-to-one chats write the message under the
                // peer's real_time node keyed by its id.
                if (!FixedName.startsWith("+")) SendMess.deliver(this, FixedName, subject_id, text, uniqueNum, "", "", "");
                else refData.setValue(hashMap);
                HashMap<String, String> sendActivity = new HashMap<>();
                sendActivity.put("id", FixedName);
                sendActivity.put("message", System.currentTimeMillis() + "");
                mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").setValue(sendActivity);
                // Same sent-tick and first_check steps as in sendLocation().
                for (int i = 0; i < user_list.size(); i++) {
                    if (user_list.get(i).getUniqueId().equals(uniqueNum) && !user_list.get(i).getTime().contains("read") && !user_list.get(i).getTime().contains("check")) {
                        String time1 = user_list.get(i).getTime();
                        time1 = time1.replace("<img src='war'>", "");
                        time1 = time1 + " <img src='rights'>";
                        user_list.get(i).setTime(time1);
                        AWA.notifyItemRangeChanged(i, user_list.size());
                    }
                }
                Cursor checkFlag = chatList.getData(uniqueNum);
                if (checkFlag.moveToFirst()) {
                    String checkIt;
                    do {
                        checkIt = checkFlag.getString(5);
                    } while (checkFlag.moveToNext());
                    if (session.isNumeric(checkIt)) {
                        chatList.updateFirstCheck(uniqueNum, uniqueNum + "first_check");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public String newTime() {
        // Ctime() gives "day_time"; the first call for a day returns the whole string and sets
        // Current_text, and later calls that day return only the time. For "d1_10:15" then
        // "d1_10:20", the first stays whole and the second becomes "10:20".
        String time1 = session.Ctime();
        String[] localTIme = time1.split("_");
        if (!localTIme[0].equals(Current_text)) {
            Current_text = localTIme[0];
        } else {
            time1 = localTIme[1];
        }
        return time1;
    }

    public void sending_message(String text, String subjects, String uniqueNum, String bmptr, String time) {
        findViewById(R.id.mess_text).setVisibility(View.GONE);
        // Media rows store olpic, the remote path, as the message and keep the local path in
        // all_photo; other subjects store the text itself.
        String storedMessage = text;
        if (subjects.equals("File") || subjects.equals("Image") || subjects.equals("Audio") || subjects.equals("Video") || subjects.equals("post_card")) {
            storedMessage = olpic;
        }
        session.save_Recent(FixedName, this);
        ChatModel chat = new ChatModel();
        chat.setMessage(storedMessage);
        chat.setSubjects(subjects);
        chat.setTime(time);
        chat.setOwner(myAcc);
        chat.setAll_photo(text);
        // first_check starts as the numeric id, which sendLocation() and call_message_send() later
        // turn into "<id>first_check"; second_check carries the preview string.
        chat.setFirst_check(uniqueNum);
        chat.setSecond_check(bmptr);
        chat.setRec_time(uniqueNum);
        chat.setRead_time(uniqueNum);
        chat.setEmotions(uniqueNum);
        chat.setUniqueKey1(uniqueNum);
        chat.setUniqueKey(uniqueNum);
        chatList.insert2(chat);

    }

    public String unique_number() {
        // The millisecond clock; two calls within the same millisecond give the same id.
        return String.valueOf(System.currentTimeMillis());
    }

    public void backPress(View view) {
        onBackPressed();
    }

    public void putNewTheme(String bg) {
        requestOptions.error(R.drawable.square);
        requestOptions.placeholder(R.drawable.square);
        // Loads the background into main_bar with the square drawable as placeholder and error
        // image.
        Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(bg).into(new BitmapImageViewTarget(main_bar) {
            @Override
            protected void setResource(Bitmap resource) {
                main_bar.setImageBitmap(resource);
            }
        });
    }

    public void hideAllGrid(RecyclerView icon) {
        // Closes the sticker board and the attach grid, then shows icon when one is given.
        emoji_sticker.setVisibility(View.GONE);
        session.hideView(Mlist);
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void playAudio(View view) {
        // Expands the text sheet and reads dates_num aloud; tts must already be created by
        // onResume().
        mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_EXPANDED);
        speakOut();
    }

    public void showTranslate(View view) {
        displayResult();
    }

    protected void displayResult() {
        mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Clears the page first so the old result does not show while the new one loads;
        // onPageFinished() hides the progress bar.
        webViews1.loadUrl("about:blank");
        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        webViews1.getSettings().setSupportMultipleWindows(true);
        webViews1.getSettings().setJavaScriptEnabled(true);
        webViews1.setHorizontalScrollBarEnabled(false);
        webViews1.setWebViewClient(new MyWebViewClient());
        webViews1.loadUrl("https://translate.google.co.in/?bav=on.2,or.r_cp.&biw=1600&bih=804&dpr=1&um=1&ie=UTF-8&hl=en&client=tw-ob#auto/hi/" + dates_num);
    }

    private void speakOut() {
        tts.speak(dates_num, TextToSpeech.QUEUE_FLUSH, null);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every link inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            findViewById(R.id.progressBar2).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        int subject;

        private PagerAdapter(FragmentManager fm, int mNumOfTabs, int subject) {
            super(fm);
            this.mNumOfTabs = mNumOfTabs;
            this.subject = subject;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a Frag told its tab, the page set and the input field id.
            Bundle bundle = new Bundle();
            bundle.putInt("tab", position);
            bundle.putInt("subject", subject);
            bundle.putInt("edt_id", R.id.text);
            Frag frag = new Frag();
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    /**
     * Holder of an id and a message.
     */
    private class ChatMap {
        public String id;
        public String message;

        public ChatMap() {

        }

        public ChatMap(String id, String message) {
            this.id = id;
            this.message = message;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new engine each time, because onPause() shuts the previous one down; onInit() then
        // reads dates_num.
        tts = new TextToSpeech(this, this);
        Current_text = "";
        // An id in "block_number" sends the user to SA.
        if ((block.getString("block_number", "").contains(FixedName + ","))) {
            startActivity(new Intent(getApplicationContext(), SA.class));
        }
        // Not blocked: the list is rebuilt from the table and scrolled to just above the unread
        // rows; with 19 rows shown and 3 unread it goes to position 15.
        if (!(block.getString("phone_number", "").contains(FixedName + ","))) {
            user_list.clear();
            copy_message.clear();
            AWA.notifyDataSetChanged();
            // Constants.unreadMessList here still holds the count from the previous
            // clear_notification() call, which runs again at the end of this method.
            if (Constants.unreadMessList > 20) last_load = Constants.unreadMessList;
            CurrentMonth = "";
            loadMessages();
            AWA.notifyDataSetChanged();
            listview.scrollToPosition(user_list.size() - 1 - Constants.unreadMessList);
            backgroundTaskManager();
            if (hideTime) {
                txt2.setVisibility(View.GONE);
            } else {
                txt2.setVisibility(View.VISIBLE);
            }
        } else {
            // Blocked: a dialog that cannot be cancelled by touch offers Unblock; any key closes
            // it, and Back also finishes the screen.
            final AlertDialog.Builder builder1 = session.alertManager(activity, "You have block this user", "");
            builder1.setIcon(R.drawable.war);
            builder1.setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BlockUser("unblock");
                }
            });
            builder1.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    arg0.cancel();
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return true;
                }
            });
            builder1.setCancelable(false);
            builder1.show();
        }


        // Ids in the Constants.screenshort list turn the screenshot observer on while this chat is
        // open.
        if ((block.getString(Constants.screenshort, "").contains(FixedName + ","))) {
            AppController.getInstance().registerScreenshotObserver();
        } else {
            AppController.getInstance().unregisterScreenshotObserver();
        }

        // Re-registers the receiver removed in onPause(); the flag avoids a second registration
        // right after onCreate().
        if (!registerbroad) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("PridalinMessage"));
            registerbroad = true;
        }
        if (!FixedName.startsWith("+")) {
            SharedPreferences myName = getSharedPreferences(FixedName + "info", MODE_PRIVATE);
            // A group whose info has no owner sends the user to SA.
            if (myName.getString("owner", "").equals("")) {
                startActivity(new Intent(this, SA.class));
            }
        }
        if (mActionMode != null) {
            mActionMode.finish();
            AWA.notSelected();
        }

        SharedPreferences textSaves = getSharedPreferences(FixedName + "info", Context.MODE_PRIVATE);
        // Restores the draft saved as HTML in onPause().
        String text1 = textSaves.getString("SavedText", "");
        if (!text1.equals("")) {
            text.setText(session.htmlformString(text1));
            text.setSelection(text.getText().length());
        }
        text.setTextColor(Color.parseColor("#000000"));
        text.setHintTextColor(Color.parseColor("#cccccc"));
        topic_str = textSaves.getString("topics", "");
        if (!FixedName.startsWith("+")) {
            if (!topic_str.equals("")) {
                topic_view.setText(session.htmlformString("<b>Topics:-</b> " + topic_str));
                topic_view.setVisibility(View.VISIBLE);
            }
        }
        // Runs last; it also refreshes the unread count used by the next reload.
        clear_notification();
    }

    private void BlockUser(String type) {
        if (session.NetWorkDetect("no internet") != null) {
            switch (type) {
                case "block":
                    // Block writes the time on both nodes: blocked_by on the peer's for_myself and
                    // on this account's for_others. Locally the id joins "phone_number" and leaves
                    // "yourStringName", then onResume() shows the blocked dialog.
                    mFirebaseDatabase.child(FixedName).child("for_myself").child(Constants.blocked_by).child(session.geParams("email")).setValue(session.getTimes());
                    mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.blocked_by).child(FixedName).setValue(session.getTimes());
                    String phone_number = block.getString("phone_number", "");
                    SharedPreferences.Editor numbers = block.edit();
                    numbers.putString("phone_number", FixedName + "," + phone_number);
                    String yourStringName = block.getString("yourStringName", "");
                    numbers.putString("yourStringName", yourStringName.replace(FixedName + ",", ""));
                    numbers.apply();
                    onResume();
                    break;
                case "unblock":
                    // Unblock removes both Firebase entries and the local one, and onResume()
                    // reloads the chat.
                    mFirebaseDatabase.child(FixedName).child("for_myself").child(Constants.blocked_by).child(session.geParams("email")).removeValue();
                    mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.blocked_by).child(FixedName).removeValue();
                    String blockedIds = block.getString("phone_number", "").replace(FixedName + ",", "");
                    SharedPreferences.Editor editor = block.edit();
                    editor.putString("phone_number", blockedIds);
                    editor.apply();
                    onResume();
                    break;
            }
        }
    }

    private void clear_notification() {
        SharedPreferences clear_notfication = getSharedPreferences(FixedName + "info", Context.MODE_PRIVATE);
        // Takes this chat's unread count into Constants.unreadMessList and resets the stored count
        // to 0.
        Constants.unreadMessList = clear_notfication.getInt("number", 0);
        SharedPreferences.Editor clear_notfications = clear_notfication.edit();
        clear_notfications.putInt("number", 0);
        clear_notfications.apply();
        try {
            // Notification ids come from the id's last digits: the last nine as one id, the last
            // six plus 101 as another. An id ending "...123456789" gives 123456789 and 456789 +
            // 101 = 456890. A shorter or non-numeric ending throws and only shows a notice.
            String chatList1 = FixedName.substring(FixedName.length() - 9);
            int notificationId1 = Integer.parseInt(chatList1);
            NotificationManager mNotificationManager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager1.cancel(notificationId1);
            String chatListGroup1 = FixedName.substring(FixedName.length() - 6);
            int notificationId2 = Integer.parseInt(chatListGroup1);
            mNotificationManager1.cancel(notificationId2 + 101);
        } catch (Exception ex) {
            session.showNot(ex.getMessage());
        }
    }

    private void loadMessages() {
        // Row columns: 0 message, 1 subject, 2 time, 3 owner, 4 image url, 5 tick state, 6 temp, 9
        // emotion, 10 unique id.
        Cursor cur = chatList.getAllData();
        if (cur.moveToFirst()) {
            do {
                String checkIt = cur.getString(5);
                String chat_messages = cur.getString(2);
                String messages = cur.getString(2);
                // Same day grouping as newTime(): only the first row of a day keeps its "day_"
                // part.
                String[] localTIme = chat_messages.split("_");
                try {
                    if (!localTIme[0].equals(Current_text)) {
                        Current_text = localTIme[0];
                    } else {
                        chat_messages = localTIme[1];
                        messages = localTIme[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tick state "read" gives the read icon, a value containing "on" the check, one
                // containing "first_check" the sent tick; a still-numeric id gets none.
                if (checkIt.equals("read")) messages = chat_messages + " <img src='read'>";
                else if (checkIt.contains("on")) messages = chat_messages + " <img src='check'>";
                else if (checkIt.contains("first_check"))
                    messages = chat_messages + " <img src='rights'>";
                CS users = new CS(cur.getString(3), cur.getString(1), cur.getString(4), cur.getString(0), messages, cur.getString(9), cur.getString(6), cur.getString(10));
                copy_message.add(users);

            } while (cur.moveToNext());
            // showChat() runs only after every row is copied; an empty table shows the no-message
            // text instead.
            showChat();
        } else {
            findViewById(R.id.mess_text).setVisibility(View.VISIBLE);
        }

    }

    public void showChat() {
        int size = copy_message.size();
        // Moves at most 19 rows per call (i runs 1 to 19), each from the end of copy_message to
        // the front of user_list, so older rows land above newer ones.
        for (int i = 1; i < 20; i++) {
            if (copy_message.size() > 0) {
                CurrentMonth = copy_message.get(copy_message.size() - 1).getTime();
                CS chatMess = new CS(copy_message.get(copy_message.size() - 1).getNumber(), copy_message.get(copy_message.size() - 1).getSubject(), copy_message.get(copy_message.size() - 1).getImage_url(), copy_message.get(copy_message.size() - 1).getMessage(), CurrentMonth, copy_message.get(copy_message.size() - 1).getEmotion(), copy_message.get(copy_message.size() - 1).getTemp(), copy_message.get(copy_message.size() - 1).getUniqueId());
                user_list.add(0, chatMess);
                copy_message.remove(copy_message.size() - 1);
            }

        }
        AWA.notifyDataSetChanged();
        // size is the number of unshown rows before this call.
        listview.scrollToPosition(size);
        // Load more hides once every table row is on screen.
        int count = chatList.getAllData().getCount();
        if (count == user_list.size())
            findViewById(R.id.load_more).setVisibility(View.GONE);

    }

    public void backgroundTaskManager() {
        // The chat's "staytuz" store may hold "idno", a pending read receipt. Online, it is sent
        // as a "read" message keyed by session.getTimes() and the store is emptied; offline, the
        // chat id is added to "pendingTick" in "recenet_chat".
        SharedPreferences numbers1 = getSharedPreferences(FixedName + "staytuz", Context.MODE_PRIVATE);
        final String idno = numbers1.getString("idno", "");
        if (session.NetWorkDetect(null) != null) {
            if (!idno.equals("")) {
                try {
                    String uniqueNum = session.getTimes() + "";
                    JSONObject send_message = new JSONObject();
                    send_message.put("complete_mess", idno);
                    send_message.put("image_url", "");
                    send_message.put("subject", "read");
                    send_message.put("id_no", uniqueNum);
                    send_message.put("time", session.Ctime());
                    send_message.put("extraStr", myAcc);
                    send_message.put("file_size", "");
                    send_message.put("bmpstring", "");
                    send_message.put("viral_name", session.geParams("name"));
                    send_message.put("a", "");
                    send_message.put("sender_id", myAcc);
                    refData = mFirebaseInstance.getReference("users").child(FixedName).child("for_myself").child("real_time").child(session.geParams("email")).child(uniqueNum);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", FixedName);
                    hashMap.put("message", send_message.toString());
                    refData.setValue(hashMap);
                    HashMap<String, String> sendActivity = new HashMap<>();
                    sendActivity.put("id", FixedName);
                    sendActivity.put("message", System.currentTimeMillis() + "");
                    mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity").setValue(sendActivity);
                    SharedPreferences.Editor staying = numbers1.edit();
                    staying.putString("idno", "");
                    staying.apply();

                } catch (Exception e) {
                    session.showLog("background task " + e.getMessage());
                }
            }
            // Cleared again even when sending threw or nothing was pending.
            SharedPreferences.Editor staying = numbers1.edit();
            staying.putString("idno", "");
            staying.apply();
        } else {
            SharedPreferences message_Id = getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);
            String mess_id = message_Id.getString("pendingTick", "");
            if (!mess_id.contains(FixedName + ",")) {
                mess_id = FixedName + "," + mess_id;
                SharedPreferences.Editor messages = message_Id.edit();
                messages.putString("pendingTick", mess_id);
                messages.apply();
            }
        }

    }

    /**
     * Local broadcasts on "PridalinMessage" are handled only when "userid" equals this chat, or is
     * "offline". The integer "data_num" selects the action, and 100 means "no code". A missing
     * "userid" throws inside the try, so the broadcast is dropped.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String chat_id = intent.getStringExtra("userid");
                if (chat_id.equals(FixedName)) {
                    int message_number = intent.getIntExtra("data_num", 100);
                    switch (message_number) {
                        // 14: shows dates_num in the collapsed text sheet, ready for reading aloud
                        // or translating.
                        case 14:
                            dates_num = intent.getStringExtra("dates_num");
                            TextView myMsg = findViewById(R.id.textMess);
                            myMsg.setText(dates_num);
                            mBottomSheetBehavior1.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            findViewById(R.id.bottom_sheet1).setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            AWA.notifyDataSetChanged();
                            break;
                        // 2: an incoming message. Kicks show this chat's display name, the
                        // developer id shows owner "x", and the time is shortened as in newTime().
                        // A new row scrolls into view only if the list was at the bottom;
                        // otherwise the unread banner counts it.
                        case 2:
                            String messageRec = intent.getStringExtra("messageRec");
                            String bmpstring = intent.getStringExtra("bmpstring");
                            String uniquenum = intent.getStringExtra("uniquenum");
                            String subject = intent.getStringExtra("subject");
                            String messageArea = intent.getStringExtra("messageArea");
                            if (subject.equals("Kick")) {
                                messageRec = pid;
                            }
                            String time = intent.getStringExtra("time");
                            String time2[] = time.split("_");
                            if (!time2[0].equals(Current_text)) {
                                Current_text = time2[0];
                            } else {
                                time = time2[1];
                            }
                            String name = FixedName;
                            if (FixedName.equals(Constants.dev_id)) {
                                name = "x";
                            }
                            LinearLayoutManager layoutManager = (LinearLayoutManager) listview.getLayoutManager();
                            if (layoutManager.findLastVisibleItemPosition() == user_list.size() - 1) atBottom = true;
                            else atBottom = false;
                            findViewById(R.id.mess_text).setVisibility(View.GONE);
                            CS add = new CS(name, subject, messageArea, messageRec, time, "", bmpstring, uniquenum);
                            user_list.add(add);
                            AWA.hideViews();
                            AWA.notifyItemRangeChanged(user_list.size(), user_list.size());
                            if (atBottom) {
                                scroll_down();
                            } else {
                                umess.setVisibility(View.VISIBLE);
                                scrollMess++;
                                umess.setText(scrollMess + " new message");

                            }
                            break;

                        // 3: adds a sent tick to the row with that id.
                        case 3:
                            String dates_num = intent.getStringExtra("dates_num");
                            for (int x = 0; x < user_list.size(); x++) {
                                if (user_list.get(x).getUniqueId().equals(dates_num)) {
                                    String rowTime = user_list.get(x).getTime();
                                    rowTime = rowTime + " <img src='rights'>";
                                    user_list.get(x).setTime(rowTime);
                                    AWA.notifyItemRangeChanged(x, user_list.size());
                                }

                            }

                            break;

                        // 7: a sticker picked through smileyLayout() is sent here.
                        case 7:
                            String stickerid = intent.getStringExtra("stickerid");
                            call_message_send(stickerid, "Sticker");
                            break;

                        // 0: delivery report. An empty image_url means delivered and adds the
                        // check; any other value adds the read icon. The sent tick is removed
                        // first, and an existing check or read is kept.
                        case 0:

                            String deliveredId = intent.getStringExtra("dates_num");
                            for (int x = 0; x < user_list.size(); x++) {
                                if (user_list.get(x).getUniqueId().equals(deliveredId)) {
                                    String rowTime = user_list.get(x).getTime();
                                    if ((intent.getStringExtra("image_url")).trim().isEmpty()) {
                                        if (!rowTime.contains("check")) {
                                            rowTime = rowTime.replace("<img src='rights'>", "");
                                            rowTime = rowTime + "<img src='check'>";
                                        }
                                    } else if (!rowTime.contains("read")) {
                                        rowTime = rowTime.replace("<img src='rights'>", "");
                                        rowTime = rowTime + "<img src='read'>";
                                    }
                                    user_list.get(x).setTime(rowTime);
                                    AWA.notifyItemRangeChanged(x, user_list.size());
                                }

                            }
                            break;

                        // 1: read report; earlier ticks are replaced by the read icon once.
                        case 1:
                            String readId = intent.getStringExtra("dates_num");
                            for (int x = 0; x < user_list.size(); x++) {
                                if (user_list.get(x).getUniqueId().equals(readId)) {
                                    String rowTime = user_list.get(x).getTime();
                                    if (!rowTime.contains("read")) {
                                        rowTime = rowTime.replace("<img src='rights'>", "");
                                        rowTime = rowTime.replace("<img src='check'>", "");
                                        rowTime = rowTime + "<img src='read'>";
                                        user_list.get(x).setTime(rowTime);
                                        AWA.notifyItemRangeChanged(x, user_list.size());
                                    }
                                }

                            }
                            break;
                        case 9:
                            setToolbarItems();
                            break;

                        case 10:
                            AWA.notifyDataSetChanged();
                            break;

                        // 11: the peer kicked; Kick Back sends a kick with a random value from 0
                        // to 599.
                        case 11:
                            Snackbar snackbar5 = Snackbar.make(findViewById(R.id.cord), session.getNames(chat_id) + " Kicked on your message", Snackbar.LENGTH_LONG).setAction("Kick Back", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int kick = (int) (Math.random() * 600);
                                    session.showToast("You kicked " + session.htmlformString(pid));
                                    call_message_send(kick + "", "Kick");
                                }
                            });
                            snackbar5.setActionTextColor(Color.WHITE);
                            snackbar5.show();
                            break;

                        // 12: the upload for lackmyData finished; the warning tag is swapped for
                        // the sent tick.
                        case 12:
                            String sentId = intent.getStringExtra("lackmyData");
                            for (int x = 0; x < user_list.size(); x++) {
                                if (user_list.get(x).getUniqueId().equals(sentId)) {
                                    String rowTime = user_list.get(x).getTime();
                                    rowTime = rowTime.replace("<img src='war'>", "");
                                    rowTime = rowTime + " <img src='rights'>";
                                    user_list.get(x).setTime(rowTime);
                                    AWA.notifyItemRangeChanged(x, user_list.size());
                                }

                            }
                            break;

                        // 8: a reaction arrived; the list redraws and a snackbar names the
                        // contact.
                        case 8:
                            intent.getStringExtra("dates_num");

                            AWA.notifyDataSetChanged();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.cord), session.getNames(chat_id) + " reacted on your message", Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.show();

                            break;
                        // 13: full reload.
                        case 13:
                            onResume();
                            break;
                    }
                } else if (chat_id.equals("offline")) {
                    // An "offline" broadcast clears and hides the presence line whatever chat is
                    // open.
                    txt2.setText("");
                    txt2.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The engine is shut down here; onResume() makes a new one.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        registerbroad = false;
        SharedPreferences textSaves = getSharedPreferences(FixedName + "info", Context.MODE_PRIVATE);
        SharedPreferences.Editor saveText = textSaves.edit();
        // The draft is kept as HTML so formatting in the field survives until onResume() restores
        // it.
        saveText.putString("SavedText", session.spannedToHtml(text.getText()));
        saveText.apply();
        // The receiver stops until onResume(); afterwards AppController's active chat time is
        // cleared.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        ((AppController) getApplication()).setUserTym("", 0);
        session.clearMemory();
        // The screenshot observer is turned on whenever the chat leaves the foreground; onResume()
        // turns it off again for chats not in the list.
        AppController.getInstance().registerScreenshotObserver();
    }

    /** The presence listener and its 6-second refresh, started in onCreate, end with the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presence != null) mFirebaseDatabase.child(FixedName).child("for_others").removeEventListener(presence);
        if (m_handler != null) m_handler.removeCallbacks(m_handlerTask);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sticker or attach board, then the text sheet; only then does it
        // leave. Opened with tabNo "7", leaving starts SA instead of returning.
        if (emoji_sticker.getVisibility() == View.VISIBLE || findViewById(R.id.card_recycler_view).getVisibility() == View.VISIBLE) {
            hideAllGrid(null);
        } else if (findViewById(R.id.bottom_sheet1).getVisibility() == View.VISIBLE) {
            findViewById(R.id.bottom_sheet1).setVisibility(View.GONE);
        } else {
            if (inz.getStringExtra("tabNo").equals("7")) {
                startActivity(new Intent(getApplicationContext(), SA.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    public static String getText() {
        // The check runs on the field's UI thread; Temdata becomes "yes" only for text starting
        // with "+".
        text.post(new Runnable() {
            @Override
            public void run() {
                if (text.getText().toString().startsWith("+")) {
                    if (text.getText().toString().length() > 0) {
                        Temdata = "yes";
                    } else {
                        Temdata = "no";
                    }
                } else {
                    Temdata = "no";
                }


            }
        });
        return Temdata;
    }

    public Bitmap getBitmapFromView(View view) {
        // Uses the measured size, so the view must already be laid out. The background, or white
        // when there is none, is drawn first so the image has no transparent areas.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;

    }

    public void pickTime(final String subject, final String msg) {
        // Asks for a date and then a time; the chosen moment counts only if it is in the future.
        Calendar cals = Calendar.getInstance();
        int year = cals.get(Calendar.YEAR);
        int month = cals.get(Calendar.MONTH);
        int day = cals.get(Calendar.DAY_OF_MONTH);
        int curHour = cals.get(Calendar.HOUR);
        int curMinute = cals.get(Calendar.MINUTE);

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker datePicker, int yearz, int monthz, int dayz) {

                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                cal.set(Calendar.MONTH, datePicker.getMonth() + 1);
                cal.set(Calendar.YEAR, datePicker.getYear());
                cal.set(Calendar.HOUR, datePicker.getYear());

                timePickerDialog = new TimePickerDialog(MessageActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // The final moment is built from both pickers, with seconds set to 0.
                        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), view.getCurrentHour(), view.getCurrentMinute(), 0);
                        if (System.currentTimeMillis() < cal.getTimeInMillis()) {
                            // alarm schedules a notification with msg and calls
                            // enableBootReceiver(), then closes the swipe sheet and both pickers.
                            if (subject.equals("alarm")) {
                                AWA.notifyDataSetChanged();
                                NotificationHelper.scheduleRepeatingRTCNotification(MessageActivity.this, cal, msg);
                                NotificationHelper.enableBootReceiver(MessageActivity.this);
                                Toast.makeText(MessageActivity.this, "You Have Set The Alarm", Toast.LENGTH_SHORT).show();
                                bottomSheetDialog.dismiss();
                                timePickerDialog.dismiss();
                                datePickerDialog.dismiss();
                            } else {
                                // schedule: SM.delayTime holds the chosen moment in milliseconds
                                // only while call_message_send() builds the payload, which carries
                                // it as field "a"; it is reset to "" right after.
                                SM.delayTime = cal.getTimeInMillis() + "";
                                String text1 = text.getText().toString();
                                text.setText(null);
                                if (onlineDb && FixedName.startsWith("+")) {
                                    mFirebaseDatabase.child(myAcc).child("for_others").child("event").setValue(session.getTimes() + "");
                                    mFirebaseDatabase.child(myAcc).child("for_others").child("sender").setValue(FixedName);
                                }
                                call_message_send(text1, "Text");
                                SM.delayTime = "";
                            }
                        } else {
                            Toast.makeText(MessageActivity.this, "Cannot set Past time", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, curHour, curMinute, false);
                timePickerDialog.show();

            }
        }, year, month, day);
        datePickerDialog.show();
    }

}
