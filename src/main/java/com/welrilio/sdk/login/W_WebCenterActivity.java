/*
 * Opens one of several web pages in a JavaScript-enabled WebView. start stores an integer type in
 * the Intent, getUrl maps that type to a Constant URL and onCreate loads it. The close button
 * finishes at once, while the back key first walks back through the WebView's history.
 */
package com.welrilio.sdk.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.ResUtil;

/**
 * 网页中心：找回密码、用户中心、礼包、论坛、客服、红包（Constant.W_TYPE_*）
 */
public class W_WebCenterActivity extends BaseActivity {
    private WebView webView;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, W_WebCenterActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The user center and gift types share one URL, and any unlisted type returns null.
     */
    private static String getUrl(int type) {
        switch (type) {
            case Constant.W_TYPE_FINDPASS:
                return Constant.URL_HELP_FINDPASS;
            case Constant.W_TYPE_USERCENTER:
            case Constant.W_TYPE_GIFT:
                return Constant.URL_HELP_USERCENTER;
            case Constant.W_TYPE_BBS:
                return Constant.URL_WEB_HELPER;
            case Constant.W_TYPE_CUSTOMER_SERVICE:
                return Constant.URL_HELP_CUSTOM_SERVICE;
            case Constant.W_TYPE_RED_ENVELOPE:
                return Constant.URL_WEB_RED_ENVELOPE;
            default:
                return null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "welrilio_activity_web_center"));
        findViewByResName("welrilio_web_close_btn").setOnClickListener(this);
        webView = (WebView) findViewByResName("welrilio_web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // A missing type extra reads as 0. If 0 matches no case, the url is null, and it is still
        // logged and passed to loadUrl.
        String url = getUrl(getIntent().getIntExtra("type", 0));
        Logger.info("web center: " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
