/*
 * Shows the login screen. It has a horizontal row of third-party login channels taken from the
 * SDK's registered user plugins, minus channel 23, and a separate list with one phone-number entry
 * that logs in through channel 23. Every choice, and the close button, asks the activity to finish
 * before calling UserLoginPresenter. The phone entry appears only when the SDK's login types
 * contain "23". The divider line appears only when at least one third-party channel exists.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.adapter.SignInAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.presenter.UserLoginPresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginView extends BaseView implements IUserLoginView {

    public UserLoginView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mLoginPresenter = new UserLoginPresenter(this);
    }

    private UserLoginPresenter mLoginPresenter;
    private LinearLayout mLineView;
    private ImageView closeBtn;
    private RecyclerView thirdsContainer;
    private UserLoginAdapter mUserAdapter;
    private LoginItemDecoration mItemDecoration;
    private LinearLayout mSignContainerRootLayout;
    private ListView signInContainer;
    private TextView titleView;

    private List<UserLoginModel> getLoginThirdConfigs() {
        Map<Integer, IUser> channels = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        List<UserLoginModel> models = new ArrayList<UserLoginModel>();
        // Icons appear in the iteration order of the plugin map's key set.
        for (Integer channelId : channels.keySet()) {
            // Channel 23 is left out of the row; it is reached through the phone sign-in list
            // instead.
            if (channelId != 23) {
                models.add(new UserLoginModel(channelId));
            }
        }
        return models;
    }

    /**
     * Builds a single entry with icon and title keys for SignInAdapter; the click handler ignores
     * the position and always logs in with channel 23.
     */
    private ArrayList<HashMap<String, Object>> getSignInConfigs() {
        ArrayList<HashMap<String, Object>> optionstList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("icon", R.drawable.migame_sign_in_mobile);
        map1.put("title", "本机号码一键登入");
        optionstList.add(map1);
        return optionstList;
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.mp_layout_login_new");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        mLineView = (LinearLayout) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.login_sign_container_line"));
        closeBtn = (ImageView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_login_new_close"));
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity(mContext);
                // Cancel is reported after finish is requested, the same order the login paths
                // below use.
                mLoginPresenter.onUserCancel();
            }
        });

        List<UserLoginModel> thirdLoginConfigs = getLoginThirdConfigs();
        mLineView.setVisibility(thirdLoginConfigs.size() > 0 ? VISIBLE : GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        UserLoginAdapter userAdapter = new UserLoginAdapter(mContext, thirdLoginConfigs);
        mItemDecoration = new LoginItemDecoration(mContext);
        // Gaps are computed once from the final item count, before the decoration is attached;
        // e.g. 3 channels put the first icon flush left and space the other two evenly.
        mItemDecoration.resetLayout(thirdLoginConfigs.size());

        thirdsContainer = (RecyclerView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_login_third_container"));
        thirdsContainer.setAdapter(userAdapter);
        thirdsContainer.setLayoutManager(linearLayoutManager);
        thirdsContainer.addItemDecoration(mItemDecoration);
        userAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {

            @Override
            public void onItemClick(int channelId) {
                finishActivity(mContext);
                mLoginPresenter.onUserLogin(channelId, true);
            }
        });

        mSignContainerRootLayout = (LinearLayout) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.login_sign_container_root"));
        SignInAdapter signInAdapter = new SignInAdapter(getContext(), getSignInConfigs());
        signInContainer = (ListView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_login_sign_container"));
        signInContainer.setAdapter(signInAdapter);
        signInContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishActivity(mContext);
                mLoginPresenter.onUserLogin(23, true);

            }
        });
        // The login types are compared as strings, so 23 is converted with String.valueOf before
        // the contains check.
        mSignContainerRootLayout.setVisibility(MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(23))
                ? VISIBLE
                : GONE);
        mLoginPresenter = new UserLoginPresenter(this);
    }

    @Override
    public void refresh(List<UserLoginModel> models) {
        // The row is filled once from the plugins in initView, so refresh only logs and ignores
        // the models.
        Log.d("MiGameSDK", "useless refresh!!!");
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
