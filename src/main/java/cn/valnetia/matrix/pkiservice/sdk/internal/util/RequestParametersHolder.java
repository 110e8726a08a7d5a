/*
 * Carries one request's three parameter groups and the raw response body; getAllParams merges the
 * groups into a single map, which ApiUtils.signTopRequest sorts and signs.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求的参数：业务参数、协议必选参数、协议可选参数，及应答原文
 */
public class RequestParametersHolder {

    private ApiHashMap applicationParams;
    private ApiHashMap protocalMustParams;
    private ApiHashMap protocalOptParams;
    private String responseBody;

    public ApiHashMap getApplicationParams() {
        return applicationParams;
    }

    public void setApplicationParams(ApiHashMap applicationParams) {
        this.applicationParams = applicationParams;
    }

    public ApiHashMap getProtocalMustParams() {
        return protocalMustParams;
    }

    public void setProtocalMustParams(ApiHashMap protocalMustParams) {
        this.protocalMustParams = protocalMustParams;
    }

    public ApiHashMap getProtocalOptParams() {
        return protocalOptParams;
    }

    public void setProtocalOptParams(ApiHashMap protocalOptParams) {
        this.protocalOptParams = protocalOptParams;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * 全部参数
     */
    public Map<String, String> getAllParams() {
        // A new HashMap on each call, so changing it leaves the stored groups as they were; with
        // every group null the result is empty.
        Map<String, String> params = new HashMap<String, String>();
        // Later groups overwrite earlier ones on a shared name: a name present in both the
        // protocol-must and the application groups keeps the application value.
        if (protocalMustParams != null) {
            params.putAll(protocalMustParams);
        }
        if (protocalOptParams != null) {
            params.putAll(protocalOptParams);
        }
        if (applicationParams != null) {
            params.putAll(applicationParams);
        }
        return params;
    }
}
