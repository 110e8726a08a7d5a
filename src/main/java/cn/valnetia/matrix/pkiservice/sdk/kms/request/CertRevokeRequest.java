/*
 * Builds a POST request for the kms call cloud-cert/revoke, whose only field is certId.
 * getTextParams puts certId when StringUtils.isNotEmpty accepts it and then adds user-defined
 * parameters, so with certId null or empty the map holds only those. The reply parses as
 * CertRevokeResponse, and check never fails.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertRevokeResponse;

import java.util.Map;

public class CertRevokeRequest extends BaseApiRequest<CertRevokeResponse> {

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/revoke";
    }



    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        if (StringUtils.isNotEmpty(certId)) {
            params.put("certId", certId);
        }
        // Added after certId, so a user-defined certId entry is put last.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<CertRevokeResponse> getResponseClass() {
        return CertRevokeResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    /**
     * Package-private, so code in the same package may set it directly.
     */
    String certId;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

}
