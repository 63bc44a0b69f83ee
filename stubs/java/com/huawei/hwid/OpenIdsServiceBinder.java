// Stand-in for the binder of Huawei's open-ID service (action com.uodis.opendevice.OPENIDS_SERVICE, package
// com.huawei.hwid), found only on Huawei phones. A test or run registers it with Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent. getOaid gives an id derived from the
// device's ANDROID_ID, "" when the device has none.
package com.huawei.hwid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

public class OpenIdsServiceBinder extends OpenDeviceIdentifierService.Stub {
    private final Context context;

    public OpenIdsServiceBinder(Context context) {
        this.context = context;
    }

    @Override
    public String getOaid() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(("huawei:" + androidId).getBytes()).toString();
    }
}
