/*
 * Stand-in for the QQ connect SDK's UiError (com.tencent.tauth), a sign-in service that is not
 * rebuilt here: a failed login's message.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
