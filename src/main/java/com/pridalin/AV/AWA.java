/*
 * Binds chat messages, held as CS entries, into item_userlist rows. For each subject (Contact,
 * Text, post_card, Image, Video, Photos, Sticker, Location, Audio, File) it chooses which views
 * show and what a tap does. onBindViewHolder parses each entry's time string into the shared
 * timeSpan field and, for media subjects, sets the shared bmImg placeholder before calling
 * RunForDisplay, which reads both, so those assignments must come first. Taps open local content
 * through deployAction, upload to Firebase Storage and then write to the Realtime Database, or
 * start DownloadService; in multi-select mode they go to MessageActivity.SIngleClick instead. The
 * date header, the unread label and the selection colour of each row come from monthArray,
 * Constants.unreadMessList and selected_usersList.
 */
package com.pridalin.AV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pridalin.AppController;
import com.pridalin.CS;
import com.pridalin.CV.Constants;
import com.pridalin.CV.MI;
import com.pridalin.CV.SM;
import com.pridalin.MessageActivity;
import com.pridalin.R;
import com.pridalin.Service.DownloadService;
import com.pridalin.database.ChatList;
import com.pridalin.pop.QuickAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the caller's usersList and selected_usersList by reference; the upload tap handler
 * replaces an entry of usersList in place and then calls notifyDataSetChanged, so the caller sees
 * that change.
 */
public class AWA extends RecyclerView.Adapter<AWA.MyViewHolder> {
    /**
     * Maps a day string such as the output of "d MMMM yyyy" to the single row position where that
     * day's date header is shown; entries are added during binding and are never removed in this
     * adapter.
     */
    HashMap<String, Integer> monthArray = new HashMap<>();
    /**
     * Scratch value rewritten on every bind: the clock text plus any non-digit letters from the
     * time string. The subject branches and RunForDisplay read it after onBindViewHolder has set
     * it for the current row.
     */
    private String timeSpan;
    public ArrayList<CS> usersList;
    public ArrayList<CS> selected_usersList;
    private RequestOptions requestOptions;
    private String myId;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    /**
     * Local target path of the most recent incoming-file download tap; DownloadFileFromURL writes
     * to this path and registers it afterwards.
     */
    private String imagePath = "";
    private DatabaseReference refData;
    /**
     * Remembers the row view showing the "N unread Message" label, so hideViews can hide it later
     * without a rebind.
     */
    private TextView unreadLabel = null;
    /**
     * Placeholder thumbnail handed from onBindViewHolder to RunForDisplay for the row being bound;
     * it is only meaningful between those two calls.
     */
    private Bitmap bmImg = null;
    private SM session;
    private int width;
    private Context mContext;
    /**
     * When true, taps on row content are forwarded to MessageActivity for selection instead of
     * opening, uploading or downloading.
     */
    private Boolean isMultiSelect = false;
    private FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    private ChatList chatList;

    /**
     * Needs an Activity context, because mContext is cast to read the screen width that later caps
     * bubbles at 70 or 80 percent. The ChatList store is named "c" plus the user names with every
     * "+" removed, so "+123" gives "c123". The shared RequestOptions start with a square
     * placeholder and error image and full disk caching, and later binds change this same object.
     */
    public AWA(Context mContext, ArrayList<CS> usersList, ArrayList<CS> selected_usersList, QuickAction quickAction) {
        this.mContext = mContext;
        this.usersList = usersList;
        this.selected_usersList = selected_usersList;
        session = new SM(this.mContext);
        myId = session.geParams("email");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        String FixedName = "c" + AppController.getInstance().getUserNames().replace("+", "");
        chatList = new ChatList(this.mContext, FixedName);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
    }

    /**
     * The click listeners read isMultiSelect when tapped, so rows already bound switch behaviour
     * without being rebound.
     */
    public void selected() {
        isMultiSelect = true;
    }

