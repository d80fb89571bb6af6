package com.pridalin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/** The media store's part, which Robolectric lacks: a picked item's row names its file. */
public class Gallery extends ContentProvider {
    private final File file;

    private Gallery(File file) {
        this.file = file;
    }

    /** Every content://media item answers the given file as its DATA column. */
    public static void install(File file) {
        ShadowContentResolver.registerProviderInternal("media", new Gallery(file));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        rows.addRow(new Object[]{file.getPath()});
        return rows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
