// Stand-in for the OAID library's per-phone reader (com.github.gzuliyujiang.oaid.IDeviceId).
package com.github.gzuliyujiang.oaid;

public interface IDeviceId {
    boolean supportOAID();

    void doGet(IOAIDGetter getter);
}
