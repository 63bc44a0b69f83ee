/*
 * Non-modal dialog that shows a web page in a window two thirds of the screen's width and height,
 * with its top-left corner at the given pixel offset. Its dark top bar holds a close button and
 * moves the window while it is dragged. JavaScript is enabled, and the supplied script runs after
 * each page finishes loading. show() builds the dialog on the main thread; dismissing it destroys
 * the WebView and then calls the close listener.
 */
package com.android.me.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Floating window with a web page: opened at x, y, dragged by its title bar, runs the given JS each
 * time a page has loaded, and reports its close.
 */
public class WebDialog extends Dialog {
    /**
     * Called from the dismiss listener after the WebView has been destroyed.
     */
    public interface OnCloseListener {
        void onClose();
    }

    final WebView webView;
    final TextView closeView;
    /**
     * Raw touch point and window position saved at ACTION_DOWN; each move is computed from these
     * rather than from the previous move, so rounding does not build up.
     */
    private float downX, downY;
    private int startX, startY;

    private WebDialog(Context context, float x, float y, String url, final String jsCode, final OnCloseListener listener) {
        super(context);
        // Has to come before setContentView, since window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 8 dp in pixels, for example 16 px at density 2.0.
        int pad = (int) (8 * dm.density);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        // Drags start on the bar itself; touches on the close text go to its click listener
        // instead.
        bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return drag(event);
            }
        });
        closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(pad, pad, pad, pad);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(closeView);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                // Runs on every finished page, including later navigations inside the view; a null
                // or empty script is skipped and its result is discarded.
                if (!TextUtils.isEmpty(jsCode)) {
                    view.evaluateJavascript(jsCode, null);
                }
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the web view all the height left under the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Window window = getWindow();
        // With LEFT | TOP gravity, lp.x and lp.y are offsets from the screen's top-left corner
        // rather than from its center.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the game behind it, and
        // clearing FLAG_DIM_BEHIND keeps the game from being dimmed.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = (int) x;
        lp.y = (int) y;
        // For example, a 1080 x 2340 screen gives a 720 x 1560 window.
        lp.width = dm.widthPixels * 2 / 3;
        lp.height = dm.heightPixels * 2 / 3;
        window.setAttributes(lp);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The page is torn down first, so the close listener runs after the WebView's
                // resources are released.
                webView.destroy();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Loading starts during construction, before show(); the script waits for onPageFinished.
        webView.loadUrl(url);
    }

    /**
     * Returns true on ACTION_DOWN so that the bar keeps receiving the moves of that gesture;
     * ACTION_UP and other actions return false. Example: down at raw (100, 200) with the window at
     * (50, 60), then a move to (130, 180), puts the window at (80, 40).
     */
    private boolean drag(MotionEvent event) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = lp.x;
                startY = lp.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                lp.x = startX + (int) (event.getRawX() - downX);
                lp.y = startY + (int) (event.getRawY() - downY);
                getWindow().setAttributes(lp);
                return true;
            default:
                return false;
        }
    }

    /** Builds and shows the window on the main thread, so Unity can call it from its own thread. */
    public static void show(final Context context, final float x, final float y, final String url, final String jsCode,
                            final OnCloseListener listener) {
        // Construction happens inside the posted task as well as show(), so the views are created
        // on the main thread too; the call returns before the dialog exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new WebDialog(context, x, y, url, jsCode, listener).show();
            }
        });
    }
}
