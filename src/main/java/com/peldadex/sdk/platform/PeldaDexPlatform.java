/*
 * Single entry point through which a game drives the SDK: initialization, the login and
 * tourist-account flows, payment, sharing, support pages, analytics and add-on services. Most
 * public methods update the SDK's current context, sometimes check the network, and then post the
 * work to the main thread through PeldaDexSDK.runOnMainThread, handing it to plugin singletons
 * such as PeldaDexUser, PeldaDexPay, PeldaDexShare and PeldaDexPrivacy. Results do not come back
 * as return values. They come through the IXMGameSDKListener that init installs, which turns core
 * SDK events into calls on the game's PeldaDexInitListener and records analytics and points
 * reports along the way. That listener also writes the two shared flags, isInit and
 * isSwitchAccount, which decide whether init may run again and where an authentication result is
 * sent.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexLoginController;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexPrivacy;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexProxy;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.additional.GameArchiveInfo;
import com.peldadex.sdk.additional.GameArchiveUtil;
import com.peldadex.sdk.additional.GameKRVConfigUtil;
import com.peldadex.sdk.additional.GiftCodeUitl;
import com.peldadex.sdk.additional.listener.PeldaDexGiftCodeListener;
import com.peldadex.sdk.additional.listener.PeldaDexKrvConfigListener;
import com.peldadex.sdk.additional.listener.PeldaDexLoadArchiveListener;
import com.peldadex.sdk.additional.listener.PeldaDexSaveArchiveListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.ShareParams;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.device.IdentifierManager;
import com.peldadex.sdk.manager.UserDataManager;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.BindTouristTask;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.PrivacyUtils;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.utils.adjust.AdUtils;
import com.peldadex.sdk.utils.extra.OnSubscribesQueryCallback;
import com.peldadex.sdk.utils.extra.PurchaseHelper;
import com.peldadex.sdk.utils.tourist.TouristUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入入口类
 * 游戏sdk接口统一由此类提供
 */
public class PeldaDexPlatform {

    /**
     * Set once in init from the activity's application context; nothing else in this class reads
     * it.
     */
    private Context mContext;//application context
    /**
     * Lazily created by getInstance on first use and then reused for the life of the process.
     */
    private static PeldaDexPlatform instance;
    /**
     * Becomes true when the core reports a switch-account login and false on a normal login;
     * onAuthResult reads it on the main thread to send the token either to onSwitchAccount or to
     * onLoginResult.
     */
    private boolean isSwitchAccount = false;
    /**
     * Becomes true only when the core reports result code 1. After that, later init calls return
     * at once. Failure code 2 or an exception leaves it false, so init can be called again.
     */
    private boolean isInit = false;

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static PeldaDexPlatform getInstance() {
        if (instance == null) {
            instance = new PeldaDexPlatform();
        }
        return instance;
    }

