/*
 * Reads the OAID from the "value" column of the first row returned for the Vivo content URI. init
 * stores the context, reads the id at once and hands it to the listener in the same call, possibly
 * as null. getIdentifier returns null when the query gives no cursor or no rows.
 */
package com.baidu.xenv.vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.xenv.identity.IdListener;
import com.baidu.xenv.identity.IdProvider;

/**
 * Reads the OAID from Vivo's system content provider.
 */
public class VivoIdProvider implements IdProvider {
    private static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
    private Context context;

    @Override
    public void init(Context context, IdListener listener) {
        this.context = context;
        String id = getIdentifier();
        if (listener != null) {
            listener.onIdentifier(id);
        }
    }

    @Override
    public String getIdentifier() {
        // try-with-resources closes the cursor on every path and skips the close when the query
        // returned null.
        try (Cursor cursor = context.getContentResolver().query(OAID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        }
        return null;
    }
}
