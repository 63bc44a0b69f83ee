/*
 * An EditText that puts a down-arrow icon in its right compound-drawable slot at construction. An
 * ACTION_UP inside that icon's area calls a registered OnIconClickListener instead of passing the
 * event to EditText. The icon always comes from a packaged resource and replaces any right
 * drawable set in XML, keeping left, top and bottom.
 */
package com.welrilio.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welrilio.sdk.utils.ResUtil;

public class EditTextWithOption extends EditText {
    public interface OnIconClickListener {
        void onIconClick();
    }

    private Context context;
    private OnIconClickListener optionListener;
    private Drawable arrowIcon; // 选择图标

    public EditTextWithOption(Context context) {
        this(context, null);
        this.context = context;
    }

    public EditTextWithOption(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    public EditTextWithOption(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        initArrowIcon();
    }

    private void initArrowIcon() {
        arrowIcon = this.getResources().getDrawable(ResUtil.getDrawableId(context, "welrilio_icon_keyboard_arrow_down"));
        // setCompoundDrawables uses these bounds as they are, so without them the arrow would not
        // be drawn.
        arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], arrowIcon, getCompoundDrawables()[3]);
    }

    /**因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度  和
     * EditText的宽度 - 图标到控件右边的间距之间，且竖直方向落在图标范围内，我们就算点击了图标*/
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Same hit test as the clear field: horizontally within the right drawable and its
                // padding, vertically within the icon height centred in the view.
                boolean touchInsideX = (int)event.getX() > (getWidth() - getTotalPaddingRight())
                        && ((int)event.getX() < ((getWidth() - getPaddingRight())));
                boolean touchInsideY = (int)event.getY() > (getHeight()-getCompoundDrawables()[2].getBounds().height())/2
                        && (int)event.getY() < ((getHeight()-getCompoundDrawables()[2].getBounds().height())/2+getCompoundDrawables()[2].getBounds().height());
                if (touchInsideX && touchInsideY) {
                    // With no listener the tap is still consumed: super is not called, so a tap on
                    // the arrow never reaches the text field.
                    if (optionListener != null) {
                        optionListener.onIconClick();
                    }
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passing null makes an icon tap do nothing.
     */
    public void setOptionListener(OnIconClickListener listener) {
        this.optionListener = listener;
    }
}
