/*
 * Checks registration input against fixed patterns. Accounts must be 6 to 15 ASCII letters or
 * digits, and passwords 7 to 15 letters or digits with at least one of each.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

    public static final int INPUT_ACCOUNT = 0;
    public static final int INPUT_PASSWORD = 1;


    /**
     * Null or empty input fails at once. For example, "abc1234" passes as a password, while
     * "abcdefgh" fails because it has no digit.
     */
    public static boolean validateInput(String input, int type) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        String regex = "";

        switch (type) {
            case INPUT_ACCOUNT:
                regex = "^[a-zA-Z0-9]{6,15}$";
                break;

            case INPUT_PASSWORD:
                regex = "^(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{7,15}$";
                break;
            // An unknown type leaves the pattern empty, which matches only empty input, and empty
            // input was already rejected, so unknown types always return false.
            default:
                break;
        }

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }
}
