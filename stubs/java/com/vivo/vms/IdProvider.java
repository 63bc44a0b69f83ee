// Stand-in for Vivo's system content provider com.vivo.vms.IdProvider, found only on Vivo phones. A test or run
// registers it with Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider").
// content://com.vivo.vms.IdProvider/IdentifierId/OAID gives one row whose column "value" is an id derived from
// the device's ANDROID_ID, "" when the device has none.
package com.vivo.vms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class IdProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/IdentifierId/OAID".equals(uri.getPath())) {
            return null;
        }
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        cursor.addRow(new Object[]{TextUtils.isEmpty(androidId) ? ""
                : UUID.nameUUIDFromBytes(("vivo:" + androidId).getBytes()).toString().replace("-", "")});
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
