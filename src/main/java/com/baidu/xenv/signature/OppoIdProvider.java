/*
 * Creates a SignatureResolver for the listener and binds to the HeyTap identify service with the
 * resolver's connection; once the service is bound, the connection hands it to the resolver and
 * reports the id. getIdentifier asks the resolver directly, so it must follow init, which is the
 * only place the resolver is created.
 */
package com.baidu.xenv.signature;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.xenv.identity.IdListener;
import com.baidu.xenv.identity.IdProvider;

/**
 * Asks the HeyTap open-ID service (OPPO, OnePlus, realme) for the OAID through SignatureResolver.
 */
public class OppoIdProvider implements IdProvider {
    /**
     * Passed as the type argument when the resolver asks the service for an id.
     */
    static final String ID_TYPE = "OUID";
    private SignatureResolver resolver;

    @Override
    public void init(Context context, IdListener listener) {
        resolver = new SignatureResolver(context, listener);
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        // BIND_AUTO_CREATE starts the service if it is not already running; the answer comes
        // through the connection later.
        context.bindService(intent, resolver.connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public String getIdentifier() {
        return resolver.resolveId(ID_TYPE);
    }
}
