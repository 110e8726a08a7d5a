/*
 * Builds a "ces" POST request for "sign/p1", whose reply is parsed as P1SignResponse. It carries a
 * search kind (signType) and a search value (signItemValue), plus the data, its DataType, the
 * signature algorithm and the DataType wanted for the output. getTextParams copies each set field
 * under its own name and merges udfParams last. check performs no validation.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.P1SignResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class P1SignRequest extends BaseApiRequest<P1SignResponse> {

    /**
     * 获取证书信息检索字符类型
     */
    private CertSearchEnum signType;
    /**
     * 获取证书信息检索字符
     */
    private String signItemValue;
    /**
     *  待签名数据
     */
    private String data;
    /**
     *  待签名数据类型（Base64串/明文串）
     */
    private DataType dataType;
    /**
     *  需要使用的签名算法
     */
    private SignatureAlgorithm signatureAlgorithm;
    /**
     * 签后数据类型（Base64串/明文串）
     */
    private DataType signDataType;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "sign/p1";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        if (this.signType != null) {
            // signType is handed to ApiHashMap as the enum itself, while dataType and signDataType
            // below are converted with toString first. ApiHashMap decides how a non-String value
            // is rendered.
            txtParams.put("signType", this.signType);
        }
        // String fields are tested with StringUtils.isNotEmpty; the enum fields are tested only
        // against null.
        if (StringUtils.isNotEmpty(this.signItemValue)) {
            txtParams.put("signItemValue", this.signItemValue);
        }
        if (StringUtils.isNotEmpty(this.data)) {
            txtParams.put("data", this.data);
        }

        if (this.dataType != null) {
            txtParams.put("dataType", this.dataType.toString());
        }

        // signatureAlgorithm is passed as the enum, unlike P7SignRequest, which sends
        // signatureAlgorithm.toString().
        if (this.signatureAlgorithm != null) {
            txtParams.put("signatureAlgorithm", this.signatureAlgorithm);
        }

        if (this.signDataType != null) {
            txtParams.put("signDataType", this.signDataType.toString());
        }

        // udfParams are added after all fields, so an entry "signDataType" there, for example,
        // overrides the value set through setSignDataType.
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<P1SignResponse> getResponseClass() {
        return P1SignResponse.class;
    }

    /**
     * check throws nothing, so a request with no fields set yields a map holding only udfParams
     * entries.
     */
    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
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

    public DataType getSignDataType() {
        return signDataType;
    }

    public void setSignDataType(DataType signDataType) {
        this.signDataType = signDataType;
    }
}
