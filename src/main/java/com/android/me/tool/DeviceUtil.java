/*
 * Static helpers that a Unity game calls on Android, which send their results back as Unity
 * messages. Callbacks go through UnitySendMessage to one of two receiving object names, and null
 * data is sent as an empty string. Device queries either read system services and files directly,
 * delegate to PhoneState or M37ShouYouUtil, or reach a plugin object by reflection. GetOAID
 * returns only an empty string until InitOAID has run and its asynchronous callback has completed.
 */
package com.android.me.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IDeviceId;
import com.github.gzuliyujiang.oaid.IOAIDGetter;
import com.hugenstar.nanobox.extra.M37ShouYouUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;

public class DeviceUtil {
    private static final String TAG = "Unity";

    /**
     * 调用Unity方法
     * @param methodName
     * @param data
     */
    private static String CALLBACK_GAME_OBJECT_NAME = "(nanosdk_callback)";
    private static String  CALLBACK_GAME_AndroidExtra_NAME = "(AndroidExtraUtil)";
    /**
     * Sends data to the method named methodName on the object named by CALLBACK_GAME_OBJECT_NAME,
     * replacing null with an empty string so the string payload is never null.
     */
    public static void sendCallbackToUnityEx(String methodName, String data){
        String returnData = (data == null)? "" : data;
        Log.w(TAG, "sendCallbackToUnityEx:" + methodName + " data=" + returnData);
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, methodName, returnData);
    }
    
    /**
     * Same as sendCallbackToUnityEx but addressed to CALLBACK_GAME_AndroidExtra_NAME, which
     * receives the mini-game result and the web window close notice.
     */
    public static void sendCallbackToUnityAndroidExtra(String methodName,String data){
        String returnData = (data == null)? "" : data;
        Log.w(TAG, "sendCallbackToUnityAndroidExtra:" + methodName + " data=" + returnData);
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_AndroidExtra_NAME, methodName, returnData);
    }
    /**
     * 获取手机品牌 物理型号
     * @return String
     */
    public static String getPhoneType(){
        // Returns the model string from the build properties, not the brand.
        return android.os.Build.MODEL;
    }
    /**
     * 获取当前电池电量
     * @return int
     */
    public static int GetCurBatteryVal() {
    	// The battery, signal and WiFi getters below forward PhoneState's values without
    	// conversion.
    	return PhoneState.GetBatteryLevel();
    }
    /**
     * 监听电量发生变化
     */
    public static void InitPhoneStateListener(Context mContext) {
    	PhoneState.InitPhoneStateListener(mContext);
    }
    /**
     * 获取手机信号
     */
    public static int GetMobilePhoneNetWorkLevel() {
    	return PhoneState.GetNetWorklevel();
    }
    /**
     * 获取WIFI信号强度
     */
    public static int GetWifiLevel() {
    	return PhoneState.GetWifiState();
    }
	/**
     * 跳转到第三方指定应用商店或者游戏
     * @param inContext
     * @param url
     */
    public static void LaunchAppDetail(Context inContext, String url, String packageName) {
        // An empty url does nothing. Otherwise an ACTION_VIEW intent is built, and a non-empty
        // packageName limits it to that app. NEW_TASK is added because inContext may not be an
        // Activity. If no app handles the intent, startActivity throws and the exception is only
        // printed.
        try {
            if (TextUtils.isEmpty(url)){
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	 /**
     * 打开指定包名的app
     * @param context
     * @param pageName
     */
    public static void OpenPackage(Context context,String pageName) {
        //Android获取一个用于打开APK文件的intent
        Intent intent  = context.getPackageManager().getLaunchIntentForPackage(pageName);
        // A package that is not installed or has no launcher activity has no launch intent.
        if (intent == null) {
            return;
        }

        // A fresh MAIN/LAUNCHER intent reuses the launch intent's component, so the app starts as
        // if from its launcher icon. Unlike LaunchAppDetail, there is no try block here, so
        // exceptions reach the caller.
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setComponent(intent.getComponent());
        context.startActivity(it);
    }
    /**
     * 显示可以移动的浮动窗口
     * @param inContext
     * @param inX
     * @param inY
     * @param inUrl
     */
    public static void OpenUrlWindw(Context inContext,float inX,float inY,String inUrl,String jsCode) {
       
        // An empty URL shows nothing. Otherwise WebDialog is placed at inX, inY and given jsCode,
        // and closing it notifies Unity.
        try {
            if (TextUtils.isEmpty(inUrl))
            {
                return;
            }

            WebDialog.show(
                    inContext,
                    inX,
                    inY,
                    inUrl,
                    jsCode,
                    new WebDialog.OnCloseListener() {
                        @Override
                        public void onClose() {
                        	// The payload is the fixed string test, so the Unity side learns only
                        	// that the window closed.
                        	UnityPlayer.UnitySendMessage(CALLBACK_GAME_AndroidExtra_NAME, "OpenUrlWindwCallBack", "test");
						}
                    }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取手机CPU信息
     * 
     * @return
     */
    private static String readCpuInfo() {
        // Stays an empty string if starting cat or reading its output throws IOException. Every
        // contains check in the callers is then false, and only the file check can report an
        // emulator.
        String result = "";
        try {
            String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String str;
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "utf-8"));
            // Lines are joined without separators, and callers only search the result for
            // substrings.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            br.close();
            // Lower-casing makes the search case-insensitive; for example, a line containing
            // GenuineIntel becomes genuineintel and matches intel.
            result = sb.toString().toLowerCase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机类型，模拟器或真机，true为模拟器
     * 
     * @return
     */
    public static boolean isEmulator() {
        // Both checks run on every call, so each call starts a new cat process even when the CPU
        // test alone already decides.
        String cpuInfo = readCpuInfo();
        boolean emulatorCpu = false;
        boolean emulatorFile = false;
        // 查询系统文件意图获得是真机还是虚拟机
        emulatorCpu = (cpuInfo.contains("intel") || cpuInfo.contains("amd"));
        emulatorFile = hasYeShenFile();
        return emulatorCpu || emulatorFile;
    }

    /**
     * 获取模拟器环境下独有的系统文件，有就返回true，没有就返回false
     * 
     * @return
     */
    private static boolean hasYeShenFile() {
        // Only the existence of this path is checked, not its contents.
        File file = new File("/data/data/com.bignox.app.store.hd");
        if (file.exists()) {
            return true;
        }
        return false;
    }
    /**
     * 获取当前设备的平台信息
     * @return
     */
    public static String getDeviceType() {
        // Runs the same tests as isEmulator in the same order but returns a string. The
        // do-while(false) block acts as a breakable section, so the first match sets Emulator and
        // skips the rest. With no match, RealMachine is kept.
        String cpuInfo = readCpuInfo();
        String deviceType = "RealMachine";
        do {
            if (cpuInfo.contains("intel")) {
                deviceType = "Emulator";
                break;
            } 
            if (cpuInfo.contains("amd")) {
                deviceType = "Emulator";
                break;
            }
            if (hasYeShenFile()) {
                deviceType = "Emulator";
                break;
            }
        } while (false);
        return deviceType;
    }
    /**
     * 获取国家编码
     */
    public static String getCountryCode(Context inContext)
    {
        // Uses the configuration's primary locale, so a zh_CN locale gives CN. A locale without a
        // country gives an empty string.
        Locale locale = inContext.getResources().getConfiguration().locale;
        return locale.getCountry();
    }
    /**
     * 获取设备IMEI，获取失败返回空字符串
     */
    public static String getImei(Context inContext) {
        String defaultValue = "";
        try {
            // getDeviceId is called twice, and any exception from the service or the call yields
            // an empty string.
            TelephonyManager telephonyManager = (TelephonyManager) inContext.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() : defaultValue;
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            return "";
        }
    }
    /**
     * 获取手机号码，去掉+86前缀
     */
    public static String getPhoneNumber(Context inContext) {
        String defaultValue = "";
        String phoneNumber;
        try {
            // Any exception from the service or getLine1Number turns into an empty string before
            // the replace below.
            phoneNumber = ((TelephonyManager) inContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            phoneNumber = "";
        }
        // replace removes every +86, not only a leading one; for example, +86123 becomes 123. A
        // null number becomes an empty string.
        return phoneNumber != null ? phoneNumber.replace("+86", "") : defaultValue;
    }
    /**
     * 根据IMSI前缀获取运营商编码，未识别返回空字符串
     */
    public static String getProvidersName(Context inContext) {
        String chinaTelecom = "46003";
        try {
            // Returns the matched first five digits for four listed prefixes; for example, an ID
            // beginning 46001 returns 46001. All prefixes have the same length, so the order of
            // the checks does not change the result. Empty IDs, other prefixes and exceptions all
            // give an empty string.
            String subscriberId = ((TelephonyManager) inContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            if (TextUtils.isEmpty(subscriberId)) {
                return "";
            }
            if (subscriberId.startsWith("46000")) {
                return "46000";
            }
            if (subscriberId.startsWith("46002")) {
                return "46002";
            }
            if (subscriberId.startsWith("46001")) {
                return "46001";
            }
            if (subscriberId.startsWith("46003")) {
                return chinaTelecom;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 获取OAID
     * @param mContext
     */
    public static String sOAID = "";
    /**
     * Starts an asynchronous OAID lookup through the DeviceID library. Nothing happens when the
     * device reports no OAID support, and errors are only logged, so in both cases sOAID stays
     * empty.
     */
    public static void InitOAID(Context mContext) {
    	Log.e(TAG, "InitOAID()");
        IDeviceId deviceIdObj = DeviceID.with(mContext);
        if (deviceIdObj.supportOAID()) {
            deviceIdObj.doGet(new IOAIDGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                	// The value is stored for GetOAID and also pushed to Unity under OnGetOaidSuc.
                	sOAID=oaid;
                	sendCallbackToUnityEx(CALLBACK_GET_OAID,oaid);
                    Log.e(TAG, "get oaid:" + oaid);
                }

                @Override
                public void onOAIDGetError(Exception e) {
                	Log.e(TAG, "获取到oaid出现错误");
                }
            });
        }
    }
    /**
     * Although this field is declared after InitOAID, static initialisation finishes before any
     * method runs, so the name is set when the callback reads it.
     */
    private static String CALLBACK_GET_OAID = "OnGetOaidSuc";
    public static String GetOAID() {
    	// Returns an empty string until onOAIDGetComplete has run.
    	return sOAID;
    }
    /**
     * 跳转到其它游戏
     * @param inGameName
     */
    public static void jumpToOtherGames(String inGameName){
    	//com.hugenstar.nanobox.plugin.NaNoUser
    	//com.hugenstar.nanobox.ZhangKunJuHeUser
    	try {
			// Gets the singleton from getInstance and reads its private userPlugin field. It then
			// calls a no-argument jumpToOtherGames found on the class named by inGameName, or
			// ZhangKunJuHeUser when inGameName is empty. The plugin object must be an instance of
			// that class, otherwise invoke throws. Every reflection failure is caught and only
			// printed.
			Class NaNoUserClass = Class.forName("com.hugenstar.nanobox.plugin.NaNoUser");
			Object NaNoUserClass_Inst = NaNoUserClass.getMethod("getInstance").invoke(NaNoUserClass);
			Field userPlugin = NaNoUserClass.getDeclaredField("userPlugin");
			userPlugin.setAccessible(true);
			Object userPluginTmp = userPlugin.get(NaNoUserClass_Inst);
			String className = TextUtils.isEmpty(inGameName)? "com.hugenstar.nanobox.ZhangKunJuHeUser" : inGameName;
			Class UserPlugin_Class = Class.forName(className);
			UserPlugin_Class.getMethod("jumpToOtherGames").invoke(userPluginTmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 调起极速版闯关
     * @param inGameName
     * @param inType
     */
    public static void openMiniGame(String inGameName,int inType) {
    	try {
			// Follows the same reflection path as jumpToOtherGames but has no default class name,
			// so an empty inGameName fails in Class.forName. inType is passed as its decimal
			// string; for example, 2 becomes "2".
			Class NaNoUserClass = Class.forName("com.hugenstar.nanobox.plugin.NaNoUser");
			Object NaNoUserClass_Inst = NaNoUserClass.getMethod("getInstance").invoke(NaNoUserClass);
			Field userPlugin = NaNoUserClass.getDeclaredField("userPlugin");
			userPlugin.setAccessible(true);
			Object userPluginTmp = userPlugin.get(NaNoUserClass_Inst);
			Class UserPlugin_Class = Class.forName(inGameName);
			UserPlugin_Class.getMethod("openMiniGame", String.class).invoke(userPluginTmp,inType+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 游戏开始闯关的回调
     * @param inTag
     */
    public static void miniGamePass(Boolean inTag) {
    	// Reports 1 for true and 0 for false to Unity under OnopenMiniGameCallBack. A null
    	// argument throws NullPointerException on unboxing.
    	if (inTag) {
			Log.w("TAG", "闯关成功");
			sendCallbackToUnityAndroidExtra("OnopenMiniGameCallBack","1");
		}else {
			Log.w("TAG", "闯关失败");
			sendCallbackToUnityAndroidExtra("OnopenMiniGameCallBack","0");
		}
    }
    /**
     * 实名认证
     * @param inGameName
     */
    public static void realName(String inGameName) {
    	try {
			// Follows the same reflection path as openMiniGame and calls a no-argument realName on
			// the plugin object.
			Class NaNoUserClass = Class.forName("com.hugenstar.nanobox.plugin.NaNoUser");
			Object NaNoUserClass_Inst = NaNoUserClass.getMethod("getInstance").invoke(NaNoUserClass);
			Field userPlugin = NaNoUserClass.getDeclaredField("userPlugin");
			userPlugin.setAccessible(true);
			Object userPluginTmp = userPlugin.get(NaNoUserClass_Inst);
			Class UserPlugin_Class = Class.forName(inGameName);
			UserPlugin_Class.getMethod("realName").invoke(userPluginTmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 实名认证回调
     * @param inTag
     */
    public static void realNameSuccess(Boolean inTag) {
    	// The result is only logged; nothing is forwarded to Unity.
    	if (inTag) {
			Log.w("TAG", "实名认证成功");
		}else {
			Log.w("TAG", "实名认证失败");
		}
    }
    /**
     * 设置打开服务的时间
     * @param inSystemStartUpTime
     */
    public static void setOpenServiceTime(String inSystemStartUpTime) {
    	M37ShouYouUtil.setOpenServiceTime(inSystemStartUpTime);
    }
    /**
     * 显示玩家协议
     */
    public static void show37UAgreement() {
    	M37ShouYouUtil.showUAgreement();
    }
    /**
     * 调用年龄的图标
     * @return
     */
    public static String GetAgeIconUrl() {
    	// The URL is both returned to the caller and sent to Unity as sAgeIconUrl. A null value
    	// reaches Unity as an empty string but is returned as null.
    	String tTmpStr = M37ShouYouUtil.GetAgeIconUrl();
    	sendCallbackToUnityEx("sAgeIconUrl",tTmpStr);
    	return tTmpStr;
    }
    /**
     * 调用年龄提示
     */
    public static void showAgeAppRopriate() {
    	M37ShouYouUtil.showAgeAppRopriate();
    }
    /**
     * 获取GID
     */
    public static String GetGID() {
    	// Like GetAgeIconUrl, the ID is returned and also sent to Unity under GetGID.
    	String tTmpStr = M37ShouYouUtil.getGameId();
    	sendCallbackToUnityEx("GetGID",tTmpStr);
    	return tTmpStr;
    }
    /**
     * 获取PID
     */
    public static String GetPID() {
    	// Like GetGID, the ID is returned and also sent to Unity under GetPID.
    	String tTmpStr = M37ShouYouUtil.getPId();
    	sendCallbackToUnityEx("GetPID",tTmpStr);
    	return tTmpStr;
    }
    /**
     * 回调C#方法，通知截图
     */
    public static String CALLBACK_NotifyScreenshot="NotifyScreenshot";
    public static void needScreenshot() {
    	// Asks Unity for a screenshot with an empty payload.
    	sendCallbackToUnityEx(CALLBACK_NotifyScreenshot,"");
    }
    /**
     * 截图成功返回
     */
    public static void onScreenshotSuccess(String inData) {
    	// Forwards the screenshot data unchanged to M37ShouYouUtil; this is the counterpart to the
    	// request sent by needScreenshot.
    	M37ShouYouUtil.onScreenshotSuccess(inData);
    }
    
    
    
    
}
