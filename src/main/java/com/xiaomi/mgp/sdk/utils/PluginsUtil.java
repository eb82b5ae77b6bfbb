/*
 * Maps integer channel and module codes to Android resource ids for icons and name strings, kept
 * in seven static maps that init fills using ResourceHelper.getIdentifier. Each getter looks the
 * code up in its map. When the code is absent, it returns the entry for a fixed fallback key
 * instead: 100 for login icons, small icons and names, 1 for pay icons and names, and 7001 for
 * module icons and names. init must run before any getter. On empty maps the fallback entry is
 * null, and unboxing it to int throws NullPointerException.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PluginsUtil {

    /**
     * Keyed by login channel code and valued by drawable resource id. A value is 0 when the named
     * drawable could not be resolved, and the getters return that 0 unchanged.
     */
    private static Map<Integer, Integer> sIcons = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sNames = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sPayIcons = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sPayNames = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sModuleIcons = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sModuleNames = new HashMap<Integer, Integer>();
    /**
     * Has the same keys as sIcons, but most entries name a drawable whose resource name ends in
     * _s. Keys 1 and 23 reuse the same drawables as sIcons.
     */
    private static Map<Integer, Integer> sIconsSmall = new HashMap<Integer, Integer>();


    /**
     * Example: getIcon(13) returns the id stored for 13, while getIcon(7), which init never
     * stores, falls back to the id stored for 100.
     */
    public static int getIcon(int channel) {
        if (!sIcons.containsKey(channel)) {
            return sIcons.get(100);
        }

        return sIcons.get(channel);
    }

    /**
     * init stores only 7001 to 7004, so any other code, such as 0, gets the 7001 icon.
     */
    public static int getModuleIcon(int module) {
        if (!sModuleIcons.containsKey(module)) {
            return sModuleIcons.get(7001);
        }

        return sModuleIcons.get(module);
    }

    /**
     * Uses the same fallback rule as getModuleIcon, but returns a string resource id rather than a
     * drawable id.
     */
    public static int getModuleName(int module) {
        if (!sModuleNames.containsKey(module)) {
            return sModuleNames.get(7001);
        }

        return sModuleNames.get(module);
    }


    /**
     * Returns a string resource id, not text, so callers need a Context to turn it into text.
     * Unknown codes use the name stored for 100.
     */
    public static int getName(int channel) {
        if (!sNames.containsKey(channel)) {
            return sNames.get(100);
        }

        return sNames.get(channel);
    }

    /**
     * Pay codes are a separate set from login codes: init stores only 1, 4 and 11. Any other code,
     * including a login-only code such as 5, falls back to key 1.
     */
    public static int getPayIcon(int channel) {
        if (!sPayIcons.containsKey(channel)) {
            return sPayIcons.get(1);
        }

        return sPayIcons.get(channel);
    }

    /**
     * Uses the same three pay codes and the same key-1 fallback as getPayIcon.
     */
    public static int getPayName(int channel) {
        if (!sPayNames.containsKey(channel)) {
            return sPayNames.get(1);
        }

        return sPayNames.get(channel);
    }

    /**
     * Unknown codes fall back to the small icon stored for 100.
     */
    public static int getSmallIcon(int channel) {
        if (!sIconsSmall.containsKey(channel)) {
            return sIconsSmall.get(100);
        }
        return sIconsSmall.get(channel);
    }

    /**
     * Fills every map. Calling it again just replaces each key's value with a freshly resolved id.
     * Keys 100 and 101 share the same visitor resources in each login map, and key 23 uses sign-in
     * resources.
     */
    public static void init(Context context) {
        sIcons.put(1, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_google"));
        sIcons.put(4, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_weixin"));
        sIcons.put(5, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_qq"));
        sIcons.put(9, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_facebook"));
        sIcons.put(10, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_xiaomi"));
        sIcons.put(13, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_platform"));
        sIcons.put(100, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor"));
        sIcons.put(101, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor"));
        sIcons.put(23, ResourceHelper.getIdentifier(context, "R.drawable.migame_sign_in_mobile"));

        sIconsSmall.put(1, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_google"));
        sIconsSmall.put(4, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_weixin_s"));
        sIconsSmall.put(5, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_qq_s"));
        sIconsSmall.put(9, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_facebook_s"));
        sIconsSmall.put(10, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_xiaomi_s"));
        sIconsSmall.put(13, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_platform_s"));
        sIconsSmall.put(100, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor_s"));
        sIconsSmall.put(101, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor_s"));
        sIconsSmall.put(23, ResourceHelper.getIdentifier(context, "R.drawable.migame_sign_in_mobile"));


        // These string ids match the login icon keys one for one, including the shared entry for
        // 100 and 101.
        sNames.put(1, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_google"));
        sNames.put(4, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_weixin"));
        sNames.put(5, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_qq"));
        sNames.put(9, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_facebook"));
        sNames.put(10, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_xiaomi"));
        sNames.put(13, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_platform"));
        sNames.put(100, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_visitor"));
        sNames.put(101, ResourceHelper.getIdentifier(context,
                "R.string.migame_channel_visitor"));
        sNames.put(23, ResourceHelper.getIdentifier(context, "R.string" +
                ".migame_sign_in_title"));
        // pay icons
        sPayIcons.put(1, ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_googlepay"));
        sPayIcons.put(4, ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_wepay"));
        sPayIcons.put(11, ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_alipay"));
        //pay names
        sPayNames.put(1, ResourceHelper.getIdentifier(context, "R.string.migame_pay_googlepay"));
        sPayNames.put(4, ResourceHelper.getIdentifier(context, "R.string.migame_pay_wepay"));
        sPayNames.put(11, ResourceHelper.getIdentifier(context, "R.string.migame_pay_alipay"));

        //module icons
        sModuleIcons.put(7001, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_binding"));
        sModuleIcons.put(7002, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_modify"));
        sModuleIcons.put(7003, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_realname"));
        sModuleIcons.put(7004, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_link"));

        //module names

        sModuleNames.put(7001, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_bind_account"));
        sModuleNames.put(7002, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_modify_account_password"));
        sModuleNames.put(7003, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_realname_manager"));
        sModuleNames.put(7004, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_link_pn"));
    }
}
