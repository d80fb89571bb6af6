/*
 * Shows one hidden item, whose folder path arrives in the "file_name" extra, and lets the user
 * delete it or restore it. The folder holds filename.txt with the original name and a "contents"
 * entry with the data. The MIME type guessed from that name picks the display path: videos play
 * straight from contents, while images are AES-decrypted on a background task into a private temp
 * folder and then shown with Glide. The floating button's menu either deletes the whole folder
 * after confirmation or restores it into the external "Decrypted" folder through UnhideImage or
 * UnhideVideo, which remove the hidden folder only after a successful write. onCreate renames
 * contents for video playback and onDestroy renames it back.
 */
package com.pridalin.HF;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.pridalin.CV.ProgressDialog;
import com.pridalin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FullScreenImage extends AppCompatActivity {
    String TAG = "FullScreenImage";
    /**
     * Set only on the image path in onCreate; it stays null when a video is shown.
     */
    File mTempDirectory = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_file);


        final FloatingActionButton floatingActionButton=findViewById(R.id.fab);

        Bundle extras=getIntent().getExtras();
        if(extras !=null)
        {
            if(extras.containsKey("file_name")) {
                Log.d(TAG,extras.getString("file_name"));
                // The extra is the hidden item's folder, not a file; the three entries below are
                // resolved inside it.
                final String path=extras.getString("file_name");
                final File real=new File(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
                File filenamefile = new File(path+ File.separator+"filename.txt");
                File thumbnail = new File(path+ File.separator +"thumbnail.txt");

                // The stored original name drives every later choice: the media type, the
                // extension used for renaming, and the name of the restored and temp files.
                final String fileName=getFileName(filenamefile);

                Log.d(TAG,fileName);

                final File content = new File(path + File.separator + "contents");
                File file = new File(Environment.getExternalStorageDirectory(),"Decrypted");
                // mkdir makes only this one level, directly under the external storage root.
                if(!file.exists())
                    file.mkdir();
                // The restore target keeps the original name, so a file of that name already in
                // Decrypted is overwritten.
                final File decryptedFile = new File(file, fileName);
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new popup is built on each tap, anchored to the button itself.
                        PopupMenu popupMenu=new PopupMenu(FullScreenImage.this,floatingActionButton);
                        popupMenu.getMenuInflater().inflate(R.menu.fullscreen_menu,popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if(menuItem.getItemId()==R.id.delete_full)
                                {
                                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(FullScreenImage.this);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle("Are you sure?");
                                    alertDialog.setMessage("Your file will be deleted. Do you want to proceed?");
                                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Toast.makeText(FullScreenImage.this, path, Toast.LENGTH_SHORT).show();
                                            // Removes the whole hidden folder, including contents
                                            // and filename.txt, before returning to the main
                                            // activity; this activity is not finished here.
                                            File file=new File(path);
                                            deleteAll(file);
                                            startActivity(new Intent(FullScreenImage.this,HF_MAinActivity.class));
                                        }
                                    });
                                    alertDialog.create();
                                    alertDialog.show();
                                }else if(menuItem.getItemId() ==R.id.decrypt)
                                {
                                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(FullScreenImage.this);

                                    alertDialog.setCancelable(false);
                                    alertDialog.setTitle("Unhide Files?");
                                    alertDialog.setMessage("Your files will be stored in your primary storage under the folder \"Decrypted\"");
                                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // The task is chosen by the original name's type; a
                                            // name that is neither image nor video makes "Yes" do
                                            // nothing.
                                            if(isVideoFile(fileName)) {
                                                // Argument order matters to both tasks: source data,
                                                // restore target, then the hidden folder to delete
                                                // once the copy succeeds.
                                                new UnhideVideo().execute(content, decryptedFile,real);

                                            }

                                            else if (isImageFile(fileName)) {

                                                new UnhideImage().execute(content, decryptedFile,real);
                                            }

                                        }
                                    });
                                    alertDialog.create();
                                    alertDialog.show();

                                }
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });





                if(isVideoFile(fileName))
                {
                    // For a name like "clip.mp4" this gives ".mp4", so contents is renamed to a
                    // child path named ".mp4"; onDestroy renames that path back to contents.
                    String extension=getExtension(fileName);
                    content.renameTo(new File(content,extension));

                    MediaController mediaController = new MediaController(this);
                    //specify the location of media file
                    VideoView videoView = findViewById(R.id.video_view);
                    videoView.setVisibility(View.VISIBLE);
                    // Video data is played from the contents path as stored, with no decryption
                    // step.
                    videoView.setVideoPath(content.getPath());
                    //Set MediaController to enable play, pause, forward, etc options.
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.start();
                    Toast.makeText(this,extension,Toast.LENGTH_SHORT).show();
                }
                else if (isImageFile(fileName)) {
                    // The temp folder lives in app-private storage and is wiped and recreated on
                    // each image view, so only the current image's plaintext copy is left there.
                    mTempDirectory = new File(getFilesDir() + File.separator + ".temp_hidefiles");
                    if(mTempDirectory.exists())
                        deleteAll(mTempDirectory);
                    mTempDirectory.mkdir();
                    File tempFile = new File(mTempDirectory + File.separator + fileName);
                    try {
                        // A failure here is only logged; the FileOutputStream opened later in
                        // decryptFile creates the file anyway.
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Decryption runs off the UI thread; the image appears only when DecryptFile's
                    // onPostExecute loads it.
                    new DecryptFile().execute(content, tempFile);

                    // This removes the plaintext only when the VM exits; the wipe above on the
                    // next image view also clears it.
                    tempFile.deleteOnExit();
                }

            }



        }


    }

    /**
     * Reads the whole file into a buffer sized from its length and decodes it as UTF-8. It returns
     * null when the file is missing, unreadable or empty, because a zero-length buffer makes read
     * return 0 and the loop never assigns result.
     */
    private String getFileName(File fileName) {
        int length = (int) fileName.length();
        byte[] buffer= new byte[length];
        String result= null;
        try {
            InputStream fileInputStream=new FileInputStream(fileName);
            while (fileInputStream.read(buffer) > 0)
                result=new String(buffer,"UTF-8");
            fileInputStream.close();
            Log.d(TAG, "fileName="+result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fullscreenimage, menu);
        return true;
    }

    /**
     * Only the "unhide" item is handled, and only with a toast; returning false leaves the event
     * to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if(item.getItemId()==R.id.unhide)
        {
            Toast.makeText(this, "unhide", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * Decrypts encryptedFile into destinationFile with the AES key saved in the "Password"
     * preferences. Data is streamed through a CipherInputStream in 100 KB chunks, so the whole
     * file is never held in memory. Any failure propagates as one of the declared exceptions and
     * may leave destinationFile partly written, which callers handle.
     */
    public void decryptFile(File encryptedFile,File destinationFile) throws IOException,NoSuchAlgorithmException,NoSuchPaddingException,InvalidKeyException
    {
        FileInputStream fileInputStream=new FileInputStream(encryptedFile);
        FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
        SharedPreferences sharedPreferences=getSharedPreferences("Password",MODE_PRIVATE);
        // The key is stored Base64-encoded under "password"; NO_WRAP decoding expects it without
        // line breaks.
        String SecretKey=sharedPreferences.getString("password",null);
        byte[] decodedKey = Base64.decode(SecretKey, Base64.NO_WRAP);

        SecretKeySpec sks = new SecretKeySpec(decodedKey  , "AES");
        // "AES" alone takes the provider's default mode and padding, so it must match the
        // transformation used when the file was encrypted or decryption fails.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, cipher);
        int read;
        byte[] buffer = new byte[1024*100];
        while ((read = cipherInputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer,0, read);
            fileOutputStream.flush();
        }
        fileInputStream.close();
        fileOutputStream.flush();
        fileOutputStream.close();
        cipherInputStream.close();



    }
/**
 * Restores an image: it decrypts the hidden data into the Decrypted folder, then removes the
 * hidden folder on success or the partial output on failure, and returns to the main activity
 * either way.
 */
@SuppressLint("StaticFieldLeak")
public class UnhideImage extends AsyncTask<File,File,Void>{
    File actual,destinationFile;
    /**
     * Stays false unless decryptFile returned normally; onPostExecute reads it on the UI thread to
     * choose cleanup.
     */
    boolean decrypted;
    ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog=new ProgressDialog(FullScreenImage.this);
        progressDialog.setMessage("Preparing.Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(File... files) {
        // Expects exactly three files in the order used by onCreate: encrypted source, restore
        // target, hidden folder.
        File encryptedFile=files[0];
        destinationFile=files[1];
        actual=files[2];

        try {
            decryptFile(encryptedFile, destinationFile);
            decrypted = true;
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.d(TAG, "on post exec called");

        progressDialog.dismiss();

        // The hidden original goes only once the file is restored in full.
        if (decrypted)
            deleteAll(actual);
        else
            unhideFailed(destinationFile);
        // Finishing first keeps this screen out of the back stack before the main activity opens.
        finish();
        startActivity(new Intent(FullScreenImage.this,HF_MAinActivity.class));
    }
}



    /**
     * Copies the file byte for byte in 100 KB chunks without any key or cipher, matching how
     * onCreate plays video data straight from contents.
     */
    public void copyVideo(File encryptedFile,File destinationFile) throws IOException,NoSuchAlgorithmException,NoSuchPaddingException,InvalidKeyException
    {
        FileInputStream fileInputStream=new FileInputStream(encryptedFile);
        FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);


        int read;
        byte[] buffer = new byte[1024*100];
        while ((read = fileInputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer,0, read);
            fileOutputStream.flush();
        }
        fileInputStream.close();
        fileOutputStream.flush();
        fileOutputStream.close();



    }


    /**
     * Restores a video by the same steps as UnhideImage, but with copyVideo in place of
     * decryption.
     */
    public class UnhideVideo extends AsyncTask<File,File,Void>{
        File actual,destinationFile;
        boolean decrypted;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(FullScreenImage.this);
            progressDialog.setMessage("Preparing.Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(File... files) {
            File encryptedFile=files[0];
            destinationFile=files[1];
            actual=files[2];

            try {
                copyVideo(encryptedFile, destinationFile);
                // Only reached when the copy finished without an exception, so the hidden folder
                // is deleted only after a complete copy.
                decrypted = true;
            } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "on post exec called");
            progressDialog.dismiss();

            if (decrypted)
                deleteAll(actual);
            else
                unhideFailed(destinationFile);

            finish();
            startActivity(new Intent(FullScreenImage.this,HF_MAinActivity.class));

        }
    }

    /** Removes what an unhide that failed wrote and says so; the hidden file stays. */
    private void unhideFailed(File destinationFile) {
        destinationFile.delete();
        Toast.makeText(this, "Could not unhide the file", Toast.LENGTH_SHORT).show();
    }

    public boolean isImageFile(String path) {
        // The guess uses only the name's extension; for example "a.png" maps to "image/png", while
        // an unknown extension gives null and so false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }
    public boolean isVideoFile(String path)
    {
        String mimetype=URLConnection.guessContentTypeFromName(path);

        // A name matches at most one of these checks, since one MIME type cannot start with both
        // "image" and "video".
        return mimetype!=null && mimetype.startsWith("video");

    }
    /**
     * Decrypts into the temp file for viewing and then shows the result. Unlike the unhide tasks
     * it keeps no success flag, so onPostExecute loads the destination even when decryption
     * failed.
     */
    public class DecryptFile extends AsyncTask<File,File,Void>{
        File destinationFile;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(FullScreenImage.this);
            progressDialog.setMessage("Preparing.Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(File... files) {
            File encryptedFile=files[0];
            // Kept in a field because onPostExecute needs the path after the background work ends.
            destinationFile=files[1];

            try {
                decryptFile(encryptedFile, destinationFile);

            } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG,"on post exec called");

            progressDialog.dismiss();

            // The temp file carries the original name, so this test matches the one onCreate made
            // on fileName.
            if(isImageFile(destinationFile.getPath())) {
                Log.d(TAG,"is Image");

                ImageView imageView = findViewById(R.id.full_screen_image);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(FullScreenImage.this)
                        .load(destinationFile)

                        .into(imageView);

            }
            // This branch applies only if the destination name reads as video; onCreate starts
            // this task only for image names.
            if(isVideoFile(destinationFile.getPath())) {
                MediaController mediaController = new MediaController(FullScreenImage.this);
                //specify the location of media file
                VideoView videoView = findViewById(R.id.video_view);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(destinationFile.getPath());
                //Set MediaController to enable play, pause, forward, etc options.
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                videoView.start();
            }

        }


    }

    /**
     * Undoes the video rename made in onCreate by moving contents/<extension> back to contents.
     * For image items that child path does not exist, so the rename has nothing to move.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"on destroy");
        // Relies on the same "file_name" extra that onCreate read, so the activity must be started
        // with it.
        String path=getIntent().getExtras().getString("file_name");
        File contentsDir=new File(path+File.separator+"contents");
        File filenamefile = new File(path+File.separator+"filename.txt");
        String fileName=getFileName(filenamefile);
        // getFileName returns null when filename.txt is gone, for example after the delete action
        // removed the folder, and then no rename is tried.
        if (fileName != null) {
            String extension=getExtension(fileName);
            File file=new File(contentsDir, extension);
            file.renameTo(new File(contentsDir.getAbsolutePath()));
        }
    }

    /**
     * Deletes depth-first: children go before their folder, since a folder must be empty before
     * delete succeeds. Return values of delete are not checked.
     */
    public void deleteAll(File f)
    {
        if(f.isDirectory())
        {
            for(File c:f.listFiles())
                deleteAll(c);
        }
        f.delete();
    }
    /**
     * Scans back from the last character and stops at the first '.' found at index 1 or above. For
     * "photo.jpg" (length 9) i stops at 5 and ".jpg" is returned. With no dot in that range i ends
     * at 0 and the whole name is returned, so "README" gives "README" and ".hidden" gives
     * ".hidden".
     */
    public String getExtension(String filename) {
        int i=filename.length()-1;
        while (i>0){
            if(filename.charAt(i)=='.')
                break;
            i--;
        }
        // An empty name yields an empty extension
        if(i<0)
            i=0;
        return filename.substring(i,filename.length());
    }

}
