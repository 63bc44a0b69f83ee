/*
 * Collects a real name, ID number and phone number after sign-in, submits them, and decides from
 * the reply whether the sign-in may finish. submit validates the three inputs and starts
 * VerifyIdCardTask. The reply may carry an fcm block whose age is written into the SignInResult
 * passed to the constructor. Minors blocked by the reply are sent back to login configuration
 * instead of finishing. finishSignIn tells ZDSdkManager the sign-in succeeded and dismisses all
 * dialogs. The skip button reaches it directly, while the back icon refuses entry.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.RealNameParams;
import com.welrilio.sdk.task.GetLoginConfigTask;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.ValidateUtil;
import com.welrilio.sdk.utils.ResUtil;

import org.json.JSONObject;

public class RealNameDialog extends BaseDialog implements View.OnClickListener {
    private EditText realNameEt;
    private EditText idCardEt;
    private EditText phoneEt;
    private Button skipBtn;
    private Button confirmBtn;
    private ImageView backIv;

    /**
     * Filled by submit before the task starts. The background request reads the values from here.
     */
    private String realName;
    private String idCard;
    private String phone;


    /**
     * Shared with the caller. RealNameParams reads it to build the request, and handleResponse
     * writes the age into it.
     */
    private SignInResult signInResult;

    public RealNameDialog(Context context,SignInResult result) {
        super(context);
        this.signInResult = result;
    }

    public static void launch(Context context,SignInResult result) {
        new RealNameDialog(context,result).show();
    }

    private void initViews() {
        realNameEt = (EditText) findViewByResName("welrilio_real_name_et");
        idCardEt = (EditText) findViewByResName("welrilio_id_card_et");
        phoneEt = (EditText) findViewByResName("welrilio_tel_num_et");
        skipBtn = (Button) findViewByResName("welrilio_skip_btn");
        confirmBtn = (Button) findViewByResName("welrilio_confirm_btn");
        backIv = (ImageView) findViewByResName("welrilio_back_iv");

        TextView titleTv = (TextView) findViewByResName("welrilio_title_tv");
        titleTv.setText("实名登记");
        titleTv.getPaint().setFakeBoldText(true);

        skipBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    private void submit() {
        realName = realNameEt.getText().toString().trim();
        idCard = idCardEt.getText().toString().trim();
        phone = phoneEt.getText().toString().trim();
        // Checks run in this order: name and ID not empty, then phone not empty, then name format,
        // then ID format. The request is sent only when all of them pass.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.def("手机号不能为空", context);
            } else {
                // 姓名校验：允许 2~6 位汉字
                if (!ValidateUtil.isValidRealName(realName)) {
                    ToastUtil.centerL("姓名格式不合法\n长度应为2至6个汉字", context);
                    return;
                }
                // 身份证号码校验
                if (!ValidateUtil.isValidIdCard(idCard)) {
                    ToastUtil.centerL("身份证不合法，请输入正确的身份证号码", context);
                    return;
                }
                new VerifyIdCardTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            ToastUtil.def("姓名、身份证号码不能为空", context);
        }
    }

    /**
     * 实名登记接口
     */
    private class VerifyIdCardTask extends BaseTask {
        public VerifyIdCardTask(Context context) {
            super(context, null);
        }

        /**
         * Called from doInBackground. Posts the signed parameters and returns the raw body, which
         * handleResult passes to handleResponse.
         */
        protected String requestVerify(Void... noUsed) {
            final String url = "https://gameapi.portal.example/user/api/bind_id_card";
            return HttpUtil.httpPost("BindIdCardTask", url,
                    RealNameParams.create(signInResult,realName,idCard,phone).signWithClientSecret());
        }

        protected void handleResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optBoolean and optInt give false and 0 for missing keys. A reply without success
                // is therefore treated as a failure, and a missing age counts as 0.
                boolean success = jsonObject.optBoolean("success");
                String msg = jsonObject.optString("message");
                int errorCode = jsonObject.optInt("error_code");
                if (success) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // With no data or no fcm block there are no limits to check, so sign-in
                    // finishes at once.
                    if (dataObj == null) {
                        finishSignIn();
                        return;
                    }
                    JSONObject fcmObj = dataObj.optJSONObject("fcm");
                    if (fcmObj == null) {
                        finishSignIn();
                        return;
                    }

                    boolean ignore = fcmObj.optBoolean("ignore");
                    int userTotalTime = fcmObj.optInt("user_total_time");
                    int userUsedTime = fcmObj.optInt("user_userd_time");
                    boolean prohibition = fcmObj.optBoolean("underage_prohibition");
                    int age = fcmObj.optInt("user_age");
                    String prohibitionTip = fcmObj.optString("prohibition_tip");
                    // The age is recorded on the shared result even when the user is then blocked.
                    signInResult.setAge(age);

                    // Both blocking branches need ignore false and an age from 1 to 17, so age 0
                    // always lets the user through. Example: prohibition true and age 16 blocks
                    // with the server's tip. Prohibition false with used 7200, total 7200 and age
                    // 16 hits the daily-limit branch. A total of 0 would finish sign-in instead.
                    if (!ignore && prohibition && age > 0 && age < 18) {
                        ToastUtil.centerL(prohibitionTip, mTaskContext);
                        // 获取登录配置
                        new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else if (!ignore && userUsedTime > 0 && userTotalTime > 0 &&
                            userUsedTime >= userTotalTime && age > 0 && age < 18) {
                        ToastUtil.centerL("温馨提示：\n您还未成年，今日游戏时长已达上限，请注意休息，明天再来", mTaskContext);
                        // 获取登录配置
                        new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        finishSignIn();
                    }
                } else {
                    // A failure shows the server message with its code. For example, message abc
                    // with error_code 1001 gives abc(1001).
                    PromptDialogUtil.showPrompt(context, msg + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                // Any parse failure, such as a body that is not JSON, ends in a timeout prompt
                // tagged RNRD.
                e.printStackTrace();
                PromptDialogUtil.showPrompt(context, "网路超时(RNRD)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestVerify((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleResponse((String) result);
        }

    }

    /**
     * Reports success to ZDSdkManager first, then dismisses every dialog on the stack.
     */
    private void finishSignIn() {
        ZDSdkManager.getInstance().onSignInSuccess();
        DialogManager.getInstance().dismissAll();
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_realname_registration");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == skipBtn.getId()) {
            // Skipping completes sign-in without any real-name submission.
            finishSignIn();
            dismiss();
        } else if (v.getId() == confirmBtn.getId()) {
            submit();
        } else if (v.getId() == backIv.getId()) {
            // The back icon does not finish sign-in. It shows a refusal, restarts the login-config
            // fetch and closes the dialog.
            ToastUtil.centerL("对不起，未实名登记用户不能进入游戏",context);
            new GetLoginConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
