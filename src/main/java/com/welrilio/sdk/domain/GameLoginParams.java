/*
 * Mutable holder for a game role's id and name plus the id and name of its server; every field is
 * set and read through plain accessors with no checks, so any of them stays null until its setter
 * runs.
 */
package com.welrilio.sdk.domain;

/**
 * 描述：角色信息参数
 *
 *
 */
public class GameLoginParams {

    private String mRoleId;

    private String mRoleName;

    private String mServerId;

    private String mServerName;

    public String getmRoleId() {
        return mRoleId;
    }

    public String getmRoleName() {
        return mRoleName;
    }

    public String getmServerId() {
        return mServerId;
    }

    public String getmServerName() {
        return mServerName;
    }

    public void setmRoleId(String mRoleId) {
        this.mRoleId = mRoleId;
    }

    public void setmRoleName(String mRoleName) {
        this.mRoleName = mRoleName;
    }

    public void setmServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public void setmServerName(String mServerName) {
        this.mServerName = mServerName;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, e.g. mRoleId='null'.
        return "GameLoginParams{" +
                "mRoleId='" + mRoleId + '\'' +
                ", mRoleName='" + mRoleName + '\'' +
                ", mServerId='" + mServerId + '\'' +
                ", mServerName='" + mServerName + '\'' +
                '}';
    }
}
