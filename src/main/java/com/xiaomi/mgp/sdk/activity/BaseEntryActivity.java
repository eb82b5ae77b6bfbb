/*
 * Base for SDK entry activities that show a single SDK view in a centered, wrap-content window
 * over a dimmed background. A static table maps view keys to view classes, and subclasses look
 * these up in initView. onCreate runs initView before createPresenter. The view is hidden on pause
 * and shown on resume. Activity results are ignored for 8400, handled as visitor acquisition for
 * 51804 with data, and otherwise forwarded to the user and payment proxies.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.view.VisitorView;
import com.xiaomi.mgp.sdk.presenter.BasePresenter;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;
import com.xiaomi.mgp.sdk.view.PaymentsView;
import com.xiaomi.mgp.sdk.view.UserAcquireView;
import com.xiaomi.mgp.sdk.view.UserLoginView;

import java.util.HashMap;

public  abstract  class BaseEntryActivity extends Activity {

    protected    BaseView  mSubview;
    protected    BasePresenter  mPresenter;
    /**
     * Static and shared by every subclass, filled once when the class loads; keys are the
     * ViewsClassKey constants passed in the launching intent.
     */
    protected static HashMap<String,Class<?>> contentViews = new HashMap<>();


    static {
        //页面key与页面类的对应
        contentViews.put(ViewsClassKey.KEY_USER_VISITOR_VIEW,VisitorView.class);
        contentViews.put(ViewsClassKey.KEY_USER_LOGIN_VIEW,UserLoginView.class);
        contentViews.put(ViewsClassKey.KEY_USER_ACQUIRE_VIEW,UserAcquireView.class);
        contentViews.put(ViewsClassKey.KEY_PURCHASE_PAY_VIEW,PaymentsView.class);

    }



    /**
     * Runs first in onCreate and is expected to build mSubview and set it as content.
     */
    protected abstract void  initView();

    /**
     * Runs after initView, so mSubview is already decided when this is called.
     */
    protected abstract void createPresenter();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        createPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

     	// finish() is followed by the default key handling, which still runs because the event is
     	// not consumed here.
     	if(keyCode == KeyEvent.KEYCODE_BACK ){
     	    finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // mSubview stays null when initView finished early, so both visibility toggles guard
        // against it.
        if(mSubview!=null)
        mSubview.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {

        super.onResume();
        if(mSubview!=null)
        mSubview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();

        if (dialogWindow != null) {
            // 设置窗口背景为透明
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            // 获取对话框当前的参数值
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            // Dims the content behind the window to 60% so the centered view stands out.
            lp.dimAmount = 0.6f; // 背景灰色
            dialogWindow.setAttributes(lp);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("MiGameSDK", "BaseEntryActivity onActivityResult callback-->"+requestCode);
        // Results for 8400 are logged and dropped, and are neither handled nor forwarded.
        if(requestCode == 8400){
            Log.e("MiGameSDK", "BaseEntryActivity onActivityResult requestCode = MODULE_RN_MANAGEMENT_REQUEST");
            return;
        }

        /**
         * 访客获取用户的结果
         */
        if(requestCode==51804 && data!=null){

            int result = data.getIntExtra("code",-1);

            if(result==-1)
                return;

            switch (result){
                case 50001://获取到用户

                    MiGameUser miGameUser = (MiGameUser) data.getSerializableExtra("data");

                    MiGameSdk.getInstance().onVisitorAcquireUserCompleted(result,result,miGameUser);

                    // Only a successful acquisition closes this activity; 50002/50003 report
                    // completion and leave it open, and other codes are ignored with no toast.
                    finish();
                    break;

                case 50002:
                case 50003:
                    MiGameSdk.getInstance().onVisitorAcquireUserCompleted(result,result,null);
                    break;

            }

        }else {
            // Also reached for 51804 with null data.
            UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);
            PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        }



    }


}
