/*
 * Shows the photo CameraActivity took. The JPEG bytes arrive through the static setImage (too big
 * for an Intent); the extras delay (ms from the shutter to the callback), nativeWidth and
 * nativeHeight are shown under it. Without an image the screen closes.
 */
package com.pridalin.Media.LaunchCamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.pridalin.R;
import com.pridalin.cam.MessageView;

public class PicturePreviewActivity extends AppCompatActivity {

    private static byte[] image;

    public static void setImage(byte[] jpeg) {
        image = jpeg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.preview_image)).setImageBitmap(bitmap);

        long delay = getIntent().getLongExtra("delay", 0);
        int nativeWidth = getIntent().getIntExtra("nativeWidth", 0);
        int nativeHeight = getIntent().getIntExtra("nativeHeight", 0);
        MessageView resolution = findViewById(R.id.preview_resolution);
        resolution.setTitle("Native resolution");
        resolution.setMessage(nativeWidth + " x " + nativeHeight);
        MessageView latency = findViewById(R.id.preview_latency);
        latency.setTitle("Approx. latency");
        latency.setMessage(delay + " milliseconds");
    }
}
