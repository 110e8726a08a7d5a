/*
 * Describes a POST call to the svs "cert/content/verify" method, whose reply is read as a
 * CertVerifyContentResponse. Callers set a certificate plus optional flags and values named for
 * validity dates, subject, OCSP, CA certificate, chain and CRL. getTextParams sends each one that
 * is set under its field name. Unlike the other requests here, udfParams is merged partway
 * through, so it can override the first five keys but not ocsp, caCert, verifyChain or verifyCrl.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.SubjectEnum;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.CertVerifyContentResponse;

import java.util.Map;

public class CertVerifyContentRequest extends BaseApiRequest<CertVerifyContentResponse> {

    private String cert;
    private Boolean verifyNotBefore;
    private Boolean verifyNotAfter;
    /**
     * subject and subjectValue are added independently, so either may be sent without the other.
     * The enum is sent as its toString() text.
     */
    private SubjectEnum subject;
    private String subjectValue;

    private Boolean ocsp;
    private String caCert;

    /**
     * Defaults to true, so "verifyChain" is sent on every request unless a caller sets it to null.
     * Setting it to false sends false.
     */
    private Boolean verifyChain = true;

    private Boolean verifyCrl;

    @Override
    public String getServiceType() {
        return "svs";
    }

    @Override
    public String getApiMethodName() {
        return "cert/content/verify";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap apiParams = new ApiHashMap();
        // Only cert and caCert drop the empty string. subjectValue is checked for null only, so ""
        // is sent.
        if (cert != null && !"".equals(cert)) {
            apiParams.put("cert", cert);
        }
        if (verifyNotBefore != null) {
            apiParams.put("verifyNotBefore", verifyNotBefore);
        }
        if (verifyNotAfter != null) {
            apiParams.put("verifyNotAfter", verifyNotAfter);
        }
        if (subject != null) {
            apiParams.put("subject", subject.toString());
        }
        if (subjectValue != null) {
            apiParams.put("subjectValue", subjectValue);
        }
        // Placed before the last four parameters. With ordinary Map semantics, a udfParams entry
        // named "cert" replaces the cert field. An entry named "ocsp" is itself replaced whenever
        // the ocsp field is set.
        if (this.udfParams != null) {
            apiParams.putAll(this.udfParams);
        }
        if (ocsp != null) {
            apiParams.put("ocsp", ocsp);
        }
        if (caCert != null && !"".equals(caCert)) {
            apiParams.put("caCert", caCert);
        }

        if (verifyChain != null) {
            apiParams.put("verifyChain", verifyChain);
        }

        if (verifyCrl != null) {
            apiParams.put("verifyCrl", verifyCrl);
        }

        return apiParams;
    }

    @Override
    public Class<CertVerifyContentResponse> getResponseClass() {
        return CertVerifyContentResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public Boolean getOcsp() {
        return ocsp;
    }

    public void setOcsp(Boolean ocsp) {
        this.ocsp = ocsp;
    }

    public String getCaCert() {
        return caCert;
    }

    public void setCaCert(String caCert) {
        this.caCert = caCert;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public Boolean getVerifyNotBefore() {
        return verifyNotBefore;
    }

    public void setVerifyNotBefore(Boolean verifyNotBefore) {
        this.verifyNotBefore = verifyNotBefore;
    }

    public Boolean getVerifyNotAfter() {
        return verifyNotAfter;
    }

    public void setVerifyNotAfter(Boolean verifyNotAfter) {
        this.verifyNotAfter = verifyNotAfter;
    }

    public SubjectEnum getSubject() {
        return subject;
    }

    public void setSubject(SubjectEnum subject) {
        this.subject = subject;
    }

    public String getSubjectValue() {
        return subjectValue;
    }

    public void setSubjectValue(String subjectValue) {
        this.subjectValue = subjectValue;
    }

    public Boolean getVerifyChain() {
        return verifyChain;
    }

    public void setVerifyChain(Boolean verifyChain) {
        this.verifyChain = verifyChain;
    }

    public Boolean getVerifyCrl() {
        return verifyCrl;
    }

    public void setVerifyCrl(Boolean verifyCrl) {
        this.verifyCrl = verifyCrl;
    }
}
