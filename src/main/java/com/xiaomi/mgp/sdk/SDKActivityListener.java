/*
 * Passes a host activity's lifecycle and result callbacks into the SDK. The lifecycle hooks only
 * log. onActivityResult handles visitor user acquisition results for request code 51804 itself,
 * and hands every other result to the user and payment proxies.
 */
package com.xiaomi.mgp.sdk;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

public class SDKActivityListener implements IGameActivityListener {

    @Override
    public void onResume() {
        Log.d("MiGameSDK", "CnActivityListener onResume");


    }

    @Override
    public void onPause() {
        Log.d("MiGameSDK", "CnActivityListener onPause");



    }

    @Override
    public void onCreate() {
        Log.d("MiGameSDK", "CnActivityListener onCreate");



    }

    @Override
    public void onStart() {
        Log.d("MiGameSDK", "CnActivityListener onStart");


    }

    @Override
    public void onStop() {
        Log.d("MiGameSDK", "CnActivityListener onStop");



    }

    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "CnActivityListener onDestroy");



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MiGameSDK", "SDKActivityListener onActivityResult -->"+requestCode);

        /**
         * 访客获取用户的结果
         */
        if(requestCode==51804 && data!=null){


            // A result without a "code" extra reads as -1, so the check below ends handling
            // without any callback.
            int result = data.getIntExtra("code",-1);

            if(result==-1)
                return;

            switch (result){
                case 50001://获取到用户

                    // On success the "data" extra must hold a serialized MiGameUser, or the cast
                    // fails.
                    MiGameUser miGameUser = (MiGameUser) data.getSerializableExtra("data");

                    // The same code is passed as both status arguments.
                    MiGameSdk.getInstance().onVisitorAcquireUserCompleted(result,result,miGameUser);

                    break;

                // 50002 and 50003 still report completion, but with no user.
                case 50002:
                case 50003:
                    MiGameSdk.getInstance().onVisitorAcquireUserCompleted(result,result,null);

                    break;

                // These codes only show the "extra" text to the user and report no completion.
                case 50004:
                case 50005:
                case 50006://提示返回的信息
                    Toast.makeText(MiGameSdk.getInstance().getContext(),data.getStringExtra("extra"),Toast.LENGTH_SHORT).show();

                    break;

            }

        }else {
            // Request code 51804 with null data also ends up here, so both proxies receive it and
            // each decides whether it applies.
            UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);
            PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        }



    }
}
