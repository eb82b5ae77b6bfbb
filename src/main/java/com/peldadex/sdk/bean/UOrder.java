/*
 * Plain holder for an order result, made either from a state code alone or from an order string
 * plus extension texts, with a data center set separately.
 */
package com.peldadex.sdk.bean;

public class UOrder {
	private String order;
	private int state;
	private String extension;
	private String dataCenter;
	private String channelSDKExtension;

	/**
	 * Order and extension stay null here, and the string constructors leave state at 0.
	 */
	public UOrder(int state) {
		this.state = state;
	}

	public UOrder(String order, String extension) {
		this.order = order;
		this.extension = extension;
	}

	/**
	 * sdkExtension fills channelSDKExtension. No constructor sets dataCenter, so only
	 * setDataCenter does.
	 */
	public UOrder(String order, String extension, String sdkExtension) {
		this.order = order;
		this.extension = extension;
		this.channelSDKExtension = sdkExtension;
	}

	public String getChannelSDKExtension() {
		return channelSDKExtension;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public String getExtension() {
		return extension;
	}

	public String getOrder() {
		return order;
	}

	public int getState() {
		return state;
	}

	public void setChannelSDKExtension(String channelSDKExtension) {
		this.channelSDKExtension = channelSDKExtension;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	public void setState(int state) {
		this.state = state;
	}
}
