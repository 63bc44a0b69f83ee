/*
 * Carries one payment order as thirteen string fields: the payment side (platform, user, access
 * token, order name, outside order number, amount, notify URL, extension data) and the game role
 * side (level, name, id, server id and name). Every field has a plain getter and setter with no
 * checks, so any may stay null and the amount keeps whatever text format the caller passes. It
 * implements Serializable and holds only Strings, so a whole order can go through Java
 * serialization.
 */
package com.welrilio.sdk.domain;

import java.io.Serializable;

/**
 * 描述：支付订单参数
 *
 */
public class Order implements Serializable {

    //支付平台
    private String mPlatforms;
    //用户ID
     private String mUsername;
    //授权码
    private String mAccessToken;
    //订单名称
    private String mOrderName;
    //外部订单号
     private String mOrderNo;
    //消费金额
    private String mOrderMoney;
    //通知URL
    private String mNotifyUrl;
    //订单扩展
    private String mOrderExtend;

    //等级
    private String mRoleLevel;
    //游戏角色
    private String mRoleName;
    //服务器ID
    private String mServerId;
    //服务器名称
    private String mServerName;
    //游戏角色ID
    private String mRoleId;

    /**
     * Returns the token exactly as set; this class never fills it in itself.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public String getOrderExtend() {
        return mOrderExtend;
    }

    public String getOrderMoney() {
        return mOrderMoney;
    }

    public String getOrderName() {
        return mOrderName;
    }

    public String getOrderNo() {
        return mOrderNo;
    }

    public String getPlatforms() {
        return mPlatforms;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    /**
     * Kept as an opaque string; nothing here checks that it is a well-formed URL.
     */
    public void setNotifyUrl(String mNotifyUrl) {
        this.mNotifyUrl = mNotifyUrl;
    }

    public void setOrderExtend(String mOrderExtend) {
        this.mOrderExtend = mOrderExtend;
    }

    /**
     * Stored as given and never parsed, so "6" and "6.00" are kept as two different texts.
     */
    public void setOrderMoney(String mOrderMoney) {
        this.mOrderMoney = mOrderMoney;
    }

    public void setOrderName(String mOrderName) {
        this.mOrderName = mOrderName;
    }

    /**
     * Stored verbatim; no uniqueness or format check happens in this class.
     */
    public void setOrderNo(String mOrderNo) {
        this.mOrderNo = mOrderNo;
    }

    public void setPlatforms(String mPlatforms) {
        this.mPlatforms = mPlatforms;
    }

    public void setRoleId(String mRoleId) {
        this.mRoleId = mRoleId;
    }

    public void setRoleLevel(String mRoleLevel) {
        this.mRoleLevel = mRoleLevel;
    }

    public void setRoleName(String mRoleName) {
        this.mRoleName = mRoleName;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public void setServerName(String mServerName) {
        this.mServerName = mServerName;
    }

    public void setUsername(String userName) {
        this.mUsername = userName;
    }

    @Override
    public String toString() {
        // Lists fields as name='value' pairs separated by commas inside Order{...}; a null field
        // shows as 'null'.
        return "Order{" +
                "mPlatforms='" + mPlatforms + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", mOrderName='" + mOrderName + '\'' +
                ", mOrderNo='" + mOrderNo + '\'' +
                ", mOrderMoney='" + mOrderMoney + '\'' +
                ", mNotifyUrl='" + mNotifyUrl + '\'' +
                ", mOrderExtend='" + mOrderExtend + '\'' +
                ", mRoleLevel='" + mRoleLevel + '\'' +
                ", mRoleName='" + mRoleName + '\'' +
                ", mServerId='" + mServerId + '\'' +
                ", mServerName='" + mServerName + '\'' +
                '}';
    }
}
