/*
 * Checks SignUtils.encStr against an MD5 value computed here, and checks that isSignOk fails when
 * no parameter is left to sign.
 */
package com.peldadex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    /**
     * Gives the lowercase hex MD5 of the UTF-8 text. %032x on a positive BigInteger keeps leading
     * zeros, which BigInteger's own toString would drop.
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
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
        // The expected input puts keys in String order, so uppercase Zone sorts before appID. It
        // leaves out sign and the empty extension, and appends the key with no separator.
        assertEquals(md5("Zone=cn&appID=1001&channelID=1&userID=42" + "k"), SignUtils.encStr(params, "k"));
    }

    @Test
    public void nothingToSignGivesNoSignAndFailsTheCheck() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", "old");
        params.put("extension", "");
        assertNull(SignUtils.encStr(params, "k"));
        assertFalse(SignUtils.isSignOk(params, "k", "old"));
    }
}
