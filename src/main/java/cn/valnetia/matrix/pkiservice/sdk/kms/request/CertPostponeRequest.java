/*
 * Builds a POST request for the kms call cloud-cert/postpone. It names a certificate by certId and
 * can also carry a signing and an encryption certificate. getTextParams puts each of the three
 * strings only when StringUtils.isNotEmpty accepts it, then adds user-defined parameters, and the
 * reply parses as CertPostponeResponse. check does no validation, so with no fields set the map
 * holds only user-defined parameters, or nothing.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertPostponeResponse;

import java.util.Map;

public class CertPostponeRequest extends BaseApiRequest<CertPostponeResponse> {

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/postpone";
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }


    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        if (StringUtils.isNotEmpty(certId)) {
            params.put("certId", certId);
        }
        if (StringUtils.isNotEmpty(signCert)) {
            params.put("signCert", signCert);
        }
        // Either certificate may be left out, independently of the other.
        if (StringUtils.isNotEmpty(encCert)) {
            params.put("encCert", encCert);
        }
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<CertPostponeResponse> getResponseClass() {
        return CertPostponeResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    /**
     * Package-private, like signCert and encCert, so code in the same package can set it without
     * calling setCertId.
     */
    String certId;
    /**
     * 签名证书
     */
    String signCert;
    /**
     * 加密证书
     */
    String encCert;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }



}
