/*
 * Writes one warning line per failed call to the "pki-sdk" java.util.logging logger, unless
 * logging is turned off globally.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

import java.util.Map;
import java.util.logging.Logger;

/**
 * 调用错误日志
 */
public class ApiLogger {

    private static final Logger LOGGER = Logger.getLogger("pki-sdk");

    /**
     * Static and shared by every caller; it starts on.
     */
    private static boolean needEnableLogger = true;

    public static void setNeedEnableLogger(boolean needEnableLogger) {
        ApiLogger.needEnableLogger = needEnableLogger;
    }

    /**
     * 记录一次失败的调用
     */
    public static void logApiError(String appKey, String method, String url, Map<String, String> params,
                                   long latency, String message) {
        if (needEnableLogger) {
            // Fields are joined with "^_^" and latency gets an "ms" suffix, giving for example
            // "k^_^POST^_^url^_^{a=1}^_^12ms^_^fail".
            LOGGER.warning(appKey + "^_^" + method + "^_^" + url + "^_^" + params + "^_^" + latency + "ms^_^" + message);
        }
    }
}
