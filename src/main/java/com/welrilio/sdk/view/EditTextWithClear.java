/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties the field when an ACTION_UP lands on that icon. Focus and text-change
 * callbacks both go through setClearIconVisible, which swaps only the right drawable and keeps the
 * other three. The icon is captured once at construction, from a drawableRight set in XML or else
 * a packaged resource, so hiding it does not lose it.
 */
package com.welrilio.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welrilio.sdk.utils.ResUtil;

public class EditTextWithClear extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Context context;
    /**
     * Keeps the icon while it is hidden, since hiding removes it from the compound drawables.
     */
    private Drawable clearIcon; // 删除按钮的引用

    public EditTextWithClear(Context context) {
        this(context, null);
        this.context = context;
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initClearIcon();
    }

    /**
     * Runs from the three-argument constructor, which both shorter constructors reach.
     */
    private void initClearIcon() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(ResUtil.getDrawableId(context, "welrilio_icon_delete"));
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to the
        // intrinsic size or nothing shows.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度  和
     * EditText的宽度 - 图标到控件右边的间距之间，且竖直方向落在图标范围内，我们就算点击了图标*/
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // X must fall between the text-area edge and the view's padding edge, which is the
                // drawable plus its padding. Y must fall inside the icon's height centred in the
                // view: with height 100 and icon 40, (100-40)/2 = 30, so 31..69 are accepted.
                boolean touchInsideX = (int)event.getX() > (getWidth() - getTotalPaddingRight())
                        && ((int)event.getX() < ((getWidth() - getPaddingRight())));
                boolean touchInsideY = (int)event.getY() > (getHeight()-getCompoundDrawables()[2].getBounds().height())/2
                        && (int)event.getY() < ((getHeight()-getCompoundDrawables()[2].getBounds().height())/2+getCompoundDrawables()[2].getBounds().height());
                if (touchInsideX && touchInsideY) {
                    // super.onTouchEvent is skipped for this UP, so the base EditText does not
                    // process the tap that cleared the text.
                    this.setText("");
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the icon even when text remains.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Text set while unfocused, such as setText from code, leaves the icon unchanged;
        // onFocusChange applies the length when focus arrives.
        if(this.hasFocus()) {
            setClearIconVisible(s.length() > 0);
        }
    }
}
