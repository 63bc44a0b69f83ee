/*
 * Adds a role level and the device uuid to the sign-in identity fields (token, open id and
 * platform) taken from a SignInResult.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 登录结果及角色等级参数
 *
 */
public class SignInExtraParams extends SignedParams{

    private SignInExtraParams(){
        super();
    }

    public static SignInExtraParams create(Context context, SignInResult signInResult, String roleLevel){
        SignInExtraParams params = new SignInExtraParams();
        params.put("access_token", signInResult.getAccessToken());
        params.put("open_id", signInResult.getOpenId());
        params.put("platform", signInResult.getPlatform());
        params.put("role_level", roleLevel);
        params.put("uuid", DeviceInfo.getAndroidIdAndMark(context));
        return params;
    }
}
