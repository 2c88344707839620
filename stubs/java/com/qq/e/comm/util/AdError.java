// Stand-in for the GDT (Tencent) SDK's AdError (com.qq.e.comm.util), for building and running without the real SDK.
package com.qq.e.comm.util;

public class AdError {

    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
