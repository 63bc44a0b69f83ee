/*
 * Validates user input with whole-string regular expressions: Chinese real names, 18-digit
 * resident ID numbers, usernames, passwords and mobile numbers. Every method throws
 * NullPointerException when given null.
 */
package com.welrilio.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 输入校验
 */
public class ValidateUtil {
    private static final char[] ID_CARD_CODES = "10X98765432".toCharArray();
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    // 2至6个汉字
    public static boolean isValidRealName(String name) {
        return name.matches("[\\u4e00-\\u9fa5]{2,6}");
    }

    // 18位居民身份证：出生日期与校验码
    public static boolean isValidIdCard(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing of characters 7 to 14 rejects impossible dates such as 30 February
        // instead of rolling them into March; a date later than now also fails.
        format.setLenient(false);
        try {
            if (format.parse(idCard.substring(6, 14)).getTime() > System.currentTimeMillis()) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weighted sum of the first 17 digits, taken % 11, indexes the check-code table,
            // so a remainder of 2 requires 'X' (a lowercase 'x' is upper-cased first).
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CODES[sum % 11];
    }

    // 4至50位字母数字
    public static boolean isValidUsername(String username) {
        return username.matches("[A-Za-z0-9]{4,50}");
    }

    // 至少8位，字母和数字组合
    public static boolean isValidPassword(String password) {
        // The two lookaheads require at least one letter and one digit, so a password made only of
        // letters or only of digits fails.
        return password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{8,}");
    }

    public static boolean isValidPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }
}
