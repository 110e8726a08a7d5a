/*
 * Holds the inputs for a single P1 verification call to the "svs" service at "sign/verify/p1". The
 * call is sent as POST, and replies are typed as P1VerifyResponse. The setters fill the fields,
 * and getTextParams turns the ones that are set into a parameter map, followed by any user-defined
 * parameters. It carries one signature and one original text, unlike the batch request's two
 * lists.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P1VerifyResponse;

import java.util.Map;

/**
 * P1验签
 */
public class P1VerifyRequest extends BaseApiRequest<P1VerifyResponse> {
    /**
     * 模板id
     */
    private String templateId;
    /**
     * 证书查找方式
     */
    private CertSearchEnum signType;
    /**
     * 证书查找值
     */
    private String signItemValue;
    /**
     * 签名值
     */
    private String signature;
    /**
     * 原文
     */
    private String data;
    /**
     * 签名数据类型
     */
    private DataType signatureDataType;
    /**
     * 原文数据类型
     */
    private DataType dataType;
    /**
     * 签名算法
     */
    private SignatureAlgorithm signatureAlgorithm;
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
        return "sign/verify/p1";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Each field is added only when set. The three enum-typed fields go in as their toString
        // text, while signType and returnCert are passed to ApiHashMap as objects.
        ApiHashMap params = new ApiHashMap();
        // templateId, signature and data are skipped when null or empty. signItemValue is skipped
        // only when null, so an empty value is still sent.
        if (templateId != null && !"".equals(templateId)) {
            params.put("templateId", templateId);
        }
        // signType is put as the CertSearchEnum object itself, with no toString call, unlike
        // dataType below.
        if (signType != null) {
            params.put("signType", signType);
        }
        if (signItemValue != null) {
            params.put("signItemValue", signItemValue);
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
        if (signatureAlgorithm != null) {
            params.put("signatureAlgorithm", signatureAlgorithm.toString());
        }
        // A Boolean false is still a set value, so it is sent. Only null leaves the key out.
        if (returnCert != null) {
            params.put("returnCert", returnCert);
        }
        if (signatureDataType != null) {
            params.put("signatureDataType", this.signatureDataType.toString());
        }
        // Added last, so a user-defined entry with a key such as "signature" replaces the value
        // set above, per Map.putAll.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<P1VerifyResponse> getResponseClass() {
        return P1VerifyResponse.class;
    }

    /**
     * Performs no checks, so no ApiRuleException arises here. A request with neither signature nor
     * data is passed on as is.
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

    public CertSearchEnum getSignType() {
        return signType;
    }

    public void setSignType(CertSearchEnum signType) {
        this.signType = signType;
    }

    public String getSignItemValue() {
        return signItemValue;
    }

    public void setSignItemValue(String signItemValue) {
        this.signItemValue = signItemValue;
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

    public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public Boolean getReturnCert() {
        return returnCert;
    }

    public void setReturnCert(Boolean returnCert) {
        this.returnCert = returnCert;
    }

    public DataType getSignatureDataType() {
        return signatureDataType;
    }

    public void setSignatureDataType(DataType signatureDataType) {
        this.signatureDataType = signatureDataType;
    }
}
