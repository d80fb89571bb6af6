/*
 * Decides where the app goes when it opens, including from AlarmReceiver's notification. It logs
 * the stored email, starts AppController, copies the previous launch time into
 * AppController.lastLogin and saves the current one. It then routes a logged-in user with a
 * "Message" extra to TC with that id, any other logged-in user to SA after 800 ms, and anyone not
 * logged in to TAC with subject "register".
 */
package com.pridalin.OTA;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.pridalin.AppController;
import com.pridalin.CV.SM;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.TAC;
import com.pridalin.TC;

public class SS extends AppCompatActivity {

    /**
     * Session Manager Class
     */
    SM session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SessionManager Init
        session = new SM(this);
        session.showLog(session.geParams("email"));

        AppController.getInstance().StartApp();

        // The prefs file and key are both "Last Login", and the value is seconds since the epoch
        // as a string.
        SharedPreferences prefs = getSharedPreferences("Last Login", MODE_PRIVATE);
        // Read before the write below, so lastLogin holds the previous launch; on a first launch
        // the default makes it the current time.
        AppController.getInstance().lastLogin = SM.parseDate(prefs.getString("Last Login", System.currentTimeMillis()/1000+""));

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Last Login", System.currentTimeMillis()/1000+"");
        editor.apply();

        if (session.isLoggedIn()) {
            // A "Message" extra holding a chat's id leads straight to that chat.
            if(getIntent().getExtras()!= null && getIntent().getExtras().getString("Message") != null){
                String id = getIntent().getStringExtra("Message");
                Intent intent = new Intent(getApplicationContext(), TC.class);
                intent.putExtra("id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else{
                runForActivity();
            }
        } else {
            runForReg();
        }
    }

    /**
     * Opens the main screen after a short splash delay.
     */
    private void runForActivity() {
        // The Handler made on the UI thread runs the Runnable there after 800 ms; this activity is
        // never finished, so it stays on the back stack.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(getApplicationContext(), SA.class);
                startActivity(i);
                overridePendingTransition(R.anim.center, R.anim.center);
            }
        }, 800);
    }

    private void runForReg() {
        Intent i = new Intent(getApplicationContext(), TAC.class);
        i.putExtra("subject", "register");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
