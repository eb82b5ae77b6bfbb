/*
 * Bridges the Cocos JavaScript layer and the platform SDK. Script calls these static methods to
 * start login, tourist login, account binding, payment and exit. The SDK answers through the
 * single listener installed by InitSDK, which builds a JavaScript call string and evaluates it on
 * the GL thread through Cocos2dxJavascriptJavaBridge. InitSDK must therefore run before any login
 * or pay result can reach script, and on a successful init it starts the channel login by itself.
 * The static initData is the only shared state: onCustomInitResult fills it and GetInitData later
 * hands it to script.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexArea;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.platform.PeldaDexExitListener;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;

import java.util.Map;

import org.cocos2dx.javascript.talkingData.TalkingDataStats;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

//这个类专门用来处理和脚本交互的，为cocos接口
public class MISDKRelease {

	/**
	 * Custom init payload from the SDK. It stays empty until onCustomInitResult runs, so an
	 * earlier GetInitData makes script receive GetInitDataBack() with no argument.
	 */
	private static String initData = "";
	
	// 选择了渠道登录
		public static void ChannelLogin() {
			Log.v(MIConst.DDZTag, "选择了渠道登录");
			MIUtils.writeToDisk("login");
			// The result arrives at onLoginResult of the listener registered in InitSDK, so
			// InitSDK must already have run.
			PeldaDexPlatform.getInstance().login(AppActivity.Get());
		}

		// 选择了游客登录
		public static void TouristLogin() {
			Log.v(MIConst.DDZTag, "选择了游客登录");
			MIUtils.writeToDisk("touristLogin");
			PeldaDexPlatform.getInstance().touristLogin(AppActivity.Get());
		}

		public static void BindId(String bindId) {
			Log.v(MIConst.DDZTag, "游客账号绑定:::" + bindId);
			// A null id skips the bind entirely, and script then gets no bind callback.
			if (bindId != null) {
				MIUtils.writeToDisk("BindId");
				// 传入的参数id要与游戏android端对应
				PeldaDexPlatform.getInstance().bindTouristLogin(AppActivity.Get(), bindId);
			}
		}

		public static void GetInitData() {
			final StringBuilder data = new StringBuilder();
			// initData is inserted unquoted, so script reads it as a JavaScript expression; for
			// example, a payload of {"a":1} produces GetInitDataBack({"a":1}).
			data.append("GetInitDataBack(" + initData.toString() + ")");

			MIUtils.writeToDisk("GetInitDataBack" + initData.toString());
			// evalString has to run on the GL thread that owns the JavaScript engine; the builder
			// is final so the Runnable can capture it.
			AppActivity.Get().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge.evalString(data.toString());
				}
			});
		}

		// 上层 调用底层 SDK
		public static void MiLogin() {
			Log.v(MIConst.DDZTag, "cocos选择了android登录");
			MIUtils.writeToDisk("lastTimeLogin");
			// Login is not called here; it happens inside onInitResult once init reports code 1.
			InitSDK();
		}

		// 初始化SDK
		public static void InitSDK() {
			// The custom privacy policy is passed as not accepted, and the area is the CN build.
			AppConfig appConfig = new AppConfig.Builder().setCustomPrivacyPolicyAccepted(false) // setCustomPrivacyPolicyAccepted - 自定义隐私协议是否接受
					.setGameArea(PeldaDexArea.CN).build(); // setGameArea - 设置游戏版本（CN-国内版本；FN-外服版本）
			PeldaDexPlatform.getInstance().init(AppActivity.Get(), appConfig, new PeldaDexInitListener() {
				@Override
				public void onInitResult(int code, String msg) {
					System.out.println("PeldaDexSDK" + "init result." + "code:" + code + ";msg:" + msg);
					switch (code) {
					// Code 1 logs in at once and records statistics event value "24". Code 2 and
					// any other code only print, so script gets no callback and keeps waiting.
					case 1:
						System.out.println("SDK初始化成功!!!!!");
						PeldaDexPlatform.getInstance().login(AppActivity.Get());
						MIStatsApplication.miStatsCustomEvent(
								"dot", "dot", "24", "CountEvent");
						break;
					case 2:
						System.out.println("SDK初始化失败!!!!!");
						break;
					default:
						break;
					}
				}

				@Override
				public void onLoginResult(int code, UToken uToken) {
					Log.e(MIConst.DDZTag, "SDK登录结果：" + code);
					final StringBuilder sb = new StringBuilder();
					switch (code) {
					// Code 4 packs both the game user id and token and the SDK's own user id and
					// session into one JSON object, which becomes the literal argument of
					// OnLoginSuccess.
					case 4:
						String uid = uToken.getUserID();
						TalkingDataStats.setUserInfo(uid);
						String token = uToken.getToken();
						String uidStr = uToken.getSdkUserID();
						String tokenStr = uToken.getSdkUserSession();
						boolean touristAccount = uToken.isTouristAccount();
						Log.d("PeldaDexSDK", "login result. uid:" + uid);
						JSONObject jobj = new JSONObject();
						// A failing put is only printed, so the object just lacks that key and the
						// ones after it.
						try {
							jobj.put("uid", uid);
							jobj.put("session", token);
							jobj.put("miUid", uidStr);
							jobj.put("miSession", tokenStr);
							jobj.put("isTouristAccount", touristAccount);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sb.append("OnLoginSuccess(" + jobj.toString() + ");");
						break;
					case 5:
						Log.d("PeldaDexSDK", "login failed from sdk.");
						sb.append("OnLoginFail(\"Login Fail\");");
						break;
					// Any other code leaves sb empty, and the evalString below then runs with an
					// empty string.
					default:
						break;
					}
					MIUtils.writeToDisk("sb132");
					// Runs for every code, so each login result leads to exactly one evaluation on
					// the GL thread.
					AppActivity.Get().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
						}
					});
				}

				@Override
				public void onLogout(int code, String msg) {

				}

				@Override
				public void onPrivacyResult(int code, String msg) {

				}

				@Override
				public void onShareResult(int code, String msg) {

				}

				@Override
				public void onSwitchAccount(UToken uToken) {

				}

				@Override
				public void onPurchaseResult(int code, String msg, UPurchase uPurchase) {
					// Only logs the purchase and does not call script; uPurchase is dereferenced
					// without a null check.
					Log.d("PeldaDexSDK", "支付结果：" + uPurchase.toString());
					Log.d("PeldaDexSDK", "code：" + code);
					Log.d("PeldaDexSDK", "orderId：" + uPurchase.getOrderId());
					Log.d("PeldaDexSDK", "dataCenter：" + uPurchase.getExtra());

				}

				// 渠道方如果有自定义登录等交互内容，用此接口返回。此内容游戏方自行处理。
				@Override
				public void onCustomInitResult(String data) {
					System.out.println("PeldaDexSDK" + "onCustomInitResult() init result;msg:" + data);
					MIUtils.writeToDisk("onCustomInitResult:" + data);
					// Each call overwrites the earlier payload, which GetInitData reads later.
					initData = data;
				}

				@Override
				public void onFetchProductsResult(int i, Map<String, PeldaDexProduct> map) {

				}

				@Override
				public void onPayResult(final int status, final String msg) {
					Log.d("PeldaDexSDK", "pay result. code:" + status + ";msg:" + msg);
					final StringBuilder sb = new StringBuilder();
					// 10 maps to success, 11 to fail, 33 to cancel and 34 to unknown; any other
					// status leaves sb empty.
					switch (status) {
					case 33:
						sb.append("OnPayCancel(\" On Pay Cancel \")");
						break;
					case 11:
						sb.append("OnPayFail(\" On Pay Fail \")");
						break;
					case 10:
						sb.append("OnPaySuccess(\" On Pay Success \")");
						break;
					case 34:
						sb.append("OnPayUnknown(\" On Pay Unknown \")");
						break;
					default:
						break;
					}
					MIUtils.writeToDisk("sb176");
					AppActivity.Get().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
						}
					});
				}

				@Override
				public void onResult(int i, String s) {

				}

				@Override
				public void onRechargeResult(int i, PeldaDexOrder order) {

				}

				@Override
				public void onSinglePayResult(int i, PeldaDexOrder order) {

				}

				@Override
				public void onDestroy() {

				}

				@Override
				public void onFirstTouristLogin() {
					Log.v(MIConst.DDZTag, "第一次登录android");
					MIUtils.writeToDisk("first login LoginWay()1");
					// Asks script to show the login choice through LoginWay(); script then answers
					// by calling ChannelLogin or TouristLogin.
					AppActivity.Get().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							MIUtils.writeToDisk("first login LoginWay()2");
							Cocos2dxJavascriptJavaBridge.evalString("LoginWay()");
						}
					});

				}

				// 提供给渠道游客账号绑定使用。这里根据code处理小米服务号的回调
				@Override
				public void onTouristBindResult(int code, UToken uToken) {
					final StringBuilder sb = new StringBuilder();
					System.out.println("PeldaDexSDK" + "onTouristBindResult()" + "code ： " + code);
					// 31001 reports bindsuccess. 31002 and 31003 call AccountHasBind() when the
					// token code is 1002 and report bindfailed otherwise. Other codes produce
					// nothing.
					switch (code) {
					case 31001:
						sb.append("OnBindResult(\" bindsuccess \")");
						break;
					case 31003:
					case 31002:
						System.out.println("PeldaDexSDK" + "onTouristBindResult()" + "uToken ： " + (uToken != null ? uToken.getCode() : "null"));
						if (uToken != null && uToken.getCode() == 1002) {
							MIUtils.writeToDisk("account bind AccountHasBind()1");
							AppActivity.Get().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									MIUtils.writeToDisk("account bind AccountHasBind()2");
									Cocos2dxJavascriptJavaBridge.evalString("AccountHasBind()");
								}
							});
						} else {
							sb.append("OnBindResult(\" bindfailed \")");
						}
						break;
					default:
						break;
					}
					// This also runs after the AccountHasBind branch, and in that case it
					// evaluates an empty sb.
					AppActivity.Get().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
						}
					});
				}
			});
		}

	/**
	 * 使用JSON参数发起支付
	 * @param payCode 0 普通支付，1 自定义支付
	 * @param notifyUrl 支付回调地址
	 * @param jsonStr 充值额外的信息
	 * @param jsonStr2 商品信息
	 * @throws JSONException
	 */
	public static void MiPayJson(int payCode, String notifyUrl, String jsonStr, String jsonStr2) throws JSONException {
		// Malformed JSON in either string throws JSONException out of the method before anything
		// is logged or paid.
		JSONObject json = new JSONObject(jsonStr);//充值额外的信息
		JSONObject payInfo = new JSONObject(jsonStr2);//商品信息
		Log.d("PeldaDexSDK", "extensionJson:" + json);
		Log.d("PeldaDexSDK", "payInfoJson:" + payInfo);
		Log.d("PeldaDexSDK", "notifyUrl:" + notifyUrl);
		JSONObject extension = new JSONObject();
		try {
			// JSONObject.put with a null value stores no "type" key, so the extension carries only
			// ext and cp_user_info.
			extension.put("type", null);
			// A missing extInfo or cp_user_info is caught and printed, and the extension is still
			// sent with the keys set before the failure.
			extension.put("ext", json.get("extInfo").toString());
			extension.put("cp_user_info", json.get("cp_user_info").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		PayParams data = new PayParams();
		// A missing key or a non-numeric price, coinNum or userLevel aborts before any pay call
		// and is only written to the disk log.
		try {
			data.setBuyNum(1); // 购买数量
			// The price is in fen and is parsed from the value's text, so both 600 and "600" in
			// the JSON give 600.
			data.setPrice(Integer.parseInt(payInfo.get("price").toString())); // 单价（单位分）
			data.setPayNotifyUrl(notifyUrl); // 自定义回调params
			data.setExtension(extension.toString()); // 此单随便写
			data.setCoinNum(Integer.parseInt(payInfo.get("coinNum").toString())); // 可以充值的虚拟币
			data.setProductId(payInfo.get("productId").toString()); // 商品Id（游戏方可以自定义）
			data.setProductName(payInfo.get("productName").toString()); // 商品名称
			data.setProductDesc(payInfo.get("productDesc").toString()); // 商品描述
			data.setRoleId(payInfo.get("userId").toString()); // 角色id
			data.setRoleLevel(Integer.parseInt(payInfo.get("userLevel").toString())); // 等级
			data.setRoleName(payInfo.get("userName").toString()); // 角色名称
			data.setServerId(payInfo.get("serverId").toString()); // 服务器id
			data.setServerName(payInfo.get("serverName").toString()); // 服务器名称
			data.setVip(payInfo.get("vipLevel").toString()); // VIP等级
			data.setCurrencyType("CNY");
			// Every order sent from here uses the same fixed game order id, "1".
			data.setGameOrderId("1"); // 游戏内订单号，选填



			// A payCode other than 0 or 1 builds the parameters but starts no payment.
			if (payCode == 0) {
				Log.d("PeldaDexSDK", "payCode == 0");
				PeldaDexPlatform.getInstance().pay(AppActivity.Get(), data);
			} else if (payCode == 1) {
				Log.d("PeldaDexSDK", "payCode == 1");
				PeldaDexPlatform.getInstance().payCustom(AppActivity.Get(), data, "jalratix"); // customIdentifier
																											// -
																											// 自定义Id，用于游戏方定制化开发区分不同的渠道。
			}
		} catch (Exception e) {
			MIUtils.writeToDisk("MiPayJson try catch msg:" + e.getMessage());
		}
	}
	/**
	 * 使用数组参数发起支付
	 * @param payCode 0 普通支付，1 自定义支付
	 * @param extInfos 额外信息
	 * @param payInfos 商品信息
	 */
	public static void Pay(int payCode, String[] extInfos, String[] payInfos) {
		// An extInfos array with fewer than three entries throws out of the method, because only
		// JSONException is caught here.
		JSONObject extension = new JSONObject();
		try {
			extension.put("type", extInfos[0]);
			extension.put("ext", extInfos[1]);
			extension.put("cp_user_info", extInfos[2]);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		PayParams data = new PayParams();
		// payInfos is positional: 0 price in fen, 1 notify url, 2 coin count, 3 product id, 4
		// name, 5 description, 6 role id, 7 role level, 8 role name, 9 server id, 10 server name,
		// 11 VIP. Unlike MiPayJson, this path sets no currency type or game order id.
		try {
			data.setBuyNum(1);
			data.setPrice(Integer.parseInt(payInfos[0])); // 单位分
			data.setPayNotifyUrl(payInfos[1]);
			data.setExtension(extension.toString()); // 此单随便写
			data.setCoinNum(Integer.parseInt(payInfos[2]));
			data.setProductId(payInfos[3]);
			data.setProductName(payInfos[4]);
			data.setProductDesc(payInfos[5]);
			data.setRoleId(payInfos[6]);
			data.setRoleLevel(Integer.parseInt(payInfos[7]));
			data.setRoleName(payInfos[8]);
			data.setServerId(payInfos[9]);
			data.setServerName(payInfos[10]);
			data.setVip(payInfos[11]);
			if (payCode == 0) {
				PeldaDexPlatform.getInstance().pay(AppActivity.Get(), data);
			} else if (payCode == 1) {
				PeldaDexPlatform.getInstance().payCustom(AppActivity.Get(), data, "jalratix"); // customIdentifier
																											// -
																											// 自定义Id，用于游戏方定制化开发区分不同的渠道。
			}
		} catch (Exception e) {
			MIUtils.writeToDisk("pay try Catch msg:" + e.getMessage());
		}
	}

	public static void ExitSDK() {
		Log.d("PeldaDexPlatform", "ExitSDK");
		Log.v("PeldaDexPlatform", "ExitSDK");
		// The exit listener only logs; nothing here closes the activity.
		PeldaDexPlatform.getInstance().exitSDK(new PeldaDexExitListener() {
			@Override
			public void onGameExit() {
				Log.d("PeldaDexPlatform", "PeldaDexPlatform.getInstance().exitSDK()");
			}
		});
	}

	/**
	 * Submits role data with fixed values; the create and level-up times are given in seconds
	 * since the epoch.
	 */
	private void submitExtraData(int submitType) {
		// 提交角色数据
		UserExtraData data = new UserExtraData();
		data.setDataType(submitType);
		data.setMoneyNum(1);
		data.setRoleCreateTime(System.currentTimeMillis() / 1000);
		data.setRoleID("role_100");
		data.setRoleName("test_112");
		data.setRoleLevel("10");
		data.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
		data.setServerID(10);
		data.setServerName("server_10");
		PeldaDexPlatform.getInstance().submitExtraData(data);
	}

	/**
	 * 测试cocos2dx交互
	 */
	public static void sum(int a, int b) {
		// Only logs a+b and returns nothing to script.
		Log.d("test", "sum:" + (a + b));
	}

}
