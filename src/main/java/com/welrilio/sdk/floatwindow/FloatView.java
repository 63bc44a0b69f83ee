/*
 * Draggable overlay button attached to the context's window, with a pop-out menu whose items open
 * web pages, sign out or tear the overlay down. Touches move the window and snap it to the left or
 * right edge on release. Two seconds later a Timer task posts to the view's Handler, which shrinks
 * it to a translucent half logo at that edge. The shared flags atRightEdge, autoHidePending,
 * redEnvelopeMode, hidden and firstShow decide which logo, margins and alpha each path applies.
 * The view attaches itself hidden when built; show() reveals it, setRedEnvelope() switches the
 * mode, and destroy() removes it and stops the Timer.
 */
package com.welrilio.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.login.W_WebCenterActivity;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗
 */
@SuppressLint("RtlHardcoded")
public class FloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Window manager from the given context; the view adds itself here in init, and every position
     * or alpha change goes through updateViewLayout.
     */
    private WindowManager windowManager;
    /**
     * A single params object is shared by all moves: x and y are pixel offsets from the top-left,
     * and alpha is 1 while active and 0.7 when collapsed.
     */
    private WindowManager.LayoutParams layoutParams;
    private Context context;

    private FrameLayout logoContainer;
    private ImageView logoImage;
    private ImageView loaderImage;
    private LinearLayout menuLayout;
    private TextView redEnvelopeText;
    private TextView userCenterText;
    private TextView giftText;
    private TextView forumText;
    private TextView serviceText;
    private TextView changeUserText;
    private TextView quitText;

    /**
     * Display size in pixels, refreshed on configuration change; screenWidth sets both the snap
     * threshold and the right-edge x.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * True when the last release or rotation left the view on the right half; it selects the
     * right-edge logo and the right-aligned margins.
     */
    private boolean atRightEdge;
    /**
     * Set by scheduleAutoHide and cleared by the first MSG_EDGE_HIDE that finds it true, so
     * repeated timer ticks collapse the view only once per schedule; cancelAutoHide leaves it
     * untouched.
     */
    private boolean autoHidePending;
    /**
     * Becomes true once a move passes the 3 px threshold and is reset on the next down, so the
     * click that ends a drag does not toggle the menu.
     */
    private boolean dragging;
    /**
     * View-local touch point at ACTION_DOWN, used as the offset between the finger and the window
     * origin while dragging.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set during a drag that started with the menu open at the right edge; cleared on release or
     * cancel.
     */
    private boolean dragOffsetMode;
    /**
     * Set at the end of destroy; it blocks a second teardown and makes later collapse messages do
     * nothing.
     */
    private boolean destroyed;

    /**
     * 消息码，隐藏悬浮窗
     */
    private final int MSG_EDGE_HIDE = 100;
    /**
     * Posted two seconds after a loading spinner starts, to stop and hide it.
     */
    private final int MSG_STOP_LOADING = 101;
    /**
     * One background thread runs all delayed work; its tasks post to handler instead of touching
     * views from that thread.
     */
    private Timer timer;
    /**
     * The current repeating auto-hide task, or null when none is scheduled.
     */
    private TimerTask timerTask;
    /**
     * True until the first show() or the first spinner stop, so the intro runs at most once.
     */
    private boolean firstShow = true;
    private boolean redEnvelopeMode = false; //是否是红包模式
    private boolean hidden = false;    //悬浮窗是否被隐藏过

    public FloatView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化操作
     *
     * @param context 上下文
     */
    private void init(Context context) {
        this.context = context;
        // The string is the value of Context.WINDOW_SERVICE.
        windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        // An application-level window rather than a system overlay, so no overlay permission is
        // involved.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // 悬浮窗不获取焦点，全屏布局
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y count from the screen's top-left corner; the first
        // placement is the left edge at half the display height, e.g. y = 1200 on a 2400 px tall
        // display.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The content is inflated and measured before the window is added, and the view then hides
        // itself, so construction leaves it attached but gone until show().
        addView(createView(context));
        windowManager.addView(this, layoutParams);

        // At this point hide() finds no task to cancel, and its MSG_EDGE_HIDE does nothing because
        // autoHidePending is still false.
        timer = new Timer();
        hide();
    }

    /**
     * Inflates the layout by resource name, keeps references to the logo, spinner and menu items,
     * and wires each menu item to close the menu before it acts.
     */
    private View createView(Context context) {
        View root = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "welrilio_widget_float_view"), null);
        logoContainer = root.findViewById(ResUtil.getViewId(context, "welrilio_float_logo_view"));
        logoImage = root.findViewById(ResUtil.getViewId(context, "welrilio_float_logo_iv"));
        loaderImage = root.findViewById(ResUtil.getViewId(context, "welrilio_float_logo_loader_iv"));
        menuLayout = root.findViewById(ResUtil.getViewId(context, "welrilio_float_menu"));

        redEnvelopeText = root.findViewById(ResUtil.getViewId(context, "welrilio_red_envelope_tv"));
        userCenterText = root.findViewById(ResUtil.getViewId(context, "welrilio_usercenter_tv"));
        giftText = root.findViewById(ResUtil.getViewId(context, "welrilio_gift_tv"));
        forumText = root.findViewById(ResUtil.getViewId(context, "welrilio_bbs_tv"));
        serviceText = root.findViewById(ResUtil.getViewId(context, "welrilio_customerservice_tv"));
        changeUserText = root.findViewById(ResUtil.getViewId(context, "welrilio_changeuser_tv"));
        quitText = root.findViewById(ResUtil.getViewId(context, "welrilio_quit_tv"));
        /**
         * 菜单按钮点击处理
         */
        redEnvelopeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                openRedEnvelope();
            }
        });
        userCenterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                openUserCenter();
            }
        });
        giftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                openGiftPage();
            }
        });
        forumText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                openForum();
            }
        });
        serviceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                openService();
            }
        });

        changeUserText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                // The context is cast to Activity here, so a non-Activity context throws
                // ClassCastException on this tap.
                ZDSdkManager.getInstance().signOut((Activity) FloatView.this.context);
            }
        });
        quitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(GONE);
                // Removes the overlay from the window; later show() calls only change the detached
                // view's visibility.
                destroy();
            }
        });
        // The red-envelope entry starts hidden, and setRedEnvelope(true) reveals it.
        redEnvelopeText.setVisibility(GONE);
        // onTouch returns false, so the click listener below still receives taps.
        root.setOnTouchListener(this);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the menu; a gesture that moved past the drag threshold is ignored.
                if (!dragging) {
                    if (menuLayout.getVisibility() == VISIBLE) {
                        menuLayout.setVisibility(GONE);
                    } else {
                        menuLayout.setVisibility(VISIBLE);
                    }
                }
            }
        });
        // Measured with unspecified specs so the content has its natural size before the window is
        // added.
        root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return root;
    }

    /**
     * Aligns the logo and menu to the edge the view sits on. One menu item gets a 52 dp gap on the
     * logo's side and the others get 4 dp on each side. dp values are converted to px and
     * truncated, e.g. 52 dp at density 2.75 is 143 px and 4 dp is 11 px.
     */
    private void updateMargins(boolean rightMode) {
        int distanceEdge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        int distanceLogo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
        if (rightMode) {
            //logo 处理
            FrameLayout.LayoutParams logoParams = (LayoutParams) logoImage.getLayoutParams();
            logoParams.gravity = Gravity.RIGHT;
            logoImage.setLayoutParams(logoParams);
            //包裹logo和动画的控件
            FrameLayout.LayoutParams logoContainerParams = (LayoutParams) logoContainer.getLayoutParams();
            logoContainerParams.gravity = Gravity.RIGHT;
            logoContainer.setLayoutParams(logoContainerParams);
            //逐一设置菜单项
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redEnvelopeText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            redEnvelopeText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) userCenterText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            userCenterText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) giftText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            giftText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) forumText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            forumText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) serviceText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            serviceText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) quitText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            quitText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) changeUserText.getLayoutParams();
            // In right mode only this item gets the 52 dp gap, on its right, which is the logo's
            // side.
            params.rightMargin = distanceLogo;
            params.leftMargin = distanceEdge;
            changeUserText.setLayoutParams(params);
        } else {
            //logo处理
            FrameLayout.LayoutParams logoParams = (LayoutParams) logoImage.getLayoutParams();
            logoParams.setMargins(0, 0, 0, 0);
            logoParams.gravity = Gravity.LEFT;
            logoImage.setLayoutParams(logoParams);
            //包裹logo和动画的控件
            FrameLayout.LayoutParams logoContainerParams = (LayoutParams) logoContainer.getLayoutParams();
            logoContainerParams.gravity = Gravity.LEFT;
            logoContainer.setLayoutParams(logoContainerParams);
            //逐一设置菜单项
            if (redEnvelopeMode) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) redEnvelopeText.getLayoutParams();
                params.rightMargin = distanceEdge;
                params.leftMargin = distanceLogo;
                redEnvelopeText.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) userCenterText.getLayoutParams();
                params.rightMargin = distanceEdge;
                params.leftMargin = distanceEdge;
                userCenterText.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) userCenterText.getLayoutParams();
                params.rightMargin = distanceEdge;
                params.leftMargin = distanceLogo;
                userCenterText.setLayoutParams(params);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) giftText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            giftText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) forumText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            forumText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) serviceText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            serviceText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) quitText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            quitText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) changeUserText.getLayoutParams();
            params.rightMargin = distanceEdge;
            params.leftMargin = distanceEdge;
            changeUserText.setLayoutParams(params);
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that built the view; Timer tasks post
     * here so that all view and window changes happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The collapse acts only once per scheduled auto-hide and only while not destroyed. It
            // shows the half logo for the current edge (1 left, 2 right), dims the window to 0.7,
            // realigns the margins and closes the menu.
            if (msg.what == MSG_EDGE_HIDE) {
                if (autoHidePending && !destroyed) {
                    autoHidePending = false;
                    if (atRightEdge) {
                        setFloatLogoImage(2);
                    } else {
                        setFloatLogoImage(1);
                    }
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatView.this, layoutParams);
                    updateMargins(atRightEdge);
                    menuLayout.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_STOP_LOADING) {
                // Ends the spinner started by show() or setRedEnvelope(true) and also clears
                // firstShow.
                loaderImage.clearAnimation();
                loaderImage.setVisibility(GONE);
                firstShow = false;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops a pending auto-hide task; the release branch schedules a new one.
        cancelAutoHide();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offsets are view-local, so placing the window origin at rawX - touchDownX keeps
                // the grabbed point under the finger.
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Pressing restores the full logo at full opacity, even from the collapsed state.
                setFloatLogoImage(0);
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(FloatView.this, layoutParams);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Movement counts as a drag once it passes 3 px on either axis; smaller jitter
                // leaves the tap intact.
                if (Math.abs(touchDownX - moveX) > 3 || Math.abs(touchDownY - moveY) > 3) {
                    dragging = true;
                    if ((menuLayout.getVisibility() == View.VISIBLE) && (atRightEdge)) {
                        dragOffsetMode = true;
                    }
                    if (!dragOffsetMode) {
                        layoutParams.x = (int) (rawX - touchDownX);
                    } else {
                        // Here the window's left edge goes 25 dp left of the finger instead of
                        // keeping the touch-down offset, e.g. rawX 900 at density 3 gives x = 825.
                        int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
                        layoutParams.x = rawX - distance;
                    }
                    layoutParams.y = (int) (rawY - touchDownY);
                    windowManager.updateViewLayout(FloatView.this, layoutParams);
                    // Any drag closes the menu.
                    menuLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragOffsetMode = false;
                // On release, x at or past half the width moves to x = screenWidth and marks the
                // right edge; anything less goes to 0. For a 1080 px width, x = 540 snaps right
                // and x = 539 snaps left.
                if (layoutParams.x >= screenWidth / 2) {
                    layoutParams.x = screenWidth;
                    atRightEdge = true;
                } else if (layoutParams.x < screenWidth / 2) {
                    atRightEdge = false;
                    layoutParams.x = 0;
                }
                setFloatLogoImage(0);
                updateMargins(atRightEdge);
                // Restarts the two-second collapse from the snapped position.
                scheduleAutoHide();
                windowManager.updateViewLayout(FloatView.this, layoutParams);
                touchDownX = 0;
                touchDownY = 0;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void  onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int originalX = layoutParams.x;
        int originalY = layoutParams.y;
        // Other orientation values change nothing here, but the layout is still pushed below.
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                //竖向
                if (atRightEdge) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = originalY;
                } else {
                    layoutParams.x = originalX;
                    layoutParams.y = originalY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横向
                if (atRightEdge) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = originalY;
                } else {
                    layoutParams.x = originalX;
                    layoutParams.y = originalY;
                }
                break;
        }
        windowManager.updateViewLayout(FloatView.this, layoutParams);
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        // Marks the view as having been hidden, which sends setRedEnvelope into its collapsed-only
        // branch; only the first show() clears this flag.
        hidden = true;
        setVisibility(View.GONE);
        //关闭悬浮窗操作
        Message msg = handler.obtainMessage();
        msg.what = MSG_EDGE_HIDE;
        handler.sendMessage(msg);
        cancelAutoHide();
    }

    /**
     * 复现悬浮窗
     */
    public void show() {
        // Substring checks on sFloatConfig, which must be non-null here; read at each show, so a
        // config fetched after init applies. Without the token the item is gone.
        giftText.setVisibility(BaseConfig.sFloatConfig.contains("libao") ? VISIBLE : GONE);
        forumText.setVisibility(BaseConfig.sFloatConfig.contains("luntan") ? VISIBLE : GONE);
        // Otherwise only a change from gone to visible does anything. The intro (opaque full logo, 2 s
        // spinner, 2 s auto-hide) runs on the first such change only; later calls just make the
        // view visible in the state it was left in.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (firstShow) {
                hidden = false;
                setFloatLogoImage(0);
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(FloatView.this, layoutParams);
                scheduleAutoHide();
                firstShow = false;
                Animation rotateAnim = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "welrilio_float_loading_anim"));
                rotateAnim.setInterpolator(new LinearInterpolator());
                loaderImage.startAnimation(rotateAnim);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_STOP_LOADING);
                    }
                }, 2000L);
            }
        }
    }

    /**
     * 取消自动隐藏定时器
     */
    private void cancelAutoHide() {
        // Cancelling stops future runs only; a message the task has already posted is still
        // handled.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Removes the view synchronously; a failure, such as the view not being attached, is only
     * printed.
     */
    private void removeFromWindow() {
        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(FloatView.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟两秒后悬浮窗缩小到侧边
     */
    private void scheduleAutoHide() {
        // Replaces any existing task with one that first fires after 2 s and then every 2 s until
        // cancelled. The first tick collapses the view and clears autoHidePending, so later ticks
        // post messages that do nothing.
        autoHidePending = true;
        if (timerTask != null) {
            try {
                timerTask.cancel();
                timerTask = null;
            } catch (Exception e) {
            }
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = MSG_EDGE_HIDE;
                handler.sendMessage(msg);
            }
        };
        if (autoHidePending) {
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    /**
     * 打开红包详情页面
     */
    private void openRedEnvelope() {
        // Each menu entry opens the same web activity with a different page-type constant.
        W_WebCenterActivity.start(context, Constant.W_TYPE_RED_ENVELOPE);
    }

    /**
     * 打开用户中心
     */
    private void openUserCenter() {
        W_WebCenterActivity.start(context, Constant.W_TYPE_USERCENTER);
    }

    /**
     * 打开礼包码列表
     */
    private void openGiftPage() {
        W_WebCenterActivity.start(context, Constant.W_TYPE_GIFT);
    }

    /**
     * 打开玩家论坛
     */
    private void openForum() {
        W_WebCenterActivity.start(context, Constant.W_TYPE_BBS);
    }

    /**
     * 打开客服中心
     */
    private void openService() {
        W_WebCenterActivity.start(context, Constant.W_TYPE_CUSTOMER_SERVICE);
    }

    /**
     * 设置悬浮窗logo图标
     *
     * @param direction 悬浮窗所在方向，0 完整图标，1 处于屏幕左侧，2 处于屏幕右侧
     */
    private void setFloatLogoImage(int direction) {
        // Looks the drawable up by name on every call; values other than 0, 1 and 2 leave the
        // image unchanged.
        switch (direction) {
            case 0:
                if (redEnvelopeMode) {
                    logoImage.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_float_red_envelope_logo"));
                } else {
                    logoImage.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_float_logo"));
                }
                break;
            case 1:
                if (redEnvelopeMode) {
                    logoImage.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_float_red_envelope_logo_left"));
                } else {
                    logoImage.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_float_logo_left"));
                }
                break;
            case 2:
                if (redEnvelopeMode) {
                    logoImage.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_float_red_envelope_logo_right"));
                } else {
                    logoImage.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_float_logo_right"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置隐藏交互模式，红包或者普通
     *
     * @param on 是否是红包模式
     */
    public void setRedEnvelope(boolean on) {
        // While hidden is true, only the mode and menu item change, and the collapsed edge look is
        // re-applied unless destroyed; no spinner or auto-hide starts. The constructor's hide()
        // sets hidden, so calls before the first show() always take this branch.
        if (hidden) {
            //悬浮窗隐藏后，设置悬浮窗的状态
            Logger.log("进入悬浮窗，但退出过");
            if (on) {
                redEnvelopeMode = true;
                redEnvelopeText.setVisibility(VISIBLE);
            } else {
                redEnvelopeText.setVisibility(GONE);
                redEnvelopeMode = false;
            }
            if (windowManager != null && !destroyed) {
                if (atRightEdge) {
                    setFloatLogoImage(2);
                } else {
                    setFloatLogoImage(1);
                }
                layoutParams.alpha = 0.7f;
                windowManager.updateViewLayout(FloatView.this, layoutParams);
                updateMargins(atRightEdge);
                menuLayout.setVisibility(View.GONE);
            }
        } else if (on) {
            //显示悬浮窗的logo图标，结合之前的模式确定图标样式
            redEnvelopeMode = true;
            setFloatLogoImage(0);
            //启动loading动画
            redEnvelopeText.setVisibility(VISIBLE);
            if (timer != null) {    //可能在加载数据动画期间被回收，导致空
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(FloatView.this, layoutParams);
                Animation rotateAnim = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "welrilio_float_loading_anim"));
                rotateAnim.setInterpolator(new LinearInterpolator());
                // Swaps in the red-envelope spinner background before the animation starts.
                loaderImage.setImageDrawable(context.getDrawable(ResUtil.getDrawableId(context, "welrilio_icon_float_anim_background_red_envelope")));
                loaderImage.setVisibility(VISIBLE);
                loaderImage.startAnimation(rotateAnim);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_STOP_LOADING);
                    }
                }, 2000L);
            }
            scheduleAutoHide();
        } else if (!on) {
            // Turning the mode off while visible hides the menu entry and clears the mode; the
            // logo picks up the plain variant at its next setFloatLogoImage call.
            redEnvelopeText.setVisibility(GONE);
            redEnvelopeMode = false;
            if (hidden) {
                if (windowManager != null && !destroyed) {
                    if (atRightEdge) {
                        setFloatLogoImage(2);
                    } else {
                        setFloatLogoImage(1);
                    }
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatView.this, layoutParams);
                    updateMargins(atRightEdge);
                    menuLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 回收悬浮窗，回收所有线程
     */
    public void destroy() {
        // Runs once. It hides, removes the window and cancels the task and the Timer, then sets
        // destroyed, so the collapse message queued by hide() does nothing.
        if (!destroyed) {
            hide();
            removeFromWindow();
            cancelAutoHide();
            if (timer != null) {
                // Timer.cancel ends its background thread; nulling timer makes setRedEnvelope skip
                // its spinner scheduling afterwards.
                timer.cancel();
                timer = null;
            }
            try {
                handler.removeMessages(1);
            } catch (Exception e) {
            }
            destroyed = true;
        }
    }
}
