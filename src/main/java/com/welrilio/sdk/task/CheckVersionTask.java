/*
 * Checks for a newer build while the SDK initialises, then either completes initialisation or
 * leads the user through downloading the update. The background step fetches the update data, or a
 * debug test string, records the version, text, mode and URL in fields, and asks for the package
 * size. onPostExecute reads those fields afterwards and picks a prompt policy from update_mode.
 * Having no usable update, skipping a prompt, or dismissing a non-forced dialog ends in
 * finishInit.
 */
package com.welrilio.sdk.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.welrilio.sdk.TestConfig;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.ThirdAdParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.storage.StoragePaths;
import com.welrilio.sdk.utils.ApkUtil;
import com.welrilio.sdk.utils.ImmersiveDialogUtil;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.NetworkUtil;
import com.welrilio.sdk.utils.SpUtil;

import java.io.File;

import org.json.JSONObject;

public class CheckVersionTask extends BaseTask {
    private String prefName;
    private int currentVersionCode;
    /**
     * hasUpdate, updateMode, downloadUrl, updateText, latestVersionCode and apkSize are filled in
     * by requestUpdateInfo in the background and read later by onUpdateResult and the dialogs.
     * apkSize counts bytes and stays 0 when no size was fetched.
     */
    private boolean hasUpdate;
    private int apkSize;
    private int updateMode;
    private String downloadUrl;
    private String updateText;
    private int latestVersionCode;

    public CheckVersionTask(Context context) {
        super(context, null);
        currentVersionCode = ApkUtil.getVersionCode(context);
        prefName = "P_F_C_V";
    }

    /**
     * The flag key includes the installed version code, e.g. kof12 for version 12, so the prompt
     * shows once per installed build. The flag is set before the dialog opens, so a dismissed
     * prompt is not shown again for that build.
     */
    private void checkOncePerVersion() {
        String key = "kof" + currentVersionCode;
        boolean isUpdated = SpUtil.getBoolean(mTaskContext, prefName, key, false);
        if (isUpdated) {
            finishInit();
        } else {
            SpUtil.putBoolean(mTaskContext, prefName, key, true);
            showUpdateDialog();
        }
    }

    private void checkOncePerDay() {
        String key = "ked" + currentVersionCode;
        long oldTime = SpUtil.getLong(mTaskContext, prefName, key, 0);
        long curTime = System.currentTimeMillis();
        // The prompt is skipped within 86,400,000 ms (24 hours) of the last prompt for this
        // installed version. A clock set back before oldTime also gives a difference under the
        // limit and skips. The stored time starts at 0, so the first check prompts.
        if ((curTime -  oldTime) < (24 * 60 * 60 * 1000)) {
            finishInit();
        } else {
            SpUtil.putLong(mTaskContext, prefName, key, curTime);
            showUpdateDialog();
        }
    }

    private void promptUpdate() {
        showUpdateDialog();
    }

