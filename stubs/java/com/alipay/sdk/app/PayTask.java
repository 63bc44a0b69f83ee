// Stand-in for Alipay's client SDK class com.alipay.sdk.app.PayTask (not to be had here).
// A billing stand-in: nobody can pay in it, so an order comes back as cancelled by the user (6001)
// and empty order info as failed (4000). Only test code may set sTestPayer to play the payer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    public interface Payer {
        /** The resultStatus the payment of orderInfo ends with. */
        String pay(String orderInfo);
    }

    public static Payer sTestPayer;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status;
        if (TextUtils.isEmpty(orderInfo)) {
            status = "4000";
        } else if (sTestPayer != null) {
            status = sTestPayer.pay(orderInfo);
        } else {
            status = "6001";
        }
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "";
            case "8000":
                return "正在处理中";
            case "6001":
                return "用户中途取消";
            default:
                return "订单支付失败";
        }
    }
}
