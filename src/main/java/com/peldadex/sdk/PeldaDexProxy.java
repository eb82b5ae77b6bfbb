/*
 * Sends the SDK's server requests: login verification, order creation, order completion, role
 * reporting and privacy submission. Each request is a string map of parameters plus a lower-cased
 * MD5 signature over a fixed concatenation of some of those fields, followed by the app key.
 * Configuration comes from the PeldaDexSDK singleton on every call, device fields come from
 * DeviceUtils.deviceStamp, and URLs come from PathConstants. getOrder hands its raw JSON reply to
 * parseOrderResult, which builds a UOrder from it. auth, completePay, getOrder and
 * parseOrderResult catch their exceptions and return an error token, false or null instead of
 * throwing. submitGameRoleProfile sends its request on the shared pool from PeldaDexUtils.
 */
package com.peldadex.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.bean.UOrder;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every value is read from PeldaDexSDK.getInstance() at call time.
 */
public class PeldaDexProxy {

	/**
	 * 服务器对接
	 *
	 * @param extension
	 *            渠道登陆验证返回的extension
	 * @return UToken 对象 可能为null
	 */
	@SuppressLint("DefaultLocale")
	public static UToken auth(String extension) {
		// Assigned either from the parsed reply or, in the catch, as an error token with code -1;
		// it can still be null when parseAuthResult gives null.
		UToken uToken;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appID", String.valueOf(PeldaDexSDK.getInstance().getAppID()));

			params.put("channelID", String.valueOf(PeldaDexSDK.getInstance().getCurrChannel()));
			params.put("subChannelID", String.valueOf(PeldaDexSDK.getInstance().getSubChannel()));

			params.put("extension", extension);
			params.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());
			DeviceUtils.deviceStamp(params);
			params.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());
			StringBuilder sb = new StringBuilder();
			// Only appID, channelID and extension are signed, joined with no separators and
			// followed by the app key, e.g. appID=5channelID=12extension={...}KEY. subChannelID,
			// sdkVersionCode, channelConfigDescId and the device fields are sent unsigned.
			sb.append("appID=").append(String.valueOf(PeldaDexSDK.getInstance().getAppID())).append("channelID=")
			        .append(PeldaDexSDK.getInstance().getCurrChannel()).append("extension=").append(extension)
			        .append(PeldaDexSDK.getInstance().getAppKey());
			// toLowerCase uses the default locale, which is what the DefaultLocale suppression on
			// the method covers.
			String sign = EncryptUtils.md5(sb.toString()).toLowerCase();
			params.put("sign", sign);

			String url = PathConstants.getInstance().getAuthUrl();
			JSONObject jsonObject = PeldaDexHttpUtils.sendV3Post(url, params);
			if (jsonObject != null) {
				Log.d("PeldaDexSDK", "The sign is " + sign + " The auth result is received");
			}

			uToken = UToken.parseAuthResult(jsonObject);
			 if (uToken != null) {

				// 保存token
				try {
					// The extension is read as JSON only to copy its token into the session. A
					// non-JSON extension is caught here, so the parsed token is still returned,
					// and a missing key stores "" because optString defaults to empty.
					JSONObject json = new JSONObject(extension);
					uToken.setSdkUserSession(json.optString("token"));
				} catch (Throwable e) {
					e.printStackTrace();
				}

				 // XmToken.parse only runs for a successful login and gets the same raw reply that
				 // UToken parsed.
				 if (uToken.isSuc()) {
					 XmToken.parse(jsonObject);
				 }
			}

		} catch (Exception e) {
			Log.e("PeldaDexSDK", "xmgameserver auth exception.", e);
			e.printStackTrace();
			// Any failure while building, sending or parsing becomes a token with code -1 rather
			// than an exception to the caller.
			uToken = new UToken(-1);
		}
		return uToken;

	}

	/**
	 * 游戏服务器订单完成回调.  当游戏服务器收到渠道回调后 向SDK服务端发起
	 * @param payParams  支付参数
	 * @return true 表示完成回调
	 */
	@SuppressLint("DefaultLocale")
	public static boolean completePay(PayParams payParams) {
		boolean result = false;
		if (payParams == null) {
			return false;
		}
		try {
			// nanoTime is a monotonic counter, not a wall-clock time. It is both sent as t and
			// signed, so repeated calls for the same order sign different strings.
			String mil = String.valueOf(System.nanoTime());
			Map<String, String> params = new HashMap<String, String>();
			params.put("appID", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
			params.put("channelID", String.valueOf(PeldaDexSDK.getInstance().getCurrChannel()));
			params.put("orderID", payParams.getOrderID());
			// A null channel order ID becomes "" here and in the signed string below, so both
			// carry the same value.
			params.put("channelOrderID", payParams.getChannelOrderID() == null ? "" : payParams.getChannelOrderID());
			DeviceUtils.deviceStamp(params);
			params.put("t", mil);
			StringBuilder sb = new StringBuilder();
			// The signed string is appID, channelID, orderID, channelOrderID and t, in that order
			// with no separators, then the app key; device fields are not signed.
			sb.append("appID=").append(String.valueOf(PeldaDexSDK.getInstance().getAppID())).append("channelID=")
			        .append(PeldaDexSDK.getInstance().getCurrChannel()).append("orderID=").append(payParams.getOrderID())
			        .append("channelOrderID=")
			        .append(payParams.getChannelOrderID() == null ? "" : payParams.getChannelOrderID())
			        .append("t=").append(mil)
			        .append(PeldaDexSDK.getInstance().getAppKey());

			String sign = EncryptUtils.md5(sb.toString()).toLowerCase();
			params.put("sign", sign);
			String url = PathConstants.getInstance().getOrderCompletedUrl();
			String jsonStr = PeldaDexHttpUtils.httpGet(url, params);
			Log.d("PeldaDexSDK", "completePay the sign is " + sign + " The http get result is " + jsonStr);

			// Only a body equal to SUCCESS, ignoring case, counts as completed; null or any other
			// text gives false.
			if ("SUCCESS".equalsIgnoreCase(jsonStr)) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			Log.e("PeldaDexSDK", "xmgameserver completePay exception.", e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the order signature from the PayParams fields as name=value pairs joined by &. The
	 * app key is appended without a separator, the whole string is URL-encoded as UTF-8, and the
	 * result is hashed with MD5 and lower-cased.
	 */
	@SuppressLint("DefaultLocale")
	private static String generateSign(UToken uToken, PayParams proxy, int channelId)
	        throws UnsupportedEncodingException {

		// paySign
		int price = new BigDecimal(Double.toString(proxy.getPrice())).multiply(new BigDecimal(Integer.toString(100)))
		        .intValue();
		StringBuilder params = new StringBuilder();
		// The fields keep a fixed order, and a null string field contributes an empty value.
		// userID is 0 when there is no token, and money is the amount in fen.
		params.append("userID=").append(uToken == null ? "0" : String.valueOf(uToken.getUserID())).append("&")
		        .append("productID=").append(proxy.getProductId() == null ? "" : proxy.getProductId())
		        .append("&").append("productName=")
		        .append(proxy.getProductName() == null ? "" : proxy.getProductName()).append("&")
		        .append("productDesc=").append(proxy.getProductDesc() == null ? "" : proxy.getProductDesc())
		        .append("&").append("money=").append(price).append("&")
		        .append("roleID=").append(proxy.getRoleId() == null ? "" : proxy.getRoleId()).append("&")
		        .append("roleName=").append(proxy.getRoleName() == null ? "" : proxy.getRoleName()).append("&")
		        .append("roleLevel=").append(proxy.getRoleLevel()).append("&")
		        .append("serverID=").append(proxy.getServerId() == null ? "" : proxy.getServerId()).append("&")
		        .append("serverName=").append(proxy.getServerName() == null ? "" : proxy.getServerName()).append("&")
		        .append("extension=").append(proxy.getExtension() == null ? "" : proxy.getExtension());

		// notifyUrl is signed only when non-empty; otherwise the string gets no notifyUrl pair at
		// all.
		if (!TextUtils.isEmpty(proxy.getPayNotifyUrl())) {
			params.append("&").append("notifyUrl=").append(proxy.getPayNotifyUrl());
		}
		// In single-game mode appID and channelID are added, plus subChannelID only when it is
		// above 0.
		if (PeldaDexSDK.getInstance().isSingleGame()) {
			// 针对单个游戏开启游客模式
			params.append("&").append("appID=").append(String.valueOf(PeldaDexSDK.getInstance().getAppID()));
			params.append("&").append("channelID=").append(String.valueOf(PeldaDexSDK.getInstance().getCurrChannel()));
			if (PeldaDexSDK.getInstance().getSubChannel() > 0) {
				params.append("&").append("subChannelID=").append(String.valueOf(PeldaDexSDK.getInstance().getSubChannel()));
			}

		}

		// channelID from the argument is always appended last, so in single-game mode it appears
		// twice. The app key follows directly after its value with no & before it.
		params.append("&").append("channelID=").append(channelId).append(PeldaDexSDK.getInstance().getAppKey());

		// Encoding covers the whole string, key included, so the hashed input has & as %26, = as
		// %3D and spaces as +.
		String encoded = URLEncoder.encode(params.toString(), "UTF-8");

		String sign = EncryptUtils.md5(encoded).toLowerCase();
		Log.d("PeldaDexSDK", "The getOrderID sign is " + sign);
		return sign;
	}

	/**
	 * 生成订单
	 */
	public static UOrder getOrder(PayParams proxy) {
		UOrder uOrder = null;
		try {
			UToken uToken = PeldaDexSDK.getInstance().getUToken();
			// Without a login token only single-game mode may continue; there userID is sent and
			// signed as 0.
			if (uToken == null && !PeldaDexSDK.getInstance().isSingleGame()) {
				Log.e("PeldaDexSDK", "The user not logined. the token is null");
				return null;
			}

			// paySign
			int price = new BigDecimal(Double.toString(proxy.getPrice())).multiply(new BigDecimal(Integer.toString(100))).intValue();

			// The price above is converted through Double.toString into BigDecimal to avoid binary
			// rounding. For example 6.0 gives 600 and 0.1 gives 10, while intValue drops anything
			// past two decimals, so 1.005 gives 100.
			Map<String, String> params = new HashMap<String, String>();

			params.put("userID", uToken == null ? "0" : String.valueOf(uToken.getUserID()));
			params.put("productID", proxy.getProductId());
			params.put("productName", proxy.getProductName());
			params.put("productDesc", proxy.getProductDesc());
			// 金额由元转为分
			params.put("money", String.valueOf(price));
			params.put("currency", proxy.getCurrencyType());
			params.put("roleID", proxy.getRoleId() == null ? "" : String.valueOf(proxy.getRoleId()));
			params.put("roleName", proxy.getRoleName());
			params.put("roleLevel", String.valueOf(proxy.getRoleLevel()));
			params.put("serverID", proxy.getServerId());
			params.put("serverName", proxy.getServerName());
			params.put("extension", proxy.getExtension());
			params.put("notifyUrl", proxy.getPayNotifyUrl());
			params.put("gameOrderId", proxy.getGameOrderId());
			DeviceUtils.deviceStamp(params);

			params.put("channelID", String.valueOf(PeldaDexSDK.getInstance().getCurrChannel()));
			if (PeldaDexSDK.getInstance().isSingleGame()) {
				// 针对单个游戏开启游客模式
				params.put("appID", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
				params.put("subChannelID", String.valueOf(PeldaDexSDK.getInstance().getSubChannel()));
			}
			params.put("signType", "md5");
			// The sign is rebuilt from PayParams rather than from this map, so currency,
			// gameOrderId, signType, sdkVersionCode and the device fields are not covered by it.
			params.put("sign", generateSign(uToken, proxy, PeldaDexSDK.getInstance().getCurrChannel()));

			params.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());
			String url = PathConstants.getInstance().getOrderCreatedUrl();
			JSONObject jsonObject = PeldaDexHttpUtils.sendV3Post(url, params);
			Log.d("PeldaDexSDK", "The order result is " + jsonObject);
			// A null reply is passed on as a null string; parsing it fails inside
			// parseOrderResult's try, so the method returns null.
			String jsonStr = jsonObject != null ? jsonObject.toString() : null;
			uOrder = parseOrderResult(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uOrder;
	}

	/**
	 * Subscriptions use exactly the same request and signature as one-off orders.
	 */
	public static UOrder getSubscribeOrder(PayParams proxy) {
		return getOrder(proxy);
	}

	public static UOrder getUnsubscribeOrder(Map<String, String> data) {
		String orderUrl = "";
		Map<String, String> params = new HashMap<String, String>();
		String jsonStr = PeldaDexHttpUtils.httpPost(orderUrl, params);
		Log.d("PeldaDexSDK", "The order result is " + jsonStr);

		return parseOrderResult(jsonStr);
	}

	/**
	 * 解析订单结果
	 * @param orderResult 订单结果
	 * @return 获取的订单信息
	 */
	private static UOrder parseOrderResult(final String orderResult) {
		UOrder uOrder = null;
		try {
			JSONObject json = new JSONObject(orderResult);
			// getInt throws when state is missing, which the catch turns into a null result. Any
			// state other than 1 gives a UOrder carrying only that state code, with no order
			// fields.
			int state = json.getInt("state");
			if (state != 1) {
				Log.d("PeldaDexSDK", "get order failed. the state is " + state);
				uOrder = new UOrder(state);
				return uOrder;
			}
			String orderNumber = JsonParseUtil.getString(json, "orderID");
			String dataCenter = JsonParseUtil.getString(json, "dataCenter");
			String extension = JsonParseUtil.getString(json, "extension");
			String channelExtension = JsonParseUtil.getString(json, "channelSDKExtension");
			uOrder = new UOrder(orderNumber, extension, channelExtension);
			uOrder.setDataCenter(dataCenter);
			uOrder.setState(state);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uOrder;
	}

	public static void submitGameRoleProfile(String roleId, String roleName, String serverId, String serverName,
	        String roleLevel) {
		UToken uToken = PeldaDexSDK.getInstance().getUToken();
		// Same rule as getOrder: without a token only single-game mode reports, with userID 0 and
		// an empty token.
		if (uToken == null && !PeldaDexSDK.getInstance().isSingleGame()) {
			Log.e("PeldaDexSDK", "The user not logined. the token is null");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", uToken == null ? "0" : String.valueOf(uToken.getUserID()));
		params.put("channelID", String.valueOf(PeldaDexSDK.getInstance().getCurrChannel()));
		params.put("appID", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
		params.put("channelConfigDescId", String.valueOf(PeldaDexSDK.getInstance().getChannelConfigDescId()));
		params.put("token", uToken == null ? "" : String.valueOf(uToken.getToken()));
		params.put("subChannelID", String.valueOf(PeldaDexSDK.getInstance().getSubChannel()));
		// String.valueOf turns a null roleId into the text "null", while the other role fields are
		// stored exactly as passed.
		params.put("roleId", String.valueOf(roleId));
		params.put("roleName", roleName);
		params.put("roleLevel", roleLevel);
		params.put("serverId", serverId);
		params.put("serverName", serverName);

		final String urlStr = PathConstants.getInstance().getAddGameRoleInfoUrl();
		// The request runs on a pooled thread, so this method returns at once; the outcome is only
		// logged and never reported to the caller.
		PeldaDexUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				String jsonStr = PeldaDexHttpUtils.httpGet(urlStr, params, true);
				// An empty or null reply logs nothing.
				if (!TextUtils.isEmpty(jsonStr)) {
					int state = -1;
					try {
						JSONObject json = new JSONObject(jsonStr);
						// optInt gives 0 for a missing state, and a parse failure leaves -1; only
						// a state of 1 is logged as SUCCESS.
						state = json.optInt("state");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i("PeldaDexSDK", "submitGameRoleProfile -> [" + (state == 1 ? "SUCCESS" : "FAILED") + "]");
				}
			}
		});
	}

	/**
	 * 提交隐私参数到SDK服务端
	 *
	 * @return true for success, false for failed
	 */
	public static boolean submitPrivacyParams(JSONObject json) {
		// The unsalted MD5 of the JSON text is appended to the privacy URL itself rather than sent
		// as a field.
		String sign = EncryptUtils.md5(json.toString());
		String resp = PeldaDexHttpUtils.synJsonPost(PathConstants.getInstance().getSubmitPrivacyUrl() + sign, json);
		try {
			JSONObject obj = new JSONObject(resp);
			int code = obj.optInt("code");
			// Only code 200 counts as success; a reply without a code reads as 0 and gives false.
			if (code == 200) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
