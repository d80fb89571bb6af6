/*
 * Edits a picture file whose path arrives as the "imageName" extra and returns the edited copy's
 * path. The image is shown through Glide, can be turned 90 degrees at a time, and can carry a
 * caption that the user drags up or down. SaveImage draws the whole rootView into a bitmap, writes
 * it as a new file under session.fileCheckor()/Pridalin and deletes the source. It then returns
 * the new path with RESULT_OK. An unreadable file or the back button ends the screen with
 * RESULT_CANCELED instead.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridalin.CV.SM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PS extends AppCompatActivity implements View.OnTouchListener {
    ImageView imgView;
    /**
     * Holds the source path at first; SaveImage replaces it with the output path.
     */
    String imagepath = null;
    Intent intent;
    SM session;
    ProgressBar progressBar1;
    Bitmap imgMess;
    RequestOptions requestOptions;
    TextView text;
    EditText editText;
    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.error(R.drawable.square);
        session = new SM(this);
        intent = getIntent();
        imagepath = intent.getStringExtra("imageName");
        imgView = findViewById(R.id.imageView);
        try {
            // decodeFile returns null rather than throwing when the file can't be read; that too
            // closes the screen, as there is no picture to edit.
            imgMess = BitmapFactory.decodeFile(imagepath);
            if (imgMess == null)
                throw new IOException("cannot read " + imagepath);
        } catch (Exception e) {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            // finish does not stop onCreate, so the setup below still runs before the screen
            // closes.
            finish();
        }
        progressBar1 = findViewById(R.id.progressBar1);
        TextView textView = findViewById(R.id.imageButton3);
        textView.setText("Add Text");
        // Glide decodes to a 200dp square, so the view first shows a scaled-down copy rather than
        // the full-size imgMess.
        int imageWidth = session.dpToPx(200);
        int imageHeight = session.dpToPx(200);
        requestOptions.override(imageWidth, imageHeight);
        // These colours replace the square drawable set earlier as placeholder and error.
        requestOptions.placeholder(R.color.dark_background);
        requestOptions.error(R.color.dark_background);
        Glide.with(PS.this).setDefaultRequestOptions(requestOptions).asBitmap().load(imagepath)
                .into(new BitmapImageViewTarget(imgView) {
                @Override
                protected void setResource(Bitmap resource) {
                super.setResource(resource);
                // The spinner is hidden only when Glide delivers a bitmap.
                progressBar1.setVisibility(View.GONE);
                }
                });
        editText = findViewById(R.id.editText);
        text = findViewById(R.id.text);
        text.setOnTouchListener(this);
    }
    /**
     * Distance between the finger's raw Y and the caption's top margin at touch-down, so a drag
     * keeps the same grab point. For example, touching at rawY 500 with a top margin of 120 stores
     * 380; moving to 560 then sets the top margin to 180.
     */
    private int _yDelta;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                _yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Only the top margin follows the finger; the left and right margins are pinned to
                // 0, so the caption moves only vertically.
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = Y - _yDelta;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = -250;
                view.setLayoutParams(layoutParams);
                break;
        }
        // The root is redrawn after every event, so the caption is shown at its new margin
        // straight away.
        View root = findViewById(R.id.rootView);
        root.invalidate();
        // Returning true consumes ACTION_DOWN, which is needed for the view to go on receiving the
        // MOVE events of the drag.
        return true;
    }

    public void changeImage(View view){
        // Text that is empty or only whitespace is refused with a toast; otherwise the caption is
        // shown with the untrimmed text.
        if (!editText.getText().toString().trim().equals("")) {
            text.setVisibility(View.VISIBLE);
            text.setText(editText.getText().toString());
        } else {
            session.showToast("Write Something...");
        }
    }
    public void rotateImage(View view){
        // Each call turns the full decoded imgMess 90 degrees clockwise, swapping its width and
        // height, and shows it in place of Glide's scaled copy.
        imgMess = RotateBitmap(imgMess);
        imgView.setImageBitmap(imgMess);
    }
    public static Bitmap RotateBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public void backbutpressed(View view){
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }



    public Bitmap loadBitmapFromView(View v) {
        // The view must already be laid out: a zero width or height makes Bitmap.createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    public void SaveImage(View view){
        View root = findViewById(R.id.rootView);
        // The capture is the root view as drawn, with the image and any caption, at the view's
        // pixel size rather than the source file's resolution.
        imgMess = loadBitmapFromView(root);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        imgMess.compress(Bitmap.CompressFormat.PNG, 100,
                blob);
        // The source file is deleted once the new one is written; a failed write keeps it and
        // the screen.
        File oldFile=new File(imagepath);
        // When the incoming extra equals "39", the output always goes to the same profilepic.png;
        // otherwise the name starts with session.getTimes() and ends with profilepic.jpg.
        if(intent.getStringExtra("imageName").equals("39")) {
            imagepath = session.fileCheckor() + "/Pridalin/" + "profilepic.png";
        }else {
            imagepath = session.fileCheckor() + "/Pridalin/" + session.getTimes() + "profilepic" + ".jpg";
        }
        File Image_Path = new File(imagepath);
        try {
            Image_Path.createNewFile();
            FileOutputStream fos = new FileOutputStream(
                    Image_Path);
            fos.write(blob.toByteArray());
            fos.close();
            oldFile.delete();
        } catch (IOException e) {
            session.showToast("something  went wrong image not saved");
            e.printStackTrace();
            imagepath = oldFile.getPath();
            return;
        }
        Intent returnIntent = new Intent();
        // The caller gets the path of the newly written file, not the source path it passed in.
        returnIntent.putExtra("imageName",imagepath);
        setResult(RESULT_OK, returnIntent);
        finish();
    }



}
