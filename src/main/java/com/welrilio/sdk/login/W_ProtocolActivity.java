/*
 * Shows a title bar and a WebView for one agreement page. start packs the url and title into the
 * Intent extras, and onCreate reads them back to set the title and load the page. The back icon is
 * the only view wired to onClick, which finishes the activity.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.utils.ResUtil;

/**
 * 用户服务协议、隐私政策页面
 */
public class W_ProtocolActivity extends BaseActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, W_ProtocolActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "welrilio_activity_protocol"));
        TextView titleTv = (TextView) findViewByResName("welrilio_title_tv");
        titleTv.setText(getIntent().getStringExtra("title"));
        findViewByResName("welrilio_back_iv").setOnClickListener(this);
        WebView webView = (WebView) findViewByResName("welrilio_web_view");
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
