/*
 * Holds the four values for a verification request: access token, open id, platform and a
 * server-side secret. All are plain strings set and read with no checks, so each stays null until
 * its setter runs.
 */
package com.welrilio.sdk.domain;

/**
 * 描述：验证请求参数
 *
 */
public class VerifyRequest {

    //授权码
    private String mAccessToken;
    //用户OpenId
    private String mOpenId;

    /**
     * Unlike SignInResult, which presets its platform in its constructor, this field has no
     * default and stays null until setPlatform is called.
     */
    private String mPlatform;

    //SDK服务秘钥
    private String mAppServerSecret;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAppServerSecret() {
        return mAppServerSecret;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public void setAppServerSecret(String mAppServerSecret) {
        this.mAppServerSecret = mAppServerSecret;
    }

    public void setOpenId(String mOpenId) {
        this.mOpenId = mOpenId;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    @Override
    public String toString() {
        return "VerifyRequest{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mOpenId='" + mOpenId + '\'' +
                ", mPlatform='" + mPlatform + '\'' +
                ", mAppServerSecret='" + mAppServerSecret + '\'' +
                '}';
    }
}
