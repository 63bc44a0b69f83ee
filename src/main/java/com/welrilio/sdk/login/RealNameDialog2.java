/*
 * Collects a name, an ID card number and a phone number as the first step of registration, then
 * hands them to RegisterDialog2 for the username and password step. The dialog can only be built
 * through showRealNameDialog, which constructs and shows it; onCreate then binds the views through
 * initViews. A tap on next runs validateAndProceed, which stores the trimmed inputs in the fields
 * and opens the second dialog only when every check passes. Skip opens the second dialog with
 * whatever the fields already hold, and back dismisses this one.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.ValidateUtil;

public class RealNameDialog2 extends BaseDialog implements View.OnClickListener {

    private EditText nameEditText;
    private EditText idCardEditText;
    private EditText telEditText;
    private Button skipButton;
    private Button nextButton;
    private ImageView backImageView;

    /**
     * These are written only by validateAndProceed, and it writes them before it validates
     * anything. They stay null until next has been tapped at least once. Inputs that fail a check
     * are still stored here, and skip forwards them unchanged.
     */
    private String realName;
    private String idCard;
    private String telNum;

    private RealNameDialog2(Context context) {
        super(context);
    }

    public static void showRealNameDialog(Context context) {
        RealNameDialog2 realNameDialog = new RealNameDialog2(context);
        realNameDialog.show();
    }

    /**
     * Each view looked up here must exist in the layout from getLayoutId with the matching type,
     * or the cast or the listener call throws.
     */
    private void initViews() {
        nameEditText = (EditText) findViewByResName("welrilio_real_name_et");
        idCardEditText = (EditText) findViewByResName("welrilio_id_card_et");
        telEditText = (EditText) findViewByResName("welrilio_tel_num_et");
        skipButton = (Button) findViewByResName("welrilio_skip_btn");
        nextButton = (Button) findViewByResName("welrilio_next_btn");
        backImageView = (ImageView) findViewByResName("welrilio_back_iv");
        TextView title = (TextView) findViewByResName("welrilio_title_tv");
        title.setText("用户注册");
        title.getPaint().setFakeBoldText(true);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a single toast: empty
     * name or ID, empty phone, name format, ID format. The phone number is only checked for
     * emptiness here.
     */
    private void validateAndProceed() {
        realName = nameEditText.getText().toString().trim();
        idCard = idCardEditText.getText().toString().trim();
        telNum = telEditText.getText().toString().trim();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            ToastUtil.def("姓名、身份证号码不能为空", context);
            return;
        }

        if (TextUtils.isEmpty(telNum)) {
            ToastUtil.def("手机号不能为空", context);
            return;
        }

        if (!ValidateUtil.isValidRealName(realName)) {
            ToastUtil.centerL("姓名格式不合法\n长度应为2至6个汉字", context);
            return;
        }

        if (!ValidateUtil.isValidIdCard(idCard)) {
            ToastUtil.centerL("身份证不合法，请输入正确的身份证号码", context);
            return;
        }

        RegisterDialog2.showRegisterDialog(context, realName, idCard, telNum);
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_register_rn_1");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, so the three ids must differ within the layout.
        if (v.getId() == skipButton.getId()) {
            RegisterDialog2.showRegisterDialog(context, realName, idCard, telNum);
        } else if (v.getId() == nextButton.getId()) {
            validateAndProceed();
        } else if (v.getId() == backImageView.getId()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }
}
