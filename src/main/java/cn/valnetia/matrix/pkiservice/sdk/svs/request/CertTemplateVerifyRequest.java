/*
 * Describes a POST call to the svs "cert/template/verify" method, whose reply is read as a
 * CertTemplateVerifyResponse. It sends a certificate string and a template id, each only when set,
 * and check() enforces nothing.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.CertTemplateVerifyResponse;

import java.util.Map;

public class CertTemplateVerifyRequest extends BaseApiRequest<CertTemplateVerifyResponse> {

    private String cert;
    private String templateId;

    @Override
    public String getServiceType() {
        return "svs";
    }

    @Override
    public String getApiMethodName() {
        return "cert/template/verify";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap apiParams = new ApiHashMap();
        // Checks for null and for the empty string directly, without StringUtils. So "" is
        // dropped, but a blank value such as " " is still sent.
        if (cert != null && !"".equals(cert)) {
            apiParams.put("cert", cert);
        }
        if (templateId != null && !"".equals(templateId)) {
            apiParams.put("templateId", templateId);
        }
        // udfParams is merged after the two fields, so a "cert" or "templateId" entry there wins
        // over the field.
        if (this.udfParams != null) {
            apiParams.putAll(this.udfParams);
        }
        return apiParams;
    }

    @Override
    public Class<CertTemplateVerifyResponse> getResponseClass() {
        return CertTemplateVerifyResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }


    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
