/*
 * A Dialog configured through MessageDialogBuilder: the builder collects title, message and two
 * button labels with optional callbacks, and create() passes itself to the private constructor.
 * Views are inflated and filled only in onCreate, which runs on first show, so builder values at
 * that moment are the ones used. Each button runs its callback, if any, and then dismisses the
 * dialog.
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

public class MessageDialog extends Dialog {
    public interface OnMessageButtonListener {
        void onClick();
    }

    private Context context;
    /**
     * Held by reference, so builder setter calls after create() but before the first show still
     * take effect.
     */
    private MessageDialogBuilder builder;
    private TextView titleView;         //标题
    private TextView messageView;       //提示消息
    private Button positiveButton;      //确定按钮或唯一按钮
    private Button negativeButton;      //第二个按钮

    /**
     * Private, so instances come only from MessageDialogBuilder.create(); the theme style is
     * looked up by name.
     */
    private MessageDialog(Context context, MessageDialogBuilder builder) {
        super(context, ResUtil.getStyleId(context, "welrilioBaseDialogTheme"));
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These names must match views in welrilio_dialog_custom; each view is used without a null
        // check. Cancel behaviour is left to Dialog and the theme.
        setContentView(ResUtil.getLayoutId(context, "welrilio_dialog_custom"));
        //初始化控件
        titleView = (TextView)findViewById(ResUtil.getViewId(context, "welrilio_title_tv"));
        messageView = (TextView)findViewById(ResUtil.getViewId(context, "welrilio_msg_tv"));
        positiveButton = (Button)findViewById(ResUtil.getViewId(context, "welrilio_pos_btn"));
        negativeButton = (Button)findViewById(ResUtil.getViewId(context, "welrilio_neg_btn"));
        // An unset title or message is null, which TextView shows as empty text.
        titleView.setText(builder.title);
        messageView.setText(builder.message);

        //取消按钮
        negativeButton.setText(builder.negativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still showing; if it
                // throws, the dialog stays open.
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

    /**
     * Every setter returns this for chaining; every field is optional and starts as null.
     */
    public static class MessageDialogBuilder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private OnMessageButtonListener positiveListener;
        private CharSequence negativeText;
        private OnMessageButtonListener negativeListener;

        /**
         * This context is also the one the dialog uses for its theme and view lookups.
         */
        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A second call replaces both label and listener; a null listener gives a button that only
         * dismisses.
         */
        public MessageDialogBuilder setPositiveButton(CharSequence text,
                                               OnMessageButtonListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(CharSequence text,
                                               OnMessageButtonListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog sharing this builder, so later builder changes reach every
         * such dialog not yet shown.
         */
        public MessageDialog create() {
            return new MessageDialog(this.context, this);
        }
    }
}
