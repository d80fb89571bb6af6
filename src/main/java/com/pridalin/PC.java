/*
 * Builds a greeting card from an image, a font, a title and a description, and returns it to the
 * caller as the activity result. The image comes back from session.pickImage under request code
 * 12. onActivityResult scales it to a square, shows it as Add_im's background and writes a PNG
 * copy under session.fileCheckor()/Pridalin. changeImage lets the user pick one of four asset
 * fonts for the title field. sendCard needs all three inputs. It packs the font path, title,
 * description and saved image path into one string, shrinks the bitmap to a thumbnail with resize
 * and returns both.
 */
package com.pridalin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class PC extends AppCompatActivity {
    SM session;
    EditText editText,desc;
    String fontPath;
    /**
     * Set only when a picked image decodes; sendCard refuses to send while it is null.
     */
    Bitmap largeIcon;
    ImageView Add_im;
    /**
     * Path of the saved full-size PNG; it stays "" until an image is picked and is sent as the
     * last field of the card string.
     */
    String imgPath = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_card);
        session = new SM(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Send Greeting Card");
        setSupportActionBar(toolbar);

        editText = findViewById(R.id.editText);


        desc = findViewById(R.id.desc);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Add_im = findViewById(R.id.Add_im);

    }

    public void selectIm(View view){
        // Request code 12 must match the check in onActivityResult, or the picked image is
        // ignored.
        session.pickImage(PC.this,12);
    }
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A null intent, as from a cancelled pick, leaves the current image in place; resCode is
        // not checked.
        if (data != null) {

            if (reqCode == 12) {
                Uri uri = data.getData();
                try {
                    largeIcon = session.resizeImageForImageView(MediaStore.Images.Media.getBitmap(getContentResolver(),uri));
                    // The shorter side is stretched to the longer one, with no crop, so the aspect
                    // changes: for example, 300x200 becomes 300x300.
                    if(largeIcon.getHeight() > largeIcon.getWidth()){
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIcon.getHeight(), largeIcon.getHeight(), false);
                    }else {
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIcon.getWidth(), largeIcon.getWidth(), false);
                    }
                    BitmapDrawable background = new BitmapDrawable(getResources(), largeIcon);
                    // setBackground exists only from API 16, so older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        Add_im.setBackgroundDrawable(background);
                    } else {
                        Add_im.setBackground(background);
                    }
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    largeIcon.compress(Bitmap.CompressFormat.PNG, 100, blob);
                    Random generator = new Random();
                    int n = generator.nextInt(99999);
                    // nextInt(99999) gives 0 to 99998. The file name is "post_card", then that
                    // number, then the MD5 of session.Ctime(), then ".png".
                    imgPath = session.fileCheckor()+"/Pridalin/post_card"+n+session.md5(session.Ctime())+".png";
                    File Image_Path = new File(imgPath);
                    try {
                        Image_Path.createNewFile();
                        FileOutputStream fos = new FileOutputStream(Image_Path);
                        fos.write(blob.toByteArray());
                        fos.close();
                    } catch (IOException e) {
                        session.showToast("something  went wrong image not saved");
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }
    }
    /**
     * Fits the bitmap into 20x20. Since both limits are fixed at 20, ratioMax is 1 and the else
     * branch always runs: the width becomes 20 and the height becomes 20 divided by the aspect. A
     * 400x400 image gives 20x20, and a 400x200 image would give 20x10.
     */
    private static Bitmap resize(Bitmap image) {
        int maxWidth = 20;
        int maxHeight = 20;
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }
    public void changeImage(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PC.this);
        // The order of these entries is the index that `which` selects in the click handler.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PC.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("chlor");
        arrayAdapter.add("Lobster");
        arrayAdapter.add("Pacifico");
        arrayAdapter.add("Selfie Black");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        String extension =".ttf";
                        // Only Lobster is an .otf asset; for example, "Selfie Black" resolves to
                        // "fonts/Selfie Black.ttf".
                        if(strName.equals("Lobster")){
                            extension =".otf";
                        }else{
                            extension =".ttf";
                        }
                        fontPath = "fonts"+"/"+strName+extension;
                        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                        editText.setTypeface(tf);
                    }
                });
        builder.show();
    }

    public void sendCard(View view){
        if (desc.getText().toString().length() > 0 && editText.getText().toString().length() > 0 && largeIcon != null) {
            // The fields are joined with Constants.constanttxt in the order font, title,
            // description, image path; the receiver must split them in the same order. fontPath is
            // null until a font is picked.
            String txt = fontPath + Constants.constanttxt + editText.getText().toString() + Constants.constanttxt + desc.getText().toString()+Constants.constanttxt+imgPath;
            // The thumbnail is made after the card string is built, so imgPath still points to the
            // full-size file while "bmp" carries the 20-pixel version.
            largeIcon = resize(largeIcon);
            Intent intent = new Intent();
            intent.putExtra("imageName", txt);
            intent.putExtra("bmp",session.BitMapToStrg(largeIcon));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            session.showToast("All fields are required..");
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
