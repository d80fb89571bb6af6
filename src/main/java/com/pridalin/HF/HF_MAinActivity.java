/*
 * Shows the folder list and one folder's file grid on a single RecyclerView, with mOpenFolder
 * telling which one is showing; refresh picks the view on every resume and after the permission
 * answer. An import runs itemClick, then pick (which remembers mTargetFolder and opens a chooser),
 * then onActivityResult, then the HideFile task, which runs hide off the UI thread and afterwards
 * shows the folder. Both folder fields are kept in the saved instance state, so a recreate while
 * the chooser is open still knows where the file goes.
 */
package com.pridalin.HF;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalin.CV.ProgressDialog;
import com.pridalin.HF.adapter.HomeAdapter;
import com.pridalin.HF.adapter.ViewFilesAdapter;
import com.pridalin.HF.pin.AddDirectory;
import com.pridalin.HF.utils.AppUtil;
import com.pridalin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vault's home. It lists the folders under AppUtil.FOLDER; a folder's menu imports an image
 * or a video into it or deletes it, and its thumbnail opens the folder's hidden files.
 *
 * Each hidden file is a directory inside its folder holding "contents" (an image AES-encrypted
 * with the PIN key, a video copied as it is), "filename.txt" (the original name) and
 * "thumbnail.txt" (a Base64 PNG thumbnail), as FullScreenImage and ViewFilesAdapter read them.
 */
