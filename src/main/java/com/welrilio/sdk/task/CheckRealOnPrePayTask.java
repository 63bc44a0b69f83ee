/*
 * Asks the server, before a payment, whether the signed-in user's ID card details are set and
 * bound, and picks the next pay step from the reply. The background step posts the signed login
 * parameters and returns the raw JSON string. The result step parses that string and either starts
 * GetPayConfigTask with the same user and order or opens the pay real-name dialog, so the order
 * reaches whichever screen comes next unchanged. Failures end in a prompt dialog.
 */
package com.welrilio.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.LoginParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.pay.RealNameDialog;
import com.welrilio.sdk.utils.PromptDialogUtil;

import org.json.JSONObject;

/**
 * 功能：支付前实名认证
 */

public class CheckRealOnPrePayTask extends BaseTask {
    private SignInResult signInResult;
    private Order order;

    public CheckRealOnPrePayTask(Context context, SignInResult signInResult, Order order) {
        super(context, null);
        this.signInResult = signInResult;
        this.order = order;
    }

    protected String requestCheckReal(Void... voids) {
        return HttpUtil.httpPost("CheckRealOnPrePayTask", "https://gameapi.sdk.example/user/api/check_real",
                LoginParams.create(signInResult).signWithClientSecret());
    }

    protected void parseCheckResult(String retJson) {
        try {
            // A null or non-JSON response, or a reply without a data object (dataObj is then
            // null), throws and lands in the catch, which shows the network timeout prompt.
            JSONObject retObj = new JSONObject(retJson);
            boolean success = retObj.optBoolean("success");
            String retMsg = retObj.optString("message");
            int errCode = retObj.optInt("error_code");
            if (success) {
                JSONObject dataObj = retObj.optJSONObject("data");
                int isRegister = dataObj.optInt("set_id_card");
                int isBind = dataObj.optInt("bind_id_card");
                // Only set_id_card 1 with bind_id_card 0 stops for the real-name dialog. A value
                // of 0, or any other combination, goes straight on to the pay config. Absent keys
                // read as 0 through optInt.
                if (isRegister == 0) {
                    GetPayConfigTask payConfigTask = new GetPayConfigTask(mTaskContext, signInResult, order);
                    payConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                } else if (isRegister == 1 && isBind == 0) {
                    RealNameDialog.showRealNameDialog(mTaskContext, signInResult, order);
                } else {
                    GetPayConfigTask payConfigTask = new GetPayConfigTask(mTaskContext, signInResult, order);
                    payConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                }
            } else {
                PromptDialogUtil.showPrompt(mTaskContext, retMsg + "(" + errCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PromptDialogUtil.showPrompt(mTaskContext, "网络超时(OPPT)");
        }
    }

    /**
     * The cast only holds when the task is executed with a Void[], as its callers do. Any
     * other array type throws ClassCastException.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return requestCheckReal((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        parseCheckResult((String)result);
    }
}
