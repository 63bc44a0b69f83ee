/*
 * Collects a real name, ID card number and phone before payment and validates them locally. It
 * then posts them with the sign-in data to the bind-ID-card endpoint. On success it starts
 * GetPayConfigTask with the same signInResult and order, and dismisses itself. The confirm button
 * runs validation, and the close icon dismisses with a notice that unverified users cannot
 * recharge. Server errors and unparseable replies show a prompt and leave the dialog open for
 * another try.
 */
package com.welrilio.sdk.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.RealNameParams;
import com.welrilio.sdk.task.GetPayConfigTask;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.ValidateUtil;

import org.json.JSONObject;

/**
 * 支付页面的实名注册对话框
 */

public class RealNameDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameEdit;            //姓名编辑框
    private EditText idCardEdit;        //身份证号码编辑框
    private EditText phoneEdit;        //实名登记手机号编辑框

    /**
     * Copied from the edit boxes in submitRealName and read later by BindIdCardTask on a
     * background thread.
     */
    private String realName;            //真实姓名
    private String idCard;                //身份证号码
    private String phone;            //实名登记手机号

    private Button confirmButton;        //确定按钮
    private ImageView closeImage;       //关闭图标

    /**
     * Held only to pass on, first to RealNameParams for the bind request and then to
     * GetPayConfigTask.
     */
    private SignInResult signInResult;    //sdk.signIn服务器端返回的部分数据
    private Order order;                //订单

    public RealNameDialog(Context context, SignInResult signInResult, Order order) {
        super(context);
        this.signInResult = signInResult;
        this.order = order;
    }

    /**
     * Builds and shows the dialog in one call; the dialog instance is not returned to the caller.
     */
    public static void showRealNameDialog(Context context, SignInResult signInResult, Order order) {
        RealNameDialog dialog = new RealNameDialog(context, signInResult, order);
        dialog.show();
    }

    /**
     * Looks up every view and attaches the click listeners. It is called from onCreate, after the
     * base dialog has set up its layout.
     */
    private void initViews() {
        nameEdit = (EditText) findViewByResName("welrilio_real_name_et");
        idCardEdit = (EditText) findViewByResName("welrilio_id_card_et");
        phoneEdit = (EditText) findViewByResName("welrilio_tel_num_et");

        confirmButton = (Button) findViewByResName("welrilio_confirm_btn");
        closeImage = (ImageView) findViewByResName("welrilio_close_iv");

        // The title is set in code, with fake bold applied to the text paint rather than through a
        // bold typeface.
        TextView titleText = (TextView) findViewByResName("welrilio_title_tv");
        titleText.setText("实名登记");
        titleText.getPaint().setFakeBoldText(true);

        confirmButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    /**
     * 绑定身份证号
     */
    private void submitRealName() {
        // Values are trimmed, so input made only of spaces counts as empty.
        realName = nameEdit.getText().toString().trim();
        idCard = idCardEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();

        /**
         * 必填项的判断
         */
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            // Checks run in order and stop at the first failure, each shown as a toast: empty name
            // or ID, empty phone, name format, then ID format.
            ToastUtil.def("姓名、身份证号码不能为空", context);
        } else if (TextUtils.isEmpty(phone)) {
            // The phone is only checked for being non-empty; no format rule is applied to it.
            ToastUtil.def("手机号不能为空", context);
        } else if (!ValidateUtil.isValidRealName(realName)) {
            ToastUtil.centerL("姓名格式不合法\n长度应为2至6个汉字", context);
        } else if (!ValidateUtil.isValidIdCard(idCard)) {
            ToastUtil.centerL("身份证不合法，请输入正确的身份证号码", context);
        } else {
            // Reached only once all four checks pass; the trimmed values are already stored in the
            // fields the task reads.
            new BindIdCardTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * 实名注册完毕后调用支付接口
     */
    private void proceedToPay() {
        // The task is started before dismiss and works from the saved signInResult and order, not
        // from the dialog's views.
        GetPayConfigTask task = new GetPayConfigTask(context, signInResult, order);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_realname_registration_on_pre_pay");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            submitRealName();
        } else if (v.getId() == closeImage.getId()) {
            // Closing without verifying does not start payment; the user is only told that
            // unverified accounts cannot recharge.
            ToastUtil.defL("未实名用户不能充值", context);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private class BindIdCardTask extends BaseTask {
        public BindIdCardTask(Context context) {
            super(context, null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestBindIdCard((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleBindResponse((String) result);
        }

        protected String requestBindIdCard(Void... params) {
            // The body combines fields from signInResult with the three trimmed values captured in
            // submitRealName.
            return HttpUtil.httpPost("BindIdCardTask", "https://gameapi.sdkservice.example/user/api/bind_id_card",
                    RealNameParams.create(signInResult, realName, idCard, phone).buildQueryString());
        }

        protected void handleBindResponse(String responseJson) {
            try {
                JSONObject jsonResult = new JSONObject(responseJson);
                // A missing "success" key reads as false, so the reply is shown as an error, with
                // message and error_code defaulting to empty and 0.
                boolean successful = jsonResult.optBoolean("success");
                String message = jsonResult.optString("message");
                int errorCode = jsonResult.optInt("error_code");

                if (successful) {
                    // Only success moves on to payment; a failure keeps the dialog open so the
                    // user can correct the input and resubmit.
                    proceedToPay();
                } else {
                    PromptDialogUtil.showPrompt(context, message + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, for example a reply that is not valid JSON, lands here with a
                // fixed network-timeout prompt.
                PromptDialogUtil.showPrompt(context, "网路超时(RNROPPD)");
            }
        }
    }
}
