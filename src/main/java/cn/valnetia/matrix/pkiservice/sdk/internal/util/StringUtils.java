/*
 * Null-or-empty string checks; ApiUtils uses areNotEmpty to skip blank signature pairs and
 * WebUtils uses isNotEmpty to skip blank query segments.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

/**
 * 字符串工具类
 */
public abstract class StringUtils {

    private StringUtils() {
    }

    /**
     * 是否为 null 或空串
     */
    public static boolean isEmpty(String value) {
        // No trimming is done, so a single space counts as not empty.
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * 全部不为空时返回 true
     */
    public static boolean areNotEmpty(String... values) {
        // A null or zero-length argument array returns false rather than true.
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