public class HF_MAinActivity extends AppCompatActivity implements HomeAdapter.ListItemClickListener,
        HomeAdapter.ListItemClickListener2 {
    /**
     * The option values from HomeAdapter double as request codes: 1 imports an image, 2 a video,
     * and any other value deletes the folder.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_STORAGE = 3;
    private static final String STATE_TARGET = "target_folder";
    private static final String STATE_OPEN = "open_folder";
    /**
     * Edge in pixels of the square thumbnails and of the grey fallback square.
     */
    private static final int THUMB_SIZE = 96;

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    /**
     * Positions from HomeAdapter index this list. showFolders fills it in the same sorted order as
     * the names it gives the adapter.
     */
    private final ArrayList<File> mFolders = new ArrayList<>();
    /** Folder the picked file goes into. */
    private File mTargetFolder;
    /** Folder whose files are shown; null while the folder list is shown. */
    private File mOpenFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hf_main);

        mToolbar = findViewById(R.id.hf_toolbar);
        setSupportActionBar(mToolbar);
        mRecyclerView = findViewById(R.id.hf_recycler_view);
        mEmptyView = findViewById(R.id.hf_empty);

        FloatingActionButton addFolder = findViewById(R.id.hf_add_folder);
        addFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HF_MAinActivity.this, AddDirectory.class));
            }
        });

        // Paths are restored as File objects. A key that was never saved reads as null and leaves
        // the field null.
        if (savedInstanceState != null) {
            String target = savedInstanceState.getString(STATE_TARGET);
            String open = savedInstanceState.getString(STATE_OPEN);
            mTargetFolder = target == null ? null : new File(target);
            mOpenFolder = open == null ? null : new File(open);
        }

        // From API 23 on, storage access needs a runtime grant. The answer arrives in
        // onRequestPermissionsResult, which refreshes whether or not it was granted.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume makes folders created in AddDirectory appear when the user
        // comes back.
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTargetFolder != null)
            outState.putString(STATE_TARGET, mTargetFolder.getAbsolutePath());
        if (mOpenFolder != null)
            outState.putString(STATE_OPEN, mOpenFolder.getAbsolutePath());
    }

    private void refresh() {
        // An open folder that was deleted, or is no longer a directory, falls back to the folder
        // list.
        if (mOpenFolder != null && mOpenFolder.isDirectory())
            showFiles(mOpenFolder);
        else
            showFolders();
    }

    private void showFolders() {
        // Clearing the open folder makes the next back press leave the activity.
        mOpenFolder = null;
        mFolders.clear();
        // listFiles gives null when the vault directory is missing or unreadable, which shows the
        // empty text.
        File[] files = AppUtil.FOLDER.listFiles();
        if (files != null) {
            // File sorts by pathname, so folders are listed alphabetically.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory())
                    mFolders.add(file);
            }
        }

        ArrayList<String> names = new ArrayList<>();
        for (File folder : mFolders)
            names.add(folder.getName());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HomeAdapter(this, names, this, this));
        mEmptyView.setText(R.string.vault_no_folders);
        mEmptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        setToolbar("Hidden Files", false);
    }

    private void showFiles(File folder) {
        mOpenFolder = folder;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Items are named with millisecond stamps by hide, so sorting puts earlier items first
        // when the names have equal length.
        File[] items = folder.listFiles();
        if (items != null) {
            Arrays.sort(items);
            for (File item : items) {
                // Only entries with a readable filename.txt count. Anything else in the folder is
                // left out of both lists.
                String name = readText(new File(item, "filename.txt"));
                if (name != null) {
                    names.add(name);
                    paths.add(item.getAbsolutePath());
                }
            }
        }

        // A three-column grid of thumbnails, in place of the folder list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(new ViewFilesAdapter(names, paths));
        mEmptyView.setText(R.string.vault_no_files);
        mEmptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        setToolbar(folder.getName(), true);
    }

    private void setToolbar(String title, boolean up) {
        mToolbar.setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(up);
        }
    }

    @Override
    public void itemClick(int position, int option) {
        // The position indexes mFolders as showFolders last filled it.
        final File folder = mFolders.get(position);
        if (option == REQUEST_IMAGE) {
            pick(folder, "image/*", REQUEST_IMAGE);
        } else if (option == REQUEST_VIDEO) {
            pick(folder, "video/*", REQUEST_VIDEO);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete " + folder.getName() + "?");
            builder.setMessage("The folder and the files hidden in it will be deleted.");
            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Removes the folder recursively, then rebuilds the list from disk.
                    deleteAll(folder);
                    showFolders();
                }
            });
            builder.show();
        }
    }

    @Override
    public void itemClick2(int position) {
        showFiles(mFolders.get(position));
    }

    private void pick(File folder, String type, int requestCode) {
        // The chooser result carries no folder, so onActivityResult reads it from this field.
        mTargetFolder = folder;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        // CATEGORY_OPENABLE limits the chooser to content that openInputStream can read.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select file"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, a result without a URI, or a lost target folder imports nothing.
        if ((requestCode == REQUEST_IMAGE || requestCode == REQUEST_VIDEO) && resultCode == RESULT_OK
                && data != null && data.getData() != null && mTargetFolder != null) {
            // The request code decides the storage: an image is encrypted, a video is copied as it
            // is.
            new HideFile(mTargetFolder, requestCode == REQUEST_IMAGE).execute(data.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a file grid returns to the folder list instead of closing the activity.
        if (mOpenFolder != null)
            showFolders();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits until hide returns.
     */
    private class HideFile extends AsyncTask<Uri, Void, Boolean> {
        private final File mFolder;
        private final boolean mImage;
        private ProgressDialog mProgressDialog;

        HideFile(File folder, boolean image) {
            mFolder = folder;
            mImage = image;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(HF_MAinActivity.this);
            mProgressDialog.setMessage("Hiding. Please wait");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Uri... uris) {
            // Only the first URI is handled; onActivityResult passes exactly one.
            return hide(uris[0], mFolder, mImage);
        }

        @Override
        protected void onPostExecute(Boolean hidden) {
            mProgressDialog.dismiss();
            Toast.makeText(HF_MAinActivity.this, hidden ? "File hidden" : "Could not hide the file",
                    Toast.LENGTH_SHORT).show();
            // The target folder is shown on success and on failure alike, so a new item shows up
            // at once.
            showFiles(mFolder);
        }
    }

    /**
     * Stores the picked file as a new item of the folder. Returns false, leaving nothing behind,
     * when it cannot.
     */
    boolean hide(Uri uri, File folder, boolean image) {
        // The key is the Base64 string saved under "password" in the "Password" preferences.
        // Without it, nothing is created.
        String key = getSharedPreferences("Password", MODE_PRIVATE).getString("password", null);
        if (key == null)
            return false;

        long stamp = System.currentTimeMillis();
        File item;
        // The stamp goes up until a free name is found: if stamps N and N+1 already exist, the
        // item becomes N+2.
        do {
            item = new File(folder, String.valueOf(stamp++));
        } while (item.exists());
        // A failed mkdirs returns before any file is written, so there is nothing to clean up.
        if (!item.mkdirs())
            return false;

        InputStream in = null;
        OutputStream out = null;
        try {
            // The name is written first. If a later step fails, the catch removes the whole item
            // directory along with it.
            writeText(new File(item, "filename.txt"), displayName(uri, image));

            in = getContentResolver().openInputStream(uri);
            // A null stream is turned into an IOException, so it takes the same cleanup path as
            // any other failure.
            if (in == null)
                throw new IOException("cannot open " + uri);
            out = new FileOutputStream(new File(item, "contents"));
            if (image) {
                // The same key and cipher FullScreenImage decrypts with.
                Cipher cipher = Cipher.getInstance("AES");
                // The decoded key must be 16, 24 or 32 bytes for AES. Any other length makes init
                // throw a GeneralSecurityException, which the catch handles.
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
                // Writes now go through the cipher. A video keeps the plain file stream.
                out = new CipherOutputStream(out, cipher);
            }
            // The content is copied in 100 KB chunks, so a large video never has to fit in memory.
            byte[] buffer = new byte[1024 * 100];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            // Closing flushes the cipher's final block before the thumbnail step. Setting out to
            // null keeps the catch from closing it a second time.
            out.close();
            out = null;

            // The thumbnail is made from the picked URI, not from the encrypted contents.
            writeText(new File(item, "thumbnail.txt"), Base64.encodeToString(thumbnail(uri, image), Base64.NO_WRAP));
            return true;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
            // The stream is closed before deleteAll so the half-written contents file can be
            // removed.
            close(out);
            deleteAll(item);
            return false;
        } finally {
            // The input stream is closed on every path, success or failure.
            close(in);
        }
    }

    /**
     * The picked file's name, with an extension that marks it as an image or a video.
     */
    private String displayName(Uri uri, boolean image) {
        String name = null;
        // The provider's display name is preferred. The cursor can be null or empty, and then the
        // fallbacks below apply.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        // Fallback order: display name, then the last segment of the URI path, then the current
        // time in milliseconds.
        if (name == null || name.isEmpty())
            name = uri.getLastPathSegment();
        if (name == null || name.isEmpty())
            name = String.valueOf(System.currentTimeMillis());
        // getName strips any directory part, so "a/b/photo.jpg" becomes "photo.jpg".
        name = new File(name).getName();

        String mimeType = URLConnection.guessContentTypeFromName(name);
        // The extension is kept only if it matches the expected kind. For example, "clip" picked
        // as a video gets the extension for the resolver's type, e.g. "clip.mp4". When no
        // extension is known for the type, it gets "jpg" or "mp4".
        if (mimeType == null || !mimeType.startsWith(image ? "image" : "video")) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            if (extension == null)
                extension = image ? "jpg" : "mp4";
            name = name + "." + extension;
        }
        return name;
    }

    /**
     * A small square PNG of the picked image or of a frame of the picked video; a grey square when
     * neither can be read.
     */
    private byte[] thumbnail(Uri uri, boolean image) {
        Bitmap bitmap = null;
        try {
            if (image) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // The first pass reads only the image size, with no pixels.
                bounds.inJustDecodeBounds = true;
                decode(uri, bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // The sample size doubles while both halved sides stay at least 96. For 1000x800:
                // 2 (500x400), 4 (250x200), 8 (125x100), then 16 would give 62, so it stops at 8.
                // An unreadable size leaves it at 1.
                while (bounds.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                        && bounds.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE)
                    options.inSampleSize *= 2;
                bitmap = decode(uri, options);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(this, uri);
                    // getFrameAtTime with no argument lets the retriever pick the frame. release
                    // runs even when setDataSource throws.
                    bitmap = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
        }
        // extractThumbnail scales and centre-crops to 96x96, so every thumbnail has the same
        // shape.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        thumb.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The file is overwritten with the text's UTF-8 bytes, and the stream is closed even when the
     * write fails.
     */
    private static void writeText(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String readText(File file) {
        // A missing file gives null, which makes showFiles skip that item.
        if (!file.isFile())
            return null;
        // The buffer is sized to the file. The loop stops when it is full or at end of stream, and
        // only the bytes actually read are decoded.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) > 0)
                offset += read;
            return new String(bytes, 0, offset, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Closing errors are only logged, and a null argument is ignored.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteAll(File file) {
        // Children are removed first because File.delete cannot remove a non-empty directory. For
        // a plain file listFiles gives null, and the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteAll(child);
        }
        file.delete();
    }
}
