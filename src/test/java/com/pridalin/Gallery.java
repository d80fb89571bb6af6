/*
 * Serves the media store authority in tests: install stores the given file paths and registers
 * this provider with Robolectric. Each file's position in the list acts as its id, and writes
 * change nothing and report no rows.
 */
package com.pridalin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The phone's media store, which Robolectric lacks: every query answers the given files (column DATA, _ID). */
public class Gallery extends ContentProvider {
    /**
     * Each install replaces the whole array; before any install, a query returns no rows.
     */
    private static String[] files = new String[0];

    public static void install(String... paths) {
        files = paths;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Gallery.class).create(info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        String last = uri.getLastPathSegment();
        for (int n = 0; n < files.length; n++) {
            // A uri ending in digits asks for one item: with files {a, b}, a uri ending in /1
            // returns only b, and any other last segment returns every file.
            if (last.matches("\\d+") && Integer.parseInt(last) != n) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The _ID column gets the index as a boxed Integer and every other column gets the
                // path, so projection {_ID, DATA} on file 1 yields {1, b}.
                row[i] = columns[i].equals(MediaStore.MediaColumns._ID) ? (Object) n : files[n];
            }
            cursor.addRow(row);
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
