/*
 * Serves the contacts authority in tests. Install stores the given {name, number} pairs and
 * registers this provider with Robolectric, after which every query through that authority returns
 * one row per pair. The uri, selection and sort order are ignored, and writes change nothing and
 * report no rows.
 */
package com.pridalin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's contacts app, which Robolectric lacks: a provider that answers the given numbers. */
public class Contacts extends ContentProvider {
    /**
     * Each install replaces the whole array, and the default empty array makes a query before any
     * install return a cursor with columns but no rows.
     */
    private static String[][] people = new String[0][];

    /** Each person as {name, number}. */
    public static void install(String[]... contacts) {
        people = contacts;
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] person : people) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Only the NUMBER column takes the number, and every other requested column, even
                // an id, gets the name: projection {_ID, NUMBER} for {"Bela", "+44 7700 900456"}
                // yields {"Bela", "+44 7700 900456"}.
                row[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? person[1] : person[0];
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
