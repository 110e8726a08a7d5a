/*
 * Describes a POST call to the svs "cert/ocsp/verify" method, whose reply is read as an
 * OcspVerifyResponse. It carries cert, caCert and ocspUrl strings. getTextParams sends each
 * non-null one before merging udfParams, and check() enforces nothing.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.OcspVerifyResponse;

import java.util.Map;

public class OcspVerifyRequest extends BaseApiRequest<OcspVerifyResponse> {

    private String cert;
    private String caCert;
    private String ocspUrl;


    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getCaCert() {
        return caCert;
    }

    public void setCaCert(String caCert) {
        this.caCert = caCert;
    }

    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }

    @Override
    public String getServiceType() {
        return "svs";
    }

    @Override
    public String getApiMethodName() {
        return "cert/ocsp/verify";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap apiParams = new ApiHashMap();
        // Only null is filtered here, unlike the empty-string checks in the other svs requests. An
        // empty ocspUrl of "" is therefore still sent.
        if (cert != null) {
            apiParams.put("cert", cert);
        }
        if (caCert != null) {
            apiParams.put("caCert", caCert);
        }
        if (ocspUrl != null) {
            apiParams.put("ocspUrl", ocspUrl);
        }
        // Merged last, so a udfParams entry named "ocspUrl" replaces the field's value.
        if (this.udfParams != null) {
            apiParams.putAll(this.udfParams);
        }

        return apiParams;
    }

    @Override
    public Class<OcspVerifyResponse> getResponseClass() {
        return OcspVerifyResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }
}
