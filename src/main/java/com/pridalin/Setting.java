package com.pridalin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.pridalin.CV.SM;

/**
 * App settings, kept where the chat code reads them. In the "settings" preferences each value is
 * the string "on" or "off": "Offline" on stops the online heartbeat, "auto" on stops media
 * downloading by itself, "delivery" on stops the "Message Delivered" notices, "Notification" on
 * gives message notifications a sound (a Kick's own sound for a Kick). In the "setting" preferences
 * "letmein" (boolean) lets hidden chats notify, and "mute" is the comma-terminated list of muted
 * chats.
 */
public class Setting extends AppCompatActivity {

    SharedPreferences settings, setting;
    Button unmute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        setting = getSharedPreferences("setting", MODE_PRIVATE);

        String subject = getIntent().getStringExtra("subject");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(subject == null ? "Settings" : subject);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A switch is checked when the feature is active. For Offline, auto and delivery that is
        // the stored "off".
        bindOnOff(R.id.set_online, "Offline", "off", "off");
        bindOnOff(R.id.set_auto, "auto", "off", "off");
        bindOnOff(R.id.set_delivery, "delivery", "off", "off");
        bindOnOff(R.id.set_notification, "Notification", "on", "on");

        SwitchCompat letmein = findViewById(R.id.set_letmein);
        letmein.setChecked(setting.getBoolean("letmein", false));
        letmein.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.edit().putBoolean("letmein", isChecked).apply();
            }
        });

        unmute = findViewById(R.id.set_unmute);
        showMuted();
    }

    /**
     * Ties a switch to a "settings" key holding "on" or "off"; activeValue is the stored value
     * when the switch is checked, defaultValue what a missing key counts as.
     */
    private void bindOnOff(int id, final String key, String defaultValue, final String activeValue) {
        SwitchCompat toggle = findViewById(id);
        toggle.setChecked(settings.getString(key, defaultValue).equals(activeValue));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String inactive = activeValue.equals("on") ? "off" : "on";
                settings.edit().putString(key, isChecked ? activeValue : inactive).apply();
                // The heartbeat stops by itself once Offline is on; turning it off starts it again.
                if (key.equals("Offline") && isChecked && AppController.getInstance() != null
                        && new SM(Setting.this).isLoggedIn()) {
                    AppController.getInstance().startOnlineUpdates("Setting");
                }
            }
        });
    }

    private void showMuted() {
        String mute = setting.getString("mute", "");
        int count = 0;
        for (String id : mute.split(",")) {
            if (!id.equals("")) {
                count++;
            }
        }
        unmute.setText("Unmute all chats (" + count + ")");
        unmute.setEnabled(count > 0);
    }

    /** onClick of set_unmute. */
    public void unmuteAll(View view) {
        setting.edit().putString("mute", "").apply();
        showMuted();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
