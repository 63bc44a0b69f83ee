/*
 * Fetches the SDK login configuration for this package and opens the account login dialog with the
 * login platforms and register page it lists. Before the dialog opens, it stores the online check
 * interval in UnderageController and the float configuration in BaseConfig. An error reply shows
 * its message and code; an unreadable one shows the timeout prompt.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.PackageInfoParams;
import com.welrilio.sdk.session.config.UnderageController;
import com.welrilio.sdk.login.AccountLoginDialog;
import com.welrilio.sdk.utils.PromptDialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLoginConfigTask extends BaseTask {

    public GetLoginConfigTask(Context context) {
        super(context, null);
    }

    protected String requestSdkConfig(Void... voids) {
        return HttpUtil.httpPost("GetLoginConfigTask", "https://gameapi.sdk.example/user/api/sdk_config",
                PackageInfoParams.create(mTaskContext).signWithClientSecret());
    }

    protected void parseConfigResult(String retJson) {
        try {
            JSONObject retObj = new JSONObject(retJson);
            boolean success = retObj.optBoolean("success");
            String retMsg = retObj.optString("message");
            int errCode = retObj.optInt("error_code");
            if (success) {
                JSONObject userConfig = retObj.optJSONObject("user_config");
                // A reply without user_config or login_platform throws here or at toString and
                // ends in the timeout prompt.
                JSONArray loginArray = userConfig.optJSONArray("login_platform");
                String registerPage = userConfig.optString("register_page");
                JSONArray floatConfig = userConfig.optJSONArray("float_config");
                // online_post_minute is read from the top level of the reply, not from
                // user_config, and defaults to 1 when absent.
                int onLinePostMinute = retObj.optInt("online_post_minute", 1);
                UnderageController.getInstance().setCheckIntervalMinutes(onLinePostMinute);
                // Without a float_config array, the previous BaseConfig value is kept.
                if (floatConfig != null) {
                    BaseConfig.sFloatConfig = floatConfig.toString();
                }
                AccountLoginDialog.showAccountLoginDialog(mTaskContext, loginArray.toString(), registerPage);
            } else {
                PromptDialogUtil.showPrompt(mTaskContext, retMsg + "(" + errCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PromptDialogUtil.showPrompt(mTaskContext, "网络超时(GLCT)");
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestSdkConfig((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        parseConfigResult((String)result);
    }
}
