/*
 * Holds the start-up settings for the SDK: an app id and client secret, a debug flag, and a second
 * id and secret pair in the Wx fields. Values are stored as given with no validation; the strings
 * stay null until set.
 */
package com.welrilio.sdk.domain;

/**
 * 描述：SDK初始化参数
 *
 */
public class InitParams {

    //App Id
    private String mAppId;
    //App ClientSecret
    private String mAppClientSecret;
    //是否测试环境
    private boolean isDebug = false;

    //微信 App Id
    private String mWxAppId;
    //微信 App Secret
    private String mWxAppSecret;

    public String getAppClientSecret() {
        return mAppClientSecret;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getWxAppId() {
        return mWxAppId;
    }

    public String getWxAppSecret() {
        return mWxAppSecret;
    }

    /**
     * Reads false unless setDebug(true) was called, since the field starts as false; the matching
     * setter is setDebug, not setIsDebug.
     */
    public boolean isDebug() {
        return isDebug;
    }

    public void setAppClientSecret(String mAppClientSecret) {
        this.mAppClientSecret = mAppClientSecret;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setWxAppId(String mWxAppId) {
        this.mWxAppId = mWxAppId;
    }

    public void setWxAppSecret(String mWxAppSecret) {
        this.mWxAppSecret = mWxAppSecret;
    }

    @Override
    public String toString() {
        return "InitParams{" +
                "mAppId='" + mAppId + '\'' +
                ", mAppClientSecret='" + mAppClientSecret + '\'' +
                ", isDebug=" + isDebug +
                ", mWxAppId='" + mWxAppId + '\'' +
                ", mWxAppSecret='" + mWxAppSecret + '\'' +
                '}';
    }
}
