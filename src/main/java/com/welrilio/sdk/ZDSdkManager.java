/*
 * Runs a game SDK's session as one shared instance: init writes the app credentials into static
 * BaseConfig fields, attaches a float controller, starts the underage controller and ULDI_Service,
 * and starts a version check. signIn and pay throw until setInited(true) has been called, and init
 * itself never sets that flag. Sign-in either checks a stored token, refreshes a weixin token, or
 * registers a guest account. Background tasks report back through onPreSignInSuccess and then
 * onSignInSuccess, which hands the result to the listener saved by init. The last activity passed
 * to a checked call is kept and reused by later tasks and permission requests.
 */
package com.welrilio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.floatwindow.FloatController;
import com.welrilio.sdk.domain.GameLoginParams;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.VerifyRequest;
import com.welrilio.sdk.login.OneKeyRegisterDialog;
import com.welrilio.sdk.login.OneKeyRegisterDialog.ScreenshotPrompt;
import com.welrilio.sdk.params.DeviceParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.VerifyParams;
import com.welrilio.sdk.permission.PermissionHelperBase;
import com.welrilio.sdk.permission.PermissionRequester;
import com.welrilio.sdk.service.ULDI_Service;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.session.config.UnderageController;
import com.welrilio.sdk.task.CheckRealOnPrePayTask;
import com.welrilio.sdk.task.CheckRealTask;
import com.welrilio.sdk.task.CheckTokenTask;
import com.welrilio.sdk.task.CheckVersionTask;
import com.welrilio.sdk.task.GameLoginTask;
import com.welrilio.sdk.task.GetLoginConfigTask;
import com.welrilio.sdk.task.LogOutTask;
import com.welrilio.sdk.task.RefreshTokenTask;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.SpUtil;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

public class ZDSdkManager {

    /**
     * Set by pay and handed to CheckRealOnPrePayTask; a later pay call replaces it.
     */
    private Order mOrder;
    private String mTradeNo;
    private ZDInitListener mInitListener;

    /**
     * Null until onPreSignInSuccess runs, so a pay call before any sign-in passes null to its
     * task.
     */
    private SignInResult mSignInResult;
    /**
     * Filled either from a guest registration response or from the preference cache, and nulled
     * again by clearOnekeyData once sign-in moves on.
     */
    private String mOnekeyUsername, mOnekeyPassword, mOnekeyToken;

    private FloatController mFloatManager;
    private Activity mCurrActivity;
    private PermissionHelperBase mPermissionHandler;
    private PermissionRequester mRuntimePermissionHandler;

    /**
     * Only setInited changes this; signIn and pay throw while it is false, and the lifecycle
     * callbacks do nothing.
     */
    private boolean isInited = false;

    private ZDSdkManager() {
    }

    /**
     * Removes only the persisted entry; the in-memory one-key fields are left as they are.
     */
    public void clearOneKeyCache(Context ctx) {
        SpUtil.clear(ctx, "P_F_ONE_KEY_ACCOUNT");
    }

    private void clearOnekeyData() {
        mOnekeyUsername = null;
        mOnekeyPassword = null;
        mOnekeyToken = null;
    }

