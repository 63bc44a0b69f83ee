/*
 * Opens the server's pay_url in an external viewer one second after starting. When the user comes
 * back, it asks the server for the trade's pay status and reports it to the game. A Timer posts to
 * handler, which sets paid and fires an ACTION_VIEW intent; onResume checks paid, so the status
 * query runs only on resumes after the link was opened. QueryOrderTask maps pay_status 1 to
 * success and any other value to failure, calls onPayFinish and clears the activities tracked by
 * ActivityManager2.
 */
package com.welrilio.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.stack.ActivityManager2;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.TradeQueryParams;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 微信H5支付界面
 */

public class WX_H5_PayActivity extends BaseActivity {
    private Context activity;

    private Order order;
    private String tradeNo;
    private String payUrl;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set when the link is opened; onResume then starts a query on every later resume, not only
     * the first.
     */
    private boolean paid = false;

    private TextView tipText;

    /**
     * Created on the main thread, so the Timer's background thread hands off here and the activity
     * is started on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 12238 is the what-code sent by the timer task and removed in onDestroy; the
                // three uses must match.
                case 12238: {
                    paid = true;
                    // The URL goes to whatever app handles ACTION_VIEW; paid is set before the
                    // launch so the next onResume queries the status.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                    startActivity(intent);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * The extra keys here must match those read in onCreate: "order", "trade_no" and "pay_url".
     */
    public static void start(Context context, Order order, String tradeNo, String payUrl) {
        Intent intent = new Intent(context, WX_H5_PayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("trade_no", tradeNo);
        intent.putExtra("pay_url", payUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(ResUtil.getLayoutId(activity, "welrilio_activity_wx_h5"));
        tipText= (TextView) findViewByResName("welrilio_tip_tv");

        // A missing order only causes trouble later, when a successful status needs its name and
        // money.
        order = (Order) getIntent().getSerializableExtra("order");
        tradeNo = getIntent().getStringExtra("trade_no");
        payUrl = getIntent().getStringExtra("pay_url");

        // 延迟1秒后打开支付链接
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(12238);
            }
        };
        // A one-shot schedule; the Timer keeps its own thread until onDestroy cancels it.
        timer.schedule(timerTask, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面关闭后不再打开支付链接
        timer.cancel();
        // Removing the message covers the case where the timer already fired but the handler has
        // not yet run it.
        handler.removeMessages(12238);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the link opens, for example on the first resume right after onCreate, paid is
        // false and nothing is queried.
        if (paid) {
            tipText.setText("充值完成");
            new QueryOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private class QueryOrderTask extends BaseTask {
        /**
         * Filled in by handleStatusResponse and copied into the PayResult sent to the game.
         */
        private int statusCode;       //充值状态
        private String statusMsg;     //充值状态描述

        public QueryOrderTask() {
            super(WX_H5_PayActivity.this.activity, null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryStatus((Void[])params);
        }

        @Override
        protected void handleResult(Object result) {
            handleStatusResponse((String)result);
        }

        protected String queryStatus(Void... params) {
            // Only the trade number is sent; the status comes entirely from the server's reply.
            return HttpUtil.httpPost("QueryOrderTask", "https://gameapi.sdkservice.example/pay/api/pay_status", TradeQueryParams.create(tradeNo).buildQueryString());
        }

        protected void handleStatusResponse(String respJson) {
            try {
                JSONObject json = new JSONObject(respJson);
                boolean successful = json.optBoolean("success");
                String message = json.optString("message");
                int errorCode = json.optInt("error_code");

                if (successful) {
                    // pay_status为1表示支付成功，其它值均视为支付失败
                    int payStatus = json.optInt("pay_status");

                    PayResult payResult = new PayResult();
                    // A missing pay_status reads as 0 and so is reported as a failure.
                    switch (payStatus) {
                        case 1: {
                            ThirdParam param = ThirdParam.newInstance();
                            param.setOrderName(order.getOrderName());
                            param.setOrderMoney(order.getOrderMoney());
                            param.setPayPlatform("weixin(H5)");
                            param.setTradeNo(tradeNo);
                            // Only success notifies ThirdOperation, labelled "weixin(H5)" and
                            // carrying the order's name and money.
                            ThirdOperation.getInstance().onPaySuc(activity, param);

                            statusCode = Constant.CODE_PAY_SUCCESS;
                            statusMsg = "支付成功";
                            break;
                        }
                        default: {
                            statusCode = Constant.CODE_PAY_FAILED;
                            statusMsg = "支付失败";
                            break;
                        }
                    }
                    payResult.setTradeNo(tradeNo);
                    payResult.setStatusCode(statusCode);
                    payResult.setStatusMsg(statusMsg);
                    // The listener is fetched from the singleton here, since this screen keeps no
                    // sdkManager field.
                    ZDSdkManager.getInstance().getInitListener().onPayFinish(payResult);
                    // Clearing the stack closes the activities ActivityManager2 tracks once the
                    // result has been reported.
                    ActivityManager2.getInstance().clearActivities();
                } else {
                    // On a server error no result reaches the game; the screen stays open and the
                    // next resume queries again.
                    PromptDialogUtil.showPrompt(this.mTaskContext, message + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtil.showPrompt(this.mTaskContext, "网络超时(WHPA)");
            }
        }
    }
}
