/*
 * Builds a parameter map with the base signing fields plus the game version code as decimal text
 * (12 becomes "12") and an ad mark.
 */
package com.welrilio.sdk.params;

/**
 * 广告信息参数
 *
 */
public class ThirdAdParams extends SignedParams{

    private ThirdAdParams(){
        super();
    }

    public static ThirdAdParams create(int versionCode,String thirdAdMark){
        ThirdAdParams params = new ThirdAdParams();
        params.put("game_version_code",versionCode+"");
        params.put("third_ad_mark",thirdAdMark);
        return params;
    }
}
