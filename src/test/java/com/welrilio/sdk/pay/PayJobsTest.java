/*
 * Robolectric tests of the SDK's payment flow against the stub server. Before each test,
 * InitJobsTest initializes the SDK, registers and signs in a user, and hands over the list its
 * listener fills with PayResults; result() takes them oldest first. Each test starts a payment
 * with ZDSdkManager.pay or WX_H5_PayActivity.start, catches the started activity with open(), then
 * clicks views and checks toasts, results and the server's trade table. restore() clears the test
 * payer and resets the server's real-name and platform settings.
 */
package com.welrilio.sdk.pay;

import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welrilio.sdk.R;
import com.welrilio.sdk.InitJobsTest;
import com.welrilio.sdk.InitJobsTest.Rec;
import com.welrilio.sdk.SdkTestSupport;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private List<PayResult> results;
    private StubServer server;
    private Activity game;
    private SignInResult signedIn;

    @Before
    public void signIn() throws Exception {
        server = SdkTestSupport.server();
        game = InitJobsTest.activity();
        // Order matters here: init supplies the record whose pays list becomes results, signIn
        // needs the registered user, and signedIn is read only after signIn returns.
        Rec rec = InitJobsTest.init(game);
        results = rec.pays;
        InitJobsTest.register(game, null);
        InitJobsTest.signIn(game, rec);
        signedIn = rec.signIn;
    }

    @After
    public void restore() {
        // With sTestPayer null, PayTask answers any non-empty order with 6001.
        // payByAlipayEndsWithTheStandInsUnpaidAnswer depends on that.
        PayTask.sTestPayer = null;
        server.setRealNameRequired(true);
        server.setPayPlatforms("alipay", "weixin");
    }

    private Order order() {
        Order o = new Order();
        o.setUsername(UserManager.getInstance().getCurrentUser(game).getUsername());
        o.setAccessToken(signedIn.getAccessToken());
        o.setOrderName("60钻石");
        o.setOrderNo("G" + System.nanoTime());
        o.setOrderMoney("6.00");
        o.setRoleId("r1");
        o.setRoleLevel("10");
        o.setServerId("s1");
        return o;
    }

    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Waits for an intent started from the given activity, then consumes it, so the next open
        // sees the following start. The target class is checked before setup brings the activity
        // up to resumed.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private PayActivity payScreen(String... platforms) {
        // Platforms are set before pay, so the screen this call opens is built from them.
        server.setPayPlatforms(platforms);
        ZDSdkManager.getInstance().pay(game, order());
        return open(game, PayActivity.class).get();
    }

    private PayResult result() {
        // Removes the oldest result, so each call uses up one report and a later call waits for a
        // new one.
        waitFor("pay result", () -> !results.isEmpty());
        return results.remove(0);
    }

    private static void toastOnClick(Activity a, int id, String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private RealNameDialog realNameDialog() {
        waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof RealNameDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (RealNameDialog) ShadowDialog.getLatestDialog();
    }

    private ActivityController<WX_H5_PayActivity> h5AfterUrlOpened(ActivityController<WX_H5_PayActivity> c, String trade) {
        WX_H5_PayActivity w = c.get();
        // Waits until the H5 screen opens a VIEW intent for baseUrl/pay/h5/<trade> and consumes
        // it. The controller is returned unchanged so calls can chain.
        waitFor("pay url opened", () -> shadowOf(w).peekNextStartedActivity() != null);
        Intent view = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/pay/h5/" + trade, view.getDataString());
        return c;
    }

    @Test
    public void payByAlipayEndsWithTheStandInsUnpaidAnswer() {
        PayActivity p = payScreen("alipay", "weixin");
        assertEquals("6.00", ((TextView) p.findViewById(R.id.welrilio_amount_tv)).getText().toString());
        p.findViewById(R.id.welrilio_pay_btn).performClick();
        // The button is disabled straight after the tap, before any result arrives.
        assertFalse(p.findViewById(R.id.welrilio_pay_btn).isEnabled());

        PayResult r = result();
        // PayTask's 6001 answer comes back as 2002, and the server keeps status 0 for that trade.
        assertEquals(2002, r.getStatusCode());
        assertEquals(ZDSdkManager.getInstance().getTradeNo(), r.getTradeNo());
        assertEquals(Integer.valueOf(0), server.trades().get(r.getTradeNo()));
        assertTrue(p.isFinishing());
    }

    @Test
    public void payByWeChatH5ReportsTheServersStatusOnReturn() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // Installing a package named com.tencent.mm lets the WeChat check pass;
        // payConfigPlatformsDecideTheChoices shows the toast given when it is absent.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        PayActivity p = payScreen("weixin");
        p.findViewById(R.id.welrilio_pay_btn).performClick();

        ActivityController<WX_H5_PayActivity> c = open(p, WX_H5_PayActivity.class);
        String trade = ZDSdkManager.getInstance().getTradeNo();
        h5AfterUrlOpened(c, trade);
        // Nothing is reported while the server has the trade at 0. Marking it 1 and then pausing
        // and resuming the screen makes it report 2000.
        assertTrue(results.isEmpty());
        server.trades().put(trade, 1);
        c.pause().resume();

        PayResult r = result();
        assertEquals(2000, r.getStatusCode());
        assertEquals(trade, r.getTradeNo());
        assertEquals("充值完成", ((TextView) c.get().findViewById(R.id.welrilio_tip_tv)).getText().toString());
        assertTrue(c.get().isFinishing() && p.isFinishing());
    }

    @Test
    public void realNameCheckBeforePayShowsTheDialogOrGoesStraightOn() {
        server.setRealNameRequired(true);
        ZDSdkManager.getInstance().pay(game, order());
        RealNameDialog d = realNameDialog();
        ShadowToast.reset();
        d.findViewById(R.id.welrilio_close_iv).performClick();
        assertEquals("未实名用户不能充值", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertNull(shadowOf(game).peekNextStartedActivity());

        ZDSdkManager.getInstance().pay(game, order());
        RealNameDialog d2 = realNameDialog();
        ((EditText) d2.findViewById(R.id.welrilio_real_name_et)).setText("张三");
        ((EditText) d2.findViewById(R.id.welrilio_id_card_et)).setText("110105199001011232");
        ((EditText) d2.findViewById(R.id.welrilio_tel_num_et)).setText("13800138000");
        d2.findViewById(R.id.welrilio_confirm_btn).performClick();
        open(game, PayActivity.class);
        assertFalse(d2.isShowing());

        ZDSdkManager.getInstance().pay(game, order());
        open(game, PayActivity.class);
        // Only two RealNameDialogs were ever shown, so the third payment, made after the real name
        // was given, went straight to PayActivity.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof RealNameDialog).count());
        // Neither closing the dialog nor opening the pay screen reports a PayResult.
        assertTrue(results.isEmpty());
    }

    @Test
    public void payConfigPlatformsDecideTheChoices() {
        String[][] configs = {{"alipay", "weixin"}, {}, {"alipay"}, {"weixin"}, {"unionpay"}};
        // Each row gives alipay visibility, weixin visibility and the checked button for the
        // matching config. An empty list shows both with alipay checked. A single platform hides
        // the other and checks itself. The unknown "unionpay" shows both with nothing checked
        // (-1).
        int[][] shown = {{View.VISIBLE, View.VISIBLE, R.id.welrilio_alipay_rb}, {View.VISIBLE, View.VISIBLE, R.id.welrilio_alipay_rb},
                {View.VISIBLE, View.GONE, R.id.welrilio_alipay_rb}, {View.GONE, View.VISIBLE, R.id.welrilio_weixin_rb},
                {View.VISIBLE, View.VISIBLE, -1}};
        PayActivity p = null;
        for (int i = 0; i < configs.length; i++) {
            p = payScreen(configs[i]);
            assertEquals(shown[i][0], p.findViewById(R.id.welrilio_alipay_rb).getVisibility());
            assertEquals(shown[i][1], p.findViewById(R.id.welrilio_weixin_rb).getVisibility());
            assertEquals(shown[i][2], ((RadioGroup) p.findViewById(R.id.welrilio_pay_platform_rg)).getCheckedRadioButtonId());
            // Row 3 is weixin only; WeChat is not installed in this test, so tapping pay only
            // shows a toast.
            if (i == 3) {
                toastOnClick(p, R.id.welrilio_pay_btn, "未安装微信，无法使用微信支付");
            }
        }
        // p is the last, unionpay screen. With no choice made, the tap shows a toast, leaves the
        // button enabled, starts nothing and reports nothing.
        toastOnClick(p, R.id.welrilio_pay_btn, "请选择支付方式");
        assertTrue(p.findViewById(R.id.welrilio_pay_btn).isEnabled());
        assertNull(shadowOf(p).peekNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void alipayResultsMapToStatusCodes() {
        // Each pair is the resultStatus the payer returns and the status code expected; for
        // example, 8000 must become 2001.
        String[][] cases = {{"9000", "2000"}, {"8000", "2001"}, {"4000", "2002"}};
        for (String[] c : cases) {
            // A fresh list for each case takes order info from whatever thread calls the payer, so
            // get(0) is this case's own order.
            List<String> orderInfos = new CopyOnWriteArrayList<>();
            PayTask.sTestPayer = info -> {
                orderInfos.add(info);
                return c[0];
            };
            payScreen("alipay").findViewById(R.id.welrilio_pay_btn).performClick();
            PayResult r = result();
            assertEquals(Integer.parseInt(c[1]), r.getStatusCode());
            // The order info handed to PayTask must carry the trade number that the result
            // reports.
            assertTrue(orderInfos.get(0).contains("out_trade_no=" + r.getTradeNo()));
        }
    }

    @Test
    public void backKeyAndBackImageReportAFailure() {
        PayActivity p = payScreen("alipay");
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PayResult r = result();
        assertEquals(2002, r.getStatusCode());
        assertNull(r.getTradeNo());

        p = payScreen("alipay");
        p.findViewById(R.id.welrilio_back_iv).performClick();
        assertEquals(2002, result().getStatusCode());
        assertTrue(p.isFinishing());
    }

    @Test
    public void h5PayStatusOtherThanOneFailsAndAnUnknownTradeIsPrompted() {
        // Server status 0 and 2 both end as 2002 with the trade number, while status 1 gives 2000
        // in payByWeChatH5ReportsTheServersStatusOnReturn.
        for (int status : new int[]{0, 2}) {
            String trade = "T" + System.nanoTime();
            server.trades().put(trade, status);
            ActivityController<WX_H5_PayActivity> c = h5AfterUrlOpened(h5(trade), trade);
            c.pause().resume();
            PayResult r = result();
            assertEquals(2002, r.getStatusCode());
            assertEquals(trade, r.getTradeNo());
        }

        // A trade the server never recorded brings up an error dialog with the server's message
        // instead of a result, and the screen stays open.
        String unknown = "T" + System.nanoTime();
        ActivityController<WX_H5_PayActivity> c = h5AfterUrlOpened(h5(unknown), unknown);
        c.pause().resume();
        waitFor("prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.welrilio_error_msg_tv) != null);
        assertEquals("订单不存在(14002)\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welrilio_error_msg_tv)).getText().toString());
        assertTrue(results.isEmpty());
        assertFalse(c.get().isFinishing());
    }

    private ActivityController<WX_H5_PayActivity> h5(String trade) {
        // Starts the H5 screen straight from the game activity, skipping PayActivity, so a test
        // chooses the trade number and seeds its server status first.
        WX_H5_PayActivity.start(game, order(), trade, server.baseUrl() + "/pay/h5/" + trade);
        return open(game, WX_H5_PayActivity.class);
    }
}
