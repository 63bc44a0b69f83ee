/*
 * Central constants shared across the SDK: preference file and key names, login platform strings,
 * callback codes with matching messages, user-facing real-name and minor play-time notices, web
 * page type ids, and server and web endpoints. As interface fields they are implicitly public
 * static final compile-time constants, so callers compile the values in and must be recompiled
 * when one changes.
 */
package com.welrilio.sdk;

/**
 * Shared names, codes and texts for the SDK. PRE_FILE_* values name preference files and KEY_*
 * values name keys inside them, as in the SpUtil.putBoolean calls. Renaming one strands anything
 * already stored under the old string.
 */
public interface Constant {
    /**
     * Preference file names; each is a separate store, so a KEY_ value means nothing without the
     * file it was written to.
     */
    String PRE_FILE_DEVICE_INFO = "P_F_D_I";
    //check version
    String PRE_FILE_CHECK_VER = "P_F_C_V";
    String PRE_FILE_AD_CONFIG = "P_F_AD_C";
    //baidu
    String PRE_FILE_BAIDU = "P_F_BAIDU";
    /**
     * Read by ThirdOperation.initBaiDu with default true and set to false by onActivityInit once
     * Baidu is initialized, so only the first launch sees true.
     */
    String BAIDU_FIRST_OPEN = "baidu_first_open";
    //user info
    String PRE_FILE_USER = "P_F_U";
    //one key login
    String PRE_FILE_ONE_KEY = "P_F_O_K";
    String PRE_FILE_ONE_KEY_ACCOUNT = "P_F_ONE_KEY_ACCOUNT";
    String PRE_FILE_PERMISSION = "P_F_PERMISSION";
    String PERMISSION_FIRST_OPEN = "permission_first_open";
    //key
    String KEY_HAS_UPLOAD = "khu";
    String KEY_IS_LOGINED = "kil";
    String KEY_ONE_KEY_ACCOUNT = "koka";
    String KEY_HAS_ONE_KEY = "khok";
    String KEY_HAS_REQUEST_PERMISSION_READ_PHONE_STATE = "khrprps";
    String KEY_HAS_ACTIVE = "kha";
    String KEY_EVERY_DAY = "ked";
    String KEY_ONLY_FIRST = "kof";
    //login platform
    String PLATFORM_VXINYOU = "welrilio";
    String PLATFORM_WEIXIN = "weixin";
    //callback code
    int CODE_LOGIN_SUCCESS = 102;
    int CODE_REGISTER_SUCCESS = 104;
    int CODE_WEIXIN_LOGIN_SUCCESS = 350;
    int CODE_PAY_SUCCESS = 2000;
    int CODE_PAY_ON_PROCESS = 2001;
    int CODE_PAY_FAILED = 2002;
    //callback msg
    String MSG_LOGIN_SUCCESS = "登录成功";
    String MSG_REGISTER_SUCCESS = "注册成功";
    String MSG_WEIXIN_LOGIN_SUCCESS = "微信登录成功";
    String MSG_PAY_SUCCESS = "支付成功";
    String MSG_PAY_ON_PROCESS = "支付处理中";
    String MSG_PAY_FAILED = "支付失败";
    //r n tip
    String RN_TIP_1 = "对不起，未实名登记用户不能进入游戏";
    String RN_TIP_2 = "温馨提示：\n您还未成年，今日游戏时长已达上限，请注意休息，明天再来";
    String RN_TIP_3 = "温馨提示：\n您还未成年，今日游戏时长已达上限，10秒后游戏将自动关闭";
    /**
     * Format string with two %d slots filled in order, minutes played then minutes left, e.g.
     * String.format(RN_TIP_4, 60, 30); passing a non-integer argument throws
     * IllegalFormatConversionException.
     */
    String RN_TIP_4 = "温馨提示：\n您还未成年，今日已玩游戏时长  %d 分钟，今日剩余游戏时长  %d 分钟";

    //web view
    //客服中心、论坛 跳转类型
    int W_TYPE_FINDPASS = 1;
    int W_TYPE_USERCENTER = 2;
    int W_TYPE_GIFT = 3;
    int W_TYPE_BBS = 4;
    int W_TYPE_CUSTOMER_SERVICE = 5;
    int W_TYPE_RED_ENVELOPE = 6;

    //server config
    String URL_WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    String URL_WX_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
    String URL_LOGIN_CONFIG = "https://api.game-sdk.example/user/api/sdk_config";
    String URL_PAY_CONFIG = "https://api.game-sdk.example/pay/api/sdk_config";
    String URL_CHECK_VERSION = "https://api.game-sdk.example/user/api/update_check";
    String URL_VISITOR_LOGIN = "https://api.game-sdk.example/user/api/guest";
    String URL_REGISTER = "https://api.game-sdk.example/user/api/reg";
    String URL_LOGIN = "https://api.game-sdk.example/user/api/login";
    String URL_GAME_LOGIN = "https://api.game-sdk.example/user/api/game_login";
    String URL_LOGING_VERIFICATION_CODE = "https://api.game-sdk.example/user/api/sms";
    String URL_SMS_LOGIN = "https://api.game-sdk.example/user/api/mobile_auto_reg_login";
    String URL_LOGOUT = "https://api.game-sdk.example/user/api/logout";
    String URL_CHECK_TOKEN = "https://api.game-sdk.example/user/api/check_token";
    String URL_LOGIN_VERIFY = "https://api.game-sdk.example/user/api/info";
    String URL_BIND_ID_CARD = "https://api.game-sdk.example/user/api/bind_id_card";
    String URL_CHECK_REAL_NAME = "https://api.game-sdk.example/user/api/check_real";
    String URL_CREATE_ORDER = "https://api.game-sdk.example/pay/api/order";
    String URL_UPLOAD_DEVICE = "https://api.game-sdk.example/user/device/android";
    String URL_UPLOAD_USER_USED_TIME = "https://api.game-sdk.example/user/api/upload_user_used_time";
    String URL_QUERY_ORDER = "https://api.game-sdk.example/pay/api/pay_status";

    /**
     * URL_WEB_HELPER and URL_HELP_CUSTOM_SERVICE hold the same string, so editing one leaves the
     * other pointing at the old page.
     */
    String URL_WEB_HELPER = "https://center.game-sdk.example/Helper/service/game_id";
    String URL_WEB_RED_ENVELOPE = "https://center.game-sdk.example/Login/sdk_hb";
    String URL_HELP_CUSTOM_SERVICE = "https://center.game-sdk.example/Helper/service/game_id";
    String URL_HELP_FINDPASS = "https://center.game-sdk.example/service/pwd_wap";
    String URL_HELP_USERCENTER = "https://center.game-sdk.example/login/mobile_index";
    String URL_USER_PROTOCOL = "https://center.game-sdk.example/legal_m.html";
    String URL_USER_PRIVACY = "https://center.game-sdk.example/privacy_policy.html";
}
