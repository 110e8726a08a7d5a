/*
 * Holds the inputs for a single P7 verification call to the "svs" service at "sign/verify/p7". The
 * call is sent as POST, and replies are typed as P7VerifyResponse. The caller sets the fields
 * through the setters, and getTextParams turns those that are set into a parameter map, with
 * user-defined parameters last. Unlike the P1 request, it carries a certificate string and an
 * attach flag rather than a certificate lookup type and value.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P7VerifyResponse;

import java.util.Map;

/**
 * P7验签
 */
public class P7VerifyRequest extends BaseApiRequest<P7VerifyResponse> {
    /**
     * 模板Id
     */
    private String templateId;
    /**
     * 签名值
     */
    private String signature;
    /**
     * 证书
     */
    private String cert;
    /**
     * 原文
     */
    private String data;
    /**
     * 签名数据类型
     */
    private DataType signatureDataType;
    /**
     * 原文类型
     */
    private DataType dataType;
    /**
     * 签名值是否有原文
     */
    private Boolean attach;
    /**
     * 是否返回证书
     */
    private Boolean returnCert;

    @Override
    public String getServiceType() {
        return "svs";
    }

    @Override
    public String getApiMethodName() {
        return "sign/verify/p7";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Fields left null are not added. dataType and signatureDataType go in as toString text,
        // while attach and returnCert are passed as Boolean objects.
        ApiHashMap params = new ApiHashMap();
        // templateId, signature and data are dropped when null or empty. cert is dropped only when
        // null, so an empty cert is sent.
        if (templateId != null && !"".equals(templateId)) {
            params.put("templateId", templateId);
        }
        if (signature != null && !"".equals(signature)) {
            params.put("signature", signature);
        }
        if (data != null && !"".equals(data)) {
            params.put("data", data);
        }
        if (dataType != null) {
            params.put("dataType", dataType.toString());
        }
        // A false attach is still sent. Only null leaves the key out.
        if (attach != null) {
            params.put("attach", attach);
        }
        if (returnCert != null) {
            params.put("returnCert", returnCert);
        }
        if (cert != null) {
            params.put("cert", cert);
        }
        if (signatureDataType != null) {
            params.put("signatureDataType", this.signatureDataType.toString());
        }
        // Added last, so a user-defined entry with a matching key replaces the field's value, per
        // Map.putAll.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<P7VerifyResponse> getResponseClass() {
        return P7VerifyResponse.class;
    }

    /**
     * Performs no checks. Any mix of signature, data, cert and attach is passed on unchanged.
     */
    @Override
    public void check() throws ApiRuleException {

    }

    /**
     * Fixes the HTTP method to POST for this call.
     */
    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public Boolean getAttach() {
        return attach;
    }

    public void setAttach(Boolean attach) {
        this.attach = attach;
    }

    public Boolean getReturnCert() {
        return returnCert;
    }

    public void setReturnCert(Boolean returnCert) {
        this.returnCert = returnCert;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public DataType getSignatureDataType() {
        return signatureDataType;
    }

    public void setSignatureDataType(DataType signatureDataType) {
        this.signatureDataType = signatureDataType;
    }
}
