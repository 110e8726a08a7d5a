/*
 * Adapts OkHttp clients to a process-wide SSL-check flag and assembles request URLs. While
 * setIgnoreSSLCheck(true) is in force, applySSLCheck returns a copy of the client whose TLS
 * accepts any certificate chain and host name, all copies sharing one lazily built socket factory;
 * otherwise the client comes back as passed. buildQuery hands encoding to OkHttpAsyncUtils, and
 * buildRequestUrl joins query segments with the right separator.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

import cn.valnetia.matrix.pkiservice.sdk.OkHttpAsyncUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 网络工具类
 */
public abstract class WebUtils {

    /**
     * volatile so a change made on one thread is seen by later applySSLCheck calls on other
     * threads; clients that went through applySSLCheck before the change are not touched.
     */
    private static volatile boolean ignoreSSLCheck = false;

    /**
     * Both check methods return without throwing, so every chain passes; getAcceptedIssuers
     * returns an empty array, not null.
     */
    private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static final HostnameVerifier ANY_HOST = (hostname, session) -> true;

    /**
     * 信任全部证书的套接字工厂，首次忽略 SSL 检查时建立，此后共用，连接池才能复用其连接
     */
    private static volatile SSLSocketFactory trustAllFactory;

    private WebUtils() {
    }

    /**
     * 是否忽略 SSL 检查，对进程内全部客户端生效
     */
    public static void setIgnoreSSLCheck(boolean ignore) {
        ignoreSSLCheck = ignore;
    }

    /**
     * 忽略 SSL 检查时返回信任全部证书与主机名的副本，否则原样返回
     */
    public static OkHttpClient applySSLCheck(OkHttpClient httpClient) {
        if (!ignoreSSLCheck) {
            return httpClient;
        }
        if (trustAllFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers and a null random source leave those to the installed
                // providers; only the trust decision is replaced.
                context.init(null, new TrustManager[]{TRUST_ALL}, null);
                trustAllFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // Rethrown unchecked because the method declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
        // newBuilder keeps the caller's other client settings; the client passed in is left
        // unchanged.
        return httpClient.newBuilder().sslSocketFactory(trustAllFactory, TRUST_ALL)
                .hostnameVerifier(ANY_HOST).build();
    }

    /**
     * 构造URL请求参数
     */
    public static String buildQuery(Map<String, String> params, String charset) throws IOException {
        return OkHttpAsyncUtils.buildQuery(params, charset);
    }

    /**
     * 把各段查询串接到 url 上
     */
    public static String buildRequestUrl(String url, String... queries) {
        StringBuilder newUrl = new StringBuilder(url);
        boolean hasQuery = url.contains("?");
        for (String query : queries) {
            if (StringUtils.isNotEmpty(query)) {
                newUrl.append(hasQuery ? "&" : "?").append(query);
                hasQuery = true;
            }
        }
        return newUrl.toString();
    }
}
