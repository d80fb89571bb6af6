/*
 * Takes the image path once in onCreate and finishes through one of two buttons. Glide draws a
 * preview, and both click handlers read the same final path, so the result always names the image
 * that was shown.
 */
package com.pridalin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Previews the picked image ("imgs", a file path) as the chat wallpaper; "Set" returns it as
 * "imageName" (MessageActivity request 67, which shows and saves it for the chat).
 */
public class SW extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sw);
        final String image = getIntent().getStringExtra("imgs");
        ImageView preview = findViewById(R.id.sw_preview);
        // With no "imgs" extra the preview stays empty, but the buttons still work.
        if (image != null) {
            Glide.with(this).load(new File(image)).into(preview);
        }
        findViewById(R.id.sw_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.sw_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no path, Set gives the same cancelled result as Cancel, so a caller only
                // gets RESULT_OK when "imageName" is present.
                if (image == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putExtra("imageName", image);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }
}
