// Stand-in for the OAID library's callback (com.github.gzuliyujiang.oaid.IOAIDGetter).
package com.github.gzuliyujiang.oaid;

public interface IOAIDGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception e);
}
