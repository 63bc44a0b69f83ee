/*
 * Pairs the current saved user's username and token with a game role's id and name and its server
 * id and server name.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.domain.GameLoginParams;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;

/**
 * 角色登录参数
 *
 */
public class RoleLoginParams extends SignedParams{

    private RoleLoginParams(){
        super();
    }

    public static RoleLoginParams create(Context context, GameLoginParams loginParams){
        RoleLoginParams params = new RoleLoginParams();
        // UserManager must already have a current user, because its fields are read here without a
        // null check.
        UserInfo userInfo = UserManager.getInstance().getCurrentUser(context);
        params.put("username", userInfo.getUsername());
        params.put("access_token", userInfo.getAccessToken());
        params.put("role_id", loginParams.getmRoleId());
        params.put("role_name", loginParams.getmRoleName());
        params.put("server_id", loginParams.getmServerId());
        params.put("server_name", loginParams.getmServerName());
        return params;
    }
}
