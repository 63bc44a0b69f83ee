/*
 * Process-wide entry point for account storage and a boolean preference flag. Each account call
 * opens a fresh UserDao and delegates one query or write to it, so nothing is cached between
 * calls. clearAccessToken chains getCurrentUser and saveUser. The three switch methods read and
 * write the same preference file and key through SpUtil.
 */
package com.welrilio.sdk.session;

import android.content.Context;

import com.welrilio.sdk.user.storage.UserDao;
import com.welrilio.sdk.utils.SpUtil;

import java.util.LinkedList;

public class UserManager {

    private UserManager() {

    }

    public static UserManager getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    /**
     * 返回最近一次登录的用户
     * 注意：此方法是耗时操作，请勿在UI线程调用
     *
     * @param context
     * @return
     */
    public UserInfo getCurrentUser(Context context) {
        // UserDao returns a blank UserInfo, not null, when the table is empty.
        UserDao userDao = UserDao.open(context);
        return userDao.getLatestUser();
    }

    /**
     * 保存用户数据
     * 注意：此方法是耗时操作，请勿在UI线程调用
     *
     * @param context
     * @param user
     */
    public void saveUser(Context context, UserInfo user) {
        UserDao userDao = UserDao.open(context);
        userDao.save(user);
    }

    /**
     * 获取所有用户
     * 注意：此方法是耗时操作，请勿在UI线程调用
     *
     * @param context
     * @return
     */
    public LinkedList<UserInfo> getAllUsers(Context context) {
        UserDao userDao = UserDao.open(context);
        return userDao.getAllOwnPlatformUsers();
    }

    /**
     * 删除指定用户
     * 注意：此方法是耗时操作，请勿在UI线程调用
     *
     * @param context
     * @param user
     */
    public void deleteUser(Context context, UserInfo user) {
        UserDao userDao = UserDao.open(context);
        userDao.delete(user);
    }

    /**
     * 清除access_token
     * 注意：此方法是耗时操作，请勿在UI线程调用
     * @param context
     */
    public void clearAccessToken(Context context){
        //覆写用户access_token
        UserInfo user = getCurrentUser(context);
        // getLatestUser never returns null, so this branch also runs for an empty table, saving a
        // blank account.
        if(user != null){
            user.setAccessToken("");
            // save matches the existing row by username or open id and overwrites every column, so
            // only the token changes and the account stays the latest one.
            saveUser(context, user);
        }
    }

    /**
     * 开启api杀拦截
     * @param context
     */
    public void enableKillSwitch(Context context){
        SpUtil.putBoolean(context, "P_F_U", "kil", true);
    }

    /**
     * 关闭api杀拦截
     * @param context
     */
    public void disableKillSwitch(Context context){
        SpUtil.putBoolean(context, "P_F_U", "kil", false);
    }

    /**
     * 查看api杀拦截是否开启
     * @param context
     * @return
     */
    public boolean isKillSwitchEnabled(Context context){
        // An unset flag reads as false, the same value disableKillSwitch writes.
        return SpUtil.getBoolean(context, "P_F_U", "kil", false);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and exactly once under class initialization rules.
     */
    private static class UserManagerHolder {
        private final static UserManager INSTANCE = new UserManager();
    }
}