    /**
     * Picks a sign-in route from the stored user. An empty access token fetches the login config.
     * A weixin user whose last login is more than 7,200,000 ms old, and who has both an openId and
     * a refresh token, gets a token refresh; for example a login three hours ago gives 10,800,000
     * ms, which takes this branch. Any other weixin user is accepted without a network call, and
     * every other platform is checked by CheckTokenTask.
     */
    private void checkAccessToken(Activity activity) {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser(activity);
        String accessToken = userInfo.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            new GetLoginConfigTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            long now = System.currentTimeMillis();
            long timeUsed = now - userInfo.getLastLoginTime();

            String openId = userInfo.getOpenId();
            String platform = userInfo.getPlatform();
            String refreshToken = userInfo.getRefreshToken();

            // 微信token需要刷新
            if (timeUsed > 2 * 60 * 60 * 1000 && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(refreshToken) && "weixin".equals(platform)) {
                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(activity, refreshToken);
                refreshTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if ("weixin".equals(platform)) {
                // Weixin user inside the two-hour window, or missing the openId or refresh token:
                // a success result is built from the stored fields and goes straight to
                // onPreSignInSuccess.
                SignInResult signInResult = new SignInResult();
                signInResult.setAccessToken(accessToken);
                signInResult.setOpenId(openId);
                signInResult.setPlatform(platform);
                signInResult.setStateCode(Constant.CODE_WEIXIN_LOGIN_SUCCESS);
                signInResult.setMsg("微信登录成功");
                getInstance().onPreSignInSuccess(signInResult);
            } else {
                CheckTokenTask checkTokenTask = new CheckTokenTask(activity, userInfo);
                checkTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * mFloatManager is assigned here and nowhere else, so signOut, onSignInSuccess and the
     * lifecycle callbacks depend on init having run; gameLogin is the only caller that checks for
     * null.
     */
    private void doInit(Activity activity) {
        ThirdOperation.getInstance().onActivityInit(activity);

        mFloatManager = FloatController.create(activity);
        mFloatManager.attach();

        UserManager.getInstance().disableKillSwitch(activity);
        UnderageController.getInstance().start();
        activity.startService(new Intent(activity, ULDI_Service.class));

        new CheckVersionTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation happen only once across threads.
     */
    private static class SingletonHolder {
        private static final ZDSdkManager INSTANCE = new ZDSdkManager();
    }

    public static ZDSdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Activity getCurrActivity() {
        return mCurrActivity;
    }

    public void setInited(boolean inited) {
        this.isInited = inited;
    }

    public ZDInitListener getInitListener() {
        return mInitListener;
    }

    public String getOnekeyUsername() {
        return mOnekeyUsername;
    }

    public String getOnekeyPassword() {
        return mOnekeyPassword;
    }

    public String getOnekeyToken() {
        return mOnekeyToken;
    }

    public void setTradeNo(String tradeNo) {
        this.mTradeNo = tradeNo;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public Order getOrder() {
        return mOrder;
    }

    private void checkInited() {
        if (!isInited) {
            throw new RuntimeException("the sdk doesn't inited");
        }
    }

    /**
     * Besides rejecting a null or finishing activity, this is the only place mCurrActivity is
     * updated, so init, signIn, pay and the sign-out callback each refresh it.
     */
    private void checkActivity(Activity activity) {
        if (activity == null) {
            Logger.error("activity is null");
            throw new RuntimeException("activity is null");
        }
        if (activity.isFinishing()) {
            Logger.error("activity is finishing");
            throw new RuntimeException("activity is finishing");
        }
        mCurrActivity = activity;
    }

    /**
     * The values are written into BaseConfig before they are validated, so the static fields stay
     * set even when the exception below is thrown. Missing weixin values only log a warning.
     */
    private void checkAndSetupBaseParams(Activity activity, InitParams params) {
        //基础参数初始化
        BaseConfig.sIsDebug = params.isDebug();//debug模式

        BaseConfig.sAppId = params.getAppId();
        BaseConfig.sAppClientSecret = params.getAppClientSecret();

        BaseConfig.sWxAppId = params.getWxAppId();
        BaseConfig.sWxAppSecret = params.getWxAppSecret();

        Logger.info(new BaseConfig().toString());

        if (TextUtils.isEmpty(BaseConfig.sAppId) || TextUtils.isEmpty(BaseConfig.sAppClientSecret)) {
            Logger.error("appId and appClientSecret can not be null");
            throw new RuntimeException("appId and appClientSecret can not be null");
        }
        if (TextUtils.isEmpty(BaseConfig.sWxAppId) || TextUtils.isEmpty(BaseConfig.sWxAppSecret)) {
            Logger.warn("weixin_app_id or weixin_app_secret is null");
        }
    }

    /**
     * checkActivity runs first, so a null or finishing activity throws before the listener or any
     * config is stored.
     */
    public void init(final Activity activity, InitParams params, ZDInitListener l) {
        checkActivity(activity);

        mInitListener = l;

        checkAndSetupBaseParams(activity, params);
        doInit(activity);
    }

    public void signIn(final Activity activity) {
        checkInited();
        checkActivity(activity);

        // The flag is written before the permission dialog is shown, so the request is made at
        // most once while the stored flag lasts. Later calls go straight to checkAccessToken and
        // never reach the one-key registration path.
        boolean permissionRequested = SpUtil.getBoolean(mCurrActivity, "P_F_PERMISSION", "khrprps", false);

        if (permissionRequested) {
            checkAccessToken(mCurrActivity);
        } else {
            SpUtil.putBoolean(mCurrActivity, "P_F_PERMISSION", "khrprps", true);
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, "设备权限使用说明", "用于识别设备，进行信息推送和安全保证等功能。", null,
                    new PermissionRequester.PermissionCallback() {

                        // Granting and denying both continue the same way; the permission outcome
                        // does not change the sign-in route.
                        @Override
                        public void onGranted() {
                            checkHasOnekeyAndToken(activity);
                        }

                        @Override
                        public void onDenied() {
                            checkHasOnekeyAndToken(activity);
                        }

                    });
        }
    }

    /**
     * Skips the save if any of the three parts is empty, so recoverOneKeyFromCache never finds a
     * partial entry written here.
     */
    private void saveOneKeyToCache(Context ctx, String username, String pwd, String token) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(token)) {
            return;
        }
        // stored as username|password|token
        SpUtil.putString(ctx, "P_F_ONE_KEY_ACCOUNT", "koka", username + "|" + pwd + "|" + token);
    }

    /**
     * Splits on a literal pipe (escaped, because split takes a regex). A cached "u|p|t" sets the
     * username to u, the password to p and the token to t. A missing or empty entry returns false
     * and leaves the fields unchanged.
     */
    private boolean recoverOneKeyFromCache(Context ctx) {
        boolean hasData = false;
        String onekeyAccountCache = SpUtil.getString(ctx, "P_F_ONE_KEY_ACCOUNT", "koka", "");
        if (!TextUtils.isEmpty(onekeyAccountCache)) {
            String[] infos = onekeyAccountCache.split("\\|");
            mOnekeyUsername = infos[0];
            mOnekeyPassword = infos[1];
            mOnekeyToken = infos[2];
            hasData = true;
        }
        return hasData;
    }

    /**
     * Takes the normal token route if a screenshot prompt was already recorded, or if the stored
     * user has a username or an access token. Otherwise it shows the registration dialog for
     * cached one-key credentials, or asks the server for a new guest account when none are cached.
     */
    private void checkHasOnekeyAndToken(Activity activity) {
        boolean isScreenshotPrompted = ScreenshotPrompt.isScreenshotPrompted(activity);
        UserInfo currentUser = UserManager.getInstance().getCurrentUser(activity);
        String userName = currentUser.getUsername();
        String accessToken = currentUser.getAccessToken();
        if (isScreenshotPrompted || !TextUtils.isEmpty(userName) || !TextUtils.isEmpty(accessToken)) {
            checkAccessToken(activity);
        } else {
            if (recoverOneKeyFromCache(activity)) {
                OneKeyRegisterDialog.launch(activity);
            } else {
                OnekeyRegisterTask onekeyRegisterTask = new OnekeyRegisterTask(activity);
                onekeyRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * doInBackground makes the registration request and handleResult parses its raw response; both
     * use the task context given to the constructor.
     */
    private class OnekeyRegisterTask extends BaseTask {

        public OnekeyRegisterTask(Context context) {
            super(context, null);
        }

        /**
         * Posts the device parameters, signed with the client secret, and returns the response
         * body unparsed for parseRegisterResult.
         */
        protected String requestGuestAccount(Void... params) {
            // 直接返回http结果
            DeviceParams deviceParams = DeviceParams.create(mTaskContext);
            return HttpUtil.httpPost("OnekeyRegisterTask",
                    "https://api.sdk-host.example/user/api/guest", deviceParams.signWithClientSecret());
        }

        /**
         * On success the three credentials go into the fields and the cache before the dialog
         * opens, because OneKeyRegisterDialog reads them through the getters. Error code 13001
         * records the screenshot prompt, so checkHasOnekeyAndToken skips registration from then
         * on, and then runs the normal token check. Any other error shows the message with its
         * code, for example "msg(500)". Any exception while parsing, including a null body, shows
         * the timeout prompt instead.
         */
        protected void parseRegisterResult(String result) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                boolean isSuccess = jsonObj.optBoolean("success");
                String message = jsonObj.optString("message");
                int errorCode = jsonObj.optInt("error_code");

                if (isSuccess) {
                    mOnekeyToken = jsonObj.optString("access_token");
                    mOnekeyUsername = jsonObj.optString("username");
                    mOnekeyPassword = jsonObj.optString("password");

                    saveOneKeyToCache(mTaskContext, mOnekeyUsername, mOnekeyPassword, mOnekeyToken);

                    OneKeyRegisterDialog.launch(mTaskContext);
                } else {
                    if (errorCode == 13001) {
                        ScreenshotPrompt.markScreenshotPrompted(mTaskContext);
                        // Uses mCurrActivity rather than the task context, because
                        // checkAccessToken needs an Activity.
                        checkAccessToken(mCurrActivity);
                    } else {
                        PromptDialogUtil.showPrompt(mTaskContext, message + "(" + errorCode + ")");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtil.showPrompt(mTaskContext, "网络超时(ORT)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestGuestAccount((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            parseRegisterResult((String) result);
        }
    }

    /**
     * The server logout runs first, and local state is cleared only in its callback, so the checks
     * on init and activity are applied when the request finishes.
     */
    public void signOut(final Activity activity) {
        try {
            LogOutTask logOutTask = new LogOutTask(activity, new LogOutTask.LogOutCallback() {

                @Override
                public void onLogoutDone() {
                    // 主要判断：是否已经初始化，是否初始化传入Activity为空
                    checkInited();

                    checkActivity(activity);

                    // 1、清理token并 2、关闭防沉迷 3、关闭浮标view 4、关闭防破解
                    UserManager.getInstance().clearAccessToken(activity);
                    mFloatManager.hide();
                    UserManager.getInstance().disableKillSwitch(activity);
                    UnderageController unControl = UnderageController.getInstance();
                    // Leaves the underage controller disabled, with no user id and age 0, until
                    // the next onSignInSuccess sets it up again.
                    unControl.setEnabled(false);
                    unControl.setUserId(null);
                    unControl.setAge(0);

                    // 5、返回登出结果
                    mInitListener.onSignOutSuccess();
                }

            });
            logOutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order is stored before the task starts, so getOrder returns it while
     * CheckRealOnPrePayTask is running.
     */
    public void pay(final Activity activity, Order order) {
        checkInited();
        checkActivity(activity);
        this.mOrder = order;
        CheckRealOnPrePayTask checkRealTask = new CheckRealOnPrePayTask(activity, mSignInResult, mOrder);
        checkRealTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Reached once credentials are accepted, by the weixin branch directly or by other code. It
     * clears only the in-memory one-key values and keeps the cached entry. The CheckRealTask runs
     * against mCurrActivity, not a passed activity.
     */
    public void onPreSignInSuccess(SignInResult signInResult) {
        this.mSignInResult = signInResult;
        clearOnekeyData();
        CheckRealTask checkRealTask = new CheckRealTask(mCurrActivity, mSignInResult);
        checkRealTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Last step of sign-in: the float view is shown, the kill switch is enabled, and the underage
     * controller gets the stored username and the age from mSignInResult before the listener is
     * told.
     */
    public void onSignInSuccess() {
        mFloatManager.show();
        UserManager.getInstance().enableKillSwitch(mCurrActivity);
        UnderageController unControl = UnderageController.getInstance();

        UserInfo userInfo = UserManager.getInstance().getCurrentUser(mCurrActivity);
        unControl.setUserId(userInfo.getUsername());

        unControl.setAge(mSignInResult.getAge());
        unControl.setEnabled(true);

        ToastUtil.def("登录成功，欢迎您！", mCurrActivity);
        mInitListener.onSignInSuccess(mSignInResult);
    }

    /**
     * Only does anything while isInited is true; it releases the float controller and stops the
     * underage controller.
     */
    public void onDestory(Activity activity) {
        if (isInited) {
            UserManager.getInstance().disableKillSwitch(activity);
            mFloatManager.release();
            ThirdOperation.getInstance().onDestroy(activity);
            UnderageController unControl = UnderageController.getInstance();
            unControl.stop();
        }
    }

    /**
     * Hides the float view and turns off the underage controller while the activity is paused;
     * onResume turns them back on.
     */
    public void onPause(Activity activity) {
        if (isInited) {
            mFloatManager.hide();
            ThirdOperation.getInstance().onPause(activity);
            UnderageController unControl = UnderageController.getInstance();
            unControl.setEnabled(false);
        }
    }

    /**
     * The float view comes back only when the kill switch is enabled. onSignInSuccess sets that,
     * and doInit and signOut clear it, so after a sign-out the view stays hidden when the app
     * resumes.
     */
    public void onResume(Activity activity) {
        if (isInited) {
            if (UserManager.getInstance().isKillSwitchEnabled(activity)) {
                mFloatManager.show();
            }
            ThirdOperation.getInstance().onResume(activity);
            UnderageController unControl = UnderageController.getInstance();
            unControl.setEnabled(true);
        }
    }

    /**
     * Makes the HTTP post on the calling thread and signs it with the server secret taken from the
     * request itself.
     */
    @Deprecated
    public String fakeSignVerify(VerifyRequest request) {
        return HttpUtil.httpPost("fakeSignVerify", "https://api.sdk-host.example/user/api/info",
                VerifyParams.create(request).signWithServerSecret(request.getAppServerSecret()));
    }

    /**
     * Does nothing until init has created the float controller; the login result only turns the
     * red envelope flag on or off.
     */
    public void gameLogin(Activity activity, GameLoginParams params) {
        if (mFloatManager != null) {
            GameLoginTask loginTask = new GameLoginTask(activity, params, new GameLoginTask.GameLoginCallback() {
                @Override
                public void onLoginSuccess() {
                    mFloatManager.setRedEnvelope(true);
                }

                @Override
                public void onLoginFailure() {
                    mFloatManager.setRedEnvelope(false);
                }
            });
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * The requester is created on first use and reused afterwards. It always runs against
     * mCurrActivity, so it depends on a checked call having set that field.
     */
    public void requestPermissions(String[] permissions, String title, String msg, String toastMsg,
                                   PermissionRequester.PermissionCallback callback) {
        if (mRuntimePermissionHandler == null) {
            mRuntimePermissionHandler = PermissionRequester.newInstance();
        }
        mRuntimePermissionHandler.requestPermissions(mCurrActivity, permissions, title, msg, toastMsg, callback);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Without an earlier requestPermissions there is no handler, and the result is not the SDK's.
        if (mRuntimePermissionHandler != null) {
            // Results go to the same requester that made the request, which lets it match
            // requestCode to the waiting callback.
            mRuntimePermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
