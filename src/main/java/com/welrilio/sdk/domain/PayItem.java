/*
 * Describes one payment option shown to the user: an int tag, an int icon id and a channel
 * description. The no-argument constructor leaves both ints at 0 and the text null, the
 * three-argument one sets all three at once, and setters can change any of them later.
 */
package com.welrilio.sdk.domain;

/**
 * 描述：支付具体的每项
 *
 */
public class PayItem {
    //选项的唯一值
    private int mTag;
    //图标
    private int mIconId;
    //支付渠道
    private String mDesc;

    public PayItem(){}

    public PayItem(int tag, int iconId, String desc){
        this.mTag = tag;
        this.mIconId = iconId;
        this.mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getTag() {
        return mTag;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public void setIconId(int mIconId) {
        this.mIconId = mIconId;
    }

    public void setTag(int mTag) {
        this.mTag = mTag;
    }

    @Override
    public String toString() {
        return "PayItem{" +
                "mTag=" + mTag +
                ", mIconId=" + mIconId +
                ", mDesc='" + mDesc + '\'' +
                '}';
    }
}
