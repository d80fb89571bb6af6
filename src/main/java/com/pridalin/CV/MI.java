/*
 * Full-screen pager of image files with two modes, chosen by the "subject" extra. In picking mode
 * the list comes straight from the intent, and the remove and send buttons edit it and hand back
 * what is left. Otherwise chatImages builds the list from a chat's table and both buttons are
 * hidden. The adapter and showCount both read the shared paths list and the pager's current index,
 * so every change to paths must be followed by notifyDataSetChanged and showCount.
 */
package com.pridalin.CV;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridalin.R;
import com.pridalin.database.ChatList;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows several images full screen, one page each.
 * With "subject" "sendImage", "Data_send" is the list of picked paths: the user can drop some and
 * sends the rest back as "myFilename" (MessageActivity, request 64).
 * Otherwise "subject" is a chat id and "Data_send" the position to open at, among the images of
 * that chat's table still on disk, newest first (UP, GI, AWA).
 */
public class MI extends AppCompatActivity {
    ArrayList<String> paths = new ArrayList<>();
    ViewPager pager;
    TextView count;
    PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi);
        pager = findViewById(R.id.mi_pager);
        count = findViewById(R.id.mi_count);
        Intent intent = getIntent();
        // This one flag decides where paths come from and, further down, whether the remove and
        // send buttons stay on screen.
        boolean picking = "sendImage".equals(intent.getStringExtra("subject"));
        int start = 0;
        if (picking) {
            paths.addAll(intent.getStringArrayListExtra("Data_send"));
        } else {
            paths = chatImages(intent.getStringExtra("subject"));
            try {
                // Integer.parseInt also throws NumberFormatException for a null string, so a
                // missing position opens the first page just as a non-numeric one does; "3" opens
                // the fourth image.
                start = Integer.parseInt(intent.getStringExtra("Data_send"));
            } catch (NumberFormatException e) {
                start = 0;
            }
        }
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MI.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each page is built only when the pager asks for its position, and Glide loads
                // the file into it then.
                Glide.with(MI.this).load(new File(paths.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged throw away and rebuild every page.
                // Without it, the page of a removed image would keep showing at its old index.
                return POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount();
            }
        });
        // A start outside the list, for example 5 when there are 3 images, leaves the pager on
        // page 0.
        if (start >= 0 && start < paths.size()) {
            pager.setCurrentItem(start);
        }
        showCount();

        View remove = findViewById(R.id.mi_remove);
        View send = findViewById(R.id.mi_send);
        // Outside picking mode there is no list to return, so both buttons are removed and no
        // listeners are set.
        if (!picking) {
            remove.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            return;
        }
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paths.isEmpty()) {
                    return;
                }
                // This drops the image currently on screen. showCount then reads the pager's index
                // after the adapter update has moved it.
                paths.remove(pager.getCurrentItem());
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If every image was removed, the caller gets RESULT_CANCELED with no data instead
                // of an empty list.
                if (paths.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("myFilename", paths);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    private void showCount() {
        // The counter is 1-based; the second of five pages shows "2 / 5".
        count.setText(paths.isEmpty() ? "No image" : (pager.getCurrentItem() + 1) + " / " + paths.size());
    }

    /** The "Image" rows of the chat whose file (column all_Photo) still exists, newest first. */
    private ArrayList<String> chatImages(String id) {
        ArrayList<String> images = new ArrayList<>();
        if (id == null) {
            return images;
        }
        // The table name is "c" followed by the id with every "+" removed, so id "+12" reads table
        // "c12".
        Cursor rows = new ChatList(this, "c" + id.replace("+", "")).getAllData();
        if (rows != null) {
            while (rows.moveToNext()) {
                // Column 1 holds the row's type and column 4 the file path. Rows whose file no
                // longer exists are skipped, so positions count only files still on disk.
                if ("Image".equals(rows.getString(1)) && new File(rows.getString(4)).exists()) {
                    // Inserting at index 0 reverses the table's row order, so the row read last
                    // ends up first.
                    images.add(0, rows.getString(4));
                }
            }
            rows.close();
        }
        return images;
    }
}
