// Stand-in for the channel SDK's user module (com.hugenstar.nanobox.plugin.NaNoUser): a singleton
// holding the channel's user plugin, by default ZhangKunJuHeUser.
package com.hugenstar.nanobox.plugin;

import com.hugenstar.nanobox.ZhangKunJuHeUser;

public class NaNoUser {
    private static final NaNoUser instance = new NaNoUser();
    private Object userPlugin = new ZhangKunJuHeUser();

    public static NaNoUser getInstance() {
        return instance;
    }
}
