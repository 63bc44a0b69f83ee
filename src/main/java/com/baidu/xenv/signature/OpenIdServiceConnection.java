package com.baidu.xenv.signature;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Gives the bound HeyTap open-ID service to the resolver, then reports the id to the resolver's listener.
 */
class OpenIdServiceConnection implements ServiceConnection {
    private final SignatureResolver resolver;

    OpenIdServiceConnection(SignatureResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        resolver.delegate = OpenIdService.Stub.asInterface(service);
        if (resolver.listener != null) {
            resolver.listener.onIdentifier(resolver.resolveId(OppoIdProvider.ID_TYPE));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        resolver.delegate = null;
    }
}
