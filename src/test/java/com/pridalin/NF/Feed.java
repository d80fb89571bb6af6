package com.pridalin.NF;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.Db;
import com.pridalin.R;

import org.robolectric.RuntimeEnvironment;

/** Two users and their posts on the Firebase stand-in, and the Viral Web tab's views. */
class Feed {
    static final String ME = "+1700000000111111";
    static final String FRIEND = "+1700000000456789";
    /** A storage download URL on loopback, as the app builds them (the stand-in maps it back to a path). */
    static final String URL = "http://127.0.0.1:9/v0/b/p/o/";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Both users exist; the given one is signed in on this phone. */
    static void users(String signedIn) {
        // a fresh process: what screens hand each other through statics starts empty
        Constants.coments_count = null;
        Constants.likes = null;
        Constants.delete = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Db.write("users/" + ME + "/for_others/name", "Asha");
        Db.write("users/" + ME + "/for_others/dp_url", "");
        Db.write("users/" + FRIEND + "/for_others/name", "Bela");
        Db.write("users/" + FRIEND + "/for_others/dp_url", "");
        signIn(signedIn);
    }

    static void signIn(String id) {
        new SM(app()).createLoginSession(id.equals(ME) ? "Asha" : "Bela", id, "+44", "", "Hi", "", "+4477009001" + id.substring(id.length() - 2), "heart");
    }

    static void follow(String id) {
        app().getSharedPreferences(SM.PREF_NAME, 0).edit().putString("following", id + ",").commit();
    }

    /** A post by owner, written as the app writes one: the topic node and the owner's index entry. */
    static void post(String owner, String topic, String id, long time, String text, String file) {
        String blur = new SM(app()).BitMapToStrg(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Db.write(topic + "/" + id + "/owner", owner);
        Db.write(topic + "/" + id + "/time", "" + time);
        Db.write(topic + "/" + id + "/image_url", URL + owner.replace("+", "%2B") + "%2Fpost%2F" + topic + "%2F" + file + "?alt=media");
        Db.write(topic + "/" + id + "/text", text);
        Db.write(topic + "/" + id + "/privacy", "Public");
        Db.write(topic + "/" + id + "/blur", blur);
        Db.write("users/" + owner + "/post/" + time + "/" + id, topic);
    }

    static NewsF newsF(Activity sa) {
        for (Fragment f : ((FragmentActivity) sa).getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsF) {
                return (NewsF) f;
            }
        }
        return null;
    }

    static ViewPager pager(Activity sa) {
        return newsF(sa).getView().findViewById(R.id.view_pager);
    }

    /** The page view that shows item position (its like button carries the position as tag). */
    static View page(Activity sa, int position) {
        ViewPager pager = pager(sa);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Integer.valueOf(position).equals(child.findViewById(R.id.star_button).getTag())) {
                return child;
            }
        }
        return null;
    }
}
