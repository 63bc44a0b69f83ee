/*
 * Singleton that reads ad-attribution settings from two asset files, starts up to five reporting
 * SDKs plus the WeChat API, and forwards register, purchase and lifecycle events to whichever of
 * them started. Startup is split in two: onAppInit, run from the Application, loads the settings
 * and starts GDT, UC and Baidu; onActivityInit, run later with an Activity, starts Kuaishou,
 * Toutiao and WeChat and sends launch events. onAppInit has to come first, since the later inits
 * read the fields it fills. Each SDK has an Inited flag that gates every report, and mThirdAdMark
 * records the last SDK to start.
 */
package com.welrilio.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.utils.AssetUtil;
import com.welrilio.sdk.utils.EncryptUtil;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.SpUtil;

import org.json.JSONObject;

public class ThirdOperation {

    /**
     * Values returned by getThirdAdMark; each successful init overwrites the mark, so with the
     * call order GDT, UC, Baidu, then Kuaishou, Toutiao, a build configured for GDT and Toutiao
     * ends with tou_tiao.
     */
    private static final String AD_MARK_TT = "tou_tiao";
    private static final String AD_MARK_GDT = "gdt";
    private static final String AD_MARK_KS = "kuai_shou";
    private static final String AD_MARK_UC = "uc";
    private static final String AD_MARK_BAIDU = "baidu";
    /**
     * Settings filled by initThirdAdParams; JSONObject.optString yields an empty string for a
     * missing key, which the init methods treat the same as no configuration.
     */
    private String mTouTiaoAppID;
    private String mTouTiaoAppName;

    private String mGdtActionID;
    private String mGdtSecretKey;

    private String mKuaiShouAppID;
    private String mKuaiShouAppName;
    private boolean mKuaiShouIsDebug = false;

    private String mUCAppID;
    private String mUCAppName;

    private String mBaiDuAppID;
    private String mBaiDuSecretKey;

    /**
     * Package channel read from an asset; when empty, Toutiao, Kuaishou and UC fall back to the
     * channel 10000.
     */
    private String mNewAdPkgMark;

    /**
     * Stays empty when no SDK starts, so callers of getThirdAdMark see an empty string rather than
     * null.
     */
    private String mThirdAdMark = "";

    /**
     * Null until initWechat succeeds, so getWXApi returns null when BaseConfig.sWxAppId is empty
     * or onActivityInit has not run.
     */
    private IWXAPI mWXApi;

    //登录注册方式
    public static final String TYPE_REGISTER_NORMAL = "normal";
    public static final String TYPE_REGISTER_ONEKEY = "onekey";
    public static final String TYPE_REGISTER_WEIXIN = "weixin";
    //支付方式
    public static final String TYPE_PAY_ALIPAY = "alipay";
    public static final String TYPE_PAY_WEIXIN = "weixinpay";
    public static final String TYPE_PAY_WEIXIN_H5 = "weixin(H5)";
    public static final String TYPE_PAY_UNIONPAY = "unionpay";

    /**
     * Asset contents are used as-is; the TextUtils.isEmpty checks downstream cover both null and
     * empty results.
     */
    private String getNewAdPkgMark(Context context) {
        return AssetUtil.readAsset("vxy_newad_pkg_mark.txt", context);
    }

    private String getNewAdCustomParams(Context context) {
        return AssetUtil.readAsset("vxy_newad_custom_params.txt", context);
    }

    private ThirdOperation() {
    }

