/*
 * Shows the account-binding screen. UserAcquirePresenter fetches the available channels into the
 * list, a tap asks the presenter to acquire a user for that channel, and the close button reports
 * a cancel. When the presenter reports a result, the view returns code, user and extra to the
 * calling activity and finishes. It does this only if the launching intent's "acquire_code" is
 * 51804 or absent. showLoading and dismissLoading manage a non-cancelable WaitingFragment tagged
 * "waiting".
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.UserAcquireAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserAcquirePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserAcquireView extends BaseView implements IUserAcquireView {
    private UserAcquirePresenter mAcquirePresenter;
    private ImageView closeBtn;
    private TextView titleView;
    private RecyclerView recyclerView;
    private UserAcquireAdapter mAcquireAdapter;
    /**
     * Created by the first showLoading and reused afterwards; until then dismissLoading does
     * nothing.
     */
    private WaitingFragment waitingFragment;

    public UserAcquireView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mAcquirePresenter = new UserAcquirePresenter(this);
        mAcquirePresenter.onFetchUserAcquireConfigs();
    }

    private void dismissLoading() {
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_acquire");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        titleView = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_bind_title"));
        closeBtn = (ImageView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_bind_close"));
        recyclerView = (RecyclerView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.migame_recycler_view"));
        titleView.setText(ResourceHelper.getStringByIdentifier(mContext, "R.string.mi_title_bind"));
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only notifies the presenter; this view does not finish the activity itself on
                // close.
                mAcquirePresenter.onAcquireCancel();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAcquireAdapter = new UserAcquireAdapter(mContext, new ArrayList<UserAcquireModel>());
        mAcquireAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {

            @Override
            public void onItemClick(int channelId) {
                mAcquirePresenter.onAcquireUser(mContext, channelId, false);
            }
        });
        recyclerView.setAdapter(mAcquireAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void showLoading() {
        Bundle bundle = new Bundle();
        // Passes channelId 0 and the "migame_bind_loading" text to WaitingFragment as its
        // arguments.
        bundle.putInt("channelId", 0);
        bundle.putString("desc", ResourceHelper.getString(mContext, "migame_bind_loading"));
        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        // The arguments are replaced on every call, including when the fragment instance is
        // reused.
        waitingFragment.setArguments(bundle);
        FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
        transaction.add(waitingFragment, "waiting");
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved, at the cost of not restoring it.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 刷新列表
     */
    @Override
    public void refresh(List<UserAcquireModel> models) {
        mAcquireAdapter.setModels(models);
        // Explicitly tells the RecyclerView that the whole data set changed after the models are
        // swapped.
        mAcquireAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAcquireUserResult(int code, MiGameUser user, String extra) {
        // -1 means the launching intent had no "acquire_code" extra. A code of 51804, or no code,
        // returns the result; any other code leaves the activity open and sends nothing.
        int oldAcquireCode = mIntent.getIntExtra("acquire_code", -1);
        if (oldAcquireCode == 51804 || oldAcquireCode == -1) {
            Intent data = new Intent();
            data.putExtra("code", code);
            data.putExtra("data", user);
            data.putExtra("extra", extra);
            // The result code here is always RESULT_OK; the outcome travels in the "code" extra.
            mContext.setResult(Activity.RESULT_OK, data);
            finishActivity(mContext);
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
