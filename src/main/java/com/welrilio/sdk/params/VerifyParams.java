/*
 * Copies the token, open id and platform of a VerifyRequest into a signable parameter set.
 */
package com.welrilio.sdk.params;

import com.welrilio.sdk.domain.VerifyRequest;

/**
 * 服务端验证参数
 *
 */
public class VerifyParams extends SignedParams{

    private VerifyParams(){
        super();
    }

    public static VerifyParams create(VerifyRequest request){
        VerifyParams params = new VerifyParams();
        params.put("access_token", request.getAccessToken());
        params.put("open_id", request.getOpenId());
        params.put("platform", request.getPlatform());
        return params;
    }
}
