/*
 * Builds the username, password and device uuid fields for account login. AccountLoginDialog's
 * LoginTask signs the result with signWithClientSecret before posting it.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 账号密码及设备参数
 *
 */
public class LoginWithDeviceParams extends SignedParams{

    private LoginWithDeviceParams(){
        super();
    }

    public static LoginWithDeviceParams create(Context context, String username, String password){
        LoginWithDeviceParams params = new LoginWithDeviceParams();
        params.put("username", username);
        params.put("password", password);
        params.put("uuid", DeviceInfo.getAndroidIdAndMark(context));
        return params;
    }
}
