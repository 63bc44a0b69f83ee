// Stand-in for the OAID library's entry point (com.github.gzuliyujiang.oaid.DeviceID): it hands on
// to this project's own OAID reader, IdentifierManager, which picks the maker's provider.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.xenv.identity.IdListener;
import com.baidu.xenv.identity.IdentifierManager;
import com.baidu.xenv.rom.RomType;

public class DeviceID {
    public static IDeviceId with(final Context context) {
        return new IDeviceId() {
            @Override
            public boolean supportOAID() {
                return RomType.fromManufacturer(Build.MANUFACTURER) != RomType.UNSUPPORT;
            }

            @Override
            public void doGet(final IOAIDGetter getter) {
                IdentifierManager manager = IdentifierManager.getInstance();
                String known = manager.getIdentifier();
                if (!TextUtils.isEmpty(known)) {
                    getter.onOAIDGetComplete(known);
                    return;
                }
                manager.init(context, new IdListener() {
                    @Override
                    public void onIdentifier(String id) {
                        if (TextUtils.isEmpty(id)) {
                            getter.onOAIDGetError(new IllegalStateException("no OAID on this phone"));
                        } else {
                            getter.onOAIDGetComplete(id);
                        }
                    }
                });
            }
        };
    }
}
