// Stand-in for the reporting manager (com.vxy.newgg.NewGGManagerAlias): keeps its init and every
// upload it is given, each as [method, arguments...].
package com.vxy.newgg;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewGGManagerAlias {
    private static final NewGGManagerAlias instance = new NewGGManagerAlias();
    public Activity activity;
    public String mark;
    public boolean debug;
    public final List<List<Object>> uploads = Collections.synchronizedList(new ArrayList<List<Object>>());

    public static NewGGManagerAlias getInstance() {
        return instance;
    }

    public void init(Activity activity, String mark, boolean debug) {
        this.activity = activity;
        this.mark = mark;
        this.debug = debug;
    }

    public void uploadCharge(Activity activity, String userId, String roleId, String orderId, int amount, int payTime) {
        keep("uploadCharge", userId, roleId, orderId, amount, payTime);
    }

    public void uploadEvent(Activity activity, String event, int time) {
        keep("uploadEvent", event, time);
    }

    public void uploadLogin(Activity activity, String userId, String roleId, int time) {
        keep("uploadLogin", userId, roleId, time);
    }

    public void uploadRegister(Activity activity, String userId, int time) {
        keep("uploadRegister", userId, time);
    }

    public void uploadRoleCreate(Activity activity, String userId, String roleId, String roleName, String serverId, int time) {
        keep("uploadRoleCreate", userId, roleId, roleName, serverId, time);
    }

    public void uploadRoleUpgrade(Activity activity, String userId, String roleId, String roleLevel, String serverId, int time) {
        keep("uploadRoleUpgrade", userId, roleId, roleLevel, serverId, time);
    }

    private void keep(Object... call) {
        uploads.add(Arrays.asList(call));
    }
}
