/*
 * Holds the inputs for a batch P1 verification call and turns them into a flat parameter map. The
 * call goes to the "svs" service at "sign/verify/p1/batch", and replies are typed as
 * P1VerifyBatchResponse. A caller sets the fields through the setters, and the overrides then hand
 * BaseApiRequest the service name, the path, the parameters and the response class. It does not
 * override getExecuteMethod, so the HTTP method comes from BaseApiRequest.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P1VerifyBatchResponse;

import java.util.List;
import java.util.Map;

/**
 * P1批量验签
 */
public class P1VerifyBatchRequest extends BaseApiRequest<P1VerifyBatchResponse> {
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
     * 签名数据类型
     */
    private DataType signatureDataType;
    /**
     * 签名列表
     */
    private List<String> signatureList;
    /**
     * 原文列表
     */
    private List<String> dataList;
    /**
     * 原文类型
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
        return "sign/verify/p1/batch";
    }

    /**
     * Builds the map field by field and leaves out any field that is null, so the key is absent
     * rather than sent empty. dataType, signatureAlgorithm and signatureDataType go in as their
     * toString text. signType, both lists and returnCert are passed to ApiHashMap as objects.
     */
    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        // Only templateId is also skipped when it is an empty string. An empty signItemValue is
        // still added.
        if (templateId != null && !"".equals(templateId)) {
            params.put("templateId", templateId);
        }
        if (signType != null) {
            params.put("signType", signType);
        }
        if (signItemValue != null) {
            params.put("signItemValue", signItemValue);
        }
        // Each list is put whole, not split per element, and an empty list is still added. Nothing
        // here checks that signatureList and dataList have the same size.
        if (signatureList != null) {
            params.put("signatureList", signatureList);
        }
        if (dataList != null) {
            params.put("dataList", dataList);
        }
        if (dataType != null) {
            params.put("dataType", dataType.toString());
        }
        if (signatureAlgorithm != null) {
            params.put("signatureAlgorithm", signatureAlgorithm.toString());
        }
        if (returnCert != null) {
            params.put("returnCert", returnCert);
        }
        if (signatureDataType != null) {
            params.put("signatureDataType", this.signatureDataType.toString());
        }
        // User-defined parameters go in last, so under the Map putAll contract one with the same
        // key as a field above, such as "dataType", replaces that field's value.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<P1VerifyBatchResponse> getResponseClass() {
        return P1VerifyBatchResponse.class;
    }

    /**
     * Performs no checks, so it never throws ApiRuleException and any mix of fields, all null
     * included, is passed on.
     */
    @Override
    public void check() throws ApiRuleException {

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

    public DataType getSignatureDataType() {
        return signatureDataType;
    }

    public void setSignatureDataType(DataType signatureDataType) {
        this.signatureDataType = signatureDataType;
    }

    public List<String> getSignatureList() {
        return signatureList;
    }

    public void setSignatureList(List<String> signatureList) {
        this.signatureList = signatureList;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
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
}
