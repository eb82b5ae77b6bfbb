/*
 * Round-trips a login body through V3Encipher and the SDK's RSA private key, after initializing
 * the SDK under Robolectric so it holds its app key pair.
 */
package com.peldadex.sdk.utils.network.encipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.RSAEncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class V3EncipherTest {

    /**
     * new char[300] is all '\0', so the replace yields 300 'd' characters of padding; the
     * extension value is itself escaped JSON.
     */
    private static final String BODY = "{\"appID\":\"1001\",\"extension\":\"{\\\"sid\\\":\\\"8848\\\",\\\"token\\\":\\\"斗地主-session\\\"}\","
            + "\"deviceInfo\":\"" + new String(new char[300]).replace('\0', 'd') + "\"}";

    @Test
    public void loginBodyIsRsaWithTheConfigKeyPair() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PeldaDexSDK.getInstance().init(activity, new AppConfig.Builder().build());
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();

        // longer than one RSA block, with non-ASCII text
        String encrypted = new V3Encipher(true).encrypt(BODY, sdk.getAppPubkey());
        assertNotEquals(BODY, encrypted);
        // Decrypting with the private key must give the body back exactly, so both the block
        // splitting and the character encoding have to survive the round trip.
        assertEquals(BODY, RSAEncHelper.decryptByPrivateKey(encrypted, sdk.getAppPrikey()));
    }
}
