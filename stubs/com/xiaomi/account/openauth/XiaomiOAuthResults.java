/*
 * Stand-in for the Xiaomi account OAuth SDK's XiaomiOAuthResults (com.xiaomi.account.openauth), a
 * sign-in service that is not rebuilt here: the OAuth code and state of one authorisation.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String code;
    private final String state;

    XiaomiOAuthResults(String code, String state) {
        this.code = code;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
