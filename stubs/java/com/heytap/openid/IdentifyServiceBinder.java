// Stand-in for the binder of the HeyTap open-ID service (package com.heytap.openid, on OPPO, OnePlus and realme
// phones). A test or run registers it with Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent. getId answers only a caller whose
// signature hash (SHA-1 of its first signing certificate, lowercase hex) matches the named package; the id is
// derived from the id type and the device's ANDROID_ID, "" when the device has none.
package com.heytap.openid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.xenv.signature.OpenIdService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class IdentifyServiceBinder extends OpenIdService.Stub {
    private final Context context;

    public IdentifyServiceBinder(Context context) {
        this.context = context;
    }

    @Override
    public String getId(String packageName, String signature, String type) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            if (!String.format("%040x", new BigInteger(1, digest)).equals(signature)) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(("heytap:" + type + ":" + androidId).getBytes()).toString();
    }
}
