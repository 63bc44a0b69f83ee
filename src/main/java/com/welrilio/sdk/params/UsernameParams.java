/*
 * Sends a phone number under the username field, as a single-entry signable parameter set.
 */
package com.welrilio.sdk.params;

/**
 * 手机号账号参数
 *
 */
public class UsernameParams extends SignedParams{

    private UsernameParams(){
        super();
    }

    public static UsernameParams create(String phone){
        UsernameParams params = new UsernameParams();
        params.put("username", phone);
        return params;
    }
}
