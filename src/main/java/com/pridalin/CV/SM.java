/*
 * Holds the signed-in session in a private preferences file, plus helpers used across the app:
 * time formatting, HTML cleanup, random ids, external-storage paths, bitmap work, notifications,
 * "<id>info" caches of users and groups, and Firebase reads and writes. Each instance wraps one
 * Context. The first instance created for an Application registers ActivityTracker, whose static
 * fields later answer getCurrentTopActivity and isApplicationBroughtToBackground.
 * makeJsonObjectRequest runs in stages: contact lookups, then loadFriends, then friendsFound. Each
 * stage starts only after every asynchronous answer of the stage before it has been counted.
 */
package com.pridalin.CV;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

/**
 * The session of the signed-in user and the helpers the whole app shares.
 * The session lives in the preferences file PREF_NAME; the user's key ("+" and digits) is stored
 * there as "email" and is what both geParams("email") and getBackData("mynumber") return.
 */
public class SM {

    public static final String PREF_NAME = "PridalinSession";
    public static final String urls = "https://www.pridalin.example/";
    // time a scheduled message is due (ms), "" for a message sent now
    public static String delayTime = "";

    private static final String TAG = "SM";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String CHANNEL_ID = "pridalin";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    /**
     * One java.util.Random shared by getNewId, randomStr and randomOnlyStr.
     */
    private static final Random random = new Random();

    // which of the app's activities are visible, kept by lifecycle callbacks on the Application
    private static Application trackedApp;
    /**
     * These fields are static, so every SM instance reads the same values. They are reset only
     * when a different Application starts being tracked.
     */
    private static String topActivity = "";
    private static int startedActivities = 0;

    private final Context context;
    private final SharedPreferences pref;

