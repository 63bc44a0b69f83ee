/*
 * Lets the player pick alipay or weixin for an Order passed in through start, asks the server to
 * create a trade, then hands off to the Alipay PayTask or to WX_H5_PayActivity. onCreate reads the
 * order and shows only the radios its platforms string allows. onClick records payType, platform,
 * payChannel and payMode in fields that CreateOrderTask reads on a background thread and later
 * branches on. The alipay path ends in handler, which maps the result status to a PayResult and
 * finishes; the back key and back image report a failure, each through sdkManager's init listener
 * via onPayFinish.
 */
package com.welrilio.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.OrderParams;
import com.welrilio.sdk.pay.alipay.PayResultParser;
import com.welrilio.sdk.utils.ApkUtil;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 支付界面
 */

public class PayActivity extends BaseActivity {
    private Context activity;            //上下文管理器
    private ZDSdkManager sdkManager;     //SDK管理实例
    /**
     * Matched by substring in updatePlatformVisibility, so any value containing "alipay" or
     * "weixin" enables that radio.
     */
    private String platforms;            //支持的支付平台，为空时全部支持
    private Order order; 	             //记录从客户端传过来的当前订单详情
    /**
     * Null until CreateOrderTask gets a successful reply; after that it is copied into the alipay
     * PayResult and ThirdParam and passed on to the H5 screen.
     */
    private String tradeNo;		         //从服务器返回的订单号

    /**
     * These three are written in onClick just before CreateOrderTask starts, and are read by it on
     * a background thread to build the order request.
     */
    private String payChannel;           //支付渠道
    private String payMode;              //支付方式
    private String platform;             //选中的支付平台

    //通知游戏支付失败
    private void notifyPayFailed() {
        // Carries no trade number, even when an order was already created on the server.
        PayResult payResult = new PayResult();
        payResult.setStatusCode(Constant.CODE_PAY_FAILED);
        payResult.setStatusMsg("支付失败");
        sdkManager.getInitListener().onPayFinish(payResult);
    }

    //点击确定按钮后选出的支付方式
    private int payType;

    private TextView amountText;         //订单价格

    private RadioGroup platformGroup;    //支付平台单选框
    private RadioButton alipayRadio;     //支付宝
    private RadioButton weixinRadio;     //微信

    //确定支付的按钮,有可能是快捷支付,也有可能是微信支付
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        //从用户发起支付的界面传过来
        order = (Order) getIntent().getSerializableExtra("order");
        // The "order" extra must be present, as start puts it. Without it this line throws and
        // the screen never opens.
        platforms = order.getPlatforms();

        sdkManager = ZDSdkManager.getInstance();

        // The layout is resolved by name through ResUtil and must be set before initViews looks up
        // its child views.
        setContentView(ResUtil.getLayoutId(activity, "welrilio_activity_pay"));

        // initViews must run first, because updatePlatformVisibility uses the radio fields it
        // assigns.
        initViews();

