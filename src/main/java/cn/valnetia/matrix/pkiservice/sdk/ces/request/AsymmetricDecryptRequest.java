/*
 * Describes a POST call to the "asymmetric/decrypt" operation of the "ces" service. Setters fill
 * fields naming the certificate lookup, the ciphertext, the data formats and the key type, and
 * getTextParams turns whichever of them are set into the request's text parameters. The other
 * overrides return the service, operation path, HTTP method and response class
 * (AsymmetricDecryptResponse), which together with that map describe the whole call. No field is
 * required, because check applies no rule.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.AsymmetricDecryptResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.KeypairTypeEnum;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class AsymmetricDecryptRequest extends BaseApiRequest<AsymmetricDecryptResponse> {

    /**
     * 解密使用的证书查询类型
     */
    private CertSearchEnum decryptType;

    /**
     * 解密使用的证书查询值
     */
    private String decryptItemValue;

    /**
     * 待解密数据
     */
    private String ciphertext;

    /**
     * 加密的原文数据格式
     */
    private DataType dataType;

    /**
     * 加密的密文数据格式
     */
    private DataType decryptDataType;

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
        return "asymmetric/decrypt";
    }

    @Override
    public Map<String, String> getTextParams() {
        // A new map is built on every call, so setter changes made after one call appear in the
        // next. Keys match the field names exactly, and a field left unset is omitted rather than
        // sent blank.
        ApiHashMap txtParams = new ApiHashMap();
        if (decryptType != null) {
            txtParams.put("decryptType", decryptType);
        }
        // String fields go through StringUtils.isNotEmpty, while the enum fields below only need
        // to be non-null.
        if (StringUtils.isNotEmpty(decryptItemValue)) {
            txtParams.put("decryptItemValue", decryptItemValue);
        }
        if (StringUtils.isNotEmpty(ciphertext)) {
            txtParams.put("ciphertext", ciphertext);
        }
        if (dataType != null) {
            txtParams.put("dataType", dataType);
        }
        if (decryptDataType != null) {
            txtParams.put("decryptDataType", decryptDataType);
        }
        if (keyType != null) {
            txtParams.put("keyType", keyType);
        }
        // Custom parameters are copied in last. Under the Map put rule, an entry whose key matches
        // a named field, for example "ciphertext", replaces the value set above.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<AsymmetricDecryptResponse> getResponseClass() {
        return AsymmetricDecryptResponse.class;
    }

    /**
     * No validation is done, so a request with every field unset still yields a map holding only
     * the custom parameters.
     */
    @Override
    public void check() throws ApiRuleException {
    }

    /**
     * Fixed to POST, so the ciphertext travels with the other parameters of a POST request.
     */
    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public CertSearchEnum getDecryptType() {
        return decryptType;
    }

    public void setDecryptType(CertSearchEnum decryptType) {
        this.decryptType = decryptType;
    }

    public String getDecryptItemValue() {
        return decryptItemValue;
    }

    public void setDecryptItemValue(String decryptItemValue) {
        this.decryptItemValue = decryptItemValue;
    }

    public String getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDecryptDataType() {
        return decryptDataType;
    }

    public void setDecryptDataType(DataType decryptDataType) {
        this.decryptDataType = decryptDataType;
    }

    public KeypairTypeEnum getKeyType() {
        return keyType;
    }

    public void setKeyType(KeypairTypeEnum keyType) {
        this.keyType = keyType;
    }
}
