// Stand-in for the NetEase quick-login SDK (com.netease.nis.quicklogin), which no registry serves.
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

public class LoginUiHelper {
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
