/*
 * Stand-in for the Xiaomi account OAuth SDK's XMAuthericationException (com.xiaomi.account.openauth),
 * a sign-in service that is not rebuilt here: an authorisation that the service refused.
 */
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
