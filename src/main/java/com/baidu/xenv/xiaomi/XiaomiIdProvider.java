/*
 * Loads the MIUI system class by reflection, creates it with its no-argument constructor and calls
 * getOAID(Context). init stores the context, reads the id at once and passes it to the listener in
 * the same call. A failed lookup, for example where the class does not exist, throws out of both
 * init and getIdentifier, and the listener is then never called.
 */
package com.baidu.xenv.xiaomi;

import android.content.Context;

import com.baidu.xenv.identity.IdListener;
import com.baidu.xenv.identity.IdProvider;

/**
 * Reads the OAID from MIUI's system class com.android.id.impl.IdProviderImpl.
 */
public class XiaomiIdProvider implements IdProvider {
    private Context context;

    @Override
    public void init(Context context, IdListener listener) throws Exception {
        this.context = context;
        String id = getIdentifier();
        if (listener != null) {
            listener.onIdentifier(id);
        }
    }

    @Override
    public String getIdentifier() throws Exception {
        Class<?> idProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
        Object idProvider = idProviderClass.getConstructor().newInstance();
        return (String) idProviderClass.getMethod("getOAID", Context.class).invoke(idProvider, context);
    }
}
