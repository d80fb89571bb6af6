/*
 * The feed's "Dual camera": takes one photo with the current camera, switches to the other camera
 * and takes a second, then stacks the two (first on top) into one JPEG. Returns result 15 with
 * the JPEG's path as "myFilename" to the post sheet (NewsF request 9568).
 */
package com.pridalin.Media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.pridalin.CV.ImageCompressionUtils;
import com.pridalin.R;

import java.io.File;

public class CustomCamera extends AppCompatActivity {

    /**
     * Result code sent back with the stacked photo in place of RESULT_OK.
     */
    public static final int RESULT_PHOTO = 15;
    /**
     * Width in pixels that both photos are scaled to, so they stack edge to edge with no side
     * bars.
     */
    private static final int WIDTH = 720;

    private CameraView camera;
    private Button capture;
    private TextView hint;
    private ImageView firstView;
    /**
     * Holds the first photo until the second arrives. While it is null, the next photo counts as
     * the first.
     */
    private Bitmap first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        camera = findViewById(R.id.dual_camera);
        capture = findViewById(R.id.dual_capture);
        hint = findViewById(R.id.dual_hint);
        firstView = findViewById(R.id.dual_first);
        hint.setText("Take the first photo");

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                onPhoto(jpeg);
            }
        });
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until onPhoto runs, so a second tap cannot start another capture
                // while one is in progress.
                capture.setEnabled(false);
                camera.capturePicture();
            }
        });
    }

    /** Decodes the JPEG at a size near WIDTH pixels wide and scales it to exactly WIDTH. */
    static Bitmap decode(byte[] jpeg, int width) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // Non-positive bounds mean the bytes are not a decodable image, which is reported as null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the width would stay at or above the target. Example: a
        // 4032×3024 JPEG at width 720 gives 2016, then 1008 (size 4), then 504 < 720, so it
        // decodes as 1008×756 and is scaled to 720×540.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            return null;
        }
        // Keeps the aspect ratio. The max stops a very wide image from scaling to zero height.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private void onPhoto(byte[] jpeg) {
        // Re-enabled first, so the user can retry even when this photo fails to decode or save.
        capture.setEnabled(true);
        Bitmap photo = decode(jpeg, WIDTH);
        if (photo == null) {
            Toast.makeText(this, "Could not read the photo, try again", Toast.LENGTH_LONG).show();
            return;
        }
        if (first == null) {
            first = photo;
            firstView.setImageBitmap(first);
            firstView.setVisibility(View.VISIBLE);
            hint.setText("Now take the second photo");
            // Switching facing here makes the second photo come from the other camera.
            camera.toggleFacing();
            return;
        }

        // Canvas height is the sum of both heights, so two 720×540 photos give 720×1080.
        Bitmap both = Bitmap.createBitmap(WIDTH, first.getHeight() + photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(both);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(first, null, new Rect(0, 0, WIDTH, first.getHeight()), null);
        canvas.drawBitmap(photo, null, new Rect(0, first.getHeight(), WIDTH, both.getHeight()), null);

        File out = ImageCompressionUtils.saveJpeg(this, both, "DUAL_");
        // On a failed save the first photo is kept, so the next capture is stacked with it again.
        if (out == null) {
            Toast.makeText(this, "Could not save the photo", Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_PHOTO, new Intent().putExtra("myFilename", out.getAbsolutePath()));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the screen is in the foreground. It pairs with stop in
        // onPause and destroy in onDestroy.
        camera.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }
}