    /**
     * Returns without any callback if either argument is null or the network check fails.
     * Otherwise it asks the login controller, on the main thread, whether tourist login is
     * allowed, and the answer is delivered to the listener.
     */
    private void canTouristLogin(final Activity activity, final CanTouristLoginListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PeldaDexLoginController.getInstance().checkTouristLogin(listener);
                }
            });
        }
    }

    /**
     * Posts the privacy-details page to the main thread, because PeldaDexPrivacy opens UI against
     * the given activity.
     */
    private void openPrivacyDetails(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openPrivacyDetails(context);
            }
        });
    }

    /**
     * Shows the privacy dialog on the main thread. init calls it with type 1 and cancelable false,
     * so the user cannot dismiss it without answering.
     */
    private void openPrivacy(final Activity context, final int type, final boolean cancelable) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().showPrivacy(context, type, cancelable);
            }
        });
    }

    /**
     * Builds the cookies for the recharge web page. It uses reflection to read a channel SDK's
     * configuration map and its saved user id and token. It joins these with this SDK's identity
     * and the caller's role fields into two JSON objects, Base64-encodes each one, and returns
     * them under the keys "wps" and "kps". It returns null, after a toast, if the channel classes
     * cannot be read or any of the three values is null. A JSONException from put is not caught
     * here and reaches the caller.
     */
    private HashMap<String, String> generateCookie(String areaName, String roleName, String serverName, String roleId, String serverID) throws JSONException {
        Map<?, ?> mgpSdkConfigurations = null;
        String mgpUserId = null;
        String mgpUserToken = null;
        try {
            // The channel class is looked up by name so that this class still loads when the
            // channel SDK is absent; the ClassNotFoundException branch handles that case.
            Class<?> clazz = Class.forName("com.xiaomi.mgp.sdk.MiGameSdk");
            Method m = clazz.getMethod("getSdkConfigurations");
            m.setAccessible(true);

            Method m1 = clazz.getMethod("getInstance");
            m1.setAccessible(true);
            // getInstance is static, so it is invoked with a null receiver, and its result becomes
            // the target for getSdkConfigurations.
            Object sdk = m1.invoke(null);
            Object o = m.invoke(sdk);

            Class<?> clazz_SDKConfigurations = Class.forName("com.xiaomi.mgp.sdk.SDKConfigurations");
            // configMap is read with getDeclaredField plus setAccessible, so the read works even
            // when the field is not public.
            Field f = clazz_SDKConfigurations.getDeclaredField("configMap");
            f.setAccessible(true);
            mgpSdkConfigurations = (Map<?, ?>) f.get(o);

            Class<?> clazz_SharedPreferencesUtil = Class.forName("com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil");
            Method m2 = clazz_SharedPreferencesUtil.getMethod("getInstance");
            m2.setAccessible(true);
            Object spu = m2.invoke(null);

            Method m_getString = clazz_SharedPreferencesUtil.getMethod("getString", new Class[]{String.class});
            Method m_getLong = clazz_SharedPreferencesUtil.getMethod("getLong", new Class[]{String.class, long.class});
            m_getString.setAccessible(true);

            // getLong returns 0 when no id is saved, and the string concatenation turns that into
            // "0". A missing id therefore gets past the null check below.
            mgpUserId = (Long) m_getLong.invoke(spu, new Object[]{"userId", 0L}) + "";
            mgpUserToken = (String) m_getString.invoke(spu, "token");

        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_error"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_incompatible"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_incompatible"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_incompatible"), Toast.LENGTH_SHORT).show();
            return null;
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_incompatible"), Toast.LENGTH_SHORT).show();
            return null;
        }catch (IllegalArgumentException e2) {
            e2.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_incompatible"), Toast.LENGTH_SHORT).show();
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_abnormal"), Toast.LENGTH_SHORT).show();
            return null;
        }

        HashMap<String, String> cookies = null;

        // All three values must be present before a payload is built; otherwise the caller gets
        // null and starts no page.
        if(mgpSdkConfigurations == null || mgpUserId == null || mgpUserToken == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), ResourceHelper.getStringByIdentifier(PeldaDexSDK.getInstance().getContext(), "R.string.peldadex_osdk_channel_incompatible"), Toast.LENGTH_SHORT).show();
            return null;
        }

        // wps carries the channel's app id, key, user id and token, then this SDK's user id, app
        // name, app id, key and current channel, then the role fields exactly as the caller passed
        // them.
        JSONObject wps = new JSONObject();
        wps.put("osdkAppid", mgpSdkConfigurations.get("appid"));
        wps.put("osdkKey", mgpSdkConfigurations.get("appkey"));
        wps.put("osdkUid", mgpUserId);
        wps.put("osdkToken", mgpUserToken);
        wps.put("u8UserID", PeldaDexSDK.getInstance().getUToken().getUserID());
        wps.put("u8Appname", PeldaDexSDK.getInstance().getAppName());
        wps.put("u8Appid", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
        wps.put("u8Key", PeldaDexSDK.getInstance().getAppKey());
        wps.put("u8channelId", PeldaDexSDK.getInstance().getCurrChannel());
        wps.put("areaName", areaName);
        wps.put("roleId", roleId);
        wps.put("roleName", roleName);
        wps.put("serverID", serverID);
        wps.put("serverName", serverName);
        // kps holds only the two public keys, this SDK's and the channel's, kept apart from the
        // credential payload.
        JSONObject kps = new JSONObject();
        kps.put("u8pubKey", PeldaDexSDK.getInstance().getAppPubkey());
        kps.put("osdkPubKey", mgpSdkConfigurations.get("SERVER_PUBLIC_KEY"));
        cookies = new HashMap<String, String>();
        // String.getBytes with no charset uses the platform default, which is UTF-8 on Android.
        cookies.put("wps", Base64.encode(wps.toString().getBytes()));
        cookies.put("kps", Base64.encode(kps.toString().getBytes()));
        return cookies;
    }

    /**
     * 初始化
     */
    public synchronized void init(Activity activity, AppConfig params, final PeldaDexInitListener callback) {
        // Synchronized so that two threads cannot both pass the isInit check and install listeners
        // at the same moment. It returns early, with only a log line, when callback is null or
        // init has already succeeded.
        Log.d("PeldaDexSDK", "isInit is：" + isInit);
        if (callback == null) {
            Log.d("PeldaDexSDK", "PeldaDexInitListener must be not null.");
            return;
        }
        if (isInit) {
            Log.d("PeldaDexSDK", "isInit is true");
            return;
        }
        // The application context is taken so the stored reference does not hold on to the
        // activity.
        mContext = activity.getApplicationContext();
        try {
            // The listener is installed before PeldaDexSDK.init runs, so events raised during core
            // initialization already reach the game's callback.
            PeldaDexSDK.getInstance().setSDKListener(new IXMGameSDKListener() {
                @Override
                public void onLoginResult(String msg) {
                    Log.d("PeldaDexSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", msg);
                    // A normal login clears the switch flag, so the next onAuthResult is treated
                    // as an ordinary login.
                    isSwitchAccount = false;
                }

                @Override
                public void onSwitchAccount(String msg) {
                    Log.d("PeldaDexSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", msg);
                    // Marks the next onAuthResult as the result of an account switch rather than
                    // an ordinary login.
                    isSwitchAccount = true;
                }

                @Override
                public void onRechargeCallback(final int code, PeldaDexOrder order) {
                    // Hopped to the main thread so the game's recharge handler can update UI
                    // directly.
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRechargeResult(code, order);
                        }
                    });
                }

                @Override
                public void onTouristBindCompleted(UToken token) {
                    // A null token is reported as bind code 31002 with analytics status 1. This
                    // callback is not posted to the main thread; it runs on whatever thread the
                    // core calls it from.
                    if (token == null) {
                        Analytics.track(BeanFactory.createLogin("165.63.2.1.15525", 1, 31002));
                        callback.onTouristBindResult(31002, token);
                        return;
                    }
                    // The token is mapped to a bind code and status: success gives 31001 with
                    // status 0, a failure with code 1002 gives 31003 with status 1, and any other
                    // failure keeps 31002 with status -1. For example, a failed token with code
                    // 1002 is tracked with status 1, and the game receives 31003.
                    int code = token.getCode();
                    int tbCode = 31002;
                    int status = -1;
                    if (token.isSuc()) {
                        tbCode = 31001;
                        status = 0;
                    } else if (code == 1002) {
                        tbCode = 31003;
                        status = 1;
                    }
                    Analytics.track(BeanFactory.createLogin("165.63.2.1.15525", status, tbCode));
                    callback.onTouristBindResult(tbCode, token);
                }

                @Override
                public void onAuthResult(final UToken token) {
                    Log.d("PeldaDexSDK", "onAuthResult token:" + token);
                    //TD统计上报
                    if (token != null) {
                        Analytics.track(BeanFactory.createLogin("165.63.2.1.2489", token.isSuc() ? 0 : 1, token.getCode()));
                    } else {
                        Analytics.track(BeanFactory.createLogin("165.63.2.1.2489", 1, ""));
                    }
                    PrivacyUtils.privacyUpdate();
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null token becomes onLoginResult(5, null) for a normal login.
                            // During an account switch it produces no callback at all.
                            if (token == null) {
                                if (!isSwitchAccount) {
                                    callback.onLoginResult(5, null);
                                }
                                return;
                            }
                            // A successful switch goes to onSwitchAccount. A failed switch is only
                            // logged and tracked, and the game receives nothing.
                            if (isSwitchAccount) {
                                if (token.isSuc()) {
                                    Analytics.track(BeanFactory.createLogin("165.63.2.1.2490", 0, token.getCode()));
                                    callback.onSwitchAccount(token);
                                } else {
                                    Log.e("PeldaDexSDK", "switch account auth failed.");
                                    Analytics.track(BeanFactory.createLogin("165.63.2.1.2490", 1, token.getCode()));
                                }
                            } else {
                                // A failed login reports a points login failure and
                                // onLoginResult(5, token). A successful one reports a registration
                                // if this is the first login, otherwise a login, then records an
                                // ad session and calls onLoginResult(4, token).
                                if (!token.isSuc()) {
                                    PeldaDexPoints.getInstance().reportLogin(token, false);
                                    Analytics.track(BeanFactory.createLogin("165.63.2.1.2490", 1, token.getCode()));
                                    callback.onLoginResult(5, token);
                                } else {
                                    if (!token.isFirstLogin()) {
                                        PeldaDexPoints.getInstance().reportLogin(token, true);
                                    } else {
                                        PeldaDexPoints.getInstance().reportRegister(token, true);
                                    }
                                    AdUtils.addSession();
                                    Analytics.track(BeanFactory.createLogin("165.63.2.1.2490", 0, token.getCode()));
                                    callback.onLoginResult(4, token);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onResult(final int code, final String msg) {
                    Log.d("PeldaDexSDK", "onResult.code:" + code + ";msg:" + msg);
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (code) {
                                case 1:
                                    // The only place isInit becomes true, and it happens just
                                    // before the game hears of success.
                                    isInit = true;
                                    callback.onInitResult(1, msg);
                                    break;
                                case 2:
                                    callback.onInitResult(2, msg);
                                    break;
                                case -121:
                                    callback.onInitResult(-121, msg);
                                    break;
                                case 10:
                                    // For pay success the current PayParams supplies the points
                                    // report and order id. If no params are held, the order id
                                    // stays "" and AdUtils.event still receives the null params.
                                    PeldaDexPay pay = PeldaDexPay.getInstance();
                                    PayParams params = pay.getCurrPayParams();
                                    String orderID = "";
                                    if (params != null) {
                                        PeldaDexPoints.getInstance().reportPurchase(params, true);
                                        orderID = params.getOrderID();
                                    }
                                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2507", 0, 10, orderID));
                                    Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付成功数据");
                                    AdUtils.event(params);
                                    callback.onPayResult(10, msg);
                                    break;
                                // Pay failure (11) and cancel (33) both report the purchase as
                                // unsuccessful to points. Their analytics status differs: 1 for
                                // failure and 2 for cancel.
                                case 11:
                                    PeldaDexPay pay2 = PeldaDexPay.getInstance();
                                    PayParams params2 = pay2.getCurrPayParams();
                                    String orderID2 = "";
                                    if (params2 != null) {
                                        Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付失败数据");
                                        PeldaDexPoints.getInstance().reportPurchase(params2, false);
                                        orderID2 = params2.getOrderID();
                                    }
                                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2507", 1, 11, orderID2));
                                    callback.onPayResult(11, msg);
                                    break;
                                case 33:
                                    PeldaDexPay pay3 = PeldaDexPay.getInstance();
                                    PayParams params3 = pay3.getCurrPayParams();
                                    String orderID3 = "";
                                    if (params3 != null) {
                                        Log.d("PeldaDexSDK", "PeldaDexPoints 上报支付取消数据");
                                        PeldaDexPoints.getInstance().reportPurchase(params3, false);
                                        orderID3 = params3.getOrderID();
                                    }
                                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2507", 2, 33, orderID3));
                                    callback.onPayResult(33, msg);
                                    break;
                                case 40:
                                    callback.onDestroy();
                                    break;
                                // Code 34 is tracked with status 1 and an empty order id after the
                                // game is told; code 35 goes to the game without tracking.
                                case 34:
                                    callback.onPayResult(34, msg);
                                    Analytics.track(BeanFactory.createOrder("165.64.2.1.2507", 1, 34, ""));
                                    break;
                                case 35:
                                    callback.onPayResult(35, msg);
                                    break;
                                // Login failure that arrives as a plain code has no token, so a
                                // fresh empty UToken is used for the points report, and the game
                                // receives a null token.
                                case 5:
                                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                                    paramsMap.put("errCode", msg);
                                    PeldaDexPoints.getInstance().reportLogin(new UToken(), false);
                                    callback.onLoginResult(5, null);
                                    break;
                                case 43:
                                    callback.onLoginResult(43, null);
                                    break;
                                default:
                                    callback.onResult(code, msg);
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onLogout(final int code, final String msg) {
                    Log.e("PeldaDexSDK", "callback logout code ->" + code);
                    Log.e("PeldaDexSDK", "callback logout desc ->" + msg);
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(code, msg);
                        }
                    });
                }

                @Override
                public void onShareCallback(int code, String msg) {
                    callback.onShareResult(code, msg);
                }

                @Override
                public void onFirstTouristLogin() {
                    callback.onFirstTouristLogin();
                }

                @Override
                public void onSinglePayResult(int code, PeldaDexOrder order) {
                    callback.onSinglePayResult(code, order);
                }

                @Override
                public void onPrivacyCallback(final int code, final String msg) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrivacyResult(code, msg);
                        }
                    });
                }

                @Override
                public void onSwitchAccount() {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(8, "");
                        }
                    });
                }


                @Override
                public void onFetchProductCallback(final int code, final Map<String, PeldaDexProduct> products) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchProductsResult(code, products);
                        }
                    });
                }

                @Override
                public void onCustomInitResult(String msg) {
                    callback.onCustomInitResult(msg);
                }
            });
            // Core initialization. Its outcome arrives later through onResult with code 1 or 2.
            PeldaDexSDK.getInstance().init(activity, params);
            if (!params.isCustomPrivacyPolicyAccepted()) {
                // The privacy dialog is type 1 and cannot be cancelled. It is shown only when the
                // game has not already had the user accept its own policy.
                openPrivacy(activity, 1, false); // 游戏没有自己的隐私协议：由SDK请用户同意
            }
        } catch (Exception e) {
            callback.onInitResult(2, e.getMessage());
            Log.e("PeldaDexSDK", "init failed.", e);
            e.printStackTrace();
        }
    }

    /**
     * 单独提供用户登录调用
     */
    public void login(final Activity activity) {
        // Sets the current context before anything else so later SDK UI attaches to this activity.
        Log.i("PeldaDexSDK", "login begin");
        if (activity == null) {
            return;
        }
        PeldaDexSDK.getInstance().setContext(activity);
        // When offline it pushes code 5 into PeldaDexSDK.onResult. The onResult handler installed
        // in init turns that code into onLoginResult(5, null).
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().login();
            }
        });
        // Tracked right after the login is posted, so the start event is recorded whether or not
        // the login later succeeds.
        Analytics.track(BeanFactory.createLogin("165.63.1.1.2481"));
    }

    /**
     * Resumes the previously used account through the login controller. Offline handling matches
     * login, but the context is not updated here.
     */
    public void lastTimeLogin(final Activity context) {
        if (context == null) {
            return;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().lastTimeLogin(context);
            }
        });
    }

    /**
     * 游戏绑定游客账号
     */
    public void bindTouristLogin(final Activity context, final String userId) {
        // A null activity or no network ends the call silently; no bind result is delivered.
        if (context == null) {
            return;
        }
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Channels that support linkUser handle binding themselves. Otherwise the
                // channel's account info is fetched first and passed with the tourist userId to
                // the login controller.
                if (PeldaDexUser.getInstance().isSupport("linkUser")) {
                    PeldaDexUser.getInstance().linkUser();
                } else {
                    PeldaDexUser.getInstance().acquireAccountMessage(new IAcquireAccountListener() {
                        @Override
                        public void onAcquireAccountResult(String userInfo) {
                            PeldaDexLoginController.getInstance().bindTouristLogin(context, userId, userInfo, new BindTouristTask.OnBindTouristLoginListener() {
                                @Override
                                public void onResult(UToken token) {
                                    // The bind result goes back through PeldaDexSDK, where the
                                    // listener installed in init reports it as a tourist bind
                                    // result code.
                                    PeldaDexSDK.getInstance().onTouristBindResult(token);
                                }
                            });
                            Log.e("PeldaDexSDK", "游客绑定获取信息失败");
                        }
                    });
                }
            }

        });
    }

    /**
     * 游客登录
     */
    public void touristLogin(final Activity activity) {
        // No null or network checks are done here; TouristUtil handles the whole flow.
        Log.i("PeldaDexSDK", "touristLogin begin");
        TouristUtil.getInstance().touristLogin(activity);
    }

    /**
     * 设备游客登录
     */
    public void touristLoginForDevice(final Activity activity) {
        Log.i("PeldaDexSDK", "touristLoginForDevice begin");
        TouristUtil.getInstance().touristLoginForDevice(activity);
    }


    /**
     * 切换登录
     */
    public void switchAccount() {
        // The switch result comes back as onSwitchAccount(String) followed by onAuthResult, which
        // sends the token to callback.onSwitchAccount.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().switchLogin();
            }
        });
    }

    /**
     * Same setup and offline code 5 as login. The tourist flag is passed on so the user plugin can
     * tell a tourist sign-in from an account one.
     */
    public void signInUser(final Activity activity, final UserExtraData data, final boolean isTouristLogin) {
        PeldaDexSDK.getInstance().setContext(activity);
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().signInUser(data, isTouristLogin);
            }
        });
        Analytics.track(BeanFactory.createLogin("165.63.1.1.4766"));
    }

    /**
     * 提交游戏中用户当前的数据数据
     *
     * @param data 需要保存到服务器的数据集合
     */
    public void submitExtraData(final UserExtraData data) {
        // Work is only posted; there is no network check, and no result comes back from this call.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().submitExtraData(data);
            }
        });
    }

    /**
     * The context is updated first so the user plugin's query runs against this activity.
     */
    public void queryProducts(final Activity activity) {
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().queryProducts();
            }
        });
    }


    /**
     * 调用支付接口
     *
     * @param data 支付参数
     */
    public void pay(final Activity activity, final PayParams data) {
        // Tracked before any checks, so every pay attempt is counted, even ones rejected offline
        // or for null params.
        PeldaDexSDK.getInstance().setContext(activity);
        Analytics.track(BeanFactory.createOrder("165.64.1.1.2496"));
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            // An offline or null-params failure is pushed as code 11, which the listener maps to
            // onPayResult(11) with an empty order id when no current params are held.
            PeldaDexSDK.getInstance().onResult(11, "net work error");
            return;
        }

        if (data == null) {
            Log.e("PeldaDexSDK", "pay PARAMS CAN NOT BE NULL!");
            PeldaDexSDK.getInstance().onResult(11, "pay PARAMS CAN NOT BE NULL!");
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().pay(data);
            }
        });
    }

    /**
     * 提供自定义支付接口,也不是每个渠道都支持的
     *
     * @param data 支付参数
     * @param cmd 支付指令
     */
    public void payCustom(final Activity activity, final PayParams data, final String cmd) {
        // Unlike pay, there is no null check on data, and offline ends silently without a result
        // code.
        PeldaDexSDK.getInstance().setContext(activity);
        Analytics.track(BeanFactory.createOrder("165.64.1.1.2496"));
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Channels without payCustom fall back to a plain pay with the same params, and
                // cmd is dropped.
                if (PeldaDexPay.getInstance().isSupport("payCustom")) {
                    PeldaDexPay.getInstance().payCustom(data, cmd);
                } else {
                    PeldaDexPay.getInstance().pay(data);
                }
            }
        });
    }

    /**
     * 查询已购商品
     */
    public void ownedPurchases(final Activity activity) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().ownedPurchases();
            }
        });
    }

    /**
     * 获取商品在渠道对应的信息
     */
    public void fetchProducts(final Activity activity, final List<String> productIdList) {
        // The network is checked before setContext, so an offline call leaves the current context
        // unchanged. Results arrive through onFetchProductsResult.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity)) {
            return;
        }
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().fetchProducts(productIdList);
            }
        });
    }

    /**
     * 上报游戏角色信息
     */
    public void submitGameRoleProfile(String serverId, String serverName, String roleId, String roleLevel, String roleName) {
        // The network check uses the SDK's stored context instead of an activity. The arguments
        // are reordered for the proxy into roleId, roleName, serverId, serverName, roleLevel.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(PeldaDexSDK.getInstance().getContext())) {
            Log.e("PeldaDexSDK", "addServerDistrictRole network is not available");
            return;
        }
        Log.d("PeldaDexSDK", "start submitGameRoleProfile");
        PeldaDexProxy.submitGameRoleProfile(roleId, roleName, serverId, serverName, roleLevel);
    }

    /**
     * 调用退出SDK方法
     */
    public void exitSDK(final PeldaDexExitListener callback) {
        // When the channel supports exit, it runs its own flow and this callback is not called
        // here. Otherwise onGameExit runs at once on the main thread, unless callback is null.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("exit")) {
                    PeldaDexUser.getInstance().exit();
                } else {
                    if (callback != null) {
                        callback.onGameExit();
                    }
                }
            }
        });
    }

    /**
     * 打开联系我们
     */
    public void openContactUs(final Activity context) {
        // The contact page, FAQ and feedback pages are all opened by PeldaDexPrivacy on the main
        // thread against the given activity.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openContactUs(context);
            }
        });
    }

    /**
     * 打开常见问题
     */

    public void openFAQ(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openFAQ(context);
            }
        });
    }

    /**
     * 打开意见反馈
     */

    public void openFeedback(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openFeedback(context);
            }
        });
    }

    /**
     * 打开平台用户中心
     */

    public void openUserCenter() {
        // Does nothing when the channel lacks openUserCenter; the game gets no signal.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("openUserCenter")) {
                    PeldaDexUser.getInstance().openUserCenter();
                }
            }
        });
    }

    /**
     * 打开个人中心
     */
    public void showAccountCenter() {
        // Same silent no-op as openUserCenter when showAccountCenter is unsupported.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("showAccountCenter")) {
                    PeldaDexUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    /**
     * Opens the recharge web page only for a logged-in, non-tourist user with a configured URL.
     * Each failed precondition shows a toast and returns.
     */
    public void openGameAccountRecharge(Activity activity, String areaName, String roleName, String serverName, String roleId, String serverID) {

        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PeldaDexSDK.getInstance().getSDKUserID() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "tourist can not pay,please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PeldaDexSDK.getInstance().getPeldaDexRechargeURL() == null) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "no recharge url can be used in settings,please check your properties", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent(activity, CommonWebActivity.class);
            intent.putExtra("url", PeldaDexSDK.getInstance().getPeldaDexRechargeURL());
            // The cookie map travels as a Serializable HashMap extra. generateCookie already
            // toasts its own failures, so a null result just skips the launch.
            HashMap<String, String> cookies = generateCookie(areaName, roleName, serverName, roleId, serverID);
            if (cookies != null) {
                intent.putExtra("cookie", cookies);
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 打开客服中心
     * <p>
     * appName     游戏名称
     * roleName    角色名称
     * service     服务器
     * vipLevel    vip等级
     */

    public void openCustomerService(Activity activity, String appName, String roleName, String service, String vipLevel) {
        // Null fields become "unknown" so the customer service page always receives all five keys,
        // with appid taken from the SDK.
        HashMap params = new HashMap<String, String>();
        params.put("appid", String.valueOf(PeldaDexSDK.getInstance().getAppID()));
        params.put("appname", appName == null ? "unknown" : appName);
        params.put("rolename", roleName == null ? "unknown" : roleName);
        params.put("service", service == null ? "unknown" : service);
        params.put("viplevel", vipLevel == null ? "unknown" : vipLevel);
        Log.d("PeldaDexSDK", "【联系客服】录入信息-->" + params);
        UserDataManager.getInstance().startCustomerService(activity, params);
    }

    public void reportEvent(String eventName, HashMap<String, Object> params) {
        // Events with null params are dropped without reporting anything.
        if (params != null) {
            Log.e("PeldaDexSDK", "reportEvent: " + params.toString());
            PeldaDexPoints.getInstance().reportCustom(eventName, params);
        }
    }

    /**
     * 游戏行为TD上报
     */
    public void gameBehavior(String eventType, String ver, String info, String view, String name) {
        // Both eventType and name are required. Other null fields become "", so the analytics bean
        // never receives null.
        if (!TextUtils.isEmpty(eventType) && !TextUtils.isEmpty(name)) {
            Analytics.track(BeanFactory.createBehavior(eventType, ver == null ? "" : ver, info == null ? "" : info,
                    view == null ? "" : view, name));
            // The same event also goes to the points reporter under eventType, with name as its
            // value.
            PeldaDexPoints.getInstance().reportCustom(eventType, name);
        }
    }

    /**
     * SDK分享
     */
    public void share(Activity activity, final ShareParams params) {
        // An unsupported channel gets share result code 24 instead of an exception. shareLink and
        // sharePhoto behave the same way.
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("share")) {
                    PeldaDexShare.getInstance().share(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "share failed because the channel jar is not support share");
                }
            }
        });
    }

    /**
     * SDK分享链接
     */
    public void shareLink(Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("shareLink")) {
                    PeldaDexShare.getInstance().shareLink(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "shareLink failed because the channel jar is not support shareLink");
                }
            }
        });
    }

    /**
     * SDK分享图片
     */
    public void sharePhoto(Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("sharePhoto")) {
                    PeldaDexShare.getInstance().sharePhoto(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "SharePhoto failed because the channel jar is not support sharePhoto");
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    public String getDeviceInfo() {
        // Gathers device identifiers into one JSON string. JSONObject.put with a null value
        // removes that key, so missing identifiers leave no key instead of an explicit null.
        JSONObject object = new JSONObject();
        try {
            object.put("ua", DeviceUtils.sUA);
            object.put("imei", DeviceUtils.sImei);
            object.put("androidId", DeviceUtils.sAndroidId);
            object.put("macAddr", DeviceUtils.sMacAddress);
            object.put("ipAddr", DeviceUtils.sIpAddress);
            object.put("uniqueId", DeviceUtils.sUniqueID);
            object.put("uuid", DeviceUtils.sUUID);
            object.put("oaid",IdentifierManager.getOAID(PeldaDexSDK.getInstance().getApplication()));
            object.put("gaid", IdentifierManager.getGAID());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.e("PeldaDexSDK", "getDeviceInfo result -> " + object.toString());
        return object.toString();
    }

    /**
     * 查询订阅的商品信息
     */
    public void queryPurchase(Activity activity, OnSubscribesQueryCallback callback) {
        // Subscription results come back through the given callback; the query itself is done by
        // PurchaseHelper.
        PurchaseHelper.querySubscribeProducts(callback);
    }

    /**
     * 保存游戏存档cp校验模式
     */
    public void saveGameArchive(Activity activity, GameArchiveInfo appData, PeldaDexSaveArchiveListener callback) {
        // Archive save and load are handed to GameArchiveUtil, which reports through the given
        // listeners.
        GameArchiveUtil.getInstance().save(activity, appData, callback);
    }

    /**
     * 读取游戏存档cp校验模式
     */

    public void loadGameArchive(Activity activity, PeldaDexLoadArchiveListener callback) {
        GameArchiveUtil.getInstance().load(activity, callback);
    }

    public void loadKrvConfig(Activity activity, PeldaDexKrvConfigListener callback) {
        // Config loading and gift-code exchange are handed to their own helpers; results arrive
        // only through the given listeners.
        GameKRVConfigUtil.getInstance().getKrvConfig(activity, callback);
    }

    public void exchangeGiftCode(Activity activity, String code, PeldaDexGiftCodeListener callback) {
        GiftCodeUitl.getInstance().exchange(activity, code, callback);
    }

}
