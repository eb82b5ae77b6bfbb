/*
 * Builds the list of CenterModel entries that the user-center view shows, and handles that view's
 * actions. loadModuleData reads the stored channelId. For visitor channels and the channels
 * isOverseaLoginType accepts, it builds the list straight from the configured center plugins. For
 * any other channel it asks UserDataManager for bind data and builds the list inside the listener
 * callback. Both paths end by passing the list to mView.refresh. Module clicks are broadcast to
 * the registered IUserListener objects, and changeAccount starts login again through UserProxy.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.view.ICenterView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户中心Presenter实现类
 */
public class CenterPresenter extends BasePresenter<ICenterView> implements ICenterPresenter {

    /**
     * Hands the view to the superclass; the methods below call it through the inherited mView and
     * check mView for null before each call.
     */
    public CenterPresenter(ICenterView view) {
        super(view);
    }

    public void loadModuleData() {
        // Falls back to -1 when no channelId is stored; isOverseaLoginType rejects -1, so that
        // case takes the remote query unless Constants.isVisitor accepts it.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        boolean overseaLogin = isOverseaLoginType(channelId);
        // Visitor and listed channels skip the bind query entirely and get the config-filtered
        // list right away.
        if (Constants.isVisitor(channelId) || overseaLogin) {
            List<CenterModel> models = loadModuleDataFromConfig(channelId);
            if (mView != null) {
                mView.refresh(models);
            }
            return;
        }
        // The list for these channels is built only inside the listener callbacks, which is why
        // mView is checked again there.
        UserDataManager.getInstance().queryBindData(true, new BindDataQueryListener() {
            @Override
            public void onBindDataQueryFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.showToast(queryErrorTipText(MiGameSdk.getInstance().getContext(), errorCode));
                }
                // On failure the error toast is shown and a list is still delivered, but
                // hasBind2Tencent is false, so createModelData leaves out the 7001 entry.
                List<CenterModel> models = createModelData(false, "", false);
                if (mView != null) {
                    mView.refresh(models);
                }
            }

            @Override
            public void onBindDataQuerySuccess(int state, JSONObject dataJSON, String message) {
                // getAccountBindData returns null unless some bindlist entry has channelId 23, so
                // hasBind is true only then, and bindData[1] holds that entry's mobile, or an
                // empty string if it had none.
                String[] bindData = getAccountBindData(dataJSON);
                boolean hasBind = bindData != null ? true : false;
                String tencentMobile = "";
                if (hasBind) {
                    tencentMobile = bindData[1];
                    //保存手机号信息
                    if (channelId == 23) {
                        String mobile = SharedPreferencesUtil.getInstance().getString("mobile");
                        // The stored mobile is overwritten only when both values are non-empty and
                        // differ: stored A with server B saves B, while stored empty with server B
                        // saves nothing.
                        if (!TextUtils.equals(tencentMobile, mobile)
                                && (!TextUtils.isEmpty(tencentMobile) && !TextUtils.isEmpty(mobile))) {
                            SharedPreferencesUtil.getInstance().saveString("mobile", tencentMobile);
                        }
                    }
                }
                // Success always passes hasBind2Tencent as true, so the 7001 entry is kept and
                // built from hasBind and the mobile.
                List<CenterModel> models = createModelData(hasBind, tencentMobile, true);
                if (mView != null) {
                    mView.refresh(models);
                }
            }
        });
    }


    @Override
    public void openPluginsModule(Activity activity, CenterModel model) {
        // No listener is picked: every registered login listener receives the click, in the order
        // getLoginListeners returns them.
        for (IUserListener loginListener : MiGameSdk.getInstance().getLoginListeners()) {
            loginListener.onCenterModuleClicked(activity, model);
        }
    }


    @Override
    public void changeAccount(Activity activity) {
        // The click is tracked first, then login restarts with the SDK context; the activity
        // argument is not used.
        Analytics.track(BeanFactory.createClick("165.56.0.1.2531"));
        UserProxy.getInstance().loginUser(MiGameSdk.getInstance().getContext());
    }

    /**
     * 判断是否是海外登录方式
     *
     * @param channelId
     */
    private boolean isOverseaLoginType(int channelId) {
        // Only these four ids return true; any other value, including the -1 default, is false.
        return channelId == 1
                || channelId == 9
                || channelId == 13
                || channelId == 22;
    }


    /**
     * 从配置中加载模块列表
     */
    private List<CenterModel> loadModuleDataFromConfig(int channelId) {
        List<CenterModel> models = new ArrayList<>();
        List<Integer> plugins = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        for (Integer plugin : plugins) {
            //只有一种登录方式时不显示关联账号
            List<String> logins = MiGameSdk.getInstance().getLoginTypes();
            // Example: with plugins [7001, 7002, 7003], two login types and channel 13, all three
            // are kept; with channel 23, only 7002 and 7003 are kept.
            if (plugin == 7001
                    && (logins.size() == 1 || channelId == 23)) {
                continue;
            } else if (plugin == 7002 && channelId != 13) {
                continue;
            } else {
                models.add(new CenterModel(plugin));
            }
        }
        return models;
    }

    /**
     * 组装modelData
     *
     * @param hasBind 是否有绑定关系
     */
    private List<CenterModel> createModelData(boolean hasBind, String accountTencentMobile, boolean hasBind2Tencent) {
        List<CenterModel> models = new ArrayList<>();
        List<Integer> plugins = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        for (Integer plugin : plugins) {
            // Unlike loadModuleDataFromConfig, this method does not filter 7002, and it builds
            // 7001 with the bind-state constructor instead of the plugin id.
            if (plugin == 7001) {
                if (hasBind2Tencent) {
                    models.add(new CenterModel(hasBind, accountTencentMobile));
                }
            } else {
                models.add(new CenterModel(plugin));
            }
        }
        return models;
    }

    /**
     * 查询接口是否返回绑定账号信息
     *
     * @param dataJSON
     */
    private String[] getAccountBindData(JSONObject dataJSON) {
        try {
            // A missing bindlist, an entry without channelId, or a null dataJSON throws; the
            // exception is caught and the method returns null, the same result as finding no
            // channel-23 entry.
            JSONArray bindList = dataJSON.getJSONArray("bindlist");
            for (int i = 0; i < bindList.length(); i++) {
                JSONObject channelObject = bindList.getJSONObject(i);
                int channelId = channelObject.getInt("channelId");
                String tencentMobile = channelObject.optString("mobile");
                if (channelId == 23) {
                    // The first channel-23 entry wins and is returned as {"23", mobile}.
                    return new String[]{channelId + "", tencentMobile};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * queryBindData API 查询失败的时候返回给用户的错误码提示
     *
     * @param errorCode 错误码
     * @return 错误提示
     */
    public static String queryErrorTipText(Context context, int errorCode) {
        // The default text appends the raw code, so 5000 gives the prefix followed by 5000; code
        // 2002 and the group 2008, 2009, 2010 are replaced by resource strings.
        String errorMsg = "获取关联账号信息失败:" + errorCode;
        if (errorCode == 2002) {
            errorMsg = ResourceHelper.getString(context, "migame_has_bind_success");
        } else if (errorCode == 2009
                || errorCode == 2008
                || errorCode == 2010) {
            errorMsg = ResourceHelper.getString(context, "migame_refreshtoken_expire");
        }
        return errorMsg;
    }

}
