/*
 * Builds the visitor-mode notice. It inflates a layout looked up by name, fills its list through
 * LimitsAdapter with two fixed tips, and forwards the bind and ignore buttons to an
 * OnLinkTipsCallback as onAccept and onCancel. Both constructors run the same setup, so no call
 * order is needed beyond setting the callback before a click.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;

public class VisitorTipsView extends BasicView {

	private VisitorManager.OnLinkTipsCallback linkTipsCallback;
	private int tipsMinute;
	
	public VisitorTipsView(Context context) {
		super(context);
		initView();
	}
	
	public VisitorTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * The first tip says visitor play time is capped at 60 minutes across 15 days and that going
	 * over blocks login; the second says visitor mode cannot pay. A new list is built on each
	 * call.
	 */
	private ArrayList<String> getTips() {		
		ArrayList<String> tips = new ArrayList<String>();
		tips.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
		tips.add("游客模式无法进行支付");		
		return tips;
	}
	
	private void initView() {
		setGravity(Gravity.CENTER);
		int migame_visitor_tips_view = 
				ResourceHelper.getIdentifier(getContext(), "R.layout.migame_visitor_tips_view");		
		View view = LayoutInflater.from(getContext()).inflate(migame_visitor_tips_view, this);
		
		ListView lv_visitor_limits = (ListView)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_visitor_limits"));
		Button btn_visitor_bind = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_bind"));
		Button btn_visitor_ignore = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_visitor_ignore"));
		// The row layout is also found by name and handed to the adapter together with the tips.
		int limits_item = ResourceHelper.getIdentifier(getContext(), "R.layout.migame_limits_item");
		LimitsAdapter la = new LimitsAdapter(getContext(),limits_item,getTips());
		lv_visitor_limits.setAdapter(la);
		
		btn_visitor_bind.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A null callback makes the click a no-op; getContext() must be an Activity for
				// the cast to succeed.
				if (linkTipsCallback != null) {
					linkTipsCallback.onAccept((Activity) getContext());
				}
			}
		});
		
		btn_visitor_ignore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (linkTipsCallback != null) {
					linkTipsCallback.onCancel((Activity) getContext());
				}
			}
		});
	}
	
	public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback linkTipsCallback) {
		this.linkTipsCallback = linkTipsCallback;
	}
	
	public void setTipsMinute(int tipsMinute) {
		this.tipsMinute = tipsMinute;
	}
}
