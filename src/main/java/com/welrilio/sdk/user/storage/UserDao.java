/*
 * Reads and writes the "user" table that UserDbHelper creates, mapping each row to a UserInfo. A
 * row is keyed by username when its platform equals the SDK's own platform string, and by open id
 * otherwise. exists, update and delete all apply that same rule, and save combines exists with
 * update or insert. Each instance opens a writable database in its constructor.
 */
package com.welrilio.sdk.user.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrilio.sdk.session.UserInfo;

import java.util.LinkedList;

public class UserDao {

    private SQLiteDatabase database;

    private UserDao(Context context) {
        UserDbHelper userDbHelper = new UserDbHelper(context);
        database = userDbHelper.getWritableDatabase();
    }

    public static UserDao open(Context context) {
        return new UserDao(context);
    }

    /**
     * 返回最新一个登录用户
     * 注意：本方法是耗时操作，请勿在UI线程
     * @return
     */
    public UserInfo getLatestUser() {
        // Sorting by last login time descending makes the first row the most recent login.
        Cursor cursor = database.query("user",
                null,
                null,
                null,
                null,
                null,
                "last_login_time desc");

        UserInfo user = null;
        if (cursor.moveToFirst()) {
            user = new UserInfo();
            // getColumnIndex relies on the column names created in UserDbHelper; a renamed column
            // would return -1 here.
            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
            user.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
            user.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
            user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
            user.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
            cursor.close();
        }else{
            cursor.close();

            // An empty table yields a blank UserInfo instead of null, so callers get empty strings
            // and a zero time.
            user = new UserInfo();
        }
        return user;
    }

    /**
     * 注意：本方法是耗时操作，请勿在UI线程
     * 保存用户
     * @param user
     */
    public void save(UserInfo user) {
        // This acts as an upsert: an existing match is overwritten in full, otherwise a new row is
        // inserted.
        if (exists(user)) {
            update(user);
        } else {
            ContentValues values = new ContentValues();
            values.put("username", user.getUsername());
            values.put("password", user.getPassword());
            values.put("open_id", user.getOpenId());
            values.put("access_token", user.getAccessToken());
            values.put("refresh_token", user.getRefreshToken());
            values.put("last_login_time", user.getLastLoginTime());
            values.put("platform", user.getPlatform());

            database.insert("user", null, values);
        }
    }

    /**
     * 获取所有用户
     * 注意：本方法是耗时操作，请勿在UI线程
     * @return
     */
    public LinkedList<UserInfo> getAllOwnPlatformUsers() {
        // Only rows whose platform is the SDK's own value are returned, newest login first;
        // other-platform accounts are excluded.
        Cursor cursor = database.query("user",
                null,
                "platform=?",
                new String[]{"welrilio"},
                null,
                null,
                "last_login_time desc");
        LinkedList<UserInfo> users = new LinkedList<UserInfo>();
        // Starting before the first row, moveToNext visits each row once; an empty result gives an
        // empty list.
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
            user.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
            user.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
            user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("last_login_time")));
            user.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
            users.add(user);
        }
        cursor.close();

        return users;
    }

    /**
     * 删除用户
     * 注意：本方法是耗时操作，请勿在UI线程
     * @param user
     */
    public void delete(UserInfo user) {
    	// Must use the same key choice as exists and update, or a saved account could not be found
    	// or removed.
    	if("welrilio".equals(user.getPlatform())){
    		database.delete("user", "username=?", new String[]{user.getUsername()});
    	}else{
    		database.delete("user", "open_id=?", new String[]{user.getOpenId()});
    	}
    }

    /**
     * 更新用户
     * 注意：本方法是耗时操作，请勿在UI线程
     * @param user
     */
    public void update(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("password", user.getPassword());
        values.put("open_id", user.getOpenId());
        values.put("access_token", user.getAccessToken());
        values.put("refresh_token", user.getRefreshToken());
        values.put("last_login_time", user.getLastLoginTime());
        values.put("platform", user.getPlatform());
        // Every row matching the key is rewritten, so duplicate usernames or open ids all receive
        // these values.
        if("welrilio".equals(user.getPlatform())){
	        database.update("user",
	                values,
	                "username=?",
	                new String[]{user.getUsername()});
        }else{
        	database.update("user",
	                values,
	                "open_id=?",
	                new String[]{user.getOpenId()});
        }
    }

    /**
     * 判断用户是否存在
     * 注意：本方法是耗时操作，请勿在UI线程
     * @param user
     * @return
     */
    public boolean exists(UserInfo user) {
    	Cursor cursor;
    	if("welrilio".equals(user.getPlatform())){
	        cursor = database.query("user",
	                null,
	                "username=?",
	                new String[]{user.getUsername()},
	                null,
	                null,
	                "last_login_time desc");
    	}else{
    		cursor = database.query("user",
	                null,
	                "open_id=?",
	                new String[]{user.getOpenId()},
	                null,
	                null,
	                "last_login_time desc");
    	}
        // True when at least one row matches; the sort order does not affect the result.
        boolean exist = cursor.moveToFirst();
        cursor.close();

        return exist;
    }
}
