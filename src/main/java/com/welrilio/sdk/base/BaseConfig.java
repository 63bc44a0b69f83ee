/*
 * Static settings shared across the SDK, filled in by init.
 */
package com.welrilio.sdk.base;

/**
 * SDK基础配置，init时由ZDSdkManager设置
 */
public class BaseConfig {
    public static boolean sIsDebug = false;
    public static String sAppId;
    public static String sAppClientSecret;
    public static String sWxAppId;
    public static String sWxAppSecret;
    // 悬浮窗菜单配置，登录配置返回前为空
    public static String sFloatConfig = "";

    @Override
    public String toString() {
        // Only the debug flag and the two app ids are printed, never the secrets or the float
        // config.
        return "BaseConfig{sIsDebug=" + sIsDebug + ", sAppId=" + sAppId + ", sWxAppId=" + sWxAppId + "}";
    }
}
