/*
 * Validates names and 18-character ID numbers, and derives a full age from the birth date at
 * positions 6 to 13.
 */
package com.xiaomi.mgp.sdk.plugins.protection.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 实名信息校验: 中文姓名与18位身份证号
 */
public class ValidataeUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean checkUserName(String name) {
        // The pattern allows CJK characters from U+4E00 to U+9FA5, optionally split by the middle
        // dot; the length test then rejects a single character.
        return name.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$") && name.length() >= 2;
    }

    /**
     * 18位,出生日期有效,末位校验码正确
     */
    public static boolean checkCredentialsNo(String idNo) {
        if (idNo == null || !idNo.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as month 13 or day 30 of February instead
        // of rolling them over.
        format.setLenient(false);
        try {
            format.parse(idNo.substring(6, 14));
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Digits are multiplied by their weights and summed; for example, 12345619900101001
            // sums to 220, 220 % 11 = 0, so the last character must be CHECK_CODES[0], '1'.
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match X.
        return Character.toUpperCase(idNo.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 按身份证出生日期计算到 now 的周岁
     */
    public static int getAgeByCard(String idNo, Date now) {
        int year = Integer.parseInt(idNo.substring(6, 10));
        int month = Integer.parseInt(idNo.substring(10, 12));
        int day = Integer.parseInt(idNo.substring(12, 14));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int age = calendar.get(Calendar.YEAR) - year;
        // Calendar months start at 0, hence the +1.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        // One year comes off until the birthday is reached: born on month 6, day 15 and checked on
        // month 6, day 14 of a year 34 later, the result is 33.
        if (nowMonth < month || (nowMonth == month && calendar.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
