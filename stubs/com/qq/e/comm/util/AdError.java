/*
 * Stand-in for the GDT (Tencent ads) error: a code and a message.
 */
package com.qq.e.comm.util;

public class AdError {
    /** An empty app id or position id, or an ad asked to show before it loaded. */
    public static final int NO_AD = 5004;
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
