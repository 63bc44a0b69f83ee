/*
 * Tells the server the current user is logging out, then calls the callback whatever the server
 * replied.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.TokenParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.session.UserManager;

public class LogOutTask extends BaseTask {
    private LogOutCallback callback;

    public LogOutTask(Context context, LogOutCallback callback) {
        super(context, null);
        this.callback = callback;
    }

    protected String requestLogout(Void... voids) {
        // The token is read from the current user at request time, on the background thread.
        String accessToken = UserManager.getInstance().getCurrentUser(mTaskContext).getAccessToken();
        return HttpUtil.httpPost("LogOutTask", "https://gameapi.sdk.example/user/api/logout",
                TokenParams.create(accessToken).signWithClientSecret());
    }

    /**
     * The response is not inspected: onLogoutDone runs after any reply, including null, and runs a
     * second time only if the first call throws.
     */
    protected void onLogoutResponse(String retJson) {
        try {
            callback.onLogoutDone();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLogoutDone();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestLogout((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        onLogoutResponse((String)result);
    }

    public interface LogOutCallback {
        void onLogoutDone();
    }
}
