/*
 * Parcelable carrier for a request Bundle plus the page's result and error code, passed through
 * Intent extras.
 */
package com.xiaomi.mgp.sdk.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面请求与应答的数据: 请求时带 data,页面关闭时写回 result 与 errcode
 */
public class DataAction implements Parcelable {
    public Bundle data;
    public ActionTransfor.ActionResult result;
    public int errcode;

    public DataAction() {
        this(new Bundle());
    }

    public DataAction(Bundle data) {
        this.data = data;
    }

    protected DataAction(Parcel in) {
        // Reads in the same order writeToParcel writes, bundle then result then errcode; changing
        // one side alone corrupts everything after it.
        data = in.readBundle(getClass().getClassLoader());
        result = (ActionTransfor.ActionResult) in.readSerializable();
        errcode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
        // result may still be null before the page answers, and writeSerializable accepts null.
        dest.writeSerializable(result);
        dest.writeInt(errcode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataAction> CREATOR = new Creator<DataAction>() {
        @Override
        public DataAction createFromParcel(Parcel in) {
            return new DataAction(in);
        }

        @Override
        public DataAction[] newArray(int size) {
            return new DataAction[size];
        }
    };
}