    /**
     * The holder class is initialized by the JVM on the first getInstance call, which creates
     * exactly one instance without explicit locking.
     */
    public static ThirdOperation getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ThirdOperation instance = new ThirdOperation();
    }

    /**
     * 初始化第三方广告参数
     */
    private void initThirdAdParams(Context context) {
        // A malformed config throws from the JSONObject constructor before any SDK field is set,
        // so only mNewAdPkgMark is kept and every SDK then reports its settings as empty.
        try {
            //包渠道号
            mNewAdPkgMark = getNewAdPkgMark(context);
            //配置文件内容
            String newAdCustomParams = getNewAdCustomParams(context);
            if (!TextUtils.isEmpty(newAdCustomParams)) {
                JSONObject jsonObject = new JSONObject(newAdCustomParams);
                mTouTiaoAppID = jsonObject.optString("TouTiaoLog_AppId");
                mTouTiaoAppName = jsonObject.optString("TouTiaoLog_AppName");

                mGdtActionID = jsonObject.optString("Gdt_Action_ID");
                mGdtSecretKey = jsonObject.optString("Gdt_Secret_Key");

                mKuaiShouAppID = jsonObject.optString("KuaiShou_AppId");
                mKuaiShouAppName = jsonObject.optString("KuaiShou_AppName");
                // A missing value leaves Kuaishou debug mode off.
                mKuaiShouIsDebug = jsonObject.optBoolean("KuaiShou_IsDebug", false);

                mUCAppID = jsonObject.optString("UC_AppId");
                mUCAppName = jsonObject.optString("UC_AppName");

                mBaiDuAppID = jsonObject.optString("BaiDu_AppId");
                mBaiDuSecretKey = jsonObject.optString("BaiDu_SecretKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App启动时初始化，主要用于第三方上报SDK的初始化。放在Application中
     */
    public void onAppInit(Application application) {
        // Settings must load before any init, because each init checks the fields this call fills;
        // Kuaishou and Toutiao are started later in onActivityInit.
        initThirdAdParams(application);
        initGDT(application);
        //UC初始化
        initUc(application);
        //baidu初始化
        initBaiDu(application);
    }

    /**
     * 应用触发创建订单时调用
     */
    public void onCreateOrder(Context context) {
    }

    /**
     * 登录时调用
     */
    public void reportLogin(Context context, ThirdParam param) {

    }

    /**
     * 应用手机注册成功时调用，用于第三方注册成功上报
     */
    public void onRegister(Context context, ThirdParam param) {
        // param must be non-null: this toString call runs outside the try, so a null throws to the
        // caller.
        Logger.log("on register param:[" + param.toString() + "]");
        // All SDK reports share one try, so an exception in one block skips every block after it.
        try {
            //头条的注册上报
            if (mTouTiaoInited) {
                GameReportHelper.onEventRegister(param.getType(), true);
                Logger.log("TouTiao upload on register");
            }

            if (mGDTInited) {
                JSONObject params = new JSONObject();
                String userId = param.getUsername();
                // A non-empty username is encrypted before upload; null or empty is sent
                // unchanged, and org.json's put drops the key entirely for a null value.
                if (!TextUtils.isEmpty(userId)) {
                    userId = EncryptUtil.encrypt(userId);
                }
                params.put("userId", userId);
                GDTAction.logAction("REGISTER", params);
                Logger.log("GDT upload on register");
            }

            if (mKuaiShouInited) {
                TurboAgent.onRegister();
                Logger.log("KuaiShou upload on register");
            }
            // uc
            if (mUCInited) {
                GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                        .isRegisterSuccess(true)
                        .registerType(param.getType())
                        .build());
                Logger.log("UC upload on register");
            }
            //baidu
            if (mBaiDuInited) {
                BaiduAction.logAction("REGISTER");
                Logger.log("BaiDu upload on register");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付成功时调用，用于第三方支付成功上报
     */
    public void onPaySuc(Context context, ThirdParam param) {
        Logger.log("on pay success param:[" + param.toString() + "]");
        // Each block parses getOrderMoney itself; a null or non-numeric amount throws at the first
        // enabled SDK, is caught below, and no later SDK receives the purchase.
        try {
            if (mTouTiaoInited) {
                // Toutiao receives whole units truncated by the int cast, so "9.9" reports 9,
                // along with a quantity of 1 and the ¥ currency mark.
                GameReportHelper.onEventPurchase(
                        "gold",
                        param.getOrderName(),
                        param.getTradeNo(),
                        1,
                        param.getPayPlatform(),
                        "¥",
                        true,
                        (int) (Float.parseFloat(param.getOrderMoney())));
                Logger.log("TouTiao upload on pay success");
            }
            if (mGDTInited) {
                JSONObject params = new JSONObject();
                // GDT gets cents as an int, rounded: "6" reports 600, "9.9" reports 990.
                params.put("value", Math.round(Float.parseFloat(param.getOrderMoney()) * 100));
                GDTAction.logAction("PURCHASE", params);
                Logger.log("GDT upload on pay success");
            }
            if (mKuaiShouInited) {
                // Kuaishou and UC receive the amount unscaled as a decimal, e.g. "9.9" as 9.9.
                double money = Double.parseDouble(param.getOrderMoney());
                TurboAgent.onPay(money);
                Logger.log("Kuaishou upload on pay success" + money);
            }
            //UC
            if (mUCInited) {
                float money = Float.parseFloat(param.getOrderMoney());
                GismEventBuilder payEvent = GismEventBuilder.onPayEvent()
                        .isPaySuccess(true)
                        .payAmount(money);
                GismSDK.onEvent(payEvent.build());
                Logger.log("UC  upload on pay success" + money);
            }
            //baidu
            if (mBaiDuInited) {
                float money = Float.parseFloat(param.getOrderMoney());
                JSONObject logActionValue = new JSONObject();
                // Baidu also gets the amount times 100, but as an unrounded float, so float error
                // can remain where GDT's Math.round removes it.
                logActionValue.put("purchase_money", money * 100);
                BaiduAction.logAction("PURCHASE", logActionValue);
                Logger.log("baidu  upload on pay success" + money);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报角色等级
     */
    public void reportRoleLevel(Context context, ThirdParam param) {
    }

    /**
     * 应用Activity回调onResume时调用，主要是在当前应用展示时第三方能调用
     */
    public void onResume(Activity activity) {
        // Both SDKs here start in onActivityInit, so lifecycle calls before it forward nothing.
        if (mKuaiShouInited) {
            TurboAgent.onPageResume(activity);
            Logger.log("KuaiShou onPageResume success");
        }
        if (mTouTiaoInited) {
            AppLog.onResume(activity);
            Logger.log("TouTiao onResume success");
        }
    }

    /**
     * 应用Activity回调onPause的时候调用，主要是在应用离开时第三方数据上报
     */
    public void onPause(Activity activity) {
        if (mKuaiShouInited) {
            TurboAgent.onPagePause(activity);
            Logger.log("KuaiShou onPagePause success");
        }
        if (mTouTiaoInited) {
            AppLog.onPause(activity);
            Logger.log("TouTiao onPause success");
        }
    }

    /**
     * 应用Activity回调OnDestory的时候调用，主要是在SDK退出上报使用
     */
    public void onDestroy(Activity activity) {
        // Only UC receives the exit event; the other SDKs are not told here.
        if (mUCInited) {
            GismSDK.onExitApp();
        }
    }

    //头条是否初始化成功
    private boolean mTouTiaoInited = false;

    private void initTouTiao(Context context) {
        try {
            // Same fallback channel as Kuaishou and UC when no package mark was read.
            String channel = TextUtils.isEmpty(mNewAdPkgMark) ? "10000" :
                    mNewAdPkgMark;

            Logger.log("TouTiao channel: " + channel);
            if (!TextUtils.isEmpty(mTouTiaoAppID) && !TextUtils.isEmpty(mTouTiaoAppName)) {
                InitConfig config = new InitConfig(mTouTiaoAppID, channel);
                config.setUriConfig(0);
                config.setAppName(mTouTiaoAppName);
                config.setEnablePlay(true);
                config.setAbEnable(true);
                config.setAutoStart(true);
                // The context is cast to Activity, so onActivityInit must receive an Activity; any
                // other Context throws ClassCastException, caught below, and Toutiao stays off.
                AppLog.init(context, config, (Activity) context);
                mTouTiaoInited = true;
                mThirdAdMark = AD_MARK_TT;

                Logger.log("TouTiao init success");
            } else {
                Logger.log("TouTiao init failed, the app_id or app_name is empty");
                mTouTiaoInited = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("TouTiao init failed");
        }

    }

    //GDT是否初始化成功
    private boolean mGDTInited = false;

    private void initGDT(Context context) {
        try {

            // Unlike the other SDKs GDT needs no channel; both id and key must be non-empty.
            if (!TextUtils.isEmpty(mGdtActionID) && !TextUtils.isEmpty(mGdtSecretKey)) {
                GDTAction.init(context, mGdtActionID, mGdtSecretKey);
                mGDTInited = true;
                mThirdAdMark = AD_MARK_GDT;
                Logger.log("GDT init success");
            } else {
                Logger.log("GDT init failed, the action_id or secret_key is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("GDT init failed, the json data is error");
        }

    }

    //KuaiShou是否初始化成功
    private boolean mKuaiShouInited = false;

    private void initKuaiShou(Context context) {
        try {
            String channel = TextUtils.isEmpty(mNewAdPkgMark) ? "10000" : mNewAdPkgMark;

            Logger.log("KuaiShou channel: " + channel);
            if (!TextUtils.isEmpty(mKuaiShouAppID) && !TextUtils.isEmpty(mKuaiShouAppName)) {
                // The debug flag comes from the config file, defaulting to false.
                TurboConfig.TurboConfigBuilder builder = TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(mKuaiShouAppID)
                        .setAppName(mKuaiShouAppName)
                        .setAppChannel(channel)
                        .setEnableDebug(mKuaiShouIsDebug);
                TurboAgent.init(builder.build());
                mKuaiShouInited = true;
                mThirdAdMark = AD_MARK_KS;
                Logger.log("KuaiShou init success,isDebug" + mKuaiShouIsDebug);
            } else {
                Logger.log("KuaiShou init failed, the app_id or app_name is empty");
                mKuaiShouInited = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("KuaiShou init failed");
        }
    }

    //UC
    private boolean mUCInited = false;

    private void initUc(Application application) {
        try {
            String channel = TextUtils.isEmpty(mNewAdPkgMark) ? "10000" : mNewAdPkgMark;

            Logger.log("UC channel: " + channel);
            if (!TextUtils.isEmpty(mUCAppID) && !TextUtils.isEmpty(mUCAppName)) {
                GismConfig config = GismConfig.newBuilder(application)
                        .appID(mUCAppID)
                        .appName(mUCAppName)
                        .appChannel(channel)
                        .build();
                GismSDK.init(config);
                mUCInited = true;
                mThirdAdMark = AD_MARK_UC;
                Logger.log("UC init success");
            } else {
                Logger.log("UC init failed, the app_id or app_name is empty");
                mUCInited = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("UC init failed");
        }
    }

    //baiDu
    private boolean mBaiDuInited = false;

    private void initBaiDu(Application application) {
        try {
            if (!TextUtils.isEmpty(mBaiDuAppID) && !TextUtils.isEmpty(mBaiDuSecretKey)) {
                BaiduAction.setPrintLog(false);
                // First-launch flag: the stored value defaults to true, so the first launch keeps
                // Baidu's clipboard reading off; onActivityInit then stores false, and the next
                // launch enables it.
                boolean isFirstOpen = SpUtil.getBoolean(application.getApplicationContext(), Constant.PRE_FILE_BAIDU, Constant.BAIDU_FIRST_OPEN, true);
                if (isFirstOpen) {
                    BaiduAction.enableClip(false);
                } else {
                    BaiduAction.enableClip(true);
                }
                // The app id must be numeric; Long.parseLong throws NumberFormatException
                // otherwise, which is caught and leaves Baidu disabled with the mark unchanged.
                BaiduAction.init(application, Long.parseLong(mBaiDuAppID), mBaiDuSecretKey);
                BaiduAction.setActivateInterval(application, 30);
                mBaiDuInited = true;
                mThirdAdMark = AD_MARK_BAIDU;
                Logger.log("baidu init success");
            } else {
                Logger.log("BaiDu init failed, the app_id or SecretKey is empty");
                mBaiDuInited = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("baidu init failed");
        }
    }

    private void initWechat(Context context) {
        // WeChat reads its id from BaseConfig rather than the asset config, so sWxAppId must be
        // set before onActivityInit.
        if (TextUtils.isEmpty(BaseConfig.sWxAppId)) {
            Logger.log("Wechat init failed, the app_id is empty");
        } else {
            // Created with signature checking disabled, then registered under the same id.
            mWXApi = WXAPIFactory.createWXAPI(context, BaseConfig.sWxAppId, false);
            mWXApi.registerApp(BaseConfig.sWxAppId);
            Logger.log("Wechat init success");
        }
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * 返回当前的第三方广告标识
     */
    public String getThirdAdMark() {
        return mThirdAdMark;
    }


    /**
     * 用于SDKinit成功以后根据属性初始化第三方的数据
     */
    public void onActivityInit(Context context) {
        // Runs after onAppInit; Kuaishou and Toutiao need the Activity, and Toutiao casts the
        // context to it.
        initKuaiShou(context);
        initTouTiao(context);
        initWechat(context);
        try {
            // Launch events go only to SDKs started in onAppInit; one shared try means an
            // exception in GDT's block skips UC and Baidu.
            if (mGDTInited) {
                JSONObject logActionParams = new JSONObject();
                logActionParams.put("length_of_stay", 1);
                GDTAction.logAction("START_APP", logActionParams);
            }
            if (mUCInited) {
                GismSDK.onLaunchApp();
            }
            if (mBaiDuInited) {
                // Stores the first-open flag as false before the permission report, so the next
                // initBaiDu enables clipboard reading.
                SpUtil.putBoolean(context, Constant.PRE_FILE_BAIDU, Constant.BAIDU_FIRST_OPEN, false);
                baiDuRequestPermission();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    /**
     * Sets Baidu's privacy status to 1 and passes it a READ_PHONE_STATE result marked granted
     * under request code 1024; no system permission request is made here.
     */
    private void baiDuRequestPermission() {
        BaiduAction.setPrivacyStatus(1);
        BaiduAction.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

}
