package com.peldadex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    private String appKey;

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Before
    public void initSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PeldaDexSDK.getInstance().init(activity, new AppConfig.Builder().build());
        appKey = PeldaDexSDK.getInstance().getAppKey();
    }

    @Test
    public void signSortsKeysAndSkipsSignAndEmptyValues() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userID", "42");
        params.put("appID", "1001");
        params.put("sign", "old");
        params.put("extension", "");
        params.put("Zone", "cn");
        params.put("channelID", "1");
        assertEquals(md5("Zone=cn&appID=1001&channelID=1&userID=42" + "k"), SignUtils.encStr(params, "k"));

        JSONObject login = new JSONObject().put("timestamp", 17).put("appid", 1001).put("data", "x").put("nonce", "");
        assertEquals(md5("appid=1001&data=x&timestamp=17" + appKey), SignUtils.encStr(login));
    }

    @Test
    public void v3SignAddsAppKeyThenTokenSignKey() throws Exception {
        XmToken.parse(new JSONObject().put("userID", 7).put("token", "t").put("aesKey", "0123456789abcdef").put("signKey", "sk1"));
        JSONObject body = new JSONObject().put("token", "t").put("appid", 1001).put("data", "enc").put("sign", "x").put("nonce", "");
        assertEquals(md5("appid=1001&data=enc&token=t" + appKey + "sk1"), SignUtils.encStrV3(body));

        XmToken.updateToken(new JSONObject().put("token", "t").put("aesKey", "0123456789abcdef").put("signKey", "sk2"));
        assertNotEquals(md5("appid=1001&data=enc&token=t" + appKey + "sk1"), SignUtils.encStrV3(body));
        assertEquals(7, XmToken.getInstance().getUserId());
    }
}
