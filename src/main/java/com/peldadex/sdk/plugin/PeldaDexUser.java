/*
 * Forwards account actions from the game to a user plugin loaded by init, using SimpleDefaultUser
 * when the factory returns none. Each call checks userPlugin for null, so every call is a no-op
 * until init has run. Two calls do extra work: login sends an analytics event after the plugin
 * call, and submitExtraData first replays stored failed orders through PeldaDexPay when a
 * single-player game submits data type 3.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.protocol.IUser;

public class PeldaDexUser {

    private static PeldaDexUser instance = null;
    private IUser userPlugin;

    /**
     * Lazily creates one shared instance and returns it on every later call.
     */
    public static PeldaDexUser getInstance() {
        if (instance == null) {
            instance = new PeldaDexUser();
        }
        return instance;
    }

    /**
     * 获取帐号信息
     */
    public void acquireAccountMessage(IAcquireAccountListener acquireAccountListener) {
        if (userPlugin != null) {
            userPlugin.acquireAccountMessage(acquireAccountListener);
        }
    }

    /**
     * 退出
     */
    public void exit() {
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    /**
     * 游客登录
     */
    public void generateVisitor() {
        if (userPlugin != null) {
            userPlugin.generateVisitor();
        }
    }

    public void init() {
        // After this the plugin is never null, so the null checks below matter only for calls made
        // before init.
        userPlugin = (IUser) PluginFactory.getInstance()
                .initPlugin(1);
        if (userPlugin == null) {
            //如果插件没返回，就初始化为一个底版
            userPlugin = new SimpleDefaultUser();
        }
    }

    public boolean isSupport(String methodName) {
        // Returns false before init; otherwise the plugin decides.
        boolean isSupport = false;
        if (userPlugin != null) {
            isSupport = userPlugin.isSupportMethod(methodName);
            return isSupport;
        }
        return isSupport;
    }

    /**
     * 帐号绑定
     */
    public void linkUser() {
        if (userPlugin != null) {
            userPlugin.linkUser();
        }
    }

    /**
     * 登陆
     */
    public void login() {
        if (userPlugin != null) {
            // The analytics event is sent as soon as the plugin's login call returns; it is not
            // tied to any login result here and is skipped before init.
            userPlugin.login();
            // 登陆后打点
            Analytics.track(BeanFactory.createLogin("165.63.2.1.2482"));
        }
    }

    /**
     * 自定义登录
     * 通过customStr自定义和渠道的交互命令
     */
    public void loginCustom(String customStr) {
        if (userPlugin != null) {
            // Unlike login, sends no analytics event.
            userPlugin.loginCustom(customStr);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    /**
     * 展示用户中心
     */
    public void openUserCenter() {
        if (userPlugin != null) {
            userPlugin.openUserCenter();
        }
    }

    public void postGiftCode(String Giftcode) {
        if (userPlugin != null) {
            userPlugin.postGiftCode(Giftcode);
        }
    }

    /**
     * 防沉迷查询
     */
    public void queryAntiAddiction() {
        if (userPlugin != null) {
            userPlugin.queryAntiAddiction();
        }
    }

    /**
     * 获取商品API
     */
    public void queryProducts() {
        if (userPlugin != null) {
            userPlugin.queryProducts();
        }
    }

    /**
     * 实名注册API
     */
    public void realNameRegister() {
        if (userPlugin != null) {
            userPlugin.realNameRegister();
        }
    }

    /**
     * 调用用户中心
     */
    public boolean showAccountCenter() {
        // False before init; otherwise the plugin's own result.
        boolean b = false;
        if (userPlugin != null) {
            b = userPlugin.showAccountCenter();
        }
        return b;
    }

    /**
     * 帐号注册接口
     */
    public void signInUser(UserExtraData UserExtraData, boolean isRegist) {
        if (userPlugin != null) {
            userPlugin.signInUser(UserExtraData, isRegist);
        }
    }

    public void submitExtraData(UserExtraData extraData) {
        if (userPlugin != null) {
            // 单机游戏进入游戏时检查漏单
            if (PeldaDexSDK.getInstance().isSingleGame()
                    && extraData.getDataType() == 3) {
                PeldaDexPay.getInstance().checkFailedOrders();
            }
            userPlugin.submitExtraData(extraData);
        }
    }

    /**
     * 切换帐号
     */
    public void switchLogin() {
        if (userPlugin != null) {
            userPlugin.switchLogin();
        }
    }
}
