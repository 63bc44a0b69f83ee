/*
 * A dialog built the same way as MessageDialog, with its own two-button layout and control over
 * cancellation: outside taps never cancel, and back-key cancellation follows the builder's
 * cancelable flag, default true. Views are inflated and filled in onCreate from the builder
 * reference, and each button runs its optional callback and then dismisses.
 */
package com.welrilio.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrilio.sdk.utils.ResUtil;

/**
 * 自定义Dialog
 */

public class TwoButtonDialog extends Dialog {
    private Context context;
    /**
     * Held by reference, so builder changes made before the first show are what onCreate reads.
     */
    private TwoButtonDialogBuilder builder;
    private TextView titleView;         //标题
    private TextView messageView;       //提示消息
    private Button positiveButton;      //确定按钮或唯一按钮
    private Button negativeButton;      //第二个按钮

    /**
     * Private; instances come only from TwoButtonDialogBuilder.create().
     */
    private TwoButtonDialog(Context context, TwoButtonDialogBuilder builder) {
        super(context, ResUtil.getStyleId(context, "welrilioBaseDialogTheme"));
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(context, "welrilio_dialog_two_button"));
        // Because these run in onCreate, a setCancelable call on the dialog before its first show
        // is overwritten by the builder's value.
        setCanceledOnTouchOutside(false);
        setCancelable(builder.cancelable);
        //初始化控件
        titleView = (TextView)findViewById(ResUtil.getViewId(context, "welrilio_title_tv"));
        messageView = (TextView)findViewById(ResUtil.getViewId(context, "welrilio_msg_tv"));
        positiveButton = (Button)findViewById(ResUtil.getViewId(context, "welrilio_pos_btn"));
        negativeButton = (Button)findViewById(ResUtil.getViewId(context, "welrilio_neg_btn"));
        // Unset builder text is null and leaves the view empty.
        titleView.setText(builder.title);
        messageView.setText(builder.message);

        //取消按钮
        negativeButton.setText(builder.negativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callback first, then dismiss; an exception in the callback leaves the dialog
                // open.
                if(builder.negativeListener != null) {
                    builder.negativeListener.onClick();
                }
                dismiss();
            }
        });

        //确定按钮
        positiveButton.setText(builder.positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(builder.positiveListener != null) {
                    builder.positiveListener.onClick();
                }
                dismiss();
            }
        });
    }

    public interface OnTwoButtonListener {
        void onClick();
    }

    public static class TwoButtonDialogBuilder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private OnTwoButtonListener positiveListener;
        private CharSequence negativeText;
        private OnTwoButtonListener negativeListener;
        /**
         * True by default, so back-key cancellation stays on unless the caller turns it off.
         */
        private boolean cancelable = true;

        public TwoButtonDialogBuilder(Context context) {
            this.context = context;
        }

        public TwoButtonDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public TwoButtonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public TwoButtonDialogBuilder setPositiveButton(CharSequence text,
                                                      OnTwoButtonListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Replaces label and listener together; a null listener makes a dismiss-only button.
         */
        public TwoButtonDialogBuilder setNegativeButton(CharSequence text,
                                                      OnTwoButtonListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        //Dialog 是否可被取消
        public TwoButtonDialogBuilder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each dialog reads this builder at its own onCreate, so builder changes after create()
         * still apply to dialogs not yet shown.
         */
        public TwoButtonDialog create() {
            return new TwoButtonDialog(this.context, this);
        }
    }
}
