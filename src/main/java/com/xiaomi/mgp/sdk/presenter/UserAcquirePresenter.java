/*
 * Runs the account-linking screen. It builds the list of channels the current account can be bound
 * to, runs a channel login for the one picked, and passes results to the view through
 * onAcquireUserResult as a numeric code plus a string looked up through ResourceHelper. The path
 * depends on the channelId saved in SharedPreferencesUtil. When Constants.isVisitor accepts it,
 * the picked channel's user is acquired directly through UserProxy. Otherwise only the channel's
 * login data is fetched, and fetchLinkedUserData then asks the server to bind it to the stored
 * userId. All view calls go through the mView inherited from BasePresenter.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.view.IUserAcquireView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAcquirePresenter extends BasePresenter<IUserAcquireView> implements IUserAcquirePresenter {

    public UserAcquirePresenter(IUserAcquireView view) {
        super(view);
    }


    @Override
    public void onAcquireUser(final Activity context, final int channelId, boolean other) {
        Analytics.track(BeanFactory.createClick("165.57.1.1.2534", channelId));
        // The account's own channel is read with -1 as the default, so an account with nothing
        // saved reaches Constants.isVisitor as -1.
        int visitorChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (Constants.isVisitor(visitorChannelId)) {
            // Visitor account: the picked channel's user is obtained outright, flagged with
            // setVisitorAcquire(true) and returned to the view with code 50001.
            UserProxy.getInstance().acquireChannelUser(context, channelId, new UserProxy.OnUserLoginListener() {
                @Override
                public void onUserLoginSuccess(int requestId, int resultCode, int channelType,
                                               MiGameUser user) {
                    user.setVisitorAcquire(true);
                    mView.onAcquireUserResult(50001, user, "success");
                }

                @Override
                public void onUserLoginFailed(int requestId, int resultCode, int errorCode) {
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    mView.onAcquireUserResult(50002, null, "failed");
                }

                @Override
                public void onUserLoginCancel(int requestId, int resultCode, int errorCode) {
                    // Error code 510010 gets the unsupported-channel toast and any other code gets
                    // the generic bind failure; both end with code 50003.
                    if (errorCode == 510010) {
                        mView.showToast(ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    }
                    mView.onAcquireUserResult(50003, null, "cancel");
                }
            });
        } else {
            // Non-visitor account: only the channel's login data is fetched here, and the final
            // view result comes from the server bind callbacks in fetchLinkedUserData.
            UserProxy.getInstance().getChannelResult(context, channelId, new OnLoginUserCallback() {
                @Override
                public void onLoginUserSuccess(int requestCode, int resultCode, JSONObject channelData) {
                    // The second argument to createLogin is 0 on success, 1 on failure and 2 on
                    // cancel, with the channel's result code and channelId alongside.
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, resultCode, channelId));
                    fetchLinkedUserData(context, channelId, channelData);
                    Log.e("MiGameSDK", "渠道信息获取成功,正在进行数据关联");

                }

                @Override
                public void onLoginUserFailed(int requestCode, int resultCode) {
                    // On this failure the view gets only a toast, with no onAcquireUserResult
                    // call.
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, resultCode, channelId));
                    mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                }

                @Override
                public void onLoginUserCancel(int requestCode, int resultCode) {
                    Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 2, resultCode, channelId));
                    // Here 510010 arrives as the resultCode, while the visitor path checks it as
                    // the separate errorCode.
                    if (resultCode == 510010) {
                        mView.showToast(ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                    }
                    if (resultCode == 510010) {
                        mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_login_unsupport_channel"));
                    } else {
                        mView.onAcquireUserResult(50005, null, ResourceHelper.getString(context, "migame_login_bind_account_fail"));
                    }
                    mView.onAcquireUserResult(50004, null, ResourceHelper.getString(context, "migame_bind_failed"));
                }
            });
        }

    }


    /**
     * 获取需要关联的渠道信息,请求服务器进行绑定
     */
    private void fetchLinkedUserData(final Activity context, final int channelId, JSONObject extension) {

        // appid comes from the SDK configuration, and userId comes from preferences with 0 as the
        // default when none is saved.
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        SharedPreferencesUtil.getInstance().getString("channelUsername");
        JSONObject requestData = new JSONObject();
        String timestamp = StampUtils.timestamp();
        // The nonce is derived by StampUtils.randstamp from the bind endpoint path, and it goes
        // into the body together with the timestamp.
        String nonce = StampUtils.randstamp(UrlPath.getInstance().platformAccountBind());
        try {
            requestData.put("appid", appid);
            requestData.put("userId", userId);
            requestData.put("userName", "");
            requestData.put("channelId", channelId);
            requestData.put("timestamp", timestamp);
            requestData.put("nonce", nonce);
            requestData.put("extension", extension);
            // encStr runs only after every field has been put, so a field added after this call
            // would not be seen by it.
            SignUtils.encStr(requestData);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request below is still sent with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }
        // The bind outcome produces the view result: 50006 with a success toast, and 50005 for
        // every failure, with the message chosen by status code.
        UserDataManager.getInstance().bindLoginUser(channelId, requestData, new BindDataListener() {
            @Override
            public void onBindDataSuccess(int id, JSONObject data, String msg) {
                mView.showToast(ResourceHelper.getString(context, "migame_bind_success"));
                mView.onAcquireUserResult(50006, null,
                        ResourceHelper.getString(context, "migame_bind_success"));
            }

            @Override
            public void onBindDataFailed(int statusCode, String msg) {
                // Status codes 2008, 2009 and 2010 all map to the refresh-token-expire string, and
                // any other code falls through to the generic bind failure.
                switch (statusCode) {
                    //当前用户已绑定
                    case 2002:
                        // The already-bound toast appears only when the server sent a non-empty
                        // msg, but the result callback fires either way and uses the local string
                        // rather than msg.
                        if (!TextUtils.isEmpty(msg)) {
                            mView.showToast(ResourceHelper.getString(context, "migame_has_bind_success"));
                        }
                        mView.onAcquireUserResult(50005, null,
                                ResourceHelper.getString(context, "migame_has_bind_success"));
                        break;
                    case 2009:
                    case 2008:
                    case 2010:
                        // This toast string is looked up with the SDK context, while the result
                        // message below uses the activity passed in.
                        String msgRefreshToken = ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                                "migame_refreshtoken_expire");
                        mView.showToast(msgRefreshToken);
                        mView.onAcquireUserResult(50005, null,
                                ResourceHelper.getString(context, "migame_refreshtoken_expire"));
                        break;
                    default:
                        mView.showToast(ResourceHelper.getString(context, "migame_bind_failed"));
                        mView.onAcquireUserResult(50005, null,
                                ResourceHelper.getString(context, "migame_bind_failed"));
                        break;
                }
            }
        });
    }


    /**
     * Builds the channel list for the binding screen and hands it to mView.refresh; the list's
     * source depends on whether the stored account channel is a visitor one.
     */
    @Override
    public void onFetchUserAcquireConfigs() {
        final int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (Constants.isVisitor(channelId)) {
            //游客
            Map<Integer, IUser> plugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
            plugins = sortMapByKey(plugins);
            List<UserAcquireModel> models = new ArrayList<>();
            // sortMapByKey returns null for a null or empty map, so this check turns an empty
            // plugin set into an empty list instead of an exception.
            if (plugins != null) {
                for (Integer key : plugins.keySet()) {
                    if (!Constants.isVisitor(key)) {
                        UserAcquireModel model = new UserAcquireModel(key, UserAcquireModel.STATUS_NOT_BIND);
                        models.add(model);
                    }
                }
            }
            mView.refresh(models);
        } else {
            // Otherwise the server's bind list is fetched and merged with the SDK's configured
            // login types.
            UserDataManager.getInstance().queryBindData(false, new BindDataQueryListener() {
                @Override
                public void onBindDataQuerySuccess(int id, JSONObject data, String msg) {
                    List<String> types = MiGameSdk.getInstance().getLoginTypes();
                    List<UserAcquireModel> models = new ArrayList<>();
                    try {
                        // Example: stored channel 5, login types "5", "7", "9", "23", and bindlist
                        // channels 7 and 12. Channel 7 becomes STATUS_HAS_BIND and is removed from
                        // types. Channel 12 is dropped because it is not a login type. The second
                        // loop adds 9 as STATUS_NOT_BIND, if isVisitor rejects it, and skips 5 and
                        // 23.
                        JSONArray array = data.getJSONArray("bindlist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            int channel = object.getInt("channelId");
                            // The account's own channel is never listed, whether bound or not.
                            if (channel != channelId) {
                                if (types.contains(String.valueOf(channel))) {
                                    UserAcquireModel model = new UserAcquireModel(channel,
                                            UserAcquireModel.STATUS_HAS_BIND);
                                    models.add(model);
                                    // Removing the matched type keeps the second loop from listing
                                    // the same channel again as not bound.
                                    types.remove(String.valueOf(channel));
                                }
                            }
                        }
                        // channel 23 is never offered for binding
                        for (String type : types) {
                            // A non-numeric type makes Integer.parseInt throw
                            // NumberFormatException, which the JSONException catch below does not
                            // cover.
                            int channel = Integer.parseInt(type);
                            if (!Constants.isVisitor(channel) && channel != 23 && channel != channelId) {
                                UserAcquireModel model = new UserAcquireModel(channel, UserAcquireModel.STATUS_NOT_BIND);
                                models.add(model);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed bindlist stops the merge at that point, and the models built
                        // so far are still passed to refresh.
                        e.printStackTrace();
                    }
                    if (models.isEmpty()) {
                        // An empty list still reaches refresh after this toast.
                        mView.showToast("暂无可绑定渠道");
                    }
                    mView.refresh(models);
                }

                @Override
                public void onBindDataQueryFailed(int id, String msg) {
                    // On query failure only a toast is shown, and refresh is not called.
                    mView.showToast("获取关联账号信息失败");
                }
            });
        }
    }

    /**
     * Copies the plugins into a TreeMap ordered by ascending integer key, so keys 9, 1, 4 iterate
     * as 1, 4, 9. It returns null, not an empty map, for null or empty input.
     */
    private Map<Integer, IUser> sortMapByKey(Map<Integer, IUser> imap) {
        if (imap == null || imap.isEmpty()) {
            return null;
        }
        Map<Integer, IUser> sortMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer key1, Integer key2) {
                return key1.compareTo(key2);
            }
        });
        sortMap.putAll(imap);
        return sortMap;
    }

    @Override
    public void onAcquireCancel() {
        // On cancel, a visitor account gets a failure toast and code 50003, and any other account
        // gets code 50004 with no toast. Both use the SDK context because no activity is passed
        // in.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        Analytics.track(BeanFactory.createClick(
                "165.57.0.1.2533"));

        if (Constants.isVisitor(channelId)) {
            mView.showToast(ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
            mView.onAcquireUserResult(50003, null,
                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        } else {
            mView.onAcquireUserResult(50004, null,
                    ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed"));
        }
    }
}
