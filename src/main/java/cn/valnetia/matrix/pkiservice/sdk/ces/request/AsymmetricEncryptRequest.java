/*
 * Describes a POST call to the "asymmetric/encrypt" operation of the "ces" service, the
 * counterpart of the decrypt request. The caller sets the certificate lookup type and value, the
 * plaintext in data, its format, the wanted ciphertext format and the key type. getTextParams then
 * packs only the populated fields into a parameter map, and getResponseClass ties the reply to
 * AsymmetricEncryptResponse. check accepts any combination of fields, including none.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.AsymmetricEncryptResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.KeypairTypeEnum;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class AsymmetricEncryptRequest extends BaseApiRequest<AsymmetricEncryptResponse> {
    /**
     * 加密使用的证书查询类型
     */
    private CertSearchEnum encryptType;

    /**
     * 加密使用的证书查询值
     */
    private String encryptItemValue;

    /**
     * 待加密数据
     */
    private String data;

    /**
     * 加密的原文数据格式
     */
    private DataType dataType;

    /**
     * 加密的密文数据格式
     */
    private DataType encryptDataType;

    /**
     * 密钥填充模式
     */
    private KeypairTypeEnum keyType;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "asymmetric/encrypt";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Each non-null enum and each string accepted by StringUtils.isNotEmpty becomes one entry
        // keyed by its field name. With only data = "abc" set, the map holds just data and any
        // custom parameters.
        ApiHashMap txtParams = new ApiHashMap();
        if (encryptType != null) {
            txtParams.put("encryptType", encryptType);
        }
        if (StringUtils.isNotEmpty(encryptItemValue)) {
            txtParams.put("encryptItemValue", encryptItemValue);
        }
        // The plaintext is sent under the key "data", unlike the decrypt request, which uses
        // "ciphertext" for its input.
        if (StringUtils.isNotEmpty(data)) {
            txtParams.put("data", data);
        }
        if (dataType != null) {
            txtParams.put("dataType", dataType);
        }
        if (encryptDataType != null) {
            txtParams.put("encryptDataType", encryptDataType);
        }
        if (keyType != null) {
            txtParams.put("keyType", keyType);
        }
        // Added after the named fields, so a custom "data" or "keyType" entry takes the place of
        // the value taken from the field.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<AsymmetricEncryptResponse> getResponseClass() {
        return AsymmetricEncryptResponse.class;
    }

    /**
     * Empty, so nothing is rejected before sending; a missing data field is simply left out of the
     * map.
     */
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DataType getEncryptDataType() {
        return encryptDataType;
    }

    public void setEncryptDataType(DataType encryptDataType) {
        this.encryptDataType = encryptDataType;
    }

    public KeypairTypeEnum getKeyType() {
        return keyType;
    }

    public void setKeyType(KeypairTypeEnum keyType) {
        this.keyType = keyType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
