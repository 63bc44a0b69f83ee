/*
 * Binds to the OPENIDS_SERVICE action in the com.huawei.hwid package, reads the OAID over the
 * OpenDeviceIdentifierService AIDL interface and passes it to the callback. The result arrives
 * asynchronously in the connection callback; an empty or failed read gives the callback nothing.
 */
package com.baidu.mobads.action.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

public class OpenIdLoader {
    public static void requestOaid(Context context, OaidCallback callback) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    OpenDeviceIdentifierService openIdBinder = OpenDeviceIdentifierService.Stub.asInterface(service);
                    String oaid = openIdBinder.getOaid();
                    if (!TextUtils.isEmpty(oaid)) {
                        if (callback != null) {
                            callback.onOaid(openIdBinder.getOaid());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The connection is unbound right after the single read, whether it succeeded or
                // threw, so each request holds the service only briefly.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
