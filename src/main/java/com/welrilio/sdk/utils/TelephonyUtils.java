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
        // Returned unchanged when there is no subscriber ID, no known prefix, or an exception.
        String operator_code = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the subscriber ID needs the phone-state permission; a SecurityException
            // lands in the catch below and yields "".
            String operator = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(operator)) {
                return operator_code;
            }
            // 按 IMSI 前缀 (MCC + MNC) 识别运营商
            if (operator.startsWith("46000")) {
                operator_code = "46000";
            } else if (operator.startsWith("46002")) {
                operator_code = "46002";
            } else if (operator.startsWith("46001")) {
                operator_code = "46001";
            } else if (operator.startsWith("46003")) {
                operator_code = "46003";
            } else {
                operator_code = "";
                // 其他
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator_code;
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
            // Removes every "+86" occurrence; a null number has already become "" above.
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
        String countryCode = "";
        // Not wrapped in try/catch, so a null context or missing service throws to the caller.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        countryCode = telephonyManager.getSimCountryIso();
        return countryCode;
    }
}
