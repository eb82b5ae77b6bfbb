/*
 * Base presenter; subclasses reach their view through mView, which may be null.
 */
package com.xiaomi.mgp.sdk.presenter;

/**
 * Presenter基类,持有其视图
 */
public abstract class BasePresenter<V> {
    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
