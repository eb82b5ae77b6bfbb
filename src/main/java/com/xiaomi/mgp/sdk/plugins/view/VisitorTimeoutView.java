/*
 * Builds the visitor timeout prompt by inflating a layout that ResourceHelper finds by name,
 * attached directly to this view, and wires its three controls to an OnLinkTipsCallback. The bind
 * button calls onAccept, while both the quit button and the close text call onReject, so the
 * caller cannot tell those two apart.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

public class VisitorTimeoutView extends BasicView {

	private VisitorManager.OnLinkTipsCallback linkTipsCallback;
	
	public VisitorTimeoutView(Context context) {
		super(context);
		initView();
	}
	
	public VisitorTimeoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Called from both constructors, so the controls are ready as soon as the view exists; all
	 * three ids must be in the layout, since the lookups are used without null checks.
	 */
	private void initView() {
		setGravity(Gravity.CENTER);
		int migame_visitor_timeout_view = 
				ResourceHelper.getIdentifier(getContext(), "R.layout.migame_visitor_timeout_view");		
		View view = LayoutInflater.from(getContext()).inflate(migame_visitor_timeout_view, this);
		
		Button btn_go_bind = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_go_bind"));		
		Button btn_quit_now = (Button)view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_quit_now"));
		TextView tv_protection_visitor_close = (TextView) view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_protection_visitor_close"));
		
		
		btn_go_bind.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clicks do nothing until setLinkTipsCallback supplies a callback, and the cast
				// requires the view's context to be an Activity or the click throws
				// ClassCastException.
				if (linkTipsCallback != null) {
					linkTipsCallback.onAccept((Activity) getContext());
				}
			}
		});
		
		btn_quit_now.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (linkTipsCallback != null) {
					linkTipsCallback.onReject((Activity) getContext());
				}
			}
		});
		
		tv_protection_visitor_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (linkTipsCallback != null) {
					linkTipsCallback.onReject((Activity) getContext());
				}
			}
		});
	}
	
	public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback linkTipsCallback) {
		this.linkTipsCallback = linkTipsCallback;
	}
}
