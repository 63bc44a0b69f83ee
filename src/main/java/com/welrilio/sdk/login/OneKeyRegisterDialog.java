/*
 * Shows a registration form prefilled with a one-key account that ZDSdkManager already holds, and
 * completes that registration locally once the user accepts the terms. initViews copies the
 * username, password and token from ZDSdkManager into fields, and every later step uses those
 * copies. Pressing the main button with the box checked asks for storage permission. Either answer
 * leads to saveScreenshot and then completeRegister, which stores the user, reports the register
 * event, sets the ScreenshotPrompt flag, clears the one-key cache, dismisses the dialog and hands
 * a register-success result to the manager. The link to the login screen starts GetLoginConfigTask
 * instead, and no network call is made in this file.
 */
package com.welrilio.sdk.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.permission.PermissionRequester;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.storage.StoragePaths;
import com.welrilio.sdk.task.GetLoginConfigTask;
import com.welrilio.sdk.utils.DateUtils;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.PermissionUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.SpUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.view.NoUnderlineSpan;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

public class OneKeyRegisterDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleTv;
    private EditText usernameEt;
    private EditText passwordEt;
    private CheckBox protocolCb;
    private TextView protocolTv;
    private Button onekeyBtn;
    private TextView goLoginTv;

    /**
     * Both storage permissions. saveScreenshot takes the file route only when PermissionUtil
     * reports all of them held, while the runtime request asks only for the write one.
     */
    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Copied from ZDSdkManager in initViews. completeRegister relies on these copies because it
     * clears the manager's one-key cache before the result is delivered.
     */
    private String onekeyUsername;
    private String onekeyPassword;
    private String onekeyToken;

    
    /**
     * Set in initViews, so it stays null until onCreate has run.
     */
    private ZDSdkManager sdkManager;

    public OneKeyRegisterDialog(Context context) {
        super(context);
    }

    public static void launch(Context context) {
        new OneKeyRegisterDialog(context).show();
    }

    private void initViews() {
        titleTv = (TextView) findViewByResName("welrilio_title_tv");
        usernameEt = (EditText) findViewByResName("welrilio_username_et");
        passwordEt = (EditText) findViewByResName("welrilio_password_et");
        protocolCb = (CheckBox) findViewByResName("welrilio_protocol_cb");
        protocolTv = (TextView) findViewByResName("welrilio_user_protocol_tv");
        // The spans need LinkMovementMethod to receive taps. The transparent highlight removes the
        // colour a tapped link would otherwise show.
        protocolTv.setText(buildProtocolText());
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        onekeyBtn = (Button) findViewByResName("welrilio_onekey_btn");
        goLoginTv = (TextView) findViewByResName("welrilio_go_login_tv");

        // The edit boxes only display these values. completeRegister registers the cached fields
        // and never reads the text back, so typing in the boxes changes nothing that is saved.
        sdkManager = ZDSdkManager.getInstance();
        onekeyUsername = sdkManager.getOnekeyUsername();
        onekeyPassword = sdkManager.getOnekeyPassword();
        onekeyToken = sdkManager.getOnekeyToken();

        titleTv.setText("用户注册");
        usernameEt.setText(onekeyUsername);
        passwordEt.setText(onekeyPassword);

        protocolTv.setOnClickListener(this);
        onekeyBtn.setOnClickListener(this);
        goLoginTv.setOnClickListener(this);
    }

    private void requestStoragePermission() {
        // Every dialog on the DialogManager stack is dismissed before the permission prompt
        // appears.
        DialogManager.getInstance().dismissAll();
        sdkManager.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                "读取存储空间/照片权限说明",
                "用于在上传头像、照片等场景中读取相册和文件内容，注册场景中保存账号密码截图写入相册便于找回账号。",
                null,
                new PermissionRequester.PermissionCallback() {
                    // Both outcomes run the same two steps. saveScreenshot picks its storage route
                    // from the permissions actually held, so a denial still allows the MediaStore
                    // route on Android 10 and later, and registration completes either way.
                    @Override
                    public void onGranted() {
                        saveScreenshot();
                        completeRegister();
                    }
                    @Override
                    public void onDenied() {
                        saveScreenshot();
                        completeRegister();
                    }
                });
    }

    /**
     * 截图保存到相册
     */
    private void saveScreenshot() {
        try {
            // Captures the window's root view through the drawing cache, so the image holds the
            // account and password as they are shown on screen.
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap bitmap = rootView.getDrawingCache();

            // The name is the DateUtils timestamp plus .JPG. The same name, prefixed with
            // BaseConfig.sAppId, is used as the title and description of the MediaStore copy.
            String fileName = DateUtils.getCurrentTime() + ".JPG";
            LinkedList<String> permissions = new LinkedList<>(Arrays.asList(storagePermissions));
            // With both permissions held, the JPEG is written under StoragePaths.getPicDir() and,
            // on API 29 and up, also inserted into MediaStore, so that device gets two copies and
            // two toasts. Without the permissions, only API 29 and up saves anything, through
            // MediaStore. Older devices then get no file and no toast.
            if (PermissionUtil.hasPermissions(context, permissions)) {
                File dir = new File(StoragePaths.getPicDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Logger.log("save screenshot dir is " + dir.getAbsolutePath());
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                Logger.log("screenshot file is " + file.getAbsolutePath());
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                // JPEG at quality 80 out of 100 is written through the buffered stream, which is
                // then flushed and closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                // Asks the media scanner to index the new file so it appears in the gallery.
                Intent media = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                media.setData(Uri.fromFile(file));
                context.sendBroadcast(media);

                ToastUtil.defL("账号已截图保存至手机相册", context);

                // 适配 Android 10.0 及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.insertImage(this.getContext().getContentResolver(), bitmap
                            , BaseConfig.sAppId + fileName, BaseConfig.sAppId + fileName);
                    ToastUtil.defL("账号已截图保存至手机相册。", context);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.insertImage(this.getContext().getContentResolver(), bitmap
                        , BaseConfig.sAppId + fileName, BaseConfig.sAppId + fileName);
                ToastUtil.defL("账号已截图保存至手机相册。", context);
            }
        } catch (Exception e) {
            // Any failure, such as a null drawing cache or an I/O error, is only printed, so the
            // permission callback still goes on to completeRegister.
            e.printStackTrace();
        }
    }

    private void completeRegister() {
        // Stores the one-key account as a local user on the welrilio platform, with the current
        // time as its last login.
        UserInfo userInfo = UserInfo.create();
        userInfo.setUsername(onekeyUsername);
        userInfo.setPassword(onekeyPassword);
        userInfo.setAccessToken(onekeyToken);
        userInfo.setLastLoginTime(System.currentTimeMillis());
        userInfo.setPlatform("welrilio");
        UserManager.getInstance().saveUser(context, userInfo);

        // The result carries the register-success code, not a sign-in code, and the token cached
        // in initViews.
        SignInResult result = new SignInResult();
        result.setAccessToken(onekeyToken);
        result.setStateCode(Constant.CODE_REGISTER_SUCCESS);
        result.setMsg("注册成功");

        ThirdParam param = ThirdParam.newInstance();
        param.setType("onekey");
        param.setUsername(onekeyUsername);
        // The register event is tagged onekey. RegisterDialog tags the same event normal.
        ThirdOperation.getInstance().onRegister(context, param);

        // The flag is set, the one-key cache cleared and the dialog dismissed before
        // onPreSignInSuccess runs. The result still carries the token because it comes from this
        // dialog's own copy.
        ScreenshotPrompt.markScreenshotPrompted(context);
        sdkManager.clearOneKeyCache(context);
        dismiss();
        sdkManager.onPreSignInSuccess(result);
    }

    /**
     * The indices count characters of the fixed 24-character sentence. The first bracket sits at 9
     * and its closing bracket at 16, so 9..17 covers the bracketed service-agreement title. The
     * range 18..24 covers the bracketed privacy-policy title up to the end. Changing the sentence
     * means recomputing both ranges.
     */
    private SpannableString buildProtocolText() {
        SpannableString spannableString = new SpannableString("我已详细阅读并同意《用户服务协议》和《隐私政策》");
        // Tapping this range opens the service agreement in W_ProtocolActivity. Only this span
        // also resets the highlight colour on the tapped view.
        spannableString.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                W_ProtocolActivity.start(context, "https://mycenter.portal.example/legal_m.html", "用户服务协议");
            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Green #00ff00 text marks each clickable range.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                W_ProtocolActivity.start(context, "https://mycenter.portal.example/privacy_policy.html", "隐私政策");
            }
        }, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_onekey_register");
    }

    @Override
    public void onClick(View v) {
        // The protocol text view is registered with this listener but matches neither branch. Its
        // links act through the spans.
        if (v.getId() == onekeyBtn.getId()) {
            // The terms must be accepted before the permission prompt, screenshot and registration
            // can run.
            if (!protocolCb.isChecked()) {
                ToastUtil.def(ResUtil.getStringByName(context, "welrilio_user_protocol_tips"), context);
            } else {
                requestStoragePermission();
            }
        } else if (v.getId() == goLoginTv.getId()) {
            // 获取登录配置
            new GetLoginConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            // Login configuration starts loading in the background and this dialog closes without
            // registering anything.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 标志位保存在 P_F_O_K 中，key 为 khok
     */
    public static class ScreenshotPrompt {

        /**
         * Returns false until markScreenshotPrompted has stored true in the same preference entry.
         */
        public static boolean isScreenshotPrompted(Context context) {
            return SpUtil.getBoolean(context, "P_F_O_K",
                    "khok", false);
        }

        /**
         * Called by completeRegister after a one-key registration. Nothing in this class resets
         * it.
         */
        public static void markScreenshotPrompted(Context context) {
            SpUtil.putBoolean(context, "P_F_O_K",
                    "khok", true);
        }
    }
}
