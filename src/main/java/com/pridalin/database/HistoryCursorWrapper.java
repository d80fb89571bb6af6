/*
 * Wraps a cursor over the histories table and turns its current row into a BrowserHistory. The
 * caller must first move the cursor onto a row, for example with moveToFirst or moveToNext.
 */
package com.pridalin.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.pridalin.BF.BrowserHistory;

import java.util.UUID;

public class HistoryCursorWrapper extends CursorWrapper {
    public HistoryCursorWrapper(Cursor cursor) {
        super(cursor);
    }
/*从当前行构造历史记录实例*/
    public BrowserHistory getBrowserHistory(){
        String uuidString = getString(getColumnIndex("uuid"));
        String currentTitle = getString(getColumnIndex("title"));
        String currentUrl = getString(getColumnIndex("url"));
        // UUID.fromString throws if the stored uuid is null or malformed.
        BrowserHistory bh = new BrowserHistory(UUID.fromString(uuidString));
        bh.setCurrentTitle(currentTitle);
        bh.setCurrentUrl(currentUrl);
        return  bh;
    }
}
