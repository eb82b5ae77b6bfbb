/*
 * Handles login and visitor events for the SDK. Login is refused until privacy is accepted;
 * otherwise UserProxy fetches the channel user. A finished login is stored and must pass real-name
 * verification before MiGameSdk is told it succeeded. Visitor linking pauses the visitor tick and
 * heartbeat when acquisition starts; a failed link resumes them, and a successful one stores the
 * user and dismisses the visitor dialog. User-center clicks are routed to phone binding, account
 * linking or real-name management. The privacy prompt is shown only while no acceptance is stored.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.plugins.bindphone.BindPNActivity;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CnUserRouter implements IUserListener {
    private static CnUserRouter mInstance;
    /**
     * Starts with 23 and 100 from the constructor; setupRouter adds further ids without
     * duplicates.
     */
    private List<Integer> supportChannel = new CopyOnWriteArrayList<>();

    public CnUserRouter(){
        supportChannel.add(23);
        supportChannel.add(100);
    }
    /**
     * The null check sits inside the class lock, so concurrent first calls still create only one
     * instance.
     */
    public static CnUserRouter getInstance() {
        synchronized (CnUserRouter.class) {
            if (mInstance == null) {
                mInstance = new CnUserRouter();
            }
            return mInstance;
        }
    }

    @Override
    public void onInit() {
        Log.i("MiGameSDK", "CnUserRouter invoke onInit");
        CnConfigsManager.getInstance().initConfigs();
        RealnameProxy.getInstance().initConfig();
    }

    @Override
    public void onLoginUserStart(final Activity ctx, int channelId, final UserProxy.OnUserLoginListener callback) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserStart");
        boolean isPrivacyAccept = CnConfigsManager.getInstance().isPrivacyAccepted();
        if (!isPrivacyAccept) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法登录哦");
            // Refusal reports 51002 with no user, and the login listener passed in is not called
            // on this path.
            MiGameSdk.getInstance().onLoginCompleted(51002, null);
        } else {
            UserProxy.getInstance().acquireChannelUser(ctx, channelId, callback);
        }
    }

    @Override
    public void onAcquireUserStart(Activity ctx) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserStart");
        // The visitor tick and heartbeat stay stopped until onAcquireUserFinished restarts them on
        // a failed link or a non-50001 state.
        VisitorManager.getInstance().stopTick();
        HeartbeatService.get().stop();
    }

    @Override
    public void onAcquireUserFinished(int state, int channelId, MiGameUser pUser) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserFinished");
        // Only 50001 starts linking with the acquired user. Any other state reports 50002 with no
        // user and resumes the tick and heartbeat.
        if (state == 50001) {
            MiGameSdk.getInstance().onLinkVisitorCompleted(50001, pUser, new OnVisitorLinkCallback() {

                @Override
                public void onVisitorLinkFinished(boolean success, String cpUserId) {
                    Log.e("MiGameSDK", "onLinkVisitorCompleted callback result-->" + (success ? "成功" : "失败"));
                    Log.e("MiGameSDK", "onLinkVisitorCompleted callback cpUserId-->" + cpUserId);
                    // A failed link puts the visitor session back as it was before acquisition:
                    // the tick restarts and the heartbeat status is refreshed.
                    if (!success) {
                        VisitorManager.getInstance().startTick();
                        HeartbeatService.get().updateStatus();
                    } else {
                        // On success, the acquired user is stored with the game's user id and the
                        // visitor dialog is closed. Only a user flagged as visitor-acquired is
                        // sent for real-name verification, and failing it logs the player out with
                        // 51013.
                        UserDataManager.getInstance().updateUserData(pUser, cpUserId);
                        VisitorManager.getInstance().dismissVisitorDialog();
                        if (pUser != null && pUser.isVisitorAcquire()) {
                            RealnameProxy.getInstance().verifyUserRealname(MiGameSdk.getInstance().getContext(), 1, pUser, new OnRealnameCallback() {
                                @Override
                                public void onRealnameSuccess() {

                                }

                                @Override
                                public void onRealnameFailed(boolean exiting) {
                                    MiGamePlatform.getInstance().logout(51013, "user realname failed");
                                }
                            });
                        }
                    }
                }
            });
        } else {
            MiGameSdk.getInstance().onLinkVisitorCompleted(50002, null, null);
            VisitorManager.getInstance().startTick();
            HeartbeatService.get().updateStatus();
        }
    }

    @Override
    public void onLoginVisitor(Activity ctx, int channelId, String channelAppId) {
        Log.i("MiGameSDK", " CnUserRouter onLoginVisitor");
        VisitorManager.getInstance().loginVisitor(ctx, channelId, channelAppId);
    }

    @Override
    public void onLoginUserFinished(int state, int channelId, MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserFinished");
        // Any state other than 51001 is passed straight through as the login result with no user.
        if (state != 51001) {
            MiGameSdk.getInstance().onLoginCompleted(state, null);
        } else {
            // The user is stored before verification, so the stored data is already updated even
            // when verification fails and 51002 is reported.
            UserDataManager.getInstance().updateUserData(user, "");
            RealnameProxy.getInstance().verifyUserRealname(MiGameSdk.getInstance().getContext(), 1, user, new OnRealnameCallback() {
                @Override
                public void onRealnameSuccess() {
                    MiGameSdk.getInstance().onLoginCompleted(51001, user);
                    // After reporting success, the current privacy acceptance is read back and
                    // saved again through updatePrivacyStatus.
                    boolean isAccept = CnConfigsManager.getInstance().isPrivacyAccepted();
                    CnConfigsManager.getInstance().updatePrivacyStatus(isAccept);
                }

                @Override
                public void onRealnameFailed(boolean exiting) {
                    MiGameSdk.getInstance().onLoginCompleted(51002, null);
                }
            });

        }
    }

    @Override
    public void onCenterModuleClicked(Activity ctx, CenterModel model) {
        Log.i("MiGameSDK", "CnUserRouter onCenterModuleClicked");
        // Only model ids 7001 and 7003 are handled; any other id does nothing. Under 7001, a
        // current id of 7004 opens phone binding, tracked by whether the account is already bound;
        // otherwise account linking starts with 51804.
        switch (model.getModelId()) {
            case 7001:
                if (model.getCurrentModlId() == 7004) {
                    Analytics.track(BeanFactory.createClick(model.isBind() ? "165.56.0.1.10728" : "165.56.0.1.10727"));
                    BindPNActivity.startActivityForResult(ctx, model);
                } else {
                    Analytics.track(BeanFactory.createClick("165.56.0.1.2532"));
                    UserProxy.getInstance().linkUser(ctx, 51804, null);
                }
                break;
            case 7003:
                Analytics.track(BeanFactory.createClick("165.56.0.1.2530"));
                RealnameManager.getInstance().openRealnameManagementPage(ctx);
                break;
        }
    }

    @Override
    public void onDestory() {
        Log.i("MiGameSDK", "CnUserRouter call onDestory");
    }

    @Override
    public void onRequestPrivacy(final Context context, final OnRequestPrivacyCallback callback) {
        // A null context is rejected before any preference read or callback.
        if (context == null) {
            throw new IllegalArgumentException("onRequestPrivacy context can not be null");
        }
        // A stored acceptance answers the callback at once with true and shows no dialog; callback
        // may be null in every branch.
        boolean isAccept = SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", false);
        if (isAccept) {
            if (callback != null) {
                callback.onFinished(isAccept);
            }
        } else {
            SDKApplyUtils.applyPrivacy(context, new OnApplyPrivacyCallback() {

                @Override
                public void onApplyPrivacyAccepted() {
                    // Only acceptance is persisted, and it is saved before the callback runs; a
                    // decline stores nothing, so the prompt appears again next time.
                    CnConfigsManager.getInstance().updatePrivacyStatus(true);
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                }

                @Override
                public void onApplyPrivacyDeclined() {
                    Log.e("MiGameSDK", "user decline privacy request");
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                }

                @Override
                public void onApplyBrowsePrivacyDetails() {
                    // Opening the privacy details does not call the callback; only accept or
                    // decline finishes the request.
                    CnConfigsManager.getInstance().browsePrivacyH5(context);
                }
            });
        }
    }

    /**
     * Adds a channel id only if it is not already listed.
     */
    public void setupRouter(int channelId) {
        if(!supportChannel.contains(channelId)){
            supportChannel.add(channelId);
        }
    }
}
