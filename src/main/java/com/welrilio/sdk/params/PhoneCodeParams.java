/*
 * Builds a parameter map for a phone number and code: the base signing fields, plus mobile, code,
 * and a device identifier under uuid. The constructor is private, so create is the only way in,
 * and signing is left to the caller.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 手机号和验证码参数
 *
 */
public class PhoneCodeParams extends SignedParams{

    private PhoneCodeParams(){
        super();
    }

    public static PhoneCodeParams create(Context context,String phone, String code){
        PhoneCodeParams params = new PhoneCodeParams();
        params.put("mobile",phone);
        params.put("code",code);

        String uuid = DeviceInfo.getAndroidIdAndMark(context);
        params.put("uuid", uuid);
        return params;
    }
}
