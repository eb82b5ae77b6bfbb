/*
 * Stand-in for the QQ connect SDK's UiError (com.tencent.tauth), a sign-in service that is not
 * rebuilt here: a failed login's code and message.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
