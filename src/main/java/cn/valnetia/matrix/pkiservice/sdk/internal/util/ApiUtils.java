/*
 * Signs a request: every parameter except sign is sorted by name, concatenated as name then value
 * with no separators, and run through HMAC-SHA256 keyed with the UTF-8 bytes of the secret, giving
 * uppercase hex.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * 请求签名工具类
 */
public abstract class ApiUtils {

    private ApiUtils() {
    }

    /**
     * 除 sign 外的全部参数按名排序，名值相连，以 secret 作 HMAC-SHA256，大写十六进制
     */
    public static String signTopRequest(RequestParametersHolder requestHolder, String secret) throws IOException {
        // TreeMap sorts names in String order, so the parameters {b=2, a=1} sign the text a1b2
        // whatever order the HashMap held them in.
        Map<String, String> sorted = new TreeMap<String, String>(requestHolder.getAllParams());
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // A pair with a null or empty name or value adds nothing to the signed text.
            if (!"sign".equals(entry.getKey()) && StringUtils.areNotEmpty(entry.getKey(), entry.getValue())) {
                query.append(entry.getKey()).append(entry.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8));
            return Hex.encodeHexString(bytes).toUpperCase();
        } catch (GeneralSecurityException e) {
            // Algorithm or key failures are rethrown as IOException, the checked type the method
            // declares.
            throw new IOException(e);
        }
    }
}
