/*
 * Asks OpenIdLoader for the OAID; the callback stores the id and passes it on to the listener.
 * Until that callback has run, getIdentifier returns null, so callers that need the value should
 * wait for the listener.
 */
package com.baidu.xenv;

import android.content.Context;

import com.baidu.mobads.action.oaid.OaidCallback;
import com.baidu.mobads.action.oaid.OpenIdLoader;
import com.baidu.xenv.identity.IdListener;
import com.baidu.xenv.identity.IdProvider;

/**
 * Asks Huawei's open-ID service for the OAID; it is known once the service has answered.
 */
public class HuaweiIdProvider implements IdProvider {
    private String oaid;

    @Override
    public void init(Context context, IdListener listener) {
        OpenIdLoader.requestOaid(context, new OaidCallback() {
            @Override
            public void onOaid(String id) {
                oaid = id;
                if (listener != null) {
                    listener.onIdentifier(id);
                }
            }
        });
    }

    @Override
    public String getIdentifier() {
        return oaid;
    }
}