    public void notSelected() {
        isMultiSelect = false;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_userlist, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Any exception during binding is caught at the end and logged, which leaves the recycled
        // holder with whatever it showed before.
        try {
            final CS Allsample = usersList.get(position);
            // emotion icon of the message, hidden when there is none
            try {
                // Digits are stripped before the drawable is looked up by name, so "smile2" looks
                // up "smile". getIdentifier returns 0 for an unknown name,
                // ContextCompat.getDrawable then throws, and the catch hides the icon; a null
                // emotion ends up in the same catch.
                String imageUrl = Allsample.getEmotion().replaceAll("\\d", "");
                int stickerResourceId = mContext.getResources().getIdentifier(imageUrl, "drawable", mContext.getPackageName());
                Drawable myImageIds = ContextCompat.getDrawable(mContext, stickerResourceId);
                holder.emotion.setImageDrawable(myImageIds);
                holder.emotion.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                holder.emotion.setImageDrawable(null);
                holder.emotion.setVisibility(View.GONE);
            }
            // Only the part before "!" is used here, and anything after the first "." is dropped.
            // Example: "1600000000000read!2048" keeps "1600000000000read", which gives the
            // millisecond value 1600000000000 and the letters "read".
            timeSpan = Allsample.getTime().split("!")[0];
            if (timeSpan.contains("."))
                timeSpan = timeSpan.replace(".", "---").split("---")[0];
            Date date = new Date();
            // Every character except digits and dots is removed before parsing. After the split
            // above no dot remains, so a string without digits throws NumberFormatException and
            // the outer catch ends the bind.
            date.setTime(Long.parseLong(timeSpan.replaceAll("[^\\d.]", "")));
            String monthName = new SimpleDateFormat("d MMMM yyyy").format(date);
            // The letters that followed the number stay after the clock text, as in "05 46 PM
            // read", and so appear in every message text built below.
            timeSpan = new SimpleDateFormat("hh mm a").format(date) + " " + timeSpan.replaceAll("[0-9]", "");
            // Header rule: the first row bound for a day stores the mirrored position size -
            // position - 1, and later binds for that day show the header only on the row whose
            // position equals it. Example: with 10 rows, binding position 9 first stores 0, so
            // position 0 shows the header and position 9 hides it. A one-row list shows it at
            // once.
            Integer value = monthArray.get(monthName);

            if (value != null) {
                if (position == value)
                    holder.dates.setVisibility(View.VISIBLE);
                else
                    holder.dates.setVisibility(View.GONE);
            } else {
                if (usersList.size() == 1)
                    holder.dates.setVisibility(View.VISIBLE);
                else
                    holder.dates.setVisibility(View.GONE);
                monthArray.put(monthName, usersList.size() - position - 1);

            }
            // The header text comes from getFormattedDate, so it reads Today, Yesterday or a
            // longer date depending on how old the message is.
            holder.dates.setText(getFormattedDate(date.getTime()));

            // change the row color based on selected or not
            if (selected_usersList.contains(usersList.get(position))) {
                holder.rely.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            } else {
                holder.rely.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }

            // Puts the label on the first unread row counted back from the end. Example: 20 rows
            // and 3 unread put it at position 17; a count of 0 would need position 20, which never
            // exists, so no label shows.
            if (usersList.size() - Constants.unreadMessList == position) {
                holder.messNot.setVisibility(View.VISIBLE);
                holder.messNot.setText(Constants.unreadMessList + " unread Message");
                unreadLabel = holder.messNot;
            } else {
                holder.messNot.setVisibility(View.GONE);
            }
            // Called before the switch so every subject gets the colour and side that match its
            // sender; the Photos and Sticker branches then clear the bubble background.
            BackGround(Allsample, holder);
            switch (Allsample.getSubject()) {
                case "Contact": {
                    holder.imgicon.setScaleType(ImageView.ScaleType.FIT_XY);
                    session.showView(holder.message);
                    holder.message.setMaxWidth(width * 80 / 100);
                    session.showView(holder.imgicon);
                    session.hideView(holder.play);
                    holder.imgicon.setImageResource(R.drawable.contact);
                    session.showView(holder.download);
                    holder.download.setText("Save Contact");
                    session.hideView(holder.ProgressBar);
                    // The message is split on a backtick into name and number. The tap handler
                    // reads index 1, so a Contact message must contain a backtick.
                    final String[] contactName = Allsample.getMessage().split("`");
                    // The name is HTML-encoded before it is wrapped in markup, so characters such
                    // as "<" in a contact name show literally.
                    holder.message.setText(session.htmlformString(TextUtils.htmlEncode(contactName[0]) + "<br/><img src='contact'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    holder.imgicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isMultiSelect) {
                                addContact(contactName[0], contactName[1]);
                            } else {
                                if (mContext instanceof MessageActivity)
                                    ((MessageActivity) mContext).SIngleClick(position, view);
                            }
                        }
                    });
                    BackGround(Allsample, holder);
                    break;
                }
                case "Text":
                    holder.message.setMaxWidth(width * 80 / 100);
                    session.hideView(holder.imgicon);
                    session.showView(holder.message);
                    session.hideView(holder.download);
                    session.hideView(holder.play);
                    session.hideView(holder.ProgressBar);
                    holder.message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isMultiSelect) {
                                // A normal tap goes out as a local broadcast on the
                                // "PridalinMessage" action with data_num 14 and the raw text;
                                // whichever receiver is registered for that action handles it.
                                Intent intent = new Intent("PridalinMessage");
                                intent.putExtra("data_num", 14);
                                intent.putExtra("dates_num", Allsample.getMessage());
                                intent.putExtra("userid", AppController.getInstance().getUserNames());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            } else {
                                if (mContext instanceof MessageActivity)
                                    ((MessageActivity) mContext).SIngleClick(position, view);
                            }
                        }
                    });
                    // The user's text is HTML-encoded so it shows literally; only the appended
                    // time span carries tags.
                    holder.message.setText(session.htmlformString(TextUtils.htmlEncode(Allsample.getMessage()) + " <font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    BackGround(Allsample, holder);
                    break;
                case "post_card":
                    holder.message.setMaxWidth(width * 80 / 100);
                    session.showView(holder.imgicon);
                    session.showView(holder.message);
                    session.hideView(holder.download);
                    session.hideView(holder.play);
                    session.hideView(holder.ProgressBar);
                    // The preview image is decoded from the temp field, while a tap passes the
                    // message and image_url to PopupCard, which needs the message in the card
                    // format described there.
                    Bitmap cardPreview = session.StringToBitMap(Allsample.getTemp());
                    holder.imgicon.setImageBitmap(cardPreview);
                    holder.imgicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupCard(Allsample.getMessage(), Allsample.getImage_url());
                        }
                    });
                    holder.message.setText(session.htmlformString("<img src='post_card'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));

                    BackGround(Allsample, holder);
                    break;
                case "Image":
                    // For Image and Video the placeholder thumbnail comes from the entry's temp
                    // string; Audio and File use a bundled drawable instead.
                    bmImg = session.StringToBitMap(Allsample.getTemp());
                    RunForDisplay(holder, position, Allsample);
                    break;
                case "Video":
                    bmImg = session.StringToBitMap(Allsample.getTemp());
                    RunForDisplay(holder, position, Allsample);
                    break;
                case "Photos": {
                    holder.imgicon.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.message.setMaxWidth(width * 80 / 100);
                    session.showView(holder.imgicon);
                    session.showView(holder.message);
                    session.hideView(holder.download);
                    session.hideView(holder.play);
                    session.hideView(holder.ProgressBar);
                    // Clearing the bubble drawable lets photos and stickers show without the chat
                    // background; BackGround is not called again in these branches, so the
                    // clearing stays.
                    holder.ll_listitem.setBackgroundResource(0);
                    // The override size is written into the shared requestOptions and stays in
                    // effect for later loads that use this object, including ShowBigImage, until
                    // another branch overwrites it.
                    requestOptions.override(session.dpToPx(200), session.dpToPx(200));
                    requestOptions.placeholder(R.drawable.square);
                    requestOptions.error(R.drawable.square);
                    Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().load(Allsample.getMessage()).into(new BitmapImageViewTarget(holder.imgicon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            holder.imgicon.setImageBitmap(resource);
                        }
                    });
                    holder.message.setText(session.htmlformString("<img src='photos'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    holder.imgicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowBigImage(Allsample.getMessage());
                        }
                    });
                    break;
                }
                case "Sticker": {
                    // Stickers use 70 percent of the width and 180dp, against 80 percent and 200dp
                    // for photos.
                    holder.message.setMaxWidth(width * 70 / 100);
                    session.showView(holder.imgicon);
                    session.showView(holder.message);
                    session.hideView(holder.download);
                    session.hideView(holder.play);
                    session.hideView(holder.ProgressBar);
                    holder.ll_listitem.setBackgroundResource(0);
                    requestOptions.override(session.dpToPx(180), session.dpToPx(180));
                    requestOptions.placeholder(R.drawable.square);
                    requestOptions.error(R.drawable.square);
                    Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().load(Allsample.getMessage()).into(new BitmapImageViewTarget(holder.imgicon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            holder.imgicon.setImageBitmap(resource);
                        }
                    });
                    holder.imgicon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.message.setText(session.htmlformString("<img src='sticker'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    break;
                }
                case "Location": {
                    holder.message.setMaxWidth(width * 70 / 100);
                    session.showView(holder.imgicon);
                    session.showView(holder.message);
                    session.hideView(holder.download);
                    session.hideView(holder.play);
                    session.hideView(holder.ProgressBar);
                    Bitmap mapPreview = session.StringToBitMap(Allsample.getTemp());
                    holder.imgicon.setImageBitmap(mapPreview);
                    holder.imgicon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.message.setText(session.htmlformString("<img src='location'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    holder.imgicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The message holds latitude and longitude joined by a backtick, so
                            // replacing the backtick gives a URI such as "geo:12.5,77.6". The
                            // intent is pinned to the Google Maps package and starts only when
                            // resolveActivity finds it, so without that app the tap does nothing.
                            Uri gmmIntentUri = Uri.parse("geo:" + Allsample.getMessage().replace("`", ","));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                mContext.startActivity(mapIntent);
                            }
                        }
                    });
                    break;
                }
                case "Audio":
                    bmImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.audio);
                    RunForDisplay(holder, position, Allsample);
                    holder.message.append(session.htmlformString("<img src='audio'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    break;
                case "File":
                    holder.imgicon.setScaleType(ImageView.ScaleType.FIT_XY);
                    bmImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file);
                    RunForDisplay(holder, position, Allsample);
                    // For files image_url is a local path. When that file exists, the text set by
                    // RunForDisplay is replaced by a size line and the file tag is appended after
                    // it.
                    File filename = new File(Allsample.getImage_url());
                    if (filename.exists()) {
                        long length = filename.length();
                        // Example: a length of 1536000 gives "Size 1.5 MB".
                        holder.message.setText("Size " + humanReadableByteCount(length + "") + "\n");
                    }
                    holder.message.append(session.htmlformString("<img src='snd_file'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
                    BackGround(Allsample, holder);
                    break;
            }
            // wrap_me forwards plain taps to MessageActivity whatever isMultiSelect is; the
            // instanceof test keeps other host contexts out of the cast.
            holder.wrap_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof MessageActivity)
                        ((MessageActivity) mContext).SIngleClick(position, view);
                }
            });
            // Long-press listeners go on the wrapper, the text and the image, so a long press
            // anywhere on the bubble reaches MessageActivity.LongClick.
            LongClick(holder.wrap_me, position);
            LongClick(holder.message, position);
            LongClick(holder.imgicon, position);
        } catch (Exception e) {
            e.printStackTrace();
            session.showLog(e.getMessage() + " error");
        }
    }

    /**
     * Picks a label by comparing the calendar year and day of year with those of today and of
     * yesterday. A message from yesterday at 9:05 PM gives "Yesterday 9:05 PM"; one from earlier
     * this year gives weekday, month, day and time; one from another year gives month, two-digit
     * day, year and time. Calendar.add computes yesterday, so month and year boundaries are
     * handled.
     */
    public String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "EEEE, MMMM d, h:mm aa";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString();
        }
    }

    private Bitmap bigImage = null;

    /**
     * The image loads asynchronously into a new ImageView that the dialog shows; bigImage is set
     * only when Glide delivers the bitmap.
     */
    private void ShowBigImage(String url) {
        final ImageView image = new ImageView(mContext);
        Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().load(url).into(new BitmapImageViewTarget(image) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                image.setImageBitmap(resource);
                bigImage = resource;
            }
        });

        new AlertDialog.Builder(mContext).setMessage("Download this Images").setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no bitmap has been loaded, nothing is written and the dialog just closes.
                // Otherwise the bitmap is saved as JPEG at quality 85 in the Pridalin folder under
                // the session's fileCheckor() path, named by the current millis plus a random
                // string, and the file is then passed to session.BigImage.
                if (bigImage != null) {
                    String path = session.fileCheckor() + "/Pridalin";
                    File mypath = new File(path, System.currentTimeMillis() + session.randomOnlyStr() + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(mypath);
                        bigImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                        fos.flush();
                        fos.close();
                        session.BigImage(mypath);
                        session.showToast("Image Download");
                    } catch (Exception e) {
                        session.showToast("qqqqqqqq" + e.getMessage());
                    }
                }
                dialog.dismiss();
            }
        }).setView(image).create().show();
    }

    @SuppressLint("RtlHardcoded")
    private void BackGround(CS Allsample, MyViewHolder holder) {
        // The sender is decided by comparing the entry's number with myId, the "email" session
        // value. A match is the user's own message and is drawn on the right with white text.
        if (Allsample.getNumber().equals(myId)) {
            holder.ll_listitem.setBackgroundResource(R.drawable.left_chat);
            holder.rely.setGravity(Gravity.RIGHT);
            holder.message.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.ll_listitem.setBackgroundResource(R.drawable.chat);
            holder.rely.setGravity(Gravity.LEFT);
            holder.message.setTextColor(Color.parseColor("#000000"));
        }
    }

    private void PopupCard(String message, final String imageUrl) {
        // The card message is split on Constants.constanttxt into a path, a title and a body; the
        // text after "/Post_card/" in the path names a font asset, and the literal "null" keeps
        // the default typeface. Fewer than three parts, or a path without "/Post_card/", throws
        // ArrayIndexOutOfBoundsException.
        String[] card = message.split(Constants.constanttxt);
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_popup, null);
        TextView title = view.findViewById(R.id.card_title);
        title.setText(card[1]);
        String font = card[0].split("/Post_card/")[1];
        if (!font.equals("null"))
            title.setTypeface(Typeface.createFromAsset(mContext.getAssets(), font));
        ((TextView) view.findViewById(R.id.card_text)).setText(card[2]);
        Glide.with(mContext).load(imageUrl).into((ImageView) view.findViewById(R.id.card_image));
        new AlertDialog.Builder(mContext).setView(view).create().show();
    }

    private void LongClick(View view, final int position) {
        // Listeners are attached only while the session reports MessageActivity as the current top
        // activity; otherwise the views keep any listener set by an earlier bind of the recycled
        // holder.
        if (session.getCurrentTopActivity().contains("MessageActivity")) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((MessageActivity) mContext).LongClick(position);
                    // Returning false leaves the long press unconsumed, so the view's click
                    // listener can still run when the finger lifts.
                    return false;
                }
            });
        }
    }

    /**
     * Opens the system insert-or-edit contact screen with name and phone filled in; the user
     * either picks an existing contact or creates a new one.
     */
    private void addContact(String name, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        mContext.startActivity(intent);
    }

    /**
     * Used by Image, Video, Audio and File rows. checkFile is the local copy at image_url, and
     * whether it exists decides between the remote look (placeholder, optional download button)
     * and the local look (real thumbnail or icon). The method ends by rebuilding the message text
     * from the subject tag and timeSpan, so callers must set timeSpan and bmImg first.
     */
    private void RunForDisplay(final MyViewHolder holder, final int position, final CS Allsample) {
        try {
            session.showView(holder.message);
            final File checkFile = new File(Allsample.getImage_url());
            // After "!" the time string carries a byte count, so a suffix of 2048 labels the
            // download button "2.0 kB".
            if (Allsample.getTime().contains("!")) {
                String[] aStr = Allsample.getTime().split("!");
                holder.download.setText(humanReadableByteCount(aStr[1]));
                holder.download.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.stat_sys_download, 0, 0, 0);
            }
            if (!checkFile.exists()) {
                // When the local file is missing, only incoming messages offer a download; the
                // user's own missing files show just the placeholder.
                if (Allsample.getNumber().equals(myId)) {
                    session.hideView(holder.download);
                } else {
                    session.showView(holder.download);
                }
                holder.imgicon.setImageBitmap(bmImg);
                session.hideView(holder.ProgressBar);
                session.hideView(holder.play);
                holder.message.setText("");
            } else {
                // An own message whose unique id contains the img tag with src war shows the
                // upload label; the upload path in the tap handler builds its replacement entry
                // with that tag removed.
                if (Allsample.getNumber().equals(myId) && Allsample.getUniqueId().contains("<img src='war'>")) {
                    session.showView(holder.download);
                    session.hideView(holder.ProgressBar);
                    holder.download.setText("Double click to Upload");
                } else if (!(Allsample.getTime().contains("read") || (Allsample.getTime().contains("check")) || (Allsample.getTime().contains("rights")))) {
                    if (Allsample.getNumber().equals(myId)) {
                        session.showView(holder.ProgressBar);
                        session.hideView(holder.download);
                    } else {
                        session.hideView(holder.download);
                        session.hideView(holder.ProgressBar);
                    }
                } else {
                    session.hideView(holder.download);
                    session.hideView(holder.ProgressBar);
                }

                switch (Allsample.getSubject()) {
                    case "Image":
                        // Image thumbnails load from the local path at 120dp, and video frames at
                        // 54dp with the play overlay shown; like the other sizes, these overrides
                        // change the shared requestOptions.
                        requestOptions.override(session.dpToPx(120), session.dpToPx(120));
                        requestOptions.placeholder(R.drawable.square);
                        requestOptions.error(R.drawable.square);
                        Glide.with(mContext).setDefaultRequestOptions(requestOptions).asBitmap().load(Allsample.getImage_url()).into(new BitmapImageViewTarget(holder.imgicon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                holder.imgicon.setImageBitmap(resource);
                            }
                        });
                        session.hideView(holder.play);
                        break;
                    case "Video":
                        requestOptions.override(session.dpToPx(54), session.dpToPx(54));
                        requestOptions.placeholder(R.drawable.square);
                        requestOptions.error(R.drawable.square);
                        Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(new File(Allsample.getImage_url())).into(holder.imgicon);
                        session.showView(holder.play);
                        break;
                    case "File":
                        session.hideView(holder.play);
                        holder.imgicon.setImageResource(R.drawable.file);
                        break;
                    default:
                        session.hideView(holder.play);
                        holder.imgicon.setImageResource(R.drawable.audio);
                        break;
                }

                holder.message.setText("");
                holder.imgicon.setVisibility(View.VISIBLE);
            }
            // One listener covers the whole flow when tapped: multi-select forwards to
            // MessageActivity; an own message without a local file is uploaded; an incoming one
            // without a local file is downloaded; an existing file is opened through deployAction.
            // checkFile is captured at bind time, but exists() is checked again on each tap.
            holder.imgicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isMultiSelect) {
                        if (myId.equals(Allsample.getNumber())) {
                            if (!checkFile.exists()) {
                                // A null result from NetWorkDetect counts as no connection.
                                if (session.NetWorkDetect("No Internet connection") != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        mBuilder = new Notification.Builder(mContext, "");
                                    } else {
                                        mBuilder = new Notification.Builder(mContext);
                                    }
                                    mBuilder.setContentTitle("File uploaded").setSmallIcon(R.drawable.myicons);
                                    // Before the upload starts, the row is replaced by a new CS
                                    // built from the same fields, with two of them emptied and the
                                    // war tag removed from the unique id, and the list is redrawn.
                                    usersList.set(position, new CS(Allsample.getNumber(), Allsample.getSubject(), Allsample.getImage_url(), "", Allsample.getTime(), "", Allsample.getTemp(), Allsample.getUniqueId().replace("<img src='war'>", "")));
                                    notifyDataSetChanged();
                                    // The file uploaded is the one named by the message inside the
                                    // Pridalin folder, not image_url. It is stored in Firebase
                                    // Storage under the user names, then "/", then the file's last
                                    // path segment.
                                    final String originalPath = session.fileCheckor() + "/Pridalin/" + Allsample.getMessage();
                                    final String FixedName = AppController.getInstance().getUserNames();
                                    Uri file = Uri.fromFile(new File(originalPath));
                                    StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(FixedName + "/" + file.getLastPathSegment());
                                    storageRef.putFile(file).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                            @SuppressWarnings("VisibleForTests")
                                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                        }
                                    }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                                        @SuppressWarnings("VisibleForTests")
                                        @Override
                                        public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                                            Toast.makeText(mContext, "Upload paused", Toast.LENGTH_LONG).show();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            // On failure only the exception message is shown; the
                                            // row was already redrawn without the war tag before
                                            // the upload began.
                                            Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @SuppressWarnings("VisibleForTests")
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + taskSnapshot.getMetadata().getPath().replace("+", "%2B").replace("/", "%2F") + "?alt=media";
                                            File mFile = new File(originalPath);
                                            try {
                                                // After the upload the message is rebuilt as JSON
                                                // with the session email and name, the time from
                                                // session.Ctime() and the local file size; image_url
                                                // is left empty.
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("complete_mess", Allsample.getMessage());
                                                jsonObject.put("image_url", "");
                                                jsonObject.put("subject", Allsample.getSubject());
                                                jsonObject.put("id_no", Allsample.getUniqueId());
                                                jsonObject.put("time", session.Ctime());
                                                jsonObject.put("extraStr", session.geParams("email"));
                                                jsonObject.put("file_size", mFile.length() + "");
                                                jsonObject.put("bmpstring", Allsample.getImage_url());
                                                jsonObject.put("viral_name", session.geParams("name"));
                                                jsonObject.put("a", "");
                                                Map<String, Object> map = new HashMap<>();
                                                // A message starting with "+" is written as id and
                                                // message under users, then the email, then
                                                // send_activity, with the email as sender. Any other
                                                // message goes as msg under the group_key node, then
                                                // the user names, then gMember, then the email, with
                                                // the user names as sender. updateChildren merges
                                                // these keys without removing their siblings.
                                                if (Allsample.getMessage().startsWith("+")) {
                                                    jsonObject.put("sender_id", session.geParams("email"));
                                                    map.put("id", FixedName);
                                                    map.put("message", jsonObject.toString());
                                                    refData = mFirebaseInstance.getReference("users").child(session.geParams("email")).child("send_activity");
                                                } else {
                                                    jsonObject.put("sender_id", FixedName);
                                                    map.put("msg", jsonObject.toString());
                                                    refData = mFirebaseInstance.getReference(Constants.group_key).child(FixedName).child(Constants.gMember).child(session.geParams("email"));
                                                }
                                                refData.updateChildren(map, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        // On completion the ChatList entry for this unique
                                                        // id gets its first-check value set to the id
                                                        // followed by "first_check", and a "PridalinMessage"
                                                        // broadcast with data_num 12 carries the id and the
                                                        // user names.
                                                        chatList.updateFirstCheck(Allsample.getUniqueId(), Allsample.getUniqueId() + "first_check");
                                                        Intent intent = new Intent("PridalinMessage");
                                                        intent.putExtra("data_num", 12);
                                                        intent.putExtra("lackmyData", Allsample.getUniqueId());
                                                        intent.putExtra("userid", FixedName);
                                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    session.showToast("Please check your internet connection or try again later");
                                }
                            } else {
                                deployAction(Allsample, position, holder.imgicon);
                            }
                        } else {
                            if (!checkFile.exists()) {
                                if (session.NetWorkDetect("No Internet connection") != null) {
                                    session.showToast("File downloading wait a moment .....");
                                    // imagePath is stored for DownloadFileFromURL, while the fetch
                                    // itself goes to DownloadService with the raw message, a file
                                    // name from session.userFile (after "/Image" is removed and
                                    // the text trimmed) and the user names.
                                    imagePath = Allsample.getImage_url();
                                    String fileName = session.userFile(Allsample.getMessage().replace("/Image", "").trim());
                                    Intent intent = new Intent(mContext, DownloadService.class);
                                    intent.putExtra("complete_mess", Allsample.getMessage());
                                    intent.putExtra("filName", fileName);
                                    intent.putExtra("FixedName", AppController.getInstance().getUserNames());
                                    mContext.startService(intent);
                                } else {
                                    session.showToast("Please check your internet connection or try again later");
                                }
                            } else {
                                deployAction(Allsample, position, holder.imgicon);
                            }
                        }
                    } else {
                        if (mContext instanceof MessageActivity)
                            ((MessageActivity) mContext).SIngleClick(position, view);
                    }
                }
            });
            session.showView(holder.imgicon);
            // When both branches above have cleared the text, this gives the subject's img tag in
            // lower case, so "Video" gives src 'video', followed by the time.
            holder.message.setText(session.htmlformString(holder.message.getText().toString() + " <img src='" + Allsample.getSubject().toLowerCase() + "'><font color='#c0c0c0'><small>" + timeSpan + "<small></font>"));
        } catch (Exception e) {
            e.printStackTrace();
            session.showLog("error " + e.getMessage());
        }
    }

    /**
     * Opens a local file by subject; any subject other than the four listed does nothing.
     */
    private void deployAction(CS Allsample, int position, ImageView imgicon) {
        switch (Allsample.getSubject()) {
            case "Image":
                // Image rows open MI with the row position as a string under "Data_send" and the
                // user names under "subject"; the image path is not passed.
                Intent intent = new Intent(mContext, MI.class);
                intent.putExtra("Data_send", "" + position);
                intent.putExtra("subject", AppController.getInstance().getUserNames());
                mContext.startActivity(intent);
                break;
            case "Video":
                Intent video = new Intent(Intent.ACTION_VIEW);
                // Videos are shared through the "com.pridalin.provider" FileProvider as a content
                // URI with read permission granted, typed video/mp4 whatever the real container
                // is.
                video.setDataAndType(FileProvider.getUriForFile(mContext, "com.pridalin.provider", new File(Allsample.getImage_url())), "video/mp4");
                video.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(video);
                break;
            case "Audio":
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("deployAction: ", Allsample.getImage_url());
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(android.content.Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(Uri.fromFile(new File(Allsample.getImage_url())), "audio/*");
                mContext.startActivity(mediaIntent);

                break;
            case "File":

                try {
                    File file = new File(Allsample.getImage_url());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    // The MIME type is guessed first from the file's leading bytes and, if that
                    // gives null, from its name; a null type still starts the intent. Any
                    // exception, including a missing file or no matching activity, ends in the "No
                    // app found" toast.
                    String mimeType = URLConnection.guessContentTypeFromStream(new FileInputStream(file));
                    if (mimeType == null) {
                        mimeType = URLConnection.guessContentTypeFromName(file.getName());
                    }
                    intent1.setDataAndType(FileProvider.getUriForFile(mContext, "com.pridalin.provider", file), mimeType);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent1);
                } catch (Exception e) {
                    session.showToast("No app found to open this file");
                }
                break;
        }
    }

    /**
     * Uses decimal units with a one-letter prefix, after every non-digit is dropped, so "-5"
     * counts as 5. Examples: 999 stays "999 B"; 2048 gives exp 1 and "2.0 kB"; 1500000 gives exp 2
     * and "1.5 MB". A string without digits, or one too large for a long, throws
     * NumberFormatException, and the decimal mark follows the default locale.
     */
    public static String humanReadableByteCount(String str) {
        final String numberOnly = str.replaceAll("\\D+", "");
        final Long bytes = Long.parseLong(numberOnly);
        long unit = 1000;
        if (bytes < unit) return bytes + " B";
        final int exp = (int) (Math.log(bytes) / Math.log(unit));
        final String pre = "" + ("kMGTPE").charAt(exp - 1);
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Streams a URL into the outer imagePath file while updating notification 1. It then registers
     * the file in the MediaStore images table and redraws the list.
     */
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {
        String type, name, email, id_no, picture;
        Notification.Builder mBuilder;
        NotificationManager mNotifyManager;
        Context mcontext;

        DownloadFileFromURL(String type, String name, String email, String picture, Context context, String id) {
            this.type = type;
            this.name = name;
            this.email = email;
            this.picture = picture;
            this.mcontext = context;
            this.id_no = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotifyManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(mContext, "");
            } else {
                mBuilder = new Notification.Builder(mContext);
            }
            mBuilder.setContentTitle("File Downloading").setSmallIcon(R.drawable.box_not);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only f_url[0] is read. Exceptions inside the try are logged, and onPostExecute
                // still runs afterwards.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream
                OutputStream output;
                output = new FileOutputStream(imagePath);
                byte data[] = new byte[1024];
                long total = 0;
                // Progress is bytes read so far over the reported content length; 524288 of
                // 2097152 bytes gives 25. The notification is posted again after every read of up
                // to 1024 bytes.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    int percent = (int) ((total * 100) / lengthOfFile);
                    mBuilder.setProgress(100, percent, false);
                    mBuilder.setContentText(percent + "%");
                    mNotifyManager.notify(1, mBuilder.build());
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // registering the downloaded file in the media store
            File file = new File(imagePath);
            // Inserts a MediaStore.Images row for the file path, with its last-modified time as
            // DATE_TAKEN, then notifies observers of the file URI so gallery apps can find it.
            // This runs whether or not the download succeeded.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            mContext.getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);

            // Cancelling id 1 removes the progress notification, and notifyDataSetChanged lets
            // rows check again whether their local files now exist.
            mNotifyManager.cancel(1);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's view references so binding does not repeat findViewById; emotion comes from
     * imageView8 and ProgressBar from progressBar1.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message, dates, messNot, download, gname;
        public ImageView imgicon, emotion, play;
        public RelativeLayout viewBackground;
        public RelativeLayout rely;
        public LinearLayout ll_listitem, wrap_me;
        public ProgressBar ProgressBar;

        public MyViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message);
            gname = view.findViewById(R.id.gname);
            dates = view.findViewById(R.id.dates);
            download = view.findViewById(R.id.download);
            messNot = view.findViewById(R.id.messNot);
            imgicon = view.findViewById(R.id.imgicon);
            emotion = view.findViewById(R.id.imageView8);
            play = view.findViewById(R.id.play);
            ll_listitem = view.findViewById(R.id.ll_listitem);
            rely = view.findViewById(R.id.rely);
            wrap_me = view.findViewById(R.id.wrap_me);
            ProgressBar = view.findViewById(R.id.progressBar1);
            viewBackground = view.findViewById(R.id.view_background);
        }
    }

    /**
     * Hides the remembered label and sets the global count to zero, so the test in
     * onBindViewHolder no longer matches and rebinds keep the label hidden. Does nothing if no
     * label has been bound.
     */
    public void hideViews() {
        if (unreadLabel != null) {
            unreadLabel.setVisibility(View.GONE);
            Constants.unreadMessList = 0;
        }
    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    /**
     * Simulates a download by moving a notification progress bar from 0 to 100 in 5 percent steps,
     * 21 updates about 100 ms apart, then setting the completed text and cancelling notification 1
     * straight after posting it. It writes the outer mNotifyManager and mBuilder fields, which the
     * upload tap also assigns.
     */
    public class Downloader extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new Notification.Builder(mContext);
            mBuilder.setContentTitle("Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(1, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mBuilder.setProgress(100, values[0], false);
            mNotifyManager.notify(1, mBuilder.build());
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // publishProgress passes each value to onProgressUpdate on the main thread; Math.min
            // keeps it at most 100, although the loop already stops there.
            for (int i = 0; i <= 100; i += 5) {
                // Sets the progress indicator to a max value, the
                // current completion percentage, and "determinate"
                // state
                publishProgress(Math.min(i, 100));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d("TAG", "sleep failure");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            mBuilder.setContentText("Download completed");
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(1, mBuilder.build());
            mNotifyManager.cancel(1);

        }
    }
}
