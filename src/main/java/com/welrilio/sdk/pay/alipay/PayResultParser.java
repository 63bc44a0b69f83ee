/*
 * Pulls the resultStatus value out of the payment result string and ignores the other items.
 */
package com.welrilio.sdk.pay.alipay;

/**
 * 解析支付宝PayTask.pay返回的结果："resultStatus={9000};memo={...};result={...}"
 */
public class PayResultParser {
    private String resultStatus;

    /**
     * Splits on ';' and strips the prefix and the closing brace. For example,
     * "resultStatus={9000}" is 19 characters long, so substring(14, 18) gives "9000". A null
     * input, or no matching item, leaves resultStatus null.
     */
    public PayResultParser(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus={") && item.endsWith("}")) {
                resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
