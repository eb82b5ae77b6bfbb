/*
 * Login token result, built either from an auth response by parseAuthResult or from a different
 * JSON layout by fromJson, and written back out as JSON by toString. suc separates a fully parsed
 * token from a failure object that carries only a code. code holds the server state, or -1 when
 * parsing could not proceed.
 */
package com.peldadex.sdk.bean;

import android.util.Log;

import com.peldadex.sdk.utils.JsonParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UToken {
	private int code;
	private boolean suc = false;
	private String userID;
	private String sdkUserID;
	private String sdkUsername;
	private String username;
	private String token;
	private String sdkUserSession;
	private String extension;
	private String timestamp;
	private boolean isTouristAccount;
	private boolean isFirstLogin;
	/**
	 * Neither parser sets this, so only setSdkTouristAccount changes it.
	 */
	private boolean isSdkTouristAccount;
	private String dataCenter;

	public UToken() {
	}

	public UToken(int code) {
		this.code = code;
	}

	/**
	 * This constructor marks the token as successful, and parseAuthResult uses it for state 1.
	 */
	public UToken(String userID, String sdkUserID, String username, String sdkUsername, String token, String extension, String timestamp, boolean isTouristAccount, boolean isFirstLogin, String dataCenter) {
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.username = username;
		this.sdkUsername = sdkUsername;
		this.token = token;
		this.extension = extension;
		this.timestamp = timestamp;
		this.suc = true;
		this.isTouristAccount = isTouristAccount;
		this.isFirstLogin = isFirstLogin;
		this.dataCenter = dataCenter;
	}

	/**
	 * Returns null for null input, and otherwise always marks success. It never reads sdkUserID,
	 * sdkUserName or extension. A missing userID or timestamp yields "0", missing strings yield
	 * "", and code defaults to 0. The accessToken value fills both token and session.
	 */
	public static UToken fromJson(JSONObject data) {
		if (data == null) {
			return null;
		}
		UToken uToken = new UToken();
		uToken.setSuc(true);
		uToken.setUserID(data.optLong("userID") + "");
		uToken.setUsername(data.optString("username"));
		uToken.setToken(data.optString("accessToken"));
		uToken.setSdkUserSession(data.optString("accessToken"));
		uToken.setTimestamp(data.optLong("timestamp") + "");
		uToken.setTouristAccount(data.optBoolean("isTouristAccount"));
		uToken.setFirstLogin(data.optBoolean("isFirstLogin"));
		uToken.setDataCenter(data.optString("dataCenter"));
		uToken.setCode(data.optInt("state"));
		return uToken;
	}

	/**
	 * Null input gives a failed token with code -1. A missing or non-int state throws
	 * JSONException, and so does a missing userID, sdkUserID or accessToken when the state is 1;
	 * both cases also yield code -1. Any other state, e.g. 0, gives a failed token whose code is
	 * that state.
	 */
	public static UToken parseAuthResult(JSONObject jsauthres) {
		if (jsauthres == null) {
			return new UToken(-1);
		}
		UToken authResult = null;
		try {
			int state = jsauthres.getInt("state");

			if (state != 1) {
				Log.d("PeldaDexSDK", "auth failed. the state is " + state);
				authResult = new UToken(state);
			} else {

				// sdkUserName and extension are optional, so an absent or unreadable value leaves
				// an empty string.
				String sdkUsername = "";
				try {
					sdkUsername = jsauthres.getString("sdkUserName");
				} catch (Exception e) {
					e.printStackTrace();
				}

				String extension = "";
				try {
					extension = jsauthres.getString("extension");
				} catch (Exception e) {
					e.printStackTrace();
				}
				authResult = new UToken(jsauthres.getLong("userID") + "", jsauthres.getString("sdkUserID"),
						jsauthres.optString("username"), sdkUsername, jsauthres.getString("accessToken"),
						extension, jsauthres.optString("timestamp"),
						JsonParseUtil.getBoolean(jsauthres, "isTouristAccount"),
						JsonParseUtil.getBoolean(jsauthres, "isFirstLogin"),
						JsonParseUtil.getString(jsauthres, "dataCenter"));
				// The code becomes 1 here, because the full constructor leaves it at 0.
				authResult.setCode(state);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			authResult = new UToken(-1);
		}
		return authResult;
	}

	public int getCode() {
		return code;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public String getExtension() {
		return extension;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getSdkUserSession() {
		return sdkUserSession;
	}

	public String getSdkUsername() {
		return sdkUsername;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public String getUserID() {
		return userID;
	}

	public String getUsername() {
		return username;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public boolean isSdkTouristAccount() {
		return isSdkTouristAccount;
	}

	public boolean isSuc() {
		return suc;
	}

	public boolean isTouristAccount() {
		return isTouristAccount;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setFirstLogin(boolean firstLogin) {
		isFirstLogin = firstLogin;
	}

	public void setSdkTouristAccount(boolean sdkTouristAccount) {
		isSdkTouristAccount = sdkTouristAccount;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setSdkUserSession(String sdkUserSession) {
		this.sdkUserSession = sdkUserSession;
	}

	public void setSdkUsername(String sdkUsername) {
		this.sdkUsername = sdkUsername;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTouristAccount(boolean touristAccount) {
		isTouristAccount = touristAccount;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// JSONObject.put drops a key whose value is null, so null fields are left out of the
		// output.
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("suc", suc);
			json.put("userID", userID);
			json.put("sdkUserID", sdkUserID);
			json.put("username", username);
			json.put("sdkUsername", sdkUsername);
			json.put("token", token);
			json.put("extension", extension);
			json.put("timestamp", timestamp);
			json.put("isTouristAccount", isTouristAccount);
			json.put("isSdkTouristAccount", isSdkTouristAccount);
			json.put("isFirstLogin", isFirstLogin);
			json.put("dataCenter", dataCenter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