    private void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mTaskContext);
        builder.setTitle("更新提示");
        builder.setMessage(updateText);
        // The dialog cannot be cancelled, and its click listener is attached after show through
        // getButton rather than through the builder, so pressing the button does not dismiss it.
        // Nothing in this dialog calls finishInit.
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", null);
        final AlertDialog dialog = builder.create();
        ImmersiveDialogUtil.applyImmersive(dialog);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAndDownload();
            }
        });
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mTaskContext);
        builder.setTitle("更新提示");
        builder.setMessage(updateText);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishInit();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishInit();
                dialog.dismiss();
            }
        });
        // Only cancelling and the negative button finish initialisation; the positive button
        // enters the download flow without calling finishInit.
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmAndDownload();
            }
        });
        AlertDialog dialog = builder.create();
        ImmersiveDialogUtil.applyImmersive(dialog);
        dialog.show();
    }

    private void confirmAndDownload() {
        if (NetworkUtil.isWifiConnected(mTaskContext)) {
            startDownload();
        } else {
            // The size is shown in whole megabytes by integer division: 52,428,800 bytes shows as
            // 50, and a package under 1 MB shows 0.
            String content = String.format("本次更新需要消耗流量%dM，是否更新？\n(建议连接Wifi)", apkSize / (1024 * 1024));
            AlertDialog.Builder builder = new AlertDialog.Builder(mTaskContext);
            builder.setTitle("提示").setMessage(content)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing a mobile-data download ends the whole process instead of
                            // continuing without the update.
                            System.exit(0);
                        }
                    });
            AlertDialog dialog = builder.create();
            ImmersiveDialogUtil.applyImmersive(dialog);
            dialog.show();
        }
    }

    private void startDownload() {
        UpdateDownloadTask downloadTask = new UpdateDownloadTask(mTaskContext, downloadUrl, latestVersionCode, apkSize);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    private void finishInit() {
        // The inited flag is set before the listener runs, so the listener already sees the SDK as
        // inited.
        ZDSdkManager.getInstance().setInited(true);
        ZDSdkManager.getInstance().getInitListener().onInitSuccess();
    }

    protected String requestUpdateInfo(Void... voids) {
        ThirdAdParams thirdAdParams = ThirdAdParams.create(ApkUtil.getVersionCode(mTaskContext), ThirdOperation.getInstance().getThirdAdMark());
        String retJson;
        // In debug builds a non-empty test JSON is used as the server reply, so the update modes
        // can be tried without changing the server.
        if (BaseConfig.sIsDebug && !TextUtils.isEmpty(TestConfig.sUpdateJson)) {
            retJson = TestConfig.sUpdateJson;
            Logger.info("测试参数" + retJson);
        } else {
            retJson = HttpUtil.httpPost("CheckVersionTask", "https://gameapi.sdk.example/user/api/update_check",
                    thirdAdParams.signWithClientSecret());
        }
        try {
            JSONObject retObj = new JSONObject(retJson);
            boolean success = retObj.optBoolean("success");
            if (success) {
                // getJSONObject, getInt and getString throw when a key is missing or has the wrong
                // type, and the catch then treats the reply as having no update. Example:
                // installed 12 and latest 13 give an update, while equal or lower codes give none.
                JSONObject dataObj = retObj.getJSONObject("data");
                latestVersionCode = dataObj.getInt("latest_version_code");
                updateText = dataObj.getString("update_text");
                updateMode = dataObj.getInt("update_mode");
                downloadUrl = dataObj.getString("download_url");
                hasUpdate = currentVersionCode < latestVersionCode;
            } else {
                hasUpdate = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasUpdate = false;
        }

        // The size is fetched only when an update exists and has a URL; otherwise apkSize stays 0.
        // onUpdateResult treats a size of 0 or less as no update.
        if (hasUpdate && !TextUtils.isEmpty(downloadUrl)) {
            Logger.info("是否进入这里");
            apkSize = HttpUtil.getContentLength(downloadUrl);
            Logger.info("the apk total size is : " + apkSize + "(Byte)");
        }
        return retJson;
    }

    protected void onUpdateResult(String retJson) {
        // The base class's own post-execute handling runs first, then the update decision is made
        // from the fields set in the background.
        super.onPostExecute(retJson);
        //判断是否需要更新
        if (hasUpdate && apkSize > 0) {
            switch (updateMode) {
                case 1: //每个版本提示一次
                    checkOncePerVersion();
                    break;
                case 2: //每天提示一次更新
                    checkOncePerDay();
                    break;
                case 3: //每次启动都提示更新
                    promptUpdate();
                    break;
                case 4: //强制更新
                    showForceUpdateDialog();
                    break;
                default:
                    finishInit();
                    break;
            }
        } else {
            // When a reply came back but there is nothing to install, leftover files in the APK
            // storage directory are deleted before initialisation completes.
            if (!TextUtils.isEmpty(retJson)) {
                File file = new File(StoragePaths.getApkDir());
                if (file.exists()) {
                    File[] files = file.listFiles();
                    for (File deleteFile : files) {
                        deleteFile.delete();
                    }
                }
            }
            finishInit();
        }
    }

    protected void onResultHook(String result) {

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestUpdateInfo((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        onResultHook((String)result);
    }

    @Override
    protected void onPostExecute(Object o) {
        onUpdateResult((String)o);
    }
}
