/*
 * Mutable result of a payment attempt: an int status code, a status message and a trade number,
 * each with a plain getter and setter. Nothing is checked; before any setter runs the code reads 0
 * and both strings read null.
 */
package com.welrilio.sdk.domain;

/**
 * 描述：支付结果
 *
 */
public class PayResult {

    //状态码
    private int mStatusCode;
    //状态信息
    private String mStatusMsg;
    //交易号
    private String mTradeNo;

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMsg() {
        return mStatusMsg;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public void setStatusCode(int mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    public void setStatusMsg(String mStatusMsg) {
        this.mStatusMsg = mStatusMsg;
    }

    public void setTradeNo(String mTradeNo) {
        this.mTradeNo = mTradeNo;
    }

    @Override
    public String toString() {
        return "PyaResult{" +
                "mStatusCode=" + mStatusCode +
                ", mStatusMsg='" + mStatusMsg + '\'' +
                ", mTradeNo='" + mTradeNo + '\'' +
                '}';
    }
}
