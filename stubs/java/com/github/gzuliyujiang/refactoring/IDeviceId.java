// Stand-in for the OAID library's per-phone reader (com.github.gzuliyujiang.refactoring.IDeviceId).
package com.github.gzuliyujiang.refactoring;

public interface IDeviceId {
    boolean supportOAID();

    void doGet(IOAIDGetter getter);
}
