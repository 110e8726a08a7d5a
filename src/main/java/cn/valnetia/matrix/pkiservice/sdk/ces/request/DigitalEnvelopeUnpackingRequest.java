/*
 * Describes a POST call to the "digital-envelope/unpacking" operation of the "ces" service, the
 * reverse of the packet request, returning a DigitalEnvelopeUnpackingResponse. It reuses the
 * encryptType and encryptItemValue names for the certificate lookup and takes the envelope in
 * data. getTextParams turns set fields into text parameters, and unlike the packet request, one
 * field has a default value. check requires nothing.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.DigitalEnvelopeUnpackingResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class DigitalEnvelopeUnpackingRequest extends BaseApiRequest<DigitalEnvelopeUnpackingResponse> {

    /**
     * 加密使用的证书查询类型
     */
    private CertSearchEnum encryptType;

    /**
     * 加密使用的证书查询值
     */
    private String encryptItemValue;

    /**
     * 加密的原文数据格式
     */
    private DataType dataType;

    /**
     * 待解密数据
     */
    private String data;

    /**
     * 期望解密后的原文数据格式
     */
    private DataType unpackingDataType = DataType.BASE64;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "digital-envelope/unpacking";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Fields are added in declaration order under their own names. Strings must pass
        // StringUtils.isNotEmpty, and enums must be non-null.
        ApiHashMap txtParams = new ApiHashMap();
        if (encryptType != null) {
            txtParams.put("encryptType", encryptType);
        }
        if (StringUtils.isNotEmpty(encryptItemValue)) {
            txtParams.put("encryptItemValue", encryptItemValue);
        }
        // The envelope to open is sent as "data", the same key the packet request uses for its
        // plaintext.
        if (StringUtils.isNotEmpty(data)) {
            txtParams.put("data", data);
        }
        if (dataType != null) {
            txtParams.put("dataType", dataType);
        }
        // This condition is normally true, because unpackingDataType starts as DataType.BASE64.
        // The key is left out only after setUnpackingDataType(null).
        if (unpackingDataType != null) {
            txtParams.put("unpackingDataType", unpackingDataType);
        }
        // Custom entries override same-named ones, including an "unpackingDataType" entry
        // replacing the BASE64 default.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<DigitalEnvelopeUnpackingResponse> getResponseClass() {
        return DigitalEnvelopeUnpackingResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public CertSearchEnum getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(CertSearchEnum encryptType) {
        this.encryptType = encryptType;
    }

    public String getEncryptItemValue() {
        return encryptItemValue;
    }

    public void setEncryptItemValue(String encryptItemValue) {
        this.encryptItemValue = encryptItemValue;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DataType getUnpackingDataType() {
        return unpackingDataType;
    }

    /**
     * Passing null here removes the unpackingDataType parameter from the request entirely rather
     * than restoring BASE64.
     */
    public void setUnpackingDataType(DataType unpackingDataType) {
        this.unpackingDataType = unpackingDataType;
    }
}
