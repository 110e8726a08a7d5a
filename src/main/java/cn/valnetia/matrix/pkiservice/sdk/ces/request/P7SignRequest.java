/*
 * Builds the "ces" POST request "sign/p7", answered as P7SignResponse. Like the P1 sign request,
 * it carries a search kind (signType), a search value (signItemValue), data of a given DataType
 * and a chosen algorithm. It adds a Boolean attach flag. getTextParams copies the set fields into
 * the map and then merges udfParams; check never rejects anything.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.P7SignResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class P7SignRequest extends BaseApiRequest<P7SignResponse> {

    /**
     * 获取证书信息检索字符类型
     */
    private CertSearchEnum signType;

    /**
     * 获取证书信息检索字符
     */
    private String signItemValue;

    /**
     * 待签名数据
     */
    private String data;

    /**
     * 待签名数据类型
     */
    private DataType dataType;

    /**
     * 需要使用的签名算法
     */
    private SignatureAlgorithm signatureAlgorithm;

    /**
     * 是否使用原文
     */
    private Boolean attach;

    /**
     * 签后数据类型
     */
    private DataType signDataType;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "sign/p7";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        // signType is passed as the enum object, while the other enums here (dataType,
        // signatureAlgorithm and signDataType) are converted with toString first.
        if (this.signType != null) {
            txtParams.put("signType", this.signType);
        }
        // String fields go in only when StringUtils.isNotEmpty holds. Null enums and a null attach
        // are simply omitted.
        if (StringUtils.isNotEmpty(this.signItemValue)) {
            txtParams.put("signItemValue", this.signItemValue);
        }
        if (StringUtils.isNotEmpty(this.data)) {
            txtParams.put("data", this.data);
        }

        if (this.dataType != null) {
            txtParams.put("dataType", this.dataType.toString());
        }

        // signatureAlgorithm is converted with toString here, whereas P1SignRequest passes the
        // enum itself.
        if (this.signatureAlgorithm != null) {
            txtParams.put("signatureAlgorithm", this.signatureAlgorithm.toString());
        }

        // attach is a Boolean, so it has three states: null leaves the key out, and false is sent
        // just like true.
        if (this.attach != null) {
            txtParams.put("attach", this.attach);
        }

        if (this.signDataType != null) {
            txtParams.put("signDataType", this.signDataType.toString());
        }

        // udfParams are merged last, so they can override any field; for example, an "attach"
        // entry replaces the flag from setAttach.
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<P7SignResponse> getResponseClass() {
        return P7SignResponse.class;
    }

    /**
     * There is no validation, so a request with no data or signType still produces a map.
     */
    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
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

    public Boolean getAttach() {
        return attach;
    }

    public void setAttach(Boolean attach) {
        this.attach = attach;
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

    public DataType getSignDataType() {
        return signDataType;
    }

    public void setSignDataType(DataType signDataType) {
        this.signDataType = signDataType;
    }
}
