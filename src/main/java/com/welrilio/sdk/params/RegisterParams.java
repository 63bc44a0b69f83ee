/*
 * Builds the registration fields (real name, ID card, mobile number, chosen username and password)
 * plus the device uuid, through the static create because the constructor is private.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 实名注册参数
 *
 */
public class RegisterParams extends SignedParams{

    private RegisterParams(){
        super();
    }

    public static RegisterParams create(Context context, String realName, String idCard, String telNum, String username, String password){
        RegisterParams params = new RegisterParams();
        params.put("real_name", realName);
        params.put("id_card", idCard);
        params.put("mobile", telNum);
        params.put("username", username);
        params.put("password", password);
        params.put("uuid", DeviceInfo.getAndroidIdAndMark(context));
        return params;
    }
}
