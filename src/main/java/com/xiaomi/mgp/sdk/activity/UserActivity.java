/*
 * Login and user entry activity. It builds the SDK view named by the intent's view key through the
 * shared key-to-class table, with this activity and its intent as constructor arguments. Leaving
 * with the back key finishes it and reports login auth result 51003 to the SDK.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.lang.reflect.InvocationTargetException;

public class UserActivity extends BaseEntryActivity {


    @Override
    protected void initView() {

        String viewKey = getIntent().getStringExtra(ViewsClassKey.CLASS_KEY);

        // No key, or an empty one, means there is nothing to show, so the activity closes at once.
        if(TextUtils.isEmpty(viewKey)){
            finish();
            return;
        }

        mSubview = null;

        Class<?>  targetClass = contentViews.get(viewKey);

        if(targetClass!=null) {

            try {
                // Reflection needs a public constructor taking exactly (Activity, Intent).
                mSubview = (BaseView) targetClass.getConstructor(Activity.class,Intent.class).newInstance(this,getIntent());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            setContentView(mSubview);
        }else {
            // A key not present in contentViews closes the activity instead of showing an empty
            // window.
            finish();
        }
    }

    @Override
    protected void createPresenter() {

        // No presenter is created; mPresenter stays null.
        Log.e("MiGameSDK", "UserActivity createPresenter");


    }

    @Override
    public void onBackPressed() {

        Log.d("MiGameSDK", "UserActivity onBackPressed");
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("MiGameSDK", "UserActivity onKeyDown-->"+keyCode);

        if(keyCode == KeyEvent.KEYCODE_BACK ){
            finish();
            // 51003 is passed as both codes with a null user, telling the SDK that login ended
            // without a result.
            MiGameSdk.getInstance().onLoginAuthFinished(51003,51003,null);
        }
        return super.onKeyDown(keyCode,event);
    }


}
