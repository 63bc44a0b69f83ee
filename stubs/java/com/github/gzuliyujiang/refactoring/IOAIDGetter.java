// Stand-in for the OAID library's callback (com.github.gzuliyujiang.refactoring.IOAIDGetter).
package com.github.gzuliyujiang.refactoring;

public interface IOAIDGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception e);
}
