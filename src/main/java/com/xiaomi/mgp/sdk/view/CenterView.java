/*
 * Shows the user-centre screen: an account icon, name and id read from SharedPreferencesUtil, an
 * account-switch button, and a one-column list of modules filled by CenterPresenter. The
 * constructor inflates the layout and builds the adapter first, then creates the presenter and
 * asks it to load modules, which come back through refresh into that adapter. The click listeners
 * read mPresenter only when clicked, so they work even though the presenter is assigned after
 * initView. A result with BIND_REQUEST_CODE and RESULT_OK reloads the modules.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.CenterAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.CenterPresenter;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CenterView extends BaseView implements ICenterView {
    /**
     * Request code matched in onActivityResult; only an OK result for it triggers a module reload.
     */
    private static final int BIND_REQUEST_CODE = 9003;

    public CenterView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mPresenter = new CenterPresenter(this);
        mPresenter.loadModuleData();
    }

    private TextView nameView;
    private TextView uidView;
    private RecyclerView recyclerView;
    private Button switchBtn;
    private ImageView closeBtn;
    private ImageView iconView;
    private int channelId;
    private CenterAdapter mAdapter;
    private CenterPresenter mPresenter;

    private void initView() {
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_center");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        closeBtn = (ImageView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_center_close"));
        iconView = (ImageView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.img_account_icon"));
        nameView = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_nickname"));
        uidView = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_uid"));
        switchBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_account_switch"));
        recyclerView = (RecyclerView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_center_container"));
        // Holds -1 when no channel has been stored; the icon, the visitor check and updatePhoneNum
        // all depend on this value.
        this.channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        final int smallIcon = PluginsUtil.getSmallIcon(this.channelId);
        iconView.setImageResource(smallIcon);
        // Non-visitors see the stored username and numeric user id (0 if none is stored); visitors
        // see the channel's name and the cp user id instead.
        if (!Constants.isVisitor(channelId)) {
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
            String channelUsername = SharedPreferencesUtil.getInstance().getString("channelUsername");
            // Concatenating with "" turns a null username into the text "null" instead of passing
            // null to setText.
            nameView.setText(channelUsername + "");
            uidView.setText(userId + "");
        } else {
            String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
            nameView.setText(PluginsUtil.getName(this.channelId));
            uidView.setText(cpUserId);
        }
        // Runs after the name is set, so for channel 23 a stored mobile number overrides it.
        updatePhoneNum();
        // Starts empty; the list is replaced when the presenter calls refresh.
        List<CenterModel> modules = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1, OrientationHelper.VERTICAL, false);
        mAdapter = new CenterAdapter(mContext, modules);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is closed first, and the presenter then starts the account change
                // with the same activity.
                finishActivity(mContext);
                mPresenter.changeAccount(mContext);
            }
        });
        mAdapter.setClickedListener(new CenterAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(CenterModel model) {
                mPresenter.openPluginsModule(mContext, model);
            }
        });
    }

    /**
     * For channel 23 only, replaces the displayed name with the stored mobile number when one
     * exists; otherwise the name set in initView stays.
     */
    private void updatePhoneNum() {
        if (this.channelId == 23) {
            String mobile = SharedPreferencesUtil.getInstance().getString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                nameView.setText(mobile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BIND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mPresenter != null) {
                mPresenter.loadModuleData();
            }
        }
    }

    @Override
    public void refresh(List<CenterModel> models) {
        // Re-applied on each refresh, for example after a successful bind reloads the modules, so
        // a newly stored mobile number appears.
        updatePhoneNum();
        mAdapter.setModels(models);
    }

    @Override
    public void showToast(String message) {
        // Skips empty messages and the literal string "null", which Java string concatenation
        // produces from a null value.
        if (!TextUtils.isEmpty(message) && !TextUtils.equals(message, "null")) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
