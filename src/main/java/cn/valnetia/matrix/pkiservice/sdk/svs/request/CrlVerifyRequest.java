/*
 * Describes a POST call to the svs "cert/crl/verify" method, whose reply is read as a
 * CrlVerifyResponse. It can carry a certificate, a certSn and a crlId. getTextParams adds each one
 * that is neither null nor empty, and check() does not require any of them.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.CrlVerifyResponse;

import java.util.Map;

public class CrlVerifyRequest extends BaseApiRequest<CrlVerifyResponse> {

    private String cert;
    private String certSn;
    private String crlId;


    @Override
    public String getServiceType() {
        return "svs";
    }

    @Override
    public String getApiMethodName() {
        return "cert/crl/verify";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap apiParams = new ApiHashMap();
        // Each of the three strings is skipped when it is null or exactly "". Setting crlId to ""
        // is therefore the same as leaving it unset.
        if (cert != null && !"".equals(cert)) {
            apiParams.put("cert", cert);
        }
        if (crlId != null && !"".equals(crlId)) {
            apiParams.put("crlId", crlId);
        }
        if (certSn != null && !"".equals(certSn)) {
            apiParams.put("certSn", certSn);
        }
        // Merged after the fields, so a udfParams entry such as "certSn" replaces the field's
        // value.
        if (this.udfParams != null) {
            apiParams.putAll(this.udfParams);
        }
        return apiParams;
    }

    @Override
    public Class<CrlVerifyResponse> getResponseClass() {
        return CrlVerifyResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public String getCrlId() {
        return crlId;
    }

    public void setCrlId(String crlId) {
        this.crlId = crlId;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }
}
