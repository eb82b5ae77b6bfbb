/*
 * Static shortcuts that build each kind of reporting bean through its builder and return it as a
 * BaseEntity, so callers only pass the tip and that event's values. The overloads differ only in
 * which builder setters they call, and any setter an overload skips leaves the builder's default
 * in place. Int arguments for string-typed fields are turned into text by concatenating an empty
 * string, so 3 becomes "3".
 */
package com.peldadex.sdk.bean;

public class BeanFactory {

    /**
     * All five strings go to the ad builder unchanged, with no null checks.
     */
    public static BaseEntity createAdBean(String tip, String trackId, String fcAppId, String fcSdkVer, String adValue) {
        return new AdBean.Builder()
                .setTip(tip)
                .setTrackId(trackId)
                .setFcAppId(fcAppId)
                .setFcSdkVer(fcSdkVer)
                .setAdValue(adValue)
                .build();
    }

    public static BaseEntity createBehavior(String tip, String gameVer, String gameUserId, String serverId, String actionValue) {
        return new BehaviorBean.Builder()
                .setTip(tip)
                .setGameVer(gameVer)
                .setGameUserId(gameUserId)
                .setServerId(serverId)
                .setActionValue(actionValue)
                .build();
    }

    public static BaseEntity createClick(String tip) {
        return new ClickBean.Builder()
                .setTip(tip)
                .build();
    }

    /**
     * The method number is stored as text, e.g. 2 becomes "2", the same value the String overload
     * below stores for "2".
     */
    public static BaseEntity createClick(String tip, int method) {
        return new ClickBean.Builder()
                .setTip(tip)
                .setMethod(method + "")
                .build();
    }

    public static BaseEntity createClick(String tip, String method) {
        return new ClickBean.Builder()
                .setTip(tip)
                .setMethod(method)
                .build();
    }

    public static BaseEntity createCrash(String tip) {
        return new CrashBean.Builder()
                .setTip(tip)
                .build();
    }

    public static BaseEntity createCrash(String tip, int crashType) {
        return new CrashBean.Builder()
                .setTip(tip)
                .setCrashType(crashType)
                .build();
    }

    public static BaseEntity createExpose(String tip) {
        return new ExposeBean.Builder()
                .setTip(tip)
                .build();
    }

    public static BaseEntity createExpose(String tip, int type) {
        return new ExposeBean.Builder()
                .setTip(tip)
                .setType(type)
                .build();
    }

    public static BaseEntity createLogin(String tip) {
        return new LoginBean.Builder().setTip(tip)
                .build();
    }

    /**
     * Unset login fields keep the LoginBean.Builder defaults, which are -9999 for result, method
     * and type and "" for the fail reason. For example, createLogin(tip, 2) gives login_method 2
     * and login_result -9999.
     */
    public static BaseEntity createLogin(String tip, int loginMethod) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginMethod(loginMethod)
                .build();
    }

    /**
     * The int fail reason becomes a string, e.g. 5 becomes "5", while login method and type stay
     * at -9999.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason, int loginMethod) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .build();
    }

    /**
     * Sets all four login fields, with loginTyp going to setLoginType.
     */
    public static BaseEntity createLogin(String tip, int loginResult, int loginFailReason, int loginMethod, int loginTyp) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginFailReason(loginFailReason + "")
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginTyp)
                .build();
    }

    /**
     * The string fail reason is stored as given. A null here replaces the "" default, so toMap
     * then drops login_fail_reason.
     */
    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason, int loginMethod) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .build();
    }

    public static BaseEntity createLogin(String tip, int loginResult, String loginFailReason, int loginMethod, int loginTyp) {
        return new LoginBean.Builder().setTip(tip)
                .setLoginFailReason(loginFailReason)
                .setLoginResult(loginResult)
                .setLoginMethod(loginMethod)
                .setLoginType(loginTyp)
                .build();
    }

    public static BaseEntity createOrder(String tip) {
        return new PayBean.Builder().setTip(tip)
                .build();
    }

    /**
     * Only the pay method is set, and every other order field keeps the PayBean builder default.
     */
    public static BaseEntity createOrder(String tip, int payMethod) {
        return new PayBean.Builder().setTip(tip)
                .setPayMethod(payMethod)
                .build();
    }

    public static BaseEntity createOrder(String tip, int payResult, int payFailReason, String payOrderId) {
        return new PayBean.Builder().setTip(tip)
                .setPayResult(payResult)
                .setPayFailReason(payFailReason)
                .setpayOrderId(payOrderId)
                .build();
    }

    public static BaseEntity createOrder(String tip, int payResult, int payFailReason, String payOrderId, int payMethod) {
        return new PayBean.Builder().setTip(tip)
                .setPayResult(payResult)
                .setPayFailReason(payFailReason)
                .setpayOrderId(payOrderId)
                .setPayMethod(payMethod)
                .build();
    }

    /**
     * Uses -9999 as the fail reason, the same value LoginBean.Builder uses for ints that were
     * never set, and then delegates to the four-argument overload.
     */
    public static BaseEntity createOrder(String tip, int payResult, String payOrderId) {
        return createOrder(tip, payResult, -9999, payOrderId);
    }

    public static BaseEntity createView(String tip) {
        return new ViewBean.Builder().setTip(tip)
                .build();
    }

    /**
     * The type goes to ViewBean.Builder.setType, while the one-argument form leaves it at the
     * builder default.
     */
    public static BaseEntity createView(String tip, int type) {
        return new ViewBean.Builder().setTip(tip)
                .setType(type)
                .build();
    }
}
