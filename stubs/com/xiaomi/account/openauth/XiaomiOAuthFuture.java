/*
 * Stand-in for the Xiaomi account OAuth SDK's XiaomiOAuthFuture (com.xiaomi.account.openauth), a
 * sign-in service that is not rebuilt here: getResult blocks until the authorisation dialog of
 * XiaomiOAuthorize is answered.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class XiaomiOAuthFuture<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V result;
    private Exception error;

    void set(V value) {
        if (done.getCount() > 0) {
            result = value;
            done.countDown();
        }
    }

    void cancel() {
        fail(new OperationCanceledException("user canceled"));
    }

    void fail(Exception e) {
        if (done.getCount() > 0) {
            error = e;
            done.countDown();
        }
    }

    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (error instanceof OperationCanceledException) {
            throw (OperationCanceledException) error;
        }
        if (error != null) {
            throw (XMAuthericationException) error;
        }
        return result;
    }
}
