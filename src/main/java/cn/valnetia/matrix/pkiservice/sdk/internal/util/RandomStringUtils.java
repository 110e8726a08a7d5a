/*
 * Produces random strings of ASCII letters and digits from one SecureRandom shared by all calls.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

import java.security.SecureRandom;

/**
 * 随机字符串工具类
 */
public abstract class RandomStringUtils {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStringUtils() {
    }

    /**
     * 生成 count 个字母或数字组成的随机串
     */
    public static String randomAlphanumeric(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each character is picked uniformly from the 62 symbols; a count of 0 gives an empty
            // string, and a negative count throws from the StringBuilder constructor.
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }
}
