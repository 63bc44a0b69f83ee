/*
 * Runs one runtime-permission request for a host Activity and reports the outcome through
 * PermissionCallback. requestPermissions stores the activity, tip message and callback in fields,
 * filters out permissions already held, shows a tip popup at the top and asks the system with
 * request code 200; below API 23, or when nothing is left to ask for, it calls onGranted at once.
 * The host must forward its onRequestPermissionsResult to the same instance, which reads those
 * fields, closes the popup and ends in onGranted, onDenied or a dialog that opens the app's
 * settings page. Because the state lives in fields, each instance handles one request at a time.
 */
package com.welrilio.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrilio.sdk.utils.DisplayUtils;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.view.TwoButtonDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  描述：运行时权限请求管理类
 */

public class PermissionRequester {

    //运行时申请的权限
    private String[] permissions;
    //待申请的权限
    private LinkedList<String> pendingPermissions;
    //宿主Activity
    private Activity activity;
    //权限申请回调
    private PermissionCallback callback;
    //提示
    private String tipMessage;
    //权限提示框
    private PopupWindow tipPopup;

    /**
     * Private, so instances come only from newInstance.
     */
    private PermissionRequester(){

    }

    /**
     * 测量对话框宽度
     * @param message
     * @param textSize
     * @return
     */
    private int measurePopupWidth(String message,float textSize){
        int popupWidth;
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        //横屏时自适应文本长度
        if (isLandscape()) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            float textWidth = paint.measureText(message);
            // Landscape width is the measured text plus 10 dp on each side; e.g. if dpToPxInt
            // gives 20 px, a 300 px line becomes a 340 px popup.
            popupWidth = (int)textWidth + DisplayUtils.dpToPxInt(activity,10.0F)*2;
        }
        //竖屏时使用整屏幕的宽度
        else {
            // 100：默认popup距离屏幕两边的间距
            popupWidth = screenWidth-100;
        }
        return popupWidth;
    }

    /**
     * 获取对象实例
     * @return
     */
    public static PermissionRequester newInstance(){
        return new PermissionRequester();
    }

    /**
     * 申请列表中移除所有被授予过的权限
     * @param permissions 权限集合
     */
    private void removeGrantedPermissions(LinkedList<String> permissions){
        if(permissions == null || permissions.isEmpty())
            return;
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()){
            String permission = iterator.next();
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // walk; the list passed in is changed in place.
            if(ActivityCompat.checkSelfPermission(activity,permission) == PackageManager.PERMISSION_GRANTED)
                iterator.remove();
        }
    }

    /**
     * 当前是否是横屏方向
     * @return
     */
    private boolean isLandscape(){
        // Only the two fixed landscape values count; reverse, user or unspecified orientations
        // read as portrait, even on a landscape screen.
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == activity.getRequestedOrientation();
    }

    /**
     * 获取tipPopup在y轴的偏移量
     *
     * @return
     */
    private int getPopupYOffset() {
        int yOffset;
        //横屏时的偏移量
        if (isLandscape()) {
            // Fixed pixel offsets: 50 from the top in landscape, and 180 in portrait when no
            // cutout inset applies.
            yOffset = 50;
        }
        else {
            //[Android 9.0, P]起避开刘海区域
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                    // On API 28 and above with a display cutout, the safe top inset is returned as
                    // is (even 0) instead of 180; getRootWindowInsets is null until the decor view
                    // is attached, which falls back to 180.
                    return windowInsets.getDisplayCutout().getSafeInsetTop();
                }
            }
            yOffset = 180;
        }
        return yOffset;
    }

    /**
     * 统一关闭权限提示框
     */
    private void dismissTipPopup(){
        // The null check and reset make repeated calls harmless, which matters because every exit
        // path of the result handler calls this.
        if(tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    /**
     * Must be given the host Activity's permission result; it relies on activity, callback and
     * pendingPermissions set by an earlier requestPermissions call, and ignores any request code
     * but the 200 used there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        /*
         * 处理权限申请的回调结果
         */
        if(200 != requestCode)
            return;
        //请求被中断时结果为空，按拒绝处理
        if(grantResults.length < 1){
            dismissTipPopup();
            callback.onDenied();
            return;
        }
        //1.所有权限是否全部被授予（true：是；false：否）
        boolean allGranted = true;
        // One entry that is not granted is enough to leave the all-granted path; e.g. results
        // {GRANTED, DENIED} set allGranted to false.
        for(int result : grantResults){
            if(result != PackageManager.PERMISSION_GRANTED){
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            dismissTipPopup();
            callback.onGranted();
            return ;
        }
        //申请列表中移除已被授予过的权限
        removeGrantedPermissions(pendingPermissions);
        //2.未授予的权限是否都还能再次申请（true：直接回调权限被拒绝）
        boolean areRepeatedPrompts =  true;
        // Runs over the still-missing permissions only; if the system would show a rationale for
        // every one of them, the user can still be asked again later, so the result is a plain
        // denial with no settings dialog.
        for(String permission : pendingPermissions){
            if(!activity.shouldShowRequestPermissionRationale(permission)){
                areRepeatedPrompts = false;
                break;
            }
        }
        if(areRepeatedPrompts){
            dismissTipPopup();
            callback.onDenied();
            return ;
        }
        //3.如果提示文案为空（true：是；false：否） 注：tipMessage为空代表不做处理
        String message = tipMessage;
        if(TextUtils.isEmpty(message)){
            dismissTipPopup();
            callback.onDenied();
            return ;
        }
        //弹出系统权限设置页面
        //还需要注意的是当用户勾选了不再提示，还想要执行我们隐式的权限请求，
        // ActivityCompat.requestPermissions和ActivityCompat.shouldShowRequestPermissionRationale都不会生效，
        // 此时需要通过系统应用信息页启用权限。
        new TwoButtonDialog.TwoButtonDialogBuilder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("取消",new TwoButtonDialog.OnTwoButtonListener(){
                    @Override
                    public void onClick() {
                        dismissTipPopup();
                        callback.onDenied();
                    }
                })
                .setPositiveButton("设置",new TwoButtonDialog.OnTwoButtonListener(){
                    @Override
                    public void onClick() {
                        // Settings opens this app's details page in a new task, kept out of
                        // history and recents; neither callback method is called on this path.
                        dismissTipPopup();
                        //弹出系统应用权限管理页面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                }).create().show();
    }

    /**
     * 请求权限
     * @param permissions 待申请的权限
     * @param callback 权限申请回调接口
     */
    public void requestPermissions(Activity activity ,String[] permissions,String title,String desc,String tipMessage, PermissionCallback callback){
        // These fields are read later by onRequestPermissionsResult, so they are stored before any
        // early return.
        this.activity = activity;
        this.permissions = permissions;
        this.tipMessage = tipMessage;
        this.callback = callback;
        //6.0以下直接授权
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Below API 23 permissions are granted at install, so the callback fires synchronously
            // and no popup is shown.
            callback.onGranted();
            return;
        }
        pendingPermissions = new LinkedList<> ();
        // Copies the caller's array into a list so granted entries can be removed without touching
        // the array; e.g. three requested with one already held leaves two to ask for.
        pendingPermissions.addAll(Arrays.asList(this.permissions));
        removeGrantedPermissions(pendingPermissions);
        if(pendingPermissions.isEmpty()) {
            callback.onGranted();
            return;
        }
        //显示提示悬浮窗
        View tipView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "welrilio_permission_tips"),null);
        TextView titleTextView = (TextView) tipView.findViewById(ResUtil.getViewId(activity,"welrilio_tip_title_tv"));
        TextView descTextView = (TextView) tipView.findViewById(ResUtil.getViewId(activity,"welrilio_tip_desc_tv"));
        titleTextView.setText(title);
        descTextView.setText(desc);
        int popupWidth = measurePopupWidth(desc,descTextView.getTextSize());
        tipPopup = new PopupWindow(tipView,popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        tipPopup.setAnimationStyle(ResUtil.getStyleId(activity, "welrilioPermissionTipsStyle"));
        // Shown before the system dialog, centred at the top with the orientation- and
        // cutout-dependent offset from getPopupYOffset.
        tipPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,getPopupYOffset());

        //申请权限
        String[] permissionsArray = new String[pendingPermissions.size()];
        pendingPermissions.toArray(permissionsArray);
        // 200 is the request code that onRequestPermissionsResult checks; only the still-missing
        // permissions are asked for.
        ActivityCompat.requestPermissions(activity,permissionsArray,200);
    }

    /**
     * 权限申请的回调接口
     */
    public interface PermissionCallback{
        /**
         * 申请的权限全部被授予
         */
        void onGranted();
        /**
         * 权限未被全部授予
         */
        void onDenied();

    }
}
