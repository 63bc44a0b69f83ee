package com.welrilio.sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.welrilio.sdk.params.DeviceInfoParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.utils.SpUtil;

/**
 *  Upload Device Info Service
 */

public class ULDI_Service extends IntentService {

    public ULDI_Service() {
        super("UpLoadDeviceInfo_Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Once this flag is true the service returns without posting, so the upload runs at
            // most once for the stored preferences.
            boolean deviceInfoUploaded = SpUtil.getBoolean(this, "P_F_D_I", "khu", false);
            if (!deviceInfoUploaded) {
                // A null intent skips the post but still sets the flag below. Only an exception
                // thrown before putBoolean leaves the flag unset, so a later start tries again.
                if (intent != null) {
                    HttpUtil.httpPost("ULDI_Service", "https://gameapi.sdk.example/user/device/android", DeviceInfoParams.create(this));
                }
                // device info is uploaded only once; remember that it was done
                SpUtil.putBoolean(this, "P_F_D_I", "khu", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
