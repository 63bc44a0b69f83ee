/*
 * Receives the OAID when OpenIdLoader.requestOaid delivers it.
 */
package com.baidu.mobads.action.oaid;

public interface OaidCallback {
    void onOaid(String oaid);
}
