/*
 * Wraps the MiCommplatform game-center SDK in a lazily created singleton that tracks its own
 * lifecycle in an SDKState and reports outcomes through PeldaDexSDK callbacks. initSDK reads the
 * app id, key and fixed-pay flag from SDKParams and calls MiCommplatform.Init. login, linkUser and
 * acquireAccountMessage each start initialization first if the state is below StateInited, then
 * run miLogin and turn a successful uid and session into a JSON string. initOnCreate loads a
 * product table from an asset XML file; in fixed-pay mode, pay uses that table to map a caller
 * product id to a store product code before calling miUniPay. The state field is shared by all of
 * these and reaches StateLogined only from a successful login callback.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.mi.GoodInfo;
import com.peldadex.sdk.task.BindTouristTask;
import com.peldadex.sdk.utils.JsonParseUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMSDK {

    public static final String TAG = "PeldaDexSDK";
    /**
     * Created on the first getInstance call and then shared by every caller, including the
     * listeners below that write state.
     */
    private static XMSDK instance = null;
    /**
     * Compared by ordinal, so the declaration order of SDKState matters: isInited and isLogined
     * treat each later constant as including the earlier ones.
     */
    private SDKState state;

    private String appID;
    private String appKey;
    /**
     * When true, pay sends a product code looked up in goods instead of a price amount.
     */
    private boolean fixedPay;
    /**
     * Keyed by the caller's product id and filled by loadGoods, where the first entry for an id
     * wins.
     */
    private Map<String, GoodInfo> goods;

    private XMSDK(){
        state = SDKState.StateDefault;
        fixedPay = false;
        goods = new HashMap<String, GoodInfo>();
    }

    public static XMSDK getInstance(){
        if (instance == null){
            instance = new XMSDK();
        }
        return instance;
    }

    /**
     * Must run before the private initSDK, which copies appID and appKey into MiAppInfo.
     */
    private void ParseSDKParams(SDKParams params){
        appID = params.getString("MiAppID");
        appKey = params.getString("MiAppKey");
        fixedPay = params.getBoolean("MiFixedPay");
    }

    /**
     * Re-reads the credentials from params on every call before delegating; the login paths also
     * re-enter here with the params stored in PeldaDexSDK.
     */
    public void initSDK(Application application, SDKParams params){
        Log.d(TAG, "init sdk begin.");
        ParseSDKParams(params);
        initSDK(application);
    }

    /**
     * 初始化
     */
    private void initSDK(Application application) {
        // Only StateIniting returns early, so a call made in StateInited or later runs Init again.
        if (state == SDKState.StateIniting) {
            Log.d(TAG, "sdk now initing...");
            return;
        }
        // Set before Init so that a nested call during Init hits the guard above and returns.
        state = SDKState.StateIniting;

        try {
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(appID);
            appInfo.setAppKey(appKey);
            // Both listener callbacks are empty, so state moves to StateInited as soon as Init
            // returns, without waiting for finishInitProcess.
            MiCommplatform.Init(application, appInfo, new OnInitProcessListener(){
                @Override
                public void onMiSplashEnd() {
                    //function empty with purpose.

                }

                @Override
                public void finishInitProcess(List<String> loginMethod, int gameConfig) {
                    //function empty with purpose.
                }
            });

            // Registers activity callback forwarding with PeldaDexSDK as part of a successful
            // init.
            PeldaDexSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter());

            state = SDKState.StateInited;
        } catch (Exception e) {
            // Falling back to StateDefault lets the next login, linkUser or acquireAccountMessage
            // call retry initialization.
            state = SDKState.StateDefault;
            e.printStackTrace();
        }
    }

    /**
     * Runs the same login as login() but hands the JSON result to the given listener instead of
     * onLoginResult, and does no network check first.
     */
    public void acquireAccountMessage(final IAcquireAccountListener acquireAccountListener){
        try {
            if (state.ordinal() < SDKState.StateInited.ordinal()){
                initSDK(PeldaDexSDK.getInstance().getApplication(), PeldaDexSDK.getInstance().getSDKParams());
            }
            MiCommplatform.getInstance().miLogin(PeldaDexSDK.getInstance().getContext(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int errorcode, MiAccountInfo account) {
                    // Only a successful login reaches the listener. A nonzero error code resets
                    // state and is reported as login's failure is.
                    if (errorcode != 0) {
                        state = SDKState.StateInited;
                        PeldaDexSDK.getInstance().onResult(5, "login failed."+"code:"+errorcode);
                    } else {
                        state = SDKState.StateLogined;
                        String uid = account.getUid();
                        String session = account.getSessionId();
                        String rst = encodeLoginResult(uid, session);
                        acquireAccountListener.onAcquireAccountResult(rst);
                    }
                }
            });
        }catch(Exception e){
            // An exception while starting the login is reported with code 5, the same code a
            // failed login callback uses.
            PeldaDexSDK.getInstance().onResult(5, e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Called from the XMUser constructor. It tells MiCommplatform that the user agreed, loads the
     * product table, then reports code 1 with "init success" even if loadGoods only logged an
     * error.
     */
    public void initOnCreate() {

        MiCommplatform.getInstance().onUserAgreed(PeldaDexSDK.getInstance().getContext());

        loadGoods();
        PeldaDexSDK.getInstance().onResult(1, "init success");

        return;
    }


    /**
     * 转换登陆中返回的uid和session 给客户的服务端
     */
    private String encodeLoginResult(String sid, String token){
        // For example, uid 123 and session abc give {"sid":"123","token":"abc"}. A null value
        // leaves that key out, because JSONObject.put with null removes the name.
        JSONObject json = new JSONObject();
        try {
            json.put("sid", sid);
            json.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    /**
     * The network check comes after the init attempt, so initialization still runs while offline.
     */
    public void login(){
        // init sdk.
        if (state.ordinal() < SDKState.StateInited.ordinal()){
            initSDK(PeldaDexSDK.getInstance().getApplication(), PeldaDexSDK.getInstance().getSDKParams());
        }

        //检测网络连接
        if (!SDKTools.isNetworkAvailable(PeldaDexSDK.getInstance().getContext())) {
            PeldaDexSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        try {
            // On success, the JSON from encodeLoginResult goes to onLoginResult. On a nonzero
            // code, state falls back to StateInited and code 5 is reported with the raw code in
            // the message.
            MiCommplatform.getInstance().miLogin(PeldaDexSDK.getInstance().getContext(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int errorcode, MiAccountInfo account) {
                    if (errorcode != 0) {
                        state = SDKState.StateInited;
                        PeldaDexSDK.getInstance().onResult(5, "login failed."+"code:"+errorcode);
                    } else {
                        state = SDKState.StateLogined;
                        String uid = account.getUid();
                        String session = account.getSessionId();
                        String rst = encodeLoginResult(uid, session);
                        PeldaDexSDK.getInstance().onLoginResult(rst);
                    }
                }
            });
        }catch(Exception e){
            PeldaDexSDK.getInstance().onResult(5, e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * 游客绑定
     */
    public void linkUser(){
        // init sdk.
        if (state.ordinal() < SDKState.StateInited.ordinal()){
            // Same init and network checks as login, but the login result is used to bind the
            // current tourist account.
            initSDK(PeldaDexSDK.getInstance().getApplication(), PeldaDexSDK.getInstance().getSDKParams());
        }

        //检测网络连接
        if (!SDKTools.isNetworkAvailable(PeldaDexSDK.getInstance().getContext())) {
            PeldaDexSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        try {
            MiCommplatform.getInstance().miLogin(PeldaDexSDK.getInstance().getContext(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int errorcode, MiAccountInfo account) {
                    if (errorcode != 0) {
                        state = SDKState.StateInited;
                        // A failed login reaches the bind callback as a UToken built with -1, not
                        // through onResult.
                        PeldaDexSDK.getInstance().onTouristBindResult(new UToken(-1));
                    } else {
                        state = SDKState.StateLogined;
                        String uid = account.getUid();
                        String session = account.getSessionId();
                        String rst = encodeLoginResult(uid, session);
                        // The current tourist user id comes from PeldaDexSDK's token, which is
                        // dereferenced here and must therefore be set.
                        UToken utoken = PeldaDexSDK.getInstance().getUToken();
                        // Whatever token the bind task returns is forwarded unchanged to
                        // onTouristBindResult.
                        PeldaDexLoginController.getInstance().bindTouristLogin(PeldaDexSDK.getInstance().getContext(), utoken.getUserID(), rst, new BindTouristTask.OnBindTouristLoginListener() {
                            @Override
                            public void onResult(UToken token) {
                                Log.e(TAG, "PeldaDexLoginController bindTouristLogin callback token--->"+token.toString());
                                PeldaDexSDK.getInstance().onTouristBindResult(token);
                            }
                        });
                    }
                }
            });
        }catch(Exception e){
            PeldaDexSDK.getInstance().onResult(5, e.getMessage());

            e.printStackTrace();
        }
    }


    public void logout(){
        // Only notifies PeldaDexSDK with code 8 and makes no MiCommplatform call.
        PeldaDexSDK.getInstance().onLogout(8, "");
    }

    /**
     * Switching accounts runs the full login flow again.
     */
    public void switchLogin(){
        //账号切换
        login();
    }

    public void exit() {
        MiCommplatform.getInstance().miAppExit(PeldaDexSDK.getInstance().getContext(), new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 finishes the activity and ends the process; any other code
                // leaves the game running.
                if (code == 10001) {
                    PeldaDexSDK.getInstance().getContext().finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    public void pay(PayParams payParams){
        // pay does not initialize or log in by itself; it needs an earlier successful login, since
        // only that sets StateLogined.
        if (!isLogined()){
            PeldaDexSDK.getInstance().onResult(2, "The sdk is not logined.");
            return;
        }

        if (!SDKTools.isNetworkAvailable(PeldaDexSDK.getInstance().getContext())) {
            PeldaDexSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(payParams.getOrderID());

        // Fixed-pay mode sends a product code and count; otherwise only the price is sent, as an
        // int amount.
        if(fixedPay){
            GoodInfo goodInfo = getGoodInfo(payParams.getProductId());
            if (goodInfo != null){
                Log.d(TAG, "pay product id:"+payParams.getProductId()+"; xiaomi product id:"+goodInfo.getWaresid());
                miBuyInfo.setProductCode(goodInfo.getWaresid());
                // A count that is not positive becomes 1, e.g. 0 gives 1 and 3 stays 3.
                miBuyInfo.setCount(payParams.getBuyNum() > 0 ? payParams.getBuyNum() : 1);
                if (!TextUtils.isEmpty(payParams.getProductName())){
                    miBuyInfo.setPurchaseName(payParams.getProductName());
                }
            }else{
                Log.e(TAG, "pay failed. fixed pay mode. but can not find the good info.");
                PeldaDexSDK.getInstance().onResult(11, "pay failed. can not find the good info.");
                return;
            }
        }else{
            miBuyInfo.setAmount((int)payParams.getPrice());
        }

        // Role details reach MiCommplatform as string extras; numeric fields are turned into
        // strings by appending an empty string.
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", payParams.getCoinNum()+"");//余额
        mBundle.putString("vip", payParams.getVip());//vip等级
        mBundle.putString("lv", payParams.getRoleLevel()+"");//角色等级
        mBundle.putString("partyName", "默认");//工会，帮派
        mBundle.putString("roleName", payParams.getRoleName());//角色名称
        mBundle.putString("roleId", payParams.getRoleId());//角色id
        mBundle.putString("serverName", payParams.getServerName());//所在服务器

        miBuyInfo.setExtraInfo(mBundle); //设置用户信息到sdk

        miUniPay(payParams, miBuyInfo);
    }

    /**
     * type and cardContent are never assigned, so miUniPay always receives null for both.
     */
    private void miUniPay(PayParams payParams, MiBuyInfo miBuyInfo){
        String type = null;
        String cardContent = null;
        try {
            // cp_user_info from the extension JSON is attached to the order. An extension that is
            // not valid JSON stops the payment with code 11.
            if (payParams != null && !TextUtils.isEmpty(payParams.getExtension())) {
                Log.d(TAG, "PayParams.getExtension is:" + payParams.getExtension());
                Log.d(TAG, "PayParams.getExtension is begin.");

                JSONObject info = new JSONObject(payParams.getExtension());
                String cpUserInfo = JsonParseUtil.getString(info, "cp_user_info");

                miBuyInfo.setCpUserInfo(cpUserInfo);

                if (TextUtils.isEmpty(cpUserInfo)) {
                    Log.d(TAG, "PayParams.getExtension cpUserInfo is null");
                }
            }
        } catch (JSONException e) {
            PeldaDexSDK.getInstance().onResult(11, e.getMessage());
            Log.d(TAG, "payparams Extension json error");
            e.printStackTrace();
            return;
        }catch(Exception e){
            PeldaDexSDK.getInstance().onResult(11, e.getMessage());
            e.printStackTrace();
        }

        try{
            MiCommplatform.getInstance().miUniPay(PeldaDexSDK.getInstance().getContext(), miBuyInfo, new OnPayProcessListener(){
                @Override
                public void finishPayProcess(int code) {
                    // Maps platform pay codes to PeldaDexSDK result codes: 0 to 10, -12 to 33,
                    // -18006 to 35, and every other code to 11 with the raw code in the message.
                    switch (code) {
                        case 0:
                            PeldaDexSDK.getInstance().onResult(10, "pay success");
                            break;
                        case -12:// 取消购买
                            PeldaDexSDK.getInstance().onResult(33, "pay cancel");
                            break;
                        case -18006:// 操作正在进行中
                            PeldaDexSDK.getInstance().onResult(35, "paying");
                            break;
                        default:// 其它未列出的错误码
                            PeldaDexSDK.getInstance().onResult(11, "pay failed. code:"+code);
                            break;
                    }
                }
            },type,cardContent);
        }catch(Exception e){
            PeldaDexSDK.getInstance().onResult(11, e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isInited(){
        // True in StateInited, StateLogin and StateLogined because the check compares ordinals.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    public boolean isLogined(){
        // True only in StateLogined, the last constant.
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * Returns null for an unknown product id. With fixed pay, the order is then not sent.
     */
    private GoodInfo getGoodInfo(String productID){
        if (goods.containsKey(productID)){
            return goods.get(productID);
        }

        return null;
    }

    /**
     * 读取goods
     */
    public void loadGoods() {
        // If the asset is missing, goods stays empty, so each fixed-pay order then fails with code
        // 11.
        String xmlGoods = SDKTools.getAssetConfigs(PeldaDexSDK.getInstance().getContext(), "xiaomi_pay.xml");
        if (xmlGoods == null){
            Log.e(TAG, "fail to load xiaomi_pay.xml");
            return;
        }
        Log.e(TAG, "The xiaomi_pay Str:" + xmlGoods);

        XmlPullParser xmlParser = Xml.newPullParser();
        int event;
        try {
            xmlParser.setInput(new StringReader(xmlGoods));
            event = xmlParser.getEventType();

            // Reads only start tags named good, each giving one GoodInfo from its productID and
            // waresid attributes; all other events are skipped until END_DOCUMENT.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        if ("good".equals(tag)) {
                            String ProductId = xmlParser.getAttributeValue(null, "productID");
                            String wid = xmlParser.getAttributeValue(null, "waresid");
                            GoodInfo good = new GoodInfo(ProductId, wid);
                            // A duplicate product id keeps the first waresid and only logs the
                            // later one.
                            if (!goods.containsKey(ProductId)){
                                goods.put(ProductId, good);
                            }else{
                                Log.e(TAG, "Curr Good: " +ProductId+ " has duplicated.");
                            }
                            Log.d(TAG, "Curr Good: " +ProductId+"; waresid:"+wid);
                        }
                        break;
                }
                event = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error stops reading, and goods parsed before the error stay in the map.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined,
    }
}
