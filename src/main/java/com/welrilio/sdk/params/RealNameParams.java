/*
 * Combines the sign-in identity (token, open id and platform) with a real name, ID card number and
 * mobile number. buildQueryString signs the set and form-encodes it through HttpUtil.buildQuery,
 * which leaves out empty values.
 */
package com.welrilio.sdk.params;

import com.welrilio.sdk.domain.SignInResult;

/**
 * 实名认证参数
 *
 */
public class RealNameParams extends SignedParams{

    private RealNameParams(){
        super();
    }

    public static RealNameParams create(SignInResult signInResult, String realName, String idCard, String phone){
        RealNameParams params = new RealNameParams();
        params.put("access_token", signInResult.getAccessToken());
        params.put("open_id", signInResult.getOpenId());
        params.put("platform", signInResult.getPlatform());
        params.put("real_name", realName);
        params.put("id_card", idCard);
        params.put("mobile", phone);
        return params;
    }

    public String buildQueryString(){
        return HttpUtil.buildQuery(signWithClientSecret());
    }
}
