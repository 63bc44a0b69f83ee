/*
 * Reads SIM-related values through TelephonyManager: an operator code matched from the subscriber
 * ID prefix, the line number with +86 removed, and the SIM country ISO code. The first two return
 * an empty string on missing data or on any exception, while the country lookup lets exceptions
 * reach the caller.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 描述: 手机信息工具类
 */

public class TelephonyUtils {

    /**
     * 获取当前网络运营商
     */
    public static String getOperatorCode(Context context) {
        // Returned as-is when the subscriber ID is empty or any step throws.
        String operatorCode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException from a missing phone-state permission is caught below and yields
            // an empty result.
            String subscriberId = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(subscriberId)) {
                return operatorCode;
            }
            // 按 IMSI 前缀 (MCC + MNC) 识别运营商
            if (subscriberId.startsWith("46000")) {
                operatorCode = "46000";
            } else if (subscriberId.startsWith("46002")) {
                operatorCode = "46002";
            } else if (subscriberId.startsWith("46001")) {
                operatorCode = "46001";
            } else if (subscriberId.startsWith("46003")) {
                operatorCode = "46003";
            } else {
                operatorCode = "";
                // 其他
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operatorCode;
    }

    /**
     * 获取本机号码
     */
    public static String getPhoneNumber(Context context) {
        String number = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = telephonyManager.getLine1Number();
            if (number == null) {
                number = "";
            }
            // Removes every occurrence of +86, not only a leading one, so +86123 becomes 123.
            number = number.replace("+86", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 获取sims 卡国家
     */
    public static String getSimCountryCode(Context ctx) {
        // There is no try/catch here, so a null context or a permission failure propagates to the
        // caller.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }
}
