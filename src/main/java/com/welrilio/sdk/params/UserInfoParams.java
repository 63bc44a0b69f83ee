/*
 * Builds a parameter map from an UnderageController: the base signing fields plus five controller
 * values under username, user_age, server_id, role_id and role_name, with the age turned into text
 * by string concatenation.
 */
package com.welrilio.sdk.params;

import com.welrilio.sdk.session.config.UnderageController;

/**
 * 用户信息参数
 *
 */
public class UserInfoParams extends SignedParams{

    private UserInfoParams(){
        super();
    }

    public static UserInfoParams create(UnderageController controller){
        UserInfoParams params = new UserInfoParams();
        params.put("username",controller.getUserId());
        params.put("user_age",controller.getAge()+"");
        params.put("server_id",controller.getPlayedTime());
        params.put("role_id",controller.getRemainTime());
        params.put("role_name",controller.getStatusTip());
        return params;
    }
}
