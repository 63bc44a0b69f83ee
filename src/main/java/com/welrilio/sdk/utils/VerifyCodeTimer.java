/*
 * Runs a countdown after a verification code request. While it runs, each tick disables the
 * TextView and shows the seconds left with a loading background and color; on finish it restores
 * the label, clickability and normal styling. Callers start it with start(), and drawables and
 * colors are found by name through ResUtil.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * <p/>
 * 使用CountDownTimer做一个计时器，为了刷新textView，而textView的操作需要在主线程中进行
 */

public class VerifyCodeTimer extends CountDownTimer {
    private TextView textView;
    private Context context;

    /**
     * @param millisInFuture    倒计时总时间，单位：毫秒，long类型
     * @param countDownInterval 倒计时的间隔，单位：毫秒，long类型
     */
    public VerifyCodeTimer(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Clickability is reset on every tick, so the view stays disabled for the whole countdown.
        textView.setClickable(false);
        // Seconds are truncated: 59,500 ms left shows 59.
        textView.setText((millisUntilFinished / 1000) + "秒后重发");
        textView.setBackgroundResource(ResUtil.getDrawableId(context, "welrilio_dialog_verification_code_loading_bg"));
        textView.setTextColor(context.getResources().getColor(ResUtil.getColorId(context, "welrilio_color_verification_code_loading")));
    }

    @Override
    public void onFinish() {
        textView.setText("获取验证码");
        textView.setClickable(true);
        textView.setBackgroundResource(ResUtil.getDrawableId(context, "welrilio_dialog_verification_code_bg"));
        textView.setTextColor(context.getResources().getColor(ResUtil.getColorId(context, "welrilio_color_f6b018")));
    }


}
