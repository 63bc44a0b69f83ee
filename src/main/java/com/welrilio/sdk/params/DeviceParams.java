/*
 * Builds the smaller device parameter set of uuid, imei, model and OS version through the static
 * create, because the constructor is private.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 设备参数
 *
 */
public class DeviceParams extends SignedParams{

    private DeviceParams(){
        super();
    }

    public static DeviceParams create(Context context){
        DeviceParams params = new DeviceParams();
        params.put("uuid", DeviceInfo.getAndroidIdAndMark(context));
        params.put("imei", DeviceInfo.getImei(context));
        params.put("device_model", DeviceInfo.getModel());
        params.put("os_version", DeviceInfo.getOsVersion());
        return params;
    }
}
