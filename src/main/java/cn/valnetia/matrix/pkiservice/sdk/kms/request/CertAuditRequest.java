/*
 * Builds a POST request for the kms call cloud-cert/lifecycle/audit-list. startTime and size are
 * optional. getTextParams puts each one only when it is non-null and then adds any user-defined
 * parameters. check never rejects a request.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertAuditResponse;

import java.util.Map;

public class CertAuditRequest extends BaseApiRequest<CertAuditResponse> {

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/lifecycle/audit-list";
    }


    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        // A startTime or size of 0 is still sent, since only null is tested. The Long and Integer
        // values go through an ApiHashMap put overload, which does the conversion.
        if (startTime != null) {
            params.put("startTime", startTime);
        }
        if (size != null) {
            params.put("size", size);
        }
        // User-defined parameters go in last, so an entry named startTime or size is put after the
        // field's own value.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<CertAuditResponse> getResponseClass() {
        return CertAuditResponse.class;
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
