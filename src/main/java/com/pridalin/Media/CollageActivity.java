/*
 * The feed's "Collage": the user chooses two or more images, which are cropped into the cells of a
 * grid two cells wide (1080 px) and drawn into one picture. Post saves it as a JPEG and hands it
 * to the feed's post sheet through the "ViralWeb" broadcast (subject "image", "path"), since
 * NewsF starts this screen without asking for a result.
 */
package com.pridalin.Media;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridalin.CV.ImageCompressionUtils;
import com.pridalin.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class CollageActivity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult, so only the picker's reply is handled there.
     */
    private static final int PICK_IMAGES = 1;
    /**
     * Side of one square grid cell in pixels. Two columns make the collage 2 × 540 = 1080 px wide,
     * and decode samples images down toward this size.
     */
    private static final int CELL = 540;
    /**
     * Inset in pixels on every side of a cell. Neighbouring images show 12 px of white background
     * between them, and 6 px at the outer edges.
     */
    private static final int GAP = 6;

    private ImageView preview;
    /**
     * The last built collage. It stays null until a pick yields two readable images, and post
     * refuses to run while it is null.
     */
    private Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        preview = findViewById(R.id.collage_image);

        findViewById(R.id.collage_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        findViewById(R.id.collage_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        // Opens the picker only on first creation, so recreating the screen from saved state does
        // not launch it again.
        if (savedInstanceState == null) {
            pick();
        }
    }

    private void pick() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(pick, "Choose images"), PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // With multiple selection the images come back in ClipData, while a single chosen image
        // may arrive only through getData, so both are read.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Bitmap> images = new ArrayList<>();
        // Images that cannot be decoded are skipped. Three picks with one unreadable file still
        // give a two-image collage.
        for (Uri uri : uris) {
            Bitmap bitmap = decode(uri);
            if (bitmap != null) {
                images.add(bitmap);
            }
        }
        // When too few images remain, the previous collage, if any, stays shown and can still be
        // posted.
        if (images.size() < 2) {
            Toast.makeText(this, "Choose at least two images", Toast.LENGTH_LONG).show();
            return;
        }
        collage = build(images);
        preview.setImageBitmap(collage);
    }

    /** Decodes the image at the Uri, sampled down to about a cell's size; null if unreadable. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the shorter side would still be at least CELL after
            // the next halving. Example: for 4000×3000 the shorter side gives 1500 ≥ 540 (size 2),
            // then 750 ≥ 540 (size 4), then 375 < 540, so the image decodes at size 4 as 1000×750.
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= CELL) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Two images per row; each is centre-cropped to a square cell. */
    static Bitmap build(ArrayList<Bitmap> images) {
        int columns = 2;
        // Rounds up, so three images need (3 + 1) / 2 = 2 rows and the canvas is 1080×1080.
        int rows = (images.size() + columns - 1) / columns;
        Bitmap out = Bitmap.createBitmap(columns * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < images.size(); i++) {
            Bitmap image = images.get(i);
            // Centre crop example: for an 800×600 image, side is 600, x = 100 and y = 0, so the
            // source square is (100, 0, 700, 600).
            int side = Math.min(image.getWidth(), image.getHeight());
            int x = (image.getWidth() - side) / 2;
            int y = (image.getHeight() - side) / 2;
            Rect src = new Rect(x, y, x + side, y + side);
            int left = (i % columns) * CELL;
            int top = (i / columns) * CELL;
            // A lone image in the last row is centred.
            if (i == images.size() - 1 && i % columns == 0) {
                left = (columns * CELL - CELL) / 2;
            }
            // Each image is scaled into a 528×528 square inside its 540 px cell.
            Rect dst = new Rect(left + GAP, top + GAP, left + CELL - GAP, top + CELL - GAP);
            canvas.drawBitmap(image, src, dst, null);
        }
        return out;
    }

    private void post() {
        if (collage == null) {
            Toast.makeText(this, "Choose at least two images", Toast.LENGTH_LONG).show();
            return;
        }
        // saveJpeg signals failure by returning null, which is checked next.
        File out = ImageCompressionUtils.saveJpeg(this, collage, "COLLAGE_");
        if (out == null) {
            Toast.makeText(this, "Could not save the collage", Toast.LENGTH_LONG).show();
            return;
        }
        Intent post = new Intent("ViralWeb");
        post.putExtra("subject", "image");
        post.putExtra("path", out.getAbsolutePath());
        // The result leaves as a broadcast rather than through setResult, and the screen closes
        // right after sending it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(post);
        finish();
    }
}
