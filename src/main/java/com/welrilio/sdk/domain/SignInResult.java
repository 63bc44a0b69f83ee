/*
 * Mutable result of a sign-in: access token, open id, platform tag, an age value, a state code and
 * a message. The constructor presets the platform tag, and newInstance is only a shorthand for it;
 * every other field is set by the caller with no checks.
 */
package com.welrilio.sdk.domain;

/**
 *  描述：登录信息参数
 *
 */
public class SignInResult {

     //调检验的脚本，后台生成token和openID
      private String mAccessToken;

      private String mOpenId;

      //平台标识
      private String mPlatform;
      // 实名认证情况
      private int  mAge;

      private int mStateCode;

      private String mMsg;

    /**
     * Goes through the public constructor, so the preset platform tag is applied either way.
     */
    public static SignInResult newInstance(){
        return new SignInResult();
    }

    /**
     * After this, mPlatform holds the fixed tag until setPlatform replaces it, the other strings
     * are null, and mAge and mStateCode are 0.
     */
    public SignInResult(){
          mPlatform = "welrilio";
      }

    public String getAccessToken() {
        return mAccessToken;
    }

    public int getAge() {
        return mAge;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public int getStateCode() {
        return mStateCode;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public void setAge(int mAge) {
        this.mAge = mAge;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public void setStateCode(int stateCode) {
        this.mStateCode = stateCode;
    }

    @Override
    public String toString() {
        return "SignInResult{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mOpenId='" + mOpenId + '\'' +
                ", mPlatform='" + mPlatform + '\'' +
                ", mAge=" + mAge +
                ", mStateCode=" + mStateCode +
                ", mMsg='" + mMsg + '\'' +
                '}';
    }
}