    public SM(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Context app = context.getApplicationContext();
        // Registering once per Application matters: without this identity check, each new SM would
        // add another tracker, and every start would be counted several times.
        if (app instanceof Application && app != trackedApp) {
            trackedApp = (Application) app;
            topActivity = "";
            startedActivities = 0;
            trackedApp.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Starts and stops are counted rather than resumes. A count of 0 means no activity of
            // the app is started, which is what isApplicationBroughtToBackground reports.
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity.getClass().getName();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the activity that set topActivity may clear it, so pausing some other activity
            // does not erase the recorded name.
            if (topActivity.equals(activity.getClass().getName())) {
                topActivity = "";
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The floor at zero covers a stop with no counted start, for example for an activity
            // started before the tracker was registered.
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // ---------------------------------------------------------------- session

    public void createLoginSession(String name, String id, String countryCode, String imageUrl,
                                   String status, String like, String phoneNumber, String feeling) {
        // All fields go into one editor and are applied together. apply updates the in-memory
        // preferences at once, so reads right after this see them. Note that the user id goes
        // under "email".
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_LOGIN, true);
        editor.putString("name", name);
        editor.putString("email", id);
        editor.putString("country_code", countryCode);
        editor.putString("image_url", imageUrl);
        editor.putString("Status", status);
        editor.putString("like", like);
        editor.putString("phone_number", phoneNumber);
        editor.putString(Constants.feeling, feeling);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        String[] keys = {"name", "email", "country_code", "image_url", "Status", "like",
                "phone_number", Constants.feeling};
        for (String key : keys) {
            // A key that was never stored comes back as "", not null.
            user.put(key, pref.getString(key, ""));
        }
        return user;
    }

    public String geParams(String key) {
        return pref.getString(key, "");
    }

    public String getBackData(String key) {
        // "mynumber" is only an alias for "email", the key under which createLoginSession stores
        // the user id.
        if (key.equals("mynumber")) {
            key = "email";
        }
        return pref.getString(key, "");
    }

    /** A new user id: the current time in ms and three random digits, all digits. */
    public String getNewId() {
        // %03d pads the draw to three digits, so a time of 1234567890123 ms and a draw of 7 give
        // "1234567890123007".
        return System.currentTimeMillis() + String.format(Locale.US, "%03d", random.nextInt(1000));
    }

    // ---------------------------------------------------------------- time

    public long getTimes() {
        // Epoch seconds, the unit parseDate expects.
        return System.currentTimeMillis() / 1000;
    }

    private static long lastCtime;

    /** Current time in ms, the form the chat code parses back; never the same twice, as newTime() needs. */
    public String Ctime() {
        // The lock is on the class because lastCtime is static and shared by every instance.
        synchronized (SM.class) {
            // Two calls in the same millisecond, say at 1000, return 1000 and then 1001. Values
            // keep increasing even if the clock steps back.
            lastCtime = Math.max(System.currentTimeMillis(), lastCtime + 1);
            return String.valueOf(lastCtime);
        }
    }

    /** "5 minutes ago" and the like, for a time in epoch seconds. */
    public static String parseDate(String secs) {
        long then;
        try {
            then = Long.parseLong(secs.trim());
        } catch (NumberFormatException e) {
            // Blank or non-numeric input gives "" instead of throwing.
            return "";
        }
        long diff = System.currentTimeMillis() / 1000 - then;
        // A time in the future gives a negative diff and lands here as well.
        if (diff < 60) {
            return "a moment ago";
        }
        // Every unit uses truncating integer division: 7199 s is 119 minutes, which becomes 1
        // hour, so the result is "1 hour ago".
        long minutes = diff / 60;
        if (minutes < 60) {
            return minutes == 1 ? "1 minute ago" : minutes + " minutes ago";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        }
        long days = hours / 24;
        if (days < 30) {
            return days == 1 ? "yesterday" : days + " days ago";
        }
        if (days < 365) {
            // Months are counted as 30 days: 45 days gives "1 month ago", 75 days "2 months ago".
            // From 365 days on, the date itself is shown.
            long months = days / 30;
            return months == 1 ? "1 month ago" : months + " months ago";
        }
        // then * 1000 turns the seconds back into milliseconds; the date is formatted in the
        // device's default time zone.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(then * 1000));
    }

    /**
     * Turns the time stored with a chat row (ms, maybe followed by marks, a size and "-sender")
     * into a readable time, keeping any "-sender" part.
     */
    public String ReUpdate(String time) {
        String rest = "";
        // Trace: "1234567890123!.42-u1" splits into rest "-u1" and time "1234567890123!.42".
        // Removing "!" and cutting at "." leaves "1234567890123", which is formatted, and "-u1" is
        // appended back.
        int dash = time.indexOf('-');
        if (dash >= 0) {
            rest = time.substring(dash);
            time = time.substring(0, dash);
        }
        time = time.replace("!", "");
        if (time.contains(".")) {
            time = time.substring(0, time.indexOf('.'));
        }
        String digits = time.replaceAll("[^\\d]", "");
        // Only the first 13 digits are kept, the length of a millisecond epoch value.
        if (digits.length() > 13) {
            digits = digits.substring(0, 13);
        }
        if (digits.isEmpty()) {
            // With no digits at all, the input comes back with only the "!" marks and the part
            // after "." removed.
            return time + rest;
        }
        Date date = new Date(Long.parseLong(digits));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String shown;
        // Comparing "yyyyMMdd" strings tests for the same calendar day. Today's times show as
        // "hh:mm a", other days as "dd/MM/yyyy".
        if (day.format(date).equals(day.format(new Date()))) {
            shown = new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } else {
            shown = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
        }
        return shown + rest;
    }

    // ---------------------------------------------------------------- text

    /** HTML to text; <img src='name'> shows the drawable of that name. */
    public Spanned htmlformString(String html) {
        // Paragraph and underline tags are removed before parsing, so the result has no paragraph
        // breaks or underlines.
        String clean = html.replace("&nbxp;", ",").replace("<p dir=\"ltr\">", "").replace("</p>", "")
                .replace("<p>", "").replace("<p dir=ltr>", "").replace("<u>", "").replace("</u>", "");
        return Html.fromHtml(clean, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // getIdentifier returns 0 for a name with no drawable. null is returned then
                // instead of asking for resource 0.
                int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                if (id == 0) {
                    return null;
                }
                Drawable d = ContextCompat.getDrawable(context, id);
                // Every inline image is set to an 18 dp square.
                int size = dpToPx(18);
                d.setBounds(0, 0, size, size);
                return d;
            }
        }, null);
    }

