// Stand-in for the NetEase quick-login SDK (com.netease.nis.quicklogin), which no registry serves.
// Keeps what the stand-in's authorisation page shows; the other settings are taken and ignored.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.List;

public class UnifyUiConfig {
    public Drawable background;
    public int maskNumberColor;
    public String loginBtnText;
    public int loginBtnTextColor;
    public int loginBtnBackgroundRes;
    public String privacyTextStart;
    public boolean privacyState;
    public int widthDp;
    public int heightDp;
    public final List<View> customViews = new ArrayList<>();
    public final List<LoginUiHelper.CustomViewListener> customListeners = new ArrayList<>();

    public static class Builder {
        private final UnifyUiConfig c = new UnifyUiConfig();
        private String loginBtnBackgroundName;

        public Builder setBackgroundImageDrawable(Drawable d) { c.background = d; return this; }
        public Builder setNavigationHeight(int v) { return this; }
        public Builder setHideNavigation(boolean v) { return this; }
        public Builder setNavigationTitleColor(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setHideLogo(boolean v) { return this; }
        public Builder setMaskNumberSize(int v) { return this; }
        public Builder setMaskNumberColor(int v) { c.maskNumberColor = v; return this; }
        public Builder setMaskNumberTopYOffset(int v) { return this; }
        public Builder setSloganSize(int v) { return this; }
        public Builder setSloganColor(int v) { return this; }
        public Builder setSloganTopYOffset(int v) { return this; }
        public Builder setLoginBtnText(String v) { c.loginBtnText = v; return this; }
        public Builder setLoginBtnTextColor(int v) { c.loginBtnTextColor = v; return this; }
        public Builder setLoginBtnTextSize(int v) { return this; }
        public Builder setLoginBtnWidth(int v) { return this; }
        public Builder setLoginBtnHeight(int v) { return this; }
        public Builder setLoginBtnTopYOffset(int v) { return this; }
        public Builder setLoginBtnBackgroundRes(String v) { loginBtnBackgroundName = v; return this; }
        public Builder setPrivacyTextStart(String v) { c.privacyTextStart = v; return this; }
        public Builder setPrivacyTextColor(int v) { return this; }
        public Builder setPrivacySize(int v) { return this; }
        public Builder setPrivacyTextEnd(String v) { return this; }
        public Builder setPrivacyTextGravityCenter(boolean v) { return this; }
        public Builder setPrivacyBottomYOffset(int v) { return this; }
        public Builder setPrivacyProtocolColor(int v) { return this; }
        public Builder setPrivacyState(boolean v) { c.privacyState = v; return this; }
        public Builder setCheckedImageName(String v) { return this; }
        public Builder setUnCheckedImageName(String v) { return this; }
        public Builder setCheckBoxGravity(int v) { return this; }

        /**
         * Only the width and height reach the page; the dialog flag, the x and y offsets and the
         * bottom flag are ignored, where the SDK places the dialog by them.
         */
        public Builder setDialogMode(boolean dialog, int widthDp, int heightDp, int x, int y, boolean bottom) {
            c.widthDp = widthDp;
            c.heightDp = heightDp;
            return this;
        }

        /**
         * The view id and position type are ignored, and every view goes straight into the page's
         * root layout, where the SDK places each by its position type.
         */
        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener l) {
            c.customViews.add(view);
            c.customListeners.add(l);
            return this;
        }

        public UnifyUiConfig build(Context context) {
            if (loginBtnBackgroundName != null) {
                c.loginBtnBackgroundRes = context.getResources().getIdentifier(loginBtnBackgroundName, "drawable", context.getPackageName());
            }
            return c;
        }
    }
}
