/*
 * Static helpers that build OkHttp GET, POST and PUT requests and enqueue them asynchronously, so
 * each method returns at once and the outcome reaches the caller's Callback. Every method copies
 * the custom headers into a Headers builder, treating null as no headers, and the shorter
 * overloads delegate with nulls. The form variants send a multipart body when both a field name
 * and a file are given, and a url-encoded form otherwise. The raw-content variants accept only
 * String, byte[] or File bodies. buildQuery turns a parameter map into the query string used by
 * get.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpAsyncUtils {
    /**
     * Delegates with no parameters or headers, so the URL is requested exactly as given.
     */
    public static void get(OkHttpClient httpClient, String url, Callback callback) throws IOException {
        get(httpClient, url, null, null, callback);
    }

    /**
     * Delegates with no custom headers.
     */
    public static void get(OkHttpClient httpClient, String url, Map<String, ?> paramMap, Callback callback) throws IOException {
        get(httpClient, url, paramMap, null, callback);
    }

    @SuppressWarnings("unchecked")
    public static void get(OkHttpClient httpClient, String url, Map<String, ?> paramMap, Map<String, String> customHeaders, Callback callback) throws IOException {
        Headers.Builder builder = new Headers.Builder();
        // A null header map becomes an empty one, so no headers are added.
        Map<String, String> hm = Optional.ofNullable(customHeaders).orElse(new HashMap<>());
        hm.entrySet().stream().forEach(i -> builder.add(i.getKey(), i.getValue()));
        Headers headers = builder.build();

        String reqUrl = url;
        if (paramMap != null && paramMap.size() > 0) {
            // The cast is unchecked, so a non-String value fails with ClassCastException inside
            // buildQuery.
            String str = buildQuery((Map<String, String>) paramMap, "UTF-8");
            reqUrl = url + "&" + str;
        }
        Request request = new Request.Builder().url(reqUrl).headers(headers).get().build();
        // enqueue returns immediately and reports the response or the I/O failure through the
        // callback.
        httpClient.newCall(request).enqueue(callback);
    }

    public static void post(OkHttpClient httpClient, String url, Map<String, String> paramMap, Map<String, String> customHeaders, Callback callback) throws IOException {
        // Delegates with no file, so the body is a url-encoded form.
        post(httpClient, url, paramMap, null, null, customHeaders, callback);
    }

    public static void post(OkHttpClient httpClient, String url, Map<String, String> paramMap, String fileField, File file, Map<String, String> customHeaders, Callback callback) throws IOException {
        Headers.Builder builder = new Headers.Builder();
        Map<String, String> hm = Optional.ofNullable(customHeaders).orElse(new HashMap<>());
        hm.entrySet().stream().forEach(i -> builder.add(i.getKey(), i.getValue()));

        // This url-encoded Content-Type header is added after the custom headers on every call to
        // this overload, multipart ones included.
        Headers headers = builder.add("Content-Type", "application/x-www-form-urlencoded; charset=utf-8").build();

        RequestBody requestBody = null;

        // Multipart is chosen only when fileField is non-empty and file is non-null; otherwise the
        // form branch runs.
        if (!StringUtils.isEmpty(fileField) && file != null) {
            MultipartBody.Builder reqBody = new MultipartBody.Builder();
            reqBody.setType(MultipartBody.FORM);

            if (paramMap != null && paramMap.size() > 0) {
                paramMap = Optional.ofNullable(paramMap).orElse(new HashMap<>());
                paramMap.entrySet().forEach(x -> {
                    reqBody.addFormDataPart(x.getKey(), x.getValue());
                });
            }

            // The part is always named "file"; fileField only decides whether this branch runs.
            reqBody.addFormDataPart(
                    "file",
                    file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)
            );

            requestBody = reqBody.build();
        } else {
            FormBody.Builder reqBody = new FormBody.Builder();
            if (paramMap != null && paramMap.size() > 0) {
                paramMap = Optional.ofNullable(paramMap).orElse(new HashMap<>());
                paramMap.entrySet().forEach(x -> {
                    // FormBody.add percent-encodes both names and values.
                    reqBody.add(x.getKey(), x.getValue());
                });
            }

            requestBody = reqBody.build();
        }

        Request request = new Request.Builder().url(url).headers(headers).post(requestBody).build();
        httpClient.newCall(request).enqueue(callback);
    }

    public static void post(OkHttpClient httpClient, String url, String contentType, Object rawContent, Map<String, String> customHeaders, Callback callback) throws IOException {

        Headers.Builder builder = new Headers.Builder();
        Map<String, String> hm = Optional.ofNullable(customHeaders).orElse(new HashMap<>());
        hm.entrySet().stream().forEach(i -> builder.add(i.getKey(), i.getValue()));
        Headers headers = builder.build();

        RequestBody requestBody = null;

        // The body type follows the runtime class of rawContent. A null rawContent reaches the
        // else branch and throws NullPointerException in getClass.
        if (rawContent instanceof String) {
            requestBody = RequestBody.create(
                    MediaType.parse(contentType),
                    (String) rawContent
            );
        } else if (rawContent instanceof byte[]) {
            requestBody = RequestBody.create(
                    MediaType.parse(contentType),
                    (byte[]) rawContent
            );
        } else if (rawContent instanceof File) {
            requestBody = RequestBody.create(
                    MediaType.parse(contentType),
                    (File) rawContent
            );
        } else {
            throw new IllegalArgumentException(
                    "不支持的参数类型：" + rawContent.getClass().toString()
            );
        }
        Request request = new Request.Builder().url(url).headers(headers).post(requestBody).build();
        httpClient.newCall(request).enqueue(callback);
    }


    public static void put(OkHttpClient httpClient, String url, Map<String, String> paramMap, Map<String, String> customHeaders, Callback callback) throws IOException {
        // Delegates with no file, so the body is a form.
        put(httpClient, url, paramMap, null, null, customHeaders, callback);
    }


    public static void put(OkHttpClient httpClient, String url, Map<String, String> paramMap, String fileField, File file, Map<String, String> customHeaders, Callback callback) throws IOException {
        Headers.Builder builder = new Headers.Builder();
        Map<String, String> hm = Optional.ofNullable(customHeaders).orElse(new HashMap<>());
        hm.entrySet().stream().forEach(i -> builder.add(i.getKey(), i.getValue()));
        // Unlike post, no Content-Type header is added here, and the body's own media type is
        // used.
        Headers headers = builder.build();

        RequestBody requestBody = null;

        // The branch rule matches post: multipart only when both fileField and file are present,
        // with the part still named "file".
        if (!StringUtils.isEmpty(fileField) && file != null) {
            MultipartBody.Builder reqBody = new MultipartBody.Builder();
            reqBody.setType(MultipartBody.FORM);

            if (paramMap != null && paramMap.size() > 0) {
                paramMap = Optional.ofNullable(paramMap).orElse(new HashMap<>());
                paramMap.entrySet().stream().forEach(x -> reqBody.addFormDataPart(x.getKey(), x.getValue()));
            }

            reqBody.addFormDataPart(
                    "file",
                    file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)
            );

            requestBody = reqBody.build();

        } else {
            FormBody.Builder reqBody = new FormBody.Builder();

            if (paramMap != null && paramMap.size() > 0) {
                paramMap = Optional.ofNullable(paramMap).orElse(new HashMap<>());
                // addEncoded takes names and values as already percent-encoded, so callers must
                // encode them first, unlike the post form branch.
                paramMap.entrySet().stream().forEach(x -> reqBody.addEncoded(x.getKey(), x.getValue()));
            }
            requestBody = reqBody.build();
        }
        Request request = new Request.Builder().url(url).headers(headers).put(requestBody).build();
        httpClient.newCall(request).enqueue(callback);

    }

    public static void put(OkHttpClient httpClient, String url, String contentType, Object rawContent, Map<String, String> customHeaders, Callback callback) throws IOException {
        Headers.Builder builder = new Headers.Builder();
        Map<String, String> hm = Optional.ofNullable(customHeaders).orElse(new HashMap<>());
        hm.entrySet().stream().forEach(i -> builder.add(i.getKey(), i.getValue()));
        Headers headers = builder.build();

        RequestBody requestBody = null;

        // Accepts the same three content types as the raw post, with the same exception for
        // anything else.
        if (rawContent instanceof String) {
            requestBody = RequestBody.create(
                    MediaType.parse(contentType),
                    (String) rawContent
            );
        } else if (rawContent instanceof byte[]) {
            requestBody = RequestBody.create(
                    MediaType.parse(contentType),
                    (byte[]) rawContent
            );
        } else if (rawContent instanceof File) {
            requestBody = RequestBody.create(
                    MediaType.parse(contentType),
                    (File) rawContent
            );
        } else {
            throw new IllegalArgumentException(
                    "不支持的参数类型：" + rawContent.getClass().toString()
            );
        }

        Request request = new Request.Builder().url(url).headers(headers).put(requestBody).build();
        httpClient.newCall(request).enqueue(callback);

    }

    /**
     * 构造URL请求参数
     */
    public static String buildQuery(Map<String, String> params, String charset) throws IOException {
        // A null or empty map gives null, not an empty string.
        if (params == null || params.isEmpty()) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        boolean hasParam = false;

        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            String value = entry.getValue();
            // 忽略参数名或参数值为空的参数
            if (StringUtils.areNotEmpty(name, value)) {
                // A '&' goes before every kept parameter except the first.
                if (hasParam) {
                    query.append("&");
                } else {
                    hasParam = true;
                }
                // Only the value is URL-encoded and the name is appended as it is. For example,
                // entries a="1", b="", c="x&y" in map order give "a=1&c=x%26y".
                query.append(name).append("=").append(URLEncoder.encode(value, charset));
            }
        }
        // If every entry is skipped, the result is "" rather than null.
        return query.toString();
    }
}
