/*
 * Activity-hosted version of the visitor-mode notice built on BaseView. It shows the same two
 * fixed tips in a list and reports the choice through the inherited post_data_action instead of a
 * callback: binding forwards with code 0, ignoring closes the activity and cancels with code -1.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.util.ArrayList;

public class VisitorView extends BaseView{
	
	private ListView lv_limits;	
	private Button btn_visitor_bind;
	private Button btn_visitor_ignore;
	
	private ArrayList<String> getTips(){		
		ArrayList<String> tips = new ArrayList<String>();
		tips.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
		tips.add("游客模式无法进行支付");		
		return tips;
	}
	
	/**
	 * Ids are resolved against both mContext and getContext(); the list and both buttons must
	 * exist in the layout, since the results are used without null checks.
	 */
	private void initView(){				
		this.setGravity(Gravity.CENTER);
		int view_user_visitor = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_visitor");
		View view = LayoutInflater.from(mContext).inflate(view_user_visitor, this);
		
		lv_limits = (ListView)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_visitor_limits"));
		btn_visitor_bind = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_bind"));
		btn_visitor_ignore = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_ignore"));
		int limits_item = ResourceHelper.getIdentifier(mContext, "R.layout.migame_limits_item");
		LimitsAdapter la = new LimitsAdapter(mContext,limits_item,getTips());
		lv_limits.setAdapter(la);
		
		btn_visitor_bind.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD,0);
			}
		});
		
		btn_visitor_ignore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The activity is asked to finish before the cancel result is posted.
				finishActivity(getContext());
				post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL,-1);
			}
		});
	}
	
	/**
	 * initView reads the inherited mContext, so it runs only after super(act, intent) returns.
	 */
	public VisitorView(Activity act,Intent intent) {
		super(act,intent);
		initView();
	}
}
