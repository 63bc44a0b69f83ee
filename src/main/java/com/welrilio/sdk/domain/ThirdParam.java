/*
 * Bag of twelve optional strings: a type and username, the server and role details (server id and
 * name, role id, name and level), the login platform, and order details (name, amount, trade
 * number, pay platform). Every field is written and read only through its setter and getter, with
 * no checks or conversions, so a value the caller never sets stays null. The static newInstance
 * factory and the implicit public constructor both give an empty instance, and toString prints all
 * twelve fields for logging.
 */
package com.welrilio.sdk.domain;

/**
 * 描述：访问第三参数的参数
 *
 */
public class ThirdParam {

    //类型
    private String mType;

    // UserName
    private String mUsername;

    private String mServerID;

    private String mServerName;

    private String mRoleID;

    private String mRoleName;

    /**
     * Kept as text like every other field, so a level of 10 is stored as "10".
     */
    private String mRoleLevel;

    private String mLoginPlatform;

    private String mOrderName;

    /**
     * Amount kept as text; nothing here parses or rounds it.
     */
    private String mOrderMoney;

    private String mTradeNo;

    private String mPayPlatform;

    /**
     * Same as new ThirdParam(); every field starts null.
     */
    public static ThirdParam newInstance(){
        return new ThirdParam();
    }

    public String getLoginPlatform() {
        return mLoginPlatform;
    }

    public String getOrderMoney() {
        return mOrderMoney;
    }

    public String getOrderName() {
        return mOrderName;
    }

    public String getPayPlatform() {
        return mPayPlatform;
    }

    public String getRoleID() {
        return mRoleID;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getServerID() {
        return mServerID;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public String getType() {
        return mType;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setLoginPlatform(String loginPlatform) {
        this.mLoginPlatform = loginPlatform;
    }

    public void setOrderMoney(String orderMoney) {
        this.mOrderMoney = orderMoney;
    }

    public void setOrderName(String orderName) {
        this.mOrderName = orderName;
    }

    public void setPayPlatform(String payPlatform) {
        this.mPayPlatform = payPlatform;
    }

    public void setRoleID(String roleID) {
        this.mRoleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.mRoleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }

    public void setServerID(String serverID) {
        this.mServerID = serverID;
    }

    public void setServerName(String serverName) {
        this.mServerName = serverName;
    }

    public void setTradeNo(String tradeNo) {
        this.mTradeNo = tradeNo;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    @Override
    public String toString() {

        // Prints name='value' pairs in declaration order; null fields show as 'null', e.g.
        // mTradeNo='null' before a trade number is set.
        return "ThirdParam{" +
                "mType='" + mType + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mServerID='" + mServerID + '\'' +
                ", mServerName='" + mServerName + '\'' +
                ", mRoleID='" + mRoleID + '\'' +
                ", mRoleName='" + mRoleName + '\'' +
                ", mRoleLevel='" + mRoleLevel + '\'' +
                ", mLoginPlatform='" + mLoginPlatform + '\'' +
                ", mOrderName='" + mOrderName + '\'' +
                ", mOrderMoney='" + mOrderMoney + '\'' +
                ", mTradeNo='" + mTradeNo + '\'' +
                ", mPayPlatform='" + mPayPlatform + '\'' +
                '}';
    }
}
