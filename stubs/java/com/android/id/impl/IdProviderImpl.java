// Stand-in for Xiaomi's system class com.android.id.impl.IdProviderImpl (MIUI's OAID source), found only on
// Xiaomi phones: getOAID gives an id derived from the device's ANDROID_ID, "" when the device has none.
package com.android.id.impl;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class IdProviderImpl {
    public String getOAID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(("xiaomi:" + androidId).getBytes()).toString().replace("-", "").substring(0, 16);
    }
}
