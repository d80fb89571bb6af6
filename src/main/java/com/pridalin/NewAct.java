/*
 * Full-screen image viewer. It loads the URL from the "img" extra with Glide into a
 * TouchImageView, showing a bitmap decoded from the "blur" extra while loading or when loading
 * fails. Pinch gestures the activity receives go to a ScaleGestureDetector, whose listener scales
 * the view.
 */
package com.pridalin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridalin.CV.SM;
import com.pridalin.Editor.TouchImageView;

public class NewAct extends AppCompatActivity
{
    String image;
    ScaleGestureDetector scaleGDetector;
    /**
     * Current zoom factor, starting at 1; it carries over between pinch gestures.
     */
    float scale = 1f;

    TouchImageView img;
    RequestOptions requestOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_act);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The square placeholder and error drawables set here are replaced below by the blurred
        // preview; only the disk cache strategy stays as set here.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);

        img = findViewById(R.id.img_i);
        scaleGDetector = new ScaleGestureDetector(this, new ScaleListener());

        SM session = new SM(this);

        Intent i = getIntent();

        image = i.getStringExtra("img");
        String blur = i.getStringExtra("blur");

        // blurred preview shown while the full image loads or if it fails
        BitmapDrawable blurred = new BitmapDrawable(getResources(), session.StringToBitMap(blur));

        img.setVisibility(View.VISIBLE);
        // Asks Glide to load the image at 200 dp by 200 dp, converted to pixels by the session
        // helper.
        requestOptions.override(session.dpToPx(200), session.dpToPx(200));
        requestOptions.placeholder(blurred);
        requestOptions.error(blurred);

        // setDefaultRequestOptions applies the options to this request manager, and so to this
        // load.
        Glide.with(this).setDefaultRequestOptions(requestOptions).asBitmap().load(image).into(new BitmapImageViewTarget(img) {
            @Override
            protected void setResource(Bitmap resource)
            {
                super.setResource(resource);
                img.setImageBitmap(resource);
            }
        });

        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent receives only touches no view consumed. Every event goes to the
        // detector and is reported as handled.
        scaleGDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow acts as back.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // The clamp to [0.1, 5] runs before the multiply, so the result can leave the range
            // for one step: scale 5 with factor 1.2 gives 6, and the next call clamps it to 5
            // before multiplying again.
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            scale *= detector.getScaleFactor();
            img.setScaleX(scale);
            img.setScaleY(scale);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the detector go on to call onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }
    }
}
