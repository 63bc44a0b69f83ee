/*
 * Wraps a single access_token field in a signable parameter set.
 */
package com.welrilio.sdk.params;

/**
 * 令牌参数
 *
 */
public class TokenParams extends SignedParams{

    private TokenParams(){
        super();
    }

    public static TokenParams create(String accessToken){
        TokenParams params = new TokenParams();
        params.put("access_token", accessToken);
        return params;
    }
}
