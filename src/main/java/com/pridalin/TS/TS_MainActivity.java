/*
 * The feed's text-status maker: the user types a status over a coloured card (the colour button
 * steps through a few colours), and Done draws it into a 1080 x 1080 JPEG. Returns result 15 with
 * the JPEG's path as "myFilename" to the post sheet (NewsF and VW request 9568).
 */
package com.pridalin.TS;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalin.CV.ImageCompressionUtils;
import com.pridalin.R;

import java.io.File;

public class TS_MainActivity extends AppCompatActivity {

    /**
     * The result code passed to setResult on success. The post sheet receives this value, not
     * RESULT_OK, so both sides must use the same number.
     */
    public static final int RESULT_STATUS = 15;
    private static final int SIZE = 1080;
    private static final int[] COLOURS = {0xFF3F51B5, 0xFFE91E63, 0xFF009688, 0xFFFF9800, 0xFF212121};

    /**
     * Index into COLOURS, starting at the first entry. The card on screen and the drawn JPEG both
     * read the same index, so they always match.
     */
    private int colour;
    private View card;
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ts_main);
        card = findViewById(R.id.ts_card);
        text = findViewById(R.id.ts_text);
        card.setBackgroundColor(COLOURS[colour]);

        findViewById(R.id.ts_colour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around after the last entry: with five colours, index 4 steps back to 0.
                colour = (colour + 1) % COLOURS.length;
                card.setBackgroundColor(COLOURS[colour]);
            }
        });
        findViewById(R.id.ts_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        // Trimming makes a whitespace-only status count as empty, so no blank card is produced.
        String status = text.getText().toString().trim();
        if (status.isEmpty()) {
            Toast.makeText(this, "Write something first", Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(COLOURS[colour]);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(72);
        // The text is wrapped to 920 px (1080 minus 80 on each side) and centred line by line.
        int margin = 80;
        StaticLayout layout = new StaticLayout(status, paint, SIZE - 2 * margin,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Centres the text block vertically but never starts it above the margin. A 300 px tall
        // block starts at y = 390; any block taller than 920 px starts at 80.
        canvas.translate(margin, Math.max(margin, (SIZE - layout.getHeight()) / 2));
        layout.draw(canvas);

        // A null file means the save failed. The screen then stays open with the typed text still
        // in place.
        File out = ImageCompressionUtils.saveJpeg(this, bitmap, "STATUS_");
        if (out == null) {
            Toast.makeText(this, "Could not save the status", Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_STATUS, new Intent().putExtra("myFilename", out.getAbsolutePath()));
        finish();
    }
}
