/*
 * Shows two pictures side by side, lets the user fill in the missing ones through the image
 * picker, and on post joins them into one JPEG file that it announces by a local broadcast.
 * onCreate picks the mode from the extra and may load the left picture. onActivityResult stores
 * each picked bitmap by its request code. postPair needs both bitmaps, joins them through merge
 * and centreCrop, writes the file, broadcasts and finishes. The fields left and right are the
 * state shared by these three steps.
 */
package com.pridalin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.pridalin.CV.SM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Two pictures side by side, drawn into one picture for the feed. The "paths" extra is either a
 * local picture (a challenge received, VF or the feed) that stays on the left while the user picks
 * the right one, or "pick", where the user picks both. Post saves the pair as a JPEG and hands it
 * to the feed's post sheet through the "ViralWeb" broadcast ("subject" challenge or compare,
 * "path"), since the callers start this screen without asking for a result.
 */
public class DuetImages extends AppCompatActivity {

    /**
     * Request codes tell onActivityResult which side a picked picture belongs to.
     */
    static final int PICK_LEFT = 1;
    static final int PICK_RIGHT = 2;
    /**
     * Each cell is 540 by 720, a 3:4 shape, so the joined picture is 1080 by 720.
     */
    static final int CELL_WIDTH = 540;
    static final int CELL_HEIGHT = 720;

    SM session;
    boolean pickBoth;
    Bitmap left, right;
    ImageView leftView, rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duet_images);
        session = new SM(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Compare");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        leftView = findViewById(R.id.duet_left);
        rightView = findViewById(R.id.duet_right);

        String paths = getIntent().getStringExtra("paths");
        // A missing extra counts as "pick", so the user chooses both sides.
        pickBoth = paths == null || paths.equals("pick");
        if (!pickBoth) {
            left = decodeFile(paths);
            // If the given file cannot be decoded there is no left picture to keep, so the screen
            // closes at once.
            if (left == null) {
                session.showToast("Cannot open the picture");
                finish();
                return;
            }
            leftView.setImageBitmap(left);
            leftView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a given picture the left side is fixed, so tapping it does nothing.
                if (pickBoth) {
                    session.pickImage(DuetImages.this, PICK_LEFT);
                }
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.pickImage(DuetImages.this, PICK_RIGHT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves the current pictures as they are.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked = decodeUri(data.getData());
        if (picked == null) {
            session.showToast("Cannot open the picture");
            return;
        }
        if (requestCode == PICK_LEFT) {
            left = picked;
            leftView.setImageBitmap(left);
        } else if (requestCode == PICK_RIGHT) {
            right = picked;
            rightView.setImageBitmap(right);
        }
    }

    /** onClick of duet_post. */
    public void postPair(View view) {
        if (left == null || right == null) {
            session.showToast("Choose both pictures");
            return;
        }
        Bitmap pair = merge(left, right);
        File out = new File(session.fileCheckor() + "/Pridalin/" + session.randomOnlyStr() + "duet.jpg");
        try {
            FileOutputStream os = new FileOutputStream(out);
            pair.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
        } catch (Exception e) {
            session.showToast("Could not save the picture");
            return;
        }
        Intent post = new Intent("ViralWeb");
        // "compare" when the user chose both pictures, "challenge" when the left one came with the
        // extra.
        post.putExtra("subject", pickBoth ? "compare" : "challenge");
        post.putExtra("path", out.getAbsolutePath());
        LocalBroadcastManager.getInstance(this).sendBroadcast(post);
        finish();
    }

    /** Both pictures centre-cropped into two cells of one picture, left and right. */
    static Bitmap merge(Bitmap a, Bitmap b) {
        // The white fill shows wherever the drawn pictures leave gaps.
        Bitmap pair = Bitmap.createBitmap(CELL_WIDTH * 2, CELL_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pair);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(a, centreCrop(a), new Rect(0, 0, CELL_WIDTH, CELL_HEIGHT), paint);
        canvas.drawBitmap(b, centreCrop(b), new Rect(CELL_WIDTH, 0, CELL_WIDTH * 2, CELL_HEIGHT), paint);
        return pair;
    }

    /** The largest centred part of the picture with the cell's shape. */
    static Rect centreCrop(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Compares shapes by cross-multiplying, which avoids floating point. For a 1000 by 500
        // picture, 720000 > 270000, so it is wider than 3:4: cropW = 500*540/720 = 375, x = 312,
        // giving columns 312 to 687 at full height.
        if (w * CELL_HEIGHT > h * CELL_WIDTH) {
            // Integer division gives 0 for a picture one pixel high, so the width is kept at least
            // 1.
            int cropW = Math.max(1, h * CELL_WIDTH / CELL_HEIGHT);
            int x = (w - cropW) / 2;
            return new Rect(x, 0, x + cropW, h);
        }
        // For a 300 by 1000 picture, cropH = 300*720/540 = 400 and y = 300, giving rows 300 to 700
        // at full width. The height is held between 1 and the picture's height.
        int cropH = Math.min(h, Math.max(1, w * CELL_HEIGHT / CELL_WIDTH));
        int y = (h - cropH) / 2;
        return new Rect(0, y, w, y + cropH);
    }

    private Bitmap decodeFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Both paths pass the decoded picture through the session's resize before it is shown or
        // joined.
        return bitmap == null ? null : session.resizeImageForImageView(bitmap);
    }

    private Bitmap decodeUri(Uri uri) {
        // Any exception while opening or decoding gives null, the same result as a picture that
        // cannot be decoded.
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
            return bitmap == null ? null : session.resizeImageForImageView(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
