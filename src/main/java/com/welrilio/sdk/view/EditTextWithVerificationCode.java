/*
 * An EditText subclass whose touch handling defers entirely to EditText and which adds only a
 * holder for an OnOptionListener.
 */
package com.welrilio.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 验证码输入框
 */
public class EditTextWithVerificationCode extends EditText {
    /**
     * Declares no methods, so an implementation carries no callbacks.
     */
    public interface OnOptionListener{

    }

    private Context context;
    private OnOptionListener optionListener;

    public EditTextWithVerificationCode(Context context) {
        this(context, null);
        this.context = context;
    }

    public EditTextWithVerificationCode(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    /**
     * Both shorter constructors end here with the platform editTextStyle default, so coded and
     * inflated instances get normal EditText styling.
     */
    public EditTextWithVerificationCode(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOptionListener(OnOptionListener listener) {
        this.optionListener = listener;
    }
}
