/*
 * Holds one stored login account: name, password, open id, access and refresh tokens, platform and
 * last login time. UserDao fills and persists it column by column, and UserManager hands it to
 * callers. Every string field starts as an empty string, so a new or blank instance returns ""
 * rather than null from its getters, unless a setter was given null.
 */
package com.welrilio.sdk.session;

public class UserInfo {
    private String username = "";
    private String password = "";
    private String openId = "";
    private String accessToken = "";
    private String refreshToken = "";

    /**
     * Milliseconds or any other unit is not enforced here; UserDao sorts rows by this value in
     * descending order, so the largest value is treated as the most recent login.
     */
    private long lastLoginTime = 0;//上次登录时间

    private String platform = "";
    
    /**
     * Same as calling the public constructor; the instance is blank until its setters are called.
     */
    public static UserInfo create(){
    	return new UserInfo();
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setUsername(String username){
    	this.username = username;
    }
	
	public String getUsername(){
		return this.username;
	}

    public void setPassword(String password){
    	this.password = password;
    }
	
	public String getPassword(){
		return this.password;
	}

    public void setPlatform(String platform){
		this.platform = platform;
	}

	public String getPlatform(){
		return this.platform;
	}

    public void setOpenId(String openId){
        this.openId = openId;
    }

    public String getOpenId(){
        return  this.openId;
    }

    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

    public String getAccessToken(){
        return this.accessToken;
    }

    public void setRefreshToken(String refreshToken){
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken(){
        return  this.refreshToken;
    }

    public long getLastLoginTime(){
        return this.lastLoginTime;
    }

    /**
     * Lists every field, including the password and both tokens, under names prefixed with "m".
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "mUsername='" + username + '\'' +
                ", mPassword='" + password + '\'' +
                ", mOpenId='" + openId + '\'' +
                ", mAccessToken='" + accessToken + '\'' +
                ", mRefreshToken='" + refreshToken + '\'' +
                ", mLastLoginTime=" + lastLoginTime +
                ", mPlatform='" + platform + '\'' +
                '}';
    }
}
