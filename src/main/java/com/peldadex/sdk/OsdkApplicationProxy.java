/*
 * Reacts to application lifecycle callbacks. On create, when the SDK reports a non-zero sub
 * channel, it initialises the request paths and starts an ADOpenRequest on its own thread. The
 * other callbacks only log.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.peldadex.sdk.constants.PathConstants;

public class OsdkApplicationProxy implements IApplicationListener {
    @Override
    public void onProxyCreate() {
        Log.e("OSDK", "OSDK call onProxyCreate");
        Log.e("OSDK", "应用启动,官网渠道则开始获取采买相关配置,如果该渠道是采买渠道的话");
        if (PeldaDexSDK.getInstance().getSubChannel() != 0) {//拥有采买类型
            // This must run before the request starts, because ADOpenRequest reads its config URL
            // from PathConstants.
            PathConstants.getInstance().init();//请求地址取自配置（调试时取自调试文件）
            new ADOpenRequest().startRequest();//马上启动远程请求处理
        }
    }

    @Override
    public void onProxyTerminate() {
        Log.e("OSDK", "OSDK call onProxyTerminate");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {
        Log.e("OSDK", "OSDK call onProxyConfigurationChanged");
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        Log.e("OSDK", "OSDK call onProxyAttachBaseContext");
    }
}
