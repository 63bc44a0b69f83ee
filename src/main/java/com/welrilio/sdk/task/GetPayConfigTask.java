/*
 * Fetches the payment configuration for a signed-in user and an order, then opens PayActivity for
 * that order. The request sends the order's role level together with the signed-in user. The
 * platform string from the reply's pay_config is written onto the order before the screen starts.
 * An error reply shows its message and code, and an unreadable reply shows the timeout prompt.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.SignInExtraParams;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.pay.PayActivity;
import com.welrilio.sdk.utils.PromptDialogUtil;

import org.json.JSONObject;

public class GetPayConfigTask extends BaseTask {
    private SignInResult signInResult;
    private Order order;

    public GetPayConfigTask(Context context, SignInResult signInResult, Order order) {
        super(context, null);
        this.signInResult = signInResult;
        this.order = order;
    }

    protected String requestPayConfig(Void... voids) {
        // The order must not be null, because its role level is read here during the background
        // step.
        return HttpUtil.httpPost("GetPayConfigTask", "https://gameapi.sdk.example/pay/api/sdk_config",
                SignInExtraParams.create(mTaskContext, signInResult, order.getRoleLevel()).signWithClientSecret());
    }

    protected void parseConfigResult(String retJson) {
        try {
            JSONObject retObj = new JSONObject(retJson);
            boolean success = retObj.optBoolean("success");
            String retMsg = retObj.optString("message");
            int errCode = retObj.optInt("error_code");
            if (success) {
                // A success reply without pay_config throws at optString and is shown as the
                // timeout prompt; a missing platform gives an empty string.
                JSONObject payObj = retObj.optJSONObject("pay_config");
                String platforms = payObj.optString("platform");
                // The platforms are set on the order before start, so the pay screen receives
                // them.
                order.setPlatforms(platforms);
                PayActivity.start(mTaskContext, order);
            } else {
                PromptDialogUtil.showPrompt(mTaskContext, retMsg + "(" + errCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PromptDialogUtil.showPrompt(mTaskContext, "网络超时(GPCT)");
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestPayConfig((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        parseConfigResult((String)result);
    }
}
