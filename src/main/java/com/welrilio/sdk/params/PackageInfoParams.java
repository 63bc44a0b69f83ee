/*
 * Reports the host app's package name and version code. The code is turned into a string and is
 * "0" when ApkUtil cannot look up the package.
 */
package com.welrilio.sdk.params;

import android.content.Context;

import com.welrilio.sdk.utils.ApkUtil;

/**
 * 应用包信息参数
 *
 */
public class PackageInfoParams extends SignedParams{

    private PackageInfoParams(){
        super();
    }

    public static PackageInfoParams create(Context context){
        PackageInfoParams params = new PackageInfoParams();
        params.put("package_name", context.getPackageName());
        params.put("game_version_code", ApkUtil.getVersionCode(context) + "");
        return params;
    }
}
