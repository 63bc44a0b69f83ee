/*
 * Contract shared by the maker-specific OAID readers: init must run before getIdentifier, and the
 * id reaches the listener from init or later.
 */
package com.baidu.xenv.identity;

import android.content.Context;

public interface IdProvider {
    void init(Context context, IdListener listener) throws Exception;

    String getIdentifier() throws Exception;
}
