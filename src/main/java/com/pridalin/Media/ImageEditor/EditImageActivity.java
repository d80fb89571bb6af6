/*
 * The feed's "Edit an image": picks an image, lets the user rotate it and turn it black and white,
 * and on Done saves it as a JPEG. Returns RESULT_OK with the JPEG's path as "myFilename" (NewsF
 * request 9); cancelling the pick returns RESULT_CANCELED.
 */
package com.pridalin.Media.ImageEditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridalin.CV.ImageCompressionUtils;
import com.pridalin.R;

import java.io.File;
import java.io.InputStream;

public class EditImageActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    /**
     * Target for the longer side when the picked image is decoded.
     */
    private static final int MAX_SIDE = 1080;

    private ImageView preview;
    /**
     * The current edited image. Each edit builds a new bitmap from it and show replaces it, so
     * edits accumulate and Done saves the latest.
     */
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        preview = findViewById(R.id.edit_image);

        findViewById(R.id.edit_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit buttons do nothing until an image has loaded.
                if (image != null) {
                    Matrix matrix = new Matrix();
                    // Each tap turns the current image another 90 degrees. The rotated bitmap has
                    // its width and height swapped.
                    matrix.postRotate(90);
                    show(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
                }
            }
        });
        findViewById(R.id.edit_mono).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image != null) {
                    Bitmap mono = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns each pixel grey, giving a black and white copy of the
                    // same size.
                    matrix.setSaturation(0);
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    new Canvas(mono).drawBitmap(image, 0, 0, paint);
                    show(mono);
                }
            }
        });
        findViewById(R.id.edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Opens the picker only on first creation, not when the screen is recreated from saved
        // state.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "Choose an image"), PICK_IMAGE);
        }
    }

    private void show(Bitmap bitmap) {
        // Keeps image and preview in step. The first load and every edit pass through here.
        image = bitmap;
        preview.setImageBitmap(bitmap);
    }

    /** Decodes the image at the Uri, sampled down so its longer side is near MAX_SIDE. */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the longer side stays at or above MAX_SIDE after halving.
        // Example: 4000×3000 gives 2000 ≥ 1080 (size 2), then 1000 < 1080, so the image decodes as
        // 2000×1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                bitmap = decode(data.getData());
            } catch (Exception e) {
                bitmap = null;
            }
        }
        // A cancelled pick and an unreadable image both close the screen with RESULT_CANCELED. The
        // toast appears only when something was chosen but could not be opened.
        if (bitmap == null) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Could not open the image", Toast.LENGTH_LONG).show();
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        show(bitmap);
    }

    private void save() {
        // Pressing Done before an image has loaded is ignored.
        if (image == null) {
            return;
        }
        File out = ImageCompressionUtils.saveJpeg(this, image, "EDIT_");
        if (out == null) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("myFilename", out.getAbsolutePath()));
        finish();
    }
}
