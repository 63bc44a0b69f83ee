/*
 * Runs a periodic play-time check for a user under 18 while a game runs. The caller sets age, user
 * id and enabled, then calls start, which schedules checkUnderage on a Timer thread. Each check
 * posts usage to the server, or in debug mode reads a test JSON. It then reads the "fcm" object
 * and either shows a reminder or shows a notice and ends the process. Toasts are posted through a
 * Handler because the check runs off the UI thread.
 */
package com.welrilio.sdk.session.config;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welrilio.sdk.TestConfig;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.UserInfoParams;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 未成年用户运行时控制器
 */
public class UnderageController {
    private String userId;
    private int age;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Keeps start from scheduling the same task twice while a run is active.
     */
    private boolean running;
    //是否启用此检测
    private boolean enabled;
    //游玩时长
    private String playedTime = "0";
    //剩余时长
    private String remainTime = "0";
    //状态提示
    private String statusTip = "0";
    //检测间隔：分钟
    private int checkIntervalMinutes = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread creating the singleton, so the
     * first getInstance call must come from a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1810 is the message code showToast uses; other codes are ignored.
            if(1810 == msg.what){
                ToastUtil.centerL((String)msg.obj, ZDSdkManager.getInstance().getCurrActivity());
            }
        }
    };

    /**
     * Callable from the Timer thread: the toast is shown later on the Handler's thread.
     */
    private void showToast(String msg){
        Message message = Message.obtain();
        message.what = 1810;
        message.obj = msg;

        handler.sendMessage(message);
    }

    private UnderageController(){

    }

    public static UnderageController getInstance(){
        return UnderageControllerHolder.INSTANCE;
    }

    private static class UnderageControllerHolder {
        private final static UnderageController INSTANCE = new UnderageController();
    }

    /**
     * Returns early unless the check is enabled and the age is from 1 to 17.
     */
    private void checkUnderage(){
        try {
            if(!enabled){
               return;
            }
            if(age >= 18){
                return;
            }
            if(age <= 0){//声明非真实防沉迷用户
                return;
            }

            String resultJson = "";
            // In a debug build, a non-empty test JSON replaces the network call so responses can
            // be simulated.
            if(BaseConfig.sIsDebug && !TextUtils.isEmpty(TestConfig.sUnderageJson)){
                resultJson = TestConfig.sUnderageJson;
            } else{
                // The request parameters are built from this controller, so the user id and age
                // set before start are sent.
                resultJson = HttpUtil.httpPost("UnderageController", "https://gameapi.example/user/api/upload_user_used_time", UserInfoParams.create(this).signWithClientSecret());
            }
            JSONObject resultObj = new JSONObject(resultJson);
            boolean success = resultObj.optBoolean("success");
            if(success){
                JSONObject dataObj = resultObj.optJSONObject("data");
                if(dataObj != null){
                    JSONObject fcmObj = dataObj.optJSONObject("fcm");
                    if(fcmObj != null){
                        boolean ignore = fcmObj.optBoolean("ignore");
                        int userTotalTime = fcmObj.optInt("user_total_time");
                        int userUsedTime = fcmObj.optInt("user_userd_time");
                        boolean underageProhibition = fcmObj.optBoolean("underage_prohibition");
                        int userAge = fcmObj.optInt("user_age");
                        String prohibitionTip = fcmObj.optString("prohibition_tip");

                        // 只要ignore==true，就不通知游戏宿主
                        if (!ignore) {
                            // A server-side ban applies only when the server's own age is also
                            // from 1 to 17.
                            if (underageProhibition && userAge > 0 && userAge < 18) {
                                //禁止游戏，给游戏一定时间展示消息提示，随后杀进程
                                showToast(prohibitionTip + "，10秒后游戏将自动关闭");
                                // Blocks only the Timer thread; the Handler's thread stays free to
                                // show the toast for the 10 seconds before exit.
                                Thread.sleep(10 * 1000);
                                System.exit(0);
                                stop();
                            } else {
                                // Example: total 90 and used 60 give 30, which shows a reminder;
                                // used 61 gives 29, which shows nothing.
                                int remainingMinutes = userTotalTime - userUsedTime;
                                if(userUsedTime > 0 && userTotalTime > 0 && (remainingMinutes == 30 || remainingMinutes == 5 || remainingMinutes == 1)){
                                    if(userAge > 0 && userAge < 18) {//进入时间提醒
                                        String msg = String.format(
                                                "温馨提示：\n您还未成年，今日已玩游戏时长  %d 分钟，今日剩余游戏时长  %d 分钟",
                                                userUsedTime,
                                                remainingMinutes);

                                        showToast(msg);
                                    }
                                }else if(userUsedTime > 0 && userTotalTime > 0 && userUsedTime >= userTotalTime){
                                    if(userAge > 0 && userAge < 18) {
                                        //禁止游戏，给游戏一定时间展示消息提示，随后杀进程
                                        showToast("温馨提示：\n您还未成年，今日游戏时长已达上限，10秒后游戏将自动关闭");
                                        Thread.sleep(10 * 1000);
                                        System.exit(0);
                                        stop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Read only when start schedules the task, so a change takes effect on the next start after
     * stop.
     */
    public void setCheckIntervalMinutes(int minutes){
        this.checkIntervalMinutes = minutes;
    }

    public int getAge() {
        return age;
    }

    public String getPlayedTime() {
        return playedTime;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public String getStatusTip(){
        return statusTip;
    }

    public void start(){
        // stop sets both fields to null because a cancelled Timer or TimerTask cannot be scheduled
        // again, so start must build new ones.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    checkUnderage();
                }
            };
        }

        if (!running) {
            running = true;
            if (BaseConfig.sIsDebug) {
                timer.schedule(timerTask, 5 * 1000, 5 * 1000);
            } else {
                // Example: 1 minute gives 60000 ms. A value of 0 or less makes schedule throw
                // IllegalArgumentException. A value above 35791 overflows int into a wrong or
                // negative delay.
                timer.schedule(timerTask, checkIntervalMinutes * 60 * 1000, checkIntervalMinutes * 60 * 1000);
            }
            Logger.info("underage controller start...");
        }
    }

    /**
     * Safe to call repeatedly; a later start builds a new timer.
     */
    public void stop(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        running = false;
        Logger.info("underage controller stop...");
    }
}