    public Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    public String spannedToHtml(Spanned text) {
        return Html.toHtml(text);
    }

    /** Drops the paragraph wrapper Html.toHtml adds, and the blank space around the text. */
    public String clear_string(String text) {
        return text.replace("<p dir=\"ltr\">", "").replace("<p dir=ltr>", "").replace("<p>", "")
                .replace("</p>", "").trim();
    }

    /** Undoes the entity and paragraph markup of a stored status so it shows as HTML. */
    public String setStatus(String status) {
        // The replacements run in this order, each on the result of the one before.
        return status.replace("&nxbsp;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp", "&").replace("&nbxp;", ",")
                .replace("<p dir=\"ltr\">", "").replace("</p>", "")
                .replace("<p>", "").replace("<p dir=ltr>", "")
                .replace("<u>", "").replace("</u>", "");
    }

    /** Undoes the escapes ES applies before a status is saved. */
    public String retStatus(String status) {
        // "&v&sp;" becomes a double quote and "&nxx&" becomes "-".
        return status.replace("&v&sp;", "\"").replace("&nxx&", "-");
    }

    public boolean isNumeric(String text) {
        // An optional minus, digits, then optional "." and digits: "-12.5" is true, while "1e3",
        // ".5" and null are false.
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    // ---------------------------------------------------------------- ids

    public String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, hash) reads the bytes as unsigned, and %032x pads with leading zeros,
            // so the result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this is not an
            // expected path.
            throw new IllegalStateException(e);
        }
    }

    /** Random letters and digits, usable as a database key. */
    public String randomStr() {
        // Drawn from 62 characters, 20 characters long.
        return randomFrom(LETTERS + DIGITS, 20);
    }

    /** Random letters only. */
    public String randomOnlyStr() {
        return randomFrom(LETTERS, 10);
    }

    private String randomFrom(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- files

    /** The root that holds the Pridalin and Kickapp folders; both are made if missing. */
    public String fileCheckor() {
        // Both folders sit directly under the shared external storage root. mkdirs does nothing
        // when they already exist.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(root, "Pridalin").mkdirs();
        new File(root, "Kickapp").mkdirs();
        return root;
    }

    public void createFile(String path) {
        new File(path).mkdirs();
    }

    /** The folder for files exchanged with one user. */
    public String userFile(String id) {
        // Both ids are hashed, giving root/Pridalin/<32 hex>/<32 hex>. This folder is not created
        // here; createFile does that.
        return fileCheckor() + "/Pridalin/" + md5(geParams("email")) + "/" + md5(id);
    }

    /** Saves the user's own picture as Pridalin/profilepic.png; a failed load (null) saves none. */
    public void newFile(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = new File(fileCheckor() + "/Pridalin/profilepic.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            showLog("profile picture not saved: " + e.getMessage());
        }
    }

    /** The text a file holds, "" when it cannot be read. */
    public String call_for_fileMade(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyFile(in, out);
            // copyFile has already closed both streams; the collected bytes are decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public String getCahePath() {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Both streams are closed here, so callers must not use either one afterwards.
        in.close();
        out.close();
    }

    public String getRealPathFromURI(Uri uri, Context context) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // MediaStore's DATA column holds a file path for the media row the URI points to.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    /** Lets the gallery see a saved picture. */
    public void BigImage(File file) {
        // No MIME types and no callback are passed; the scan only adds the file to the media
        // index.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    // ---------------------------------------------------------------- bitmaps

    public int dpToPx(int dp) {
        // The value is rounded: 18 dp at density 2.625 is 47.25, which gives 47 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPixels(float dp) {
        // Uses the system resources' display metrics, so it needs no Context.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    /** Screen width in dp. */
    public int dimens() {
        // The result is truncated: 1080 px at density 2.75 is 392.7, which gives 392 dp.
        return (int) (context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density);
    }

    /** A blurred copy: a box blur of the given radius, across and then down. */
    public Bitmap fastblur(Bitmap source, int radius) {
        // copy needs a config, and some bitmaps report none, so ARGB_8888 is used then. The copy
        // is mutable, so setPixels works and the source stays as it was.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = source.copy(config, true);
        // A radius below 1 returns an unchanged copy.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass blurs along rows from pixels into temp, the second blurs along columns
        // back into pixels. Together they average a (2r+1) x (2r+1) square.
        boxBlur(pixels, temp, w, h, radius, true);
        boxBlur(temp, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean across) {
        int lines = across ? h : w;
        int length = across ? w : h;
        // div is the window size; radius 2 averages 5 pixels.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            // The sum starts with the window centered on position 0. Indexes before the start or
            // past the end clamp to the edge pixel, so edge pixels count more than once.
            for (int k = -r; k <= r; k++) {
                int p = src[index(line, clamp(k, length), w, across)];
                // Alpha is read with >>> so it stays unsigned. The sums are longs, and each
                // channel is added separately.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // This writes the average for position i, then slides the window: pixel i-r leaves
                // and pixel i+r+1 enters, so the sums now match position i+1.
                dst[index(line, i, w, across)] = (int) ((a / div) << 24 | (red / div) << 16
                        | (green / div) << 8 | (blue / div));
                int out = src[index(line, clamp(i - r, length), w, across)];
                int in = src[index(line, clamp(i + r + 1, length), w, across)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean across) {
        // Along rows, line is the row and i the column. Otherwise line is the column, and i steps
        // one row (w pixels) at a time.
        return across ? line * w + i : i * w + line;
    }

    /** Glide hands a null bitmap while a load starts; there is nothing to frame then. */
    public Bitmap addBorder(Bitmap bitmap, int borderSize) {
        if (bitmap == null) {
            return null;
        }
        // A white frame of borderSize px on each side: 100x80 with 5 gives 110x90.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + 2 * borderSize,
                bitmap.getHeight() + 2 * borderSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, borderSize, borderSize, null);
        return out;
    }

    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The corner radius is a tenth of the shorter side: 200x100 gives 10.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
        // corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    public Bitmap StringToBitMap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // Base64.decode throws on malformed input, and that case returns null. decodeByteArray
            // also returns null for bytes that are not an image.
            return null;
        }
    }

    public String BitMapToStrg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 45; JPEG has no alpha channel, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 45, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /** Draws front over back, its top edge at top and its left edge at left. */
    public static Bitmap MergeBitBitmap(Bitmap back, Bitmap front, int top, int left) {
        Bitmap out = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(back, 0, 0, null);
        // drawBitmap takes left before top, the reverse of this method's parameters. The output
        // has back's size, so any part of front beyond it is cut off.
        canvas.drawBitmap(front, left, top, null);
        return out;
    }

    public static Bitmap loadBitmapFromView(View view) {
        // A view that has not been laid out has size 0. Measuring it unconstrained and laying it
        // out gives it its natural size before drawing.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Math.max keeps the size at least 1x1, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scales down to fit 1000 x 1000, keeping the shape. */
    public Bitmap resizeImageForImageView(Bitmap bitmap) {
        int max = 1000;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= max && h <= max) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit: 2000x1500 gives scale 0.5 and 1000x750.
        float scale = Math.min(max / (float) w, max / (float) h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    // ---------------------------------------------------------------- UI

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** A plain notification carrying the text. */
    public void showNot(String message) {
        // Every showNot call uses notification id 1, so each one replaces the last.
        postNotification(String.valueOf(message), 1);
    }

    /** "N new messages" for a hidden chat, without naming it. */
    public void AlertwNot(String message, int notificationId) {
        // The caller chooses the id, so different ids keep separate notifications side by side.
        postNotification(message, notificationId);
    }

    private void postNotification(String message, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8. Creating the same channel id again on each
            // call is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Pridalin",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // The request code is the notification id, so PendingIntents of different
            // notifications stay distinct. FLAG_UPDATE_CURRENT refreshes one that already exists.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    /**
     * The builder is returned without showing it, so callers can add buttons first. A null or
     * empty title leaves the dialog without one.
     */
    public AlertDialog.Builder alertManager(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        return builder;
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen image comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    // ---------------------------------------------------------------- state

    /** Non-null when online; null when offline, after showing the message if one is given. */
    public String NetWorkDetect(String messageIfOffline) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Callers test only for null, so the text of this string has no meaning.
            return "connected";
        }
        if (messageIfOffline != null) {
            showToast(messageIfOffline);
        }
        return null;
    }

    public boolean isNetworkAvailable() {
        return NetWorkDetect(null) != null;
    }

    /** Class name of the app's activity in front, "" when none is. */
    public String getCurrentTopActivity() {
        return topActivity;
    }

    public boolean isApplicationBroughtToBackground() {
        // This is also true before any activity of the app has started.
        return startedActivities == 0;
    }

    /** Whether the screen is on. */
    public boolean screenStatus() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the device is awake, with the screen on.
        return pm.isInteractive();
    }

    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name. From Android 8, getRunningServices
        // lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The app's version name. */
    public String getPackage() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void clearMemory() {
        // Glide's clearMemory must run on the main thread; calls from other threads do nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }

    // ---------------------------------------------------------------- chat

    /** Opens the chat with id; tab is what the chat's back button acts on. */
    public void Enter_Chat(String id, String tab) {
        Intent intent = new Intent();
        // The target is named by class name within this app's package.
        intent.setClassName(context, "com.pridalin.MessageActivity");
        intent.putExtra("id", id);
        intent.putExtra("tabNo", tab);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // Application, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts the SendMess service the intent names, allowed from the background on Android 8+. */
    public void SendMess(Intent intent) {
        // A service started this way must call startForeground soon after, or the system stops it.
        ContextCompat.startForegroundService(context, intent);
    }

    /** Puts id first in the recent chat list. */
    public void save_Recent(String id, Context context) {
        SharedPreferences recent = context.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);
        // "id," is removed and then put in front, which moves an id to the front: "b,a," with id
        // "a" becomes "a,b,".
        String list = recent.getString("username", "").replace(id + ",", "");
        recent.edit().putString("username", id + "," + list).apply();
    }

    /** Tells the chat list that the chat with id changed ("Update") or moved to the top ("AddNew"). */
    public void notifyAllAct(String subject, String id) {
        Intent intent = new Intent("recent");
        intent.putExtra("subject", subject);
        intent.putExtra("userId", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The name kept for id, or id itself when none is known. */
    public String getNames(String id) {
        String name = context.getSharedPreferences(id + "info", Context.MODE_PRIVATE).getString("name", "");
        // Falls back to the id when no "<id>info" name was cached, for example before
        // offlineUserData has run for it.
        return name == null || name.equals("") ? id : name;
    }

    /** The phone book's name for a number, or the number itself. */
    public String getContactName(String number) {
        // Uri.encode keeps "+" and spaces intact in the path segment. PhoneLookup also matches
        // numbers written in another format.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            // Without contacts permission the query throws, and the number itself is returned.
            showLog("no contacts permission");
        }
        return name != null ? name : number;
    }

    /** Adds item to the list kept under key in the preferences file prefName. */
    public void Addtolist(String item, String prefName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String list = prefs.getString(key, "");
        // item is put in front as given, so any separator has to be part of item.
        if (!list.contains(item)) {
            prefs.edit().putString(key, item + list).apply();
        }
    }

    public void Removetolist(String item, String prefName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Every occurrence of item is removed.
        prefs.edit().putString(key, prefs.getString(key, "").replace(item, "")).apply();
    }

    // ---------------------------------------------------------------- database

    /** Keeps what the screens show of a user (a users/<id> snapshot) in the "<id>info" preferences. */
    public void offlineUserData(String id, DataSnapshot user) {
        // Fields are read from for_others, the part that updateRDB writes for other users to read.
        DataSnapshot others = user.child("for_others");
        SharedPreferences.Editor editor = context.getSharedPreferences(id + "info", Context.MODE_PRIVATE).edit();
        putIfPresent(editor, "name", others.child(Constants.name));
        putIfPresent(editor, "photo", others.child(Constants.dp_url));
        putIfPresent(editor, "status", others.child(Constants.status));
        putIfPresent(editor, Constants.feeling, others.child(Constants.feeling));
        Object secure = others.child(Constants.securedp).getValue();
        if (secure != null) {
            // Any text other than "true" (in any letter case) is stored as false.
            editor.putBoolean("showPic", Boolean.parseBoolean(secure.toString()));
        }
        editor.apply();
    }

    private void putIfPresent(SharedPreferences.Editor editor, String key, DataSnapshot value) {
        // A missing child leaves the cached value as it was instead of clearing it.
        if (value.getValue() != null) {
            editor.putString(key, value.getValue().toString());
        }
    }

    /** Reads users/<id> under usersRef and keeps it with offlineUserData. */
    public void saveUserInfo(final String id, DatabaseReference usersRef) {
        // A single read with no lasting listener. A cancelled read leaves the cache as it was.
        usersRef.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    offlineUserData(id, dataSnapshot);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /** Reads group_key/<gid> under groupsRef into the "<gid>info" preferences, as GI keeps them. */
    public void saveGroupInfo(final String gid, DatabaseReference groupsRef) {
        groupsRef.child(gid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    return;
                }
                String members = "";
                for (DataSnapshot member : dataSnapshot.child(Constants.gMember).getChildren()) {
                    // Prepending reverses the order: members a, b, c are stored as "c,b,a,". No
                    // members gives "".
                    members = member.getKey() + "," + members;
                }
                SharedPreferences.Editor editor = context.getSharedPreferences(gid + "info", Context.MODE_PRIVATE).edit();
                editor.putString("status", members);
                putIfPresent(editor, "photo", dataSnapshot.child(Constants.gPhoto));
                putIfPresent(editor, "name", dataSnapshot.child(Constants.gName));
                putIfPresent(editor, "owner", dataSnapshot.child(Constants.gOwner));
                putIfPresent(editor, "group_position", dataSnapshot.child(Constants.gPosition));
                putIfPresent(editor, "topics", dataSnapshot.child(Constants.gTopics));
                editor.apply();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Sets a field of user id: in for_others, where other users read it, and directly under the
     * user, where the user's own screens listen for it.
     */
    public void updateRDB(String id, String key, String value) {
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users").child(id);
        // The two writes are separate calls, one to each place the field lives.
        user.child("for_others").child(key).setValue(value);
        user.child(key).setValue(value);
    }

    /** The value's text, "" when the node is missing. */
    public String getCheckedFirebase(DataSnapshot snapshot) {
        // Existence and a non-null value are both checked before the value's text is used.
        if (snapshot.exists() && snapshot.getValue() != null) {
            return snapshot.getValue().toString();
        }
        return "";
    }

    /**
     * Finds which phone contacts are registered (index/_memberid/<number>), keeps them as the
     * friend list (loginDetail "yourStringName", their "<id>info" files) and the others as
     * "uninvited", then closes the dialog and sends "SB" (with "counts") and "flist". Every contact
     * is also backed up to users/<me>/Contacts (key the number, value the name), which the contact
     * backup screens read.
     */
    public void makeJsonObjectRequest(final ProgressDialog dialog) {
        // Keyed by full number, so a number listed twice is kept once, with the name read last.
        // Insertion order is kept.
        final LinkedHashMap<String, Object> numbers = new LinkedHashMap<>();
        String countryCode = geParams("country_code");
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // fullNumber returns null for entries with no usable digits, and those are
                    // skipped.
                    String number = fullNumber(cursor.getString(0), countryCode);
                    if (number != null) {
                        numbers.put(number, cursor.getString(1));
                    }
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            showLog("no contacts permission");
        }

        final ArrayList<String> friends = new ArrayList<>();
        final ArrayList<String> uninvited = new ArrayList<>();
        if (numbers.isEmpty()) {
            // With no contacts, or no permission to read them, this goes straight to friendsFound.
            // That still dismisses the dialog and broadcasts a count of "0".
            friendsFound(dialog, friends, uninvited);
            return;
        }
        final String me = geParams("email");
        // updateChildren merges, so contacts saved earlier that are no longer on the phone stay in
        // the backup.
        FirebaseDatabase.getInstance().getReference("users").child(me).child("Contacts").updateChildren(numbers);
        final String blocked = context.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).getString("phone_number", "");
        // A one-element array so the anonymous listeners can all increment one shared counter.
        final int[] answers = {0};
        DatabaseReference index = FirebaseDatabase.getInstance().getReference("index").child("_memberid");
        for (final String number : numbers.keySet()) {
            index.child(number).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String id = dataSnapshot.getValue() + "";
                        // Skips the user's own id, any id found as "id," in the loginDetail
                        // "phone_number" value, and ids already added when two numbers lead to the
                        // same user.
                        if (!id.equals(me) && !blocked.contains(id + ",") && !friends.contains(id)) {
                            friends.add(id);
                        }
                    } else {
                        uninvited.add(number);
                    }
                    answered();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    answered();
                }

                private void answered() {
                    answers[0]++;
                    // loadFriends starts once every number has answered, whether with data or
                    // cancelled. If one never answers, the next stage never starts.
                    if (answers[0] == numbers.size()) {
                        loadFriends(dialog, friends, uninvited);
                    }
                }
            });
        }
    }

    /** A contact's number in the form registration keys it: "+", country code, number. */
    private static String fullNumber(String raw, String countryCode) {
        if (raw == null) {
            return null;
        }
        String digits = raw.replaceAll("[^0-9]", "");
        // Traces: "+1 234-5" gives "+12345"; "00 49 123" gives "+49123"; "0123" with country code
        // "+49" gives "+49123".
        if (raw.trim().startsWith("+")) {
            return digits.isEmpty() ? null : "+" + digits;
        }
        if (digits.startsWith("00")) {
            digits = digits.substring(2);
            return digits.isEmpty() ? null : "+" + digits;
        }
        digits = digits.replaceFirst("^0+", "");
        // Leading zeros are dropped and the country code is put in front as stored, so it must
        // carry its own "+".
        return digits.isEmpty() ? null : countryCode + digits;
    }

    private void loadFriends(final ProgressDialog dialog, final ArrayList<String> friends,
                             final ArrayList<String> uninvited) {
        // With no friends there is nothing to load, so this goes straight to the last stage.
        if (friends.isEmpty()) {
            friendsFound(dialog, friends, uninvited);
            return;
        }
        final int[] answers = {0};
        DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");
        for (final String id : friends) {
            users.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        offlineUserData(id, dataSnapshot);
                    }
                    answered();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    answered();
                }

                private void answered() {
                    answers[0]++;
                    // friends no longer changes at this point, since the first stage has finished,
                    // so its size is the number of answers to wait for.
                    if (answers[0] == friends.size()) {
                        friendsFound(dialog, friends, uninvited);
                    }
                }
            });
        }
    }

    private void friendsFound(ProgressDialog dialog, ArrayList<String> friends, ArrayList<String> uninvited) {
        StringBuilder friendList = new StringBuilder();
        for (String id : friends) {
            friendList.append(id).append(",");
        }
        StringBuilder uninvitedList = new StringBuilder();
        for (String number : uninvited) {
            uninvitedList.append(number).append(",");
        }
        // Both lists are written comma-terminated: ids a and b give "a,b,", and an empty list
        // gives "".
        context.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit()
                .putString("yourStringName", friendList.toString())
                .putString("uninvited", uninvitedList.toString())
                .apply();
        // The dialog is dismissed before the broadcasts, and the count is sent as a string.
        dialog.dismiss();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        Intent counts = new Intent("SB");
        counts.putExtra("counts", String.valueOf(friends.size()));
        broadcasts.sendBroadcast(counts);
        broadcasts.sendBroadcast(new Intent("flist"));
    }
}
