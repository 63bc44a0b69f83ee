/*
 * Builds the sign-in identity parameters (access token, open id and platform) from a SignInResult
 * through the static create.
 */
package com.welrilio.sdk.params;

import com.welrilio.sdk.domain.SignInResult;

/**
 * 登录结果参数
 *
 */
public class LoginParams extends SignedParams{

    private LoginParams(){
        super();
    }

    public static LoginParams create(SignInResult signInResult){
        LoginParams params = new LoginParams();
        params.put("access_token", signInResult.getAccessToken());
        params.put("open_id", signInResult.getOpenId());
        params.put("platform", signInResult.getPlatform());
        return params;
    }
}