        updatePlatformVisibility();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 9001 is the what-code startAlipay posts; obj holds the raw string returned by
                // PayTask.pay.
                case 9001: {
                    PayResultParser payParser = new PayResultParser((String) msg.obj);
                    String resultStatus = payParser.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    int statusCode;
                    String statusMsg;
                    // Only on success is ThirdOperation told about the payment, with platform
                    // "alipay" and the server trade number.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ThirdParam param = ThirdParam.newInstance();
                        param.setOrderName(order.getOrderName());
                        param.setOrderMoney(order.getOrderMoney());
                        param.setPayPlatform("alipay");
                        param.setTradeNo(tradeNo);
                        ThirdOperation.getInstance().onPaySuc(activity, param);

                        statusCode = Constant.CODE_PAY_SUCCESS;
                        statusMsg = "支付成功";
                    } else {
                        // 8000 is reported as in process rather than failed; any other status
                        // counts as a failure.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            statusCode = Constant.CODE_PAY_ON_PROCESS;
                            statusMsg = "支付处理中";
                        } else {
                            statusCode = Constant.CODE_PAY_FAILED;
                            statusMsg = "支付失败";
                        }
                    }
                    //通知游戏充值结果
                    PayResult payResult = new PayResult();
                    payResult.setTradeNo(tradeNo);
                    payResult.setStatusCode(statusCode);
                    payResult.setStatusMsg(statusMsg);
                    sdkManager.getInitListener().onPayFinish(payResult);

                    // The screen closes after every alipay outcome, so it does not stay open once
                    // the result has been reported.
                    finish();
                    break;
                }

                default:
                    break;
            }
        }
    };

    //跳转微信H5支付界面
    private void startWxH5Pay(String payUrl) {
        // The H5 screen is started on top of this one without finishing it.
        WX_H5_PayActivity.start(activity, order, tradeNo, payUrl);
    }

    /**
     * doInBackground returns the raw response string, which handleResult casts back and parses on
     * the main thread.
     */
    private class CreateOrderTask extends BaseTask {
        public CreateOrderTask(Context context) {
            super(context, null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestOrder((Void[])params);
        }

        @Override
        protected void handleResult(Object result) {
            handleOrderResponse((String)result);
        }

        protected String requestOrder(Void... params) {
            // The form body is built from the order plus the platform, payChannel and payMode
            // chosen in onClick.
            return HttpUtil.httpPost("CreateOrderTask", "https://gameapi.sdkservice.example/pay/api/order", OrderParams.create(order, platform, payChannel, payMode).buildQueryString());
        }

        protected void handleOrderResponse(String respJson) {
            try {
                JSONObject json = new JSONObject(respJson);
                // optBoolean and optInt fall back to false and 0 when a key is missing, so a reply
                // without "success" is treated as a failure.
                boolean successful = json.optBoolean("success");
                int errorCode = json.optInt("error_code");
                String message = json.optString("message");

                if (successful) {
                    // The trade number is kept here for the result callbacks and is also stored on
                    // the SDK manager.
                    tradeNo = json.optString("trade_no");
                    sdkManager.setTradeNo(tradeNo);
                    ThirdOperation.getInstance().onCreateOrder(activity);

                    // payType decides the follow-up: 9001 passes pay_params_str to the Alipay SDK,
                    // 9002 opens pay_url in the H5 screen, and other values do nothing more.
                    switch (payType) {
                        case 9001: {
                            String payParamsStr = json.optString("pay_params_str");
                            startAlipay(payParamsStr);
                            break;
                        }
                        case 9002: {
                            String payUrl = json.optString("pay_url");
                            startWxH5Pay(payUrl);
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Re-enabling the button lets the user retry after a server error or an
                    // unparseable reply; on success it stays disabled.
                    payButton.setEnabled(true);
                    PromptDialogUtil.showPrompt(activity, message + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                payButton.setEnabled(true);
                PromptDialogUtil.showPrompt(activity, "请求订单出错(PA)");
            }
        }
    }

    //初始化所有界面组件的值和对y应的监听器
    private void initViews() {
    	// Both clickable views are wired to this activity's onClick; backImage is declared further
    	// down but assigned here.
    	backImage = (ImageView) findViewByResName("welrilio_back_iv");
        amountText = (TextView) findViewByResName("welrilio_amount_tv");
        platformGroup = (RadioGroup) findViewByResName("welrilio_pay_platform_rg");
        alipayRadio = (RadioButton) findViewByResName("welrilio_alipay_rb");
        weixinRadio = (RadioButton) findViewByResName("welrilio_weixin_rb");

        payButton = (Button) findViewByResName("welrilio_pay_btn");

        //充值默认使用当前订单的金额作为充值面值
        amountText.setText(order.getOrderMoney());

        backImage.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * The order travels as a Serializable extra, which onCreate reads back under the same "order"
     * key.
     */
    public static void start(Context context, Order order) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a failure to the game and then defers to the default key handling
        // to leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyPayFailed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private ImageView backImage;

    public void onClick(View v) {
        // The back image and the back key both report failure; this path finishes explicitly.
        if (v.getId() == backImage.getId()) {
            notifyPayFailed();
            finish();
        } else if (v.getId() == payButton.getId()) {
            // In debug builds the order amount is overwritten with 0.1 before the order request is
            // built.
            if (BaseConfig.sIsDebug) {
                order.setOrderMoney("0.1");
            }
            // The checked radio decides every request field; if no radio is checked, a toast asks
            // for a choice and nothing is sent.
            int platformId = platformGroup.getCheckedRadioButtonId();
            if (platformId == alipayRadio.getId()) {
                // Disabling the button keeps a second tap from starting another order request;
                // CreateOrderTask re-enables it only on failure.
                payButton.setEnabled(false);

                payType = 9001;
                platform = "alipay";
                payChannel = "directPay";
                payMode = "app";
                //向服务器创建订单,成功后调用支付宝支付
            } else if (platformId == weixinRadio.getId()) {
                // The weixin path first checks that the package is installed, and returns early,
                // without disabling the button, if it is not.
                if (!ApkUtil.isAppInstalled(activity, "com.tencent.mm")) {
                    ToastUtil.def("未安装微信，无法使用微信支付", activity);
                    return;
                }

                payButton.setEnabled(false);

                payType = 9002;
                platform = "weixin";
                // An empty payChannel with payMode "wap" goes with payType 9002, which leads to
                // the H5 page instead of an app SDK.
                payChannel = "";
                payMode = "wap";
            } else {
                ToastUtil.def("请选择支付方式", activity);
                return;
            }

            // Runs on the shared thread pool executor rather than AsyncTask's default serial
            // executor.
            new CreateOrderTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void updatePlatformVisibility() {
        // A null or empty platforms string shows both radios with alipay preselected. For example,
        // "weixin" alone hides alipay and checks weixin, and "alipay,weixin" shows both and checks
        // alipay. A non-empty value naming neither changes nothing, leaving the layout's defaults.
        if (!TextUtils.isEmpty(platforms)) {
            if (platforms.contains("alipay") && platforms.contains("weixin")) {
                alipayRadio.setVisibility(View.VISIBLE);
                weixinRadio.setVisibility(View.VISIBLE);
                alipayRadio.setChecked(true);
            } else if (platforms.contains("weixin")) {
                weixinRadio.setVisibility(View.VISIBLE);
                alipayRadio.setVisibility(View.GONE);
                weixinRadio.setChecked(true);
            } else if (platforms.contains("alipay")) {
                alipayRadio.setVisibility(View.VISIBLE);
                weixinRadio.setVisibility(View.GONE);
                alipayRadio.setChecked(true);
            }
        } else {
            alipayRadio.setVisibility(View.VISIBLE);
            weixinRadio.setVisibility(View.VISIBLE);
            alipayRadio.setChecked(true);
        }
    }

    //启动支付宝支付
    private void startAlipay(final String payParams) {
        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread instead
        // of the UI thread.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payParams, true);
                Logger.info("alipay result:" + result);

                // The result string goes back to the main thread through handler under what-code
                // 9001, matching the case there.
                Message msg = new Message();
                msg.what = 9001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        payThread.start();
    }
}
