/*
 * Builds full endpoint addresses by appending fixed relative paths to a base address held in a
 * lazily created shared instance, and sorts request URLs against two static path lists.
 * isV3RequestUrl and needVerifyToken are static and take any URL string, so callers can classify
 * requests built by the instance methods. The base address must be set through setBaseUrl before
 * any path builder runs, because each builder joins it directly to its path.
 */
package com.xiaomi.mgp.sdk.constants;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlPath {
    private static UrlPath mInstance=null;
    private String baseurl;

    /**
     * These are the paths isV3RequestUrl matches; every instance method that returns a v3 path has
     * that path listed here.
     */
    public static List<String> mV3UrlMap = new ArrayList<>();

    static {
        // V3接口路径
        mV3UrlMap.add("user/v3/login");
        mV3UrlMap.add("user/v3/refreshToken");
        mV3UrlMap.add("order/v3/rechargeLimitCheck");
        mV3UrlMap.add("order/v3/createOrder");
        mV3UrlMap.add("user/v3/platformAccountBind");
        mV3UrlMap.add("user/v3/sendVerifyCode");
        mV3UrlMap.add("user/v3/verifyBindInfo");
        mV3UrlMap.add("user/v3/modifyBindInfo");
        mV3UrlMap.add("user/v3/queryAccountBind");
        mV3UrlMap.add("fatigue/v3/updateUserStatus");
        mV3UrlMap.add("user/v3/queryUserRealname");
        mV3UrlMap.add("user/v3/verifyRealname");
        mV3UrlMap.add("user/v3/realnameAuth");
        mV3UrlMap.add("pay/googlepay/v3/validateReceiptByObfuscated");
    }

    /**
     * Holds the v3 list minus login, refreshToken and fatigue/v3/updateUserStatus, so those three
     * are v3 requests that needVerifyToken reports as not needing a token.
     */
    public static List<String> mVerifyTokenUrlMap = new ArrayList<>();
    static {
        // 需要验证token的接口路径
        mVerifyTokenUrlMap.add("order/v3/rechargeLimitCheck");
        mVerifyTokenUrlMap.add("order/v3/createOrder");
        mVerifyTokenUrlMap.add("user/v3/platformAccountBind");
        mVerifyTokenUrlMap.add("user/v3/sendVerifyCode");
        mVerifyTokenUrlMap.add("user/v3/verifyBindInfo");
        mVerifyTokenUrlMap.add("user/v3/modifyBindInfo");
        mVerifyTokenUrlMap.add("user/v3/queryAccountBind");
        mVerifyTokenUrlMap.add("user/v3/queryUserRealname");
        mVerifyTokenUrlMap.add("user/v3/verifyRealname");
        mVerifyTokenUrlMap.add("user/v3/realnameAuth");
        mVerifyTokenUrlMap.add("pay/googlepay/v3/validateReceiptByObfuscated");
    }

    /**
     * Matching uses substrings, so the URL may carry any host prefix or query suffix:
     * "base/user/v3/login?a=1" contains "user/v3/login" and returns true, while
     * "base/user/queryAccountBind" matches no entry and returns false. A null or empty url returns
     * false without ever calling contains.
     */
    public static boolean isV3RequestUrl(String url) {
        for (String path : mV3UrlMap) {
            if (!TextUtils.isEmpty(url) && url.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the same way as isV3RequestUrl, but against the token list:
     * "base/user/v3/refreshToken" returns false here even though isV3RequestUrl returns true for
     * it.
     */
    public static boolean needVerifyToken(String url) {
        for (String path : mVerifyTokenUrlMap) {
            if (!TextUtils.isEmpty(url) && url.contains(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so a base
     * set through setBaseUrl is seen by every later caller.
     */
    public static UrlPath getInstance(){
        if(mInstance==null){
            mInstance=new UrlPath();
        }
        return mInstance;
    }

    /**
     * Paths are appended with no separator, so the base needs its trailing slash: "base/" plus
     * "user/v3/login" gives "base/user/v3/login".
     */
    public void setBaseUrl(String baseurl) {
        this.baseurl = baseurl;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public String refreshToken() {
        return baseurl + "user/v3/refreshToken";
    }

    public String createOrder() {
        return baseurl + "order/v3/createOrder";
    }

    public String login() {
        return baseurl + "user/v3/login";
    }

    /**
     * Reads the base through the shared instance rather than this object's own field; the two
     * match when this object came from getInstance.
     */
    public String getVerifyCode(){
        return getInstance().getBaseurl()+"user/verifyCode";
    }

    // 获取验证码
    public String getVerifyCodeV3() {
        return baseurl + "user/v3/sendVerifyCode";
    }

    // 查询账号绑定信息
    public String queryAccountBind() {
        return baseurl + "user/queryAccountBind";
    }

    // 查询账号绑定信息
    public String queryAccountBindV3() {
        return baseurl + "user/v3/queryAccountBind";
    }

    public String platformAccountBind() {
        return baseurl + "user/v3/platformAccountBind";
    }

    public String verifyBindInfoV3() {
        return baseurl + "user/v3/verifyBindInfo";
    }

    public String modifyBindInfoV3() {
        return baseurl + "user/v3/modifyBindInfo";
    }

    // 购买限制接口
    public String queryPurchaseLimitsUrl() {
        return baseurl + "order/v3/rechargeLimitCheck";
    }

    public String reportPrivacyUrl() {
        return baseurl + "user/private-grant";
    }

    // 上报健康参数
    public String updateMinorStateUrl() {
        return baseurl + "fatigue/v3/updateUserStatus";
    }

    //反防沉迷心跳url
    public String getAntiHeartbeatUrl() {
        // Returns a fixed constant, so setBaseUrl has no effect on this address.
        return EnvConstants.URL_ANTI_HEARTBEAT;
    }

    //防沉迷流水查询
    public String queryOrder(){
        return baseurl + "order/queryOrder";
    }
    //验证收据
    public String validateReceipt(){
        return baseurl + "pay/googlepay/v3/validateReceiptByObfuscated";
    }
    //查询配置
    public String fetchConfigs(){
        return baseurl + "user/config";
    }


    public String fetchRealnameStratgy() {
        return baseurl + "game/queryGameRealnameConfig";
    }

    public String queryUserRealnameUrl() {
        return baseurl + "user/v3/queryUserRealname";
    }

    public String verifyRealnameUrl() {
        return baseurl + "user/v3/verifyRealname";
    }

    public String realnameAuthUrl() {
        return baseurl + "user/v3/realnameAuth";
    }

    /**
     * This page address and the ones below come from constants or literals and ignore the base
     * address.
     */
    public String getRealnameCollectionPage() {
        return EnvConstants.PAGE_REALNAME_COLLECT;
    }

    public String getRealnameGuardPage() {
        return "https://static.sdk.example/game/gamepub/fx/real-faq.html";
    }

    public String getRealnameManagementPage() {
        return EnvConstants.PAGE_REALNAME_INFO;
    }

    public String getPrivacyDetailsPage() {
        return "https://privacy.sdk.example/gamereleaseSDK/zh_CN/";
    }
    public String getRealnameNoticePage() {
        return "https://static.sdk.example//game/gamepub/fxSdk/notice/notice.html";
    }

}
