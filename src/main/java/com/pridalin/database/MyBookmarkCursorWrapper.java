/*
 * Wraps a cursor over the bookmarks table and builds a MyBookmark from its current row, passing
 * the bkico value to setFaviString. The cursor must already be on a row.
 */
package com.pridalin.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.pridalin.BF.MyBookmark;

import java.util.UUID;

public class MyBookmarkCursorWrapper extends CursorWrapper{
    public MyBookmarkCursorWrapper(Cursor cursor) {
        super(cursor);
    }
    /*从当前行构造书签实例*/
    public MyBookmark getMyBookmark(){
        String uuidString = getString(getColumnIndex("uuid"));
        String title = getString(getColumnIndex("title"));
        String url = getString(getColumnIndex("url"));
        String bkico = getString(getColumnIndex("bkico"));
        // UUID.fromString throws if the stored uuid is null or malformed.
        MyBookmark bookmark = new MyBookmark(UUID.fromString(uuidString));
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        bookmark.setFaviString(bkico);
        return  bookmark;
    }
}
