/*
 * Gathers device, storage, memory and SIM details into a SignedParams map under fixed field names.
 * The static create is the only way to build one, since the constructor is private.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;
import com.welrilio.sdk.utils.TelephonyUtils;

/**
 * 设备信息参数
 *
 */
public class DeviceInfoParams extends SignedParams{

    private DeviceInfoParams(){
        super();
    }

    public static DeviceInfoParams create(Context context){
        DeviceInfoParams params = new DeviceInfoParams();
        params.put("uuid", DeviceInfo.getAndroidIdAndMark(context));
        params.put("launcher", DeviceInfo.getLauncherPackageName(context));
        params.put("imei", DeviceInfo.getImei(context));
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("manufacturer", DeviceInfo.getManufacturer());
        params.put("device_model", DeviceInfo.getModel());
        params.put("cpu_abi", DeviceInfo.getCpuAbi());
        params.put("cpu_abi2", DeviceInfo.getCpuAbi2());
        params.put("time_zone", DeviceInfo.getTimeZone());
        params.put("total_storage", DeviceInfo.getTotalStorage(context));
        params.put("avail_storage", DeviceInfo.getAvailStorage(context));
        params.put("total_memory", DeviceInfo.getTotalMemory(context));
        params.put("avail_memory", DeviceInfo.getAvailMemory(context));
        // Carrier code, phone number and SIM country come from TelephonyUtils. When the map is
        // sent through HttpUtil.buildQuery, any of these that are null or empty are left out of
        // the query.
        params.put("operator", TelephonyUtils.getOperatorCode(context));
        params.put("phone_number", TelephonyUtils.getPhoneNumber(context));
        params.put("sim_country", TelephonyUtils.getSimCountryCode(context));
        return params;
    }
}
