/*
 * Builds a POST request for the kms call cloud-cert/invoke/audit-list. It takes the same optional
 * startTime and size as the lifecycle audit request. getTextParams adds each one only when it is
 * non-null and then merges in user-defined parameters. check never rejects a request.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertInvokeAuditResponse;

import java.util.Map;

public class CertInvokeAuditRequest extends BaseApiRequest<CertInvokeAuditResponse> {

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/invoke/audit-list";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        // A value of 0 still counts, and only a null startTime or size is left out. ApiHashMap
        // handles turning Long and Integer into text.
        if (startTime != null) {
            params.put("startTime", startTime);
        }
        if (size != null) {
            params.put("size", size);
        }
        // Merged last, so a user-defined startTime or size is put after the field's value.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<CertInvokeAuditResponse> getResponseClass() {
        return CertInvokeAuditResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    private Long startTime;

    private Integer size;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
