/*
 * Wraps an IPluginMobile in a dynamic proxy. The invocation handler logs the target's simple class
 * name and the method name, then calls the same method on the target.
 */
package com.peldadex.sdk.module.login.impl;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 类描述：登录方式「代理」，每次调用先记录日志再转给实际的登录方式
 */
public class IPluginMobileFactory implements InvocationHandler {

    private final IPluginMobile mTarget;

    public IPluginMobileFactory(IPluginMobile target) {
        mTarget = target;
    }

    /**
     * The proxy implements only IPluginMobile, so callers must cast the returned object to that
     * interface.
     */
    public Object getInstanceProxy() {
        return Proxy.newProxyInstance(mTarget.getClass().getClassLoader(),
                new Class<?>[]{IPluginMobile.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.d("MiGameSDK", mTarget.getClass().getSimpleName() + " call " + method.getName());
        try {
            return method.invoke(mTarget, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the target's own exception rather than
            // InvocationTargetException.
            throw e.getCause();
        }
    }
}
