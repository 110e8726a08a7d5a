/*
 * Describes a POST call to the "keypair/generate" operation of the "ces" service, returning a
 * KeyPairGenerateResponse. Callers choose a key size, an engine type and an algorithm, and may
 * also provide a key pair as strings. getTextParams sends the two enums by their toString text,
 * sends keySize when non-null, and adds both key strings only when a private key is present. check
 * applies no rules.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.KeyPairGenerateResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.Algorithm;
import cn.valnetia.matrix.pkiservice.sdk.consts.CryptogramEngineType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class KeyPairGenerateRequest extends BaseApiRequest<KeyPairGenerateResponse> {

    /**
     * 密钥长度
     */
    private Integer keySize;

    private CryptogramEngineType cryptogramEngineType;

    private Algorithm algorithm;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "keypair/generate";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        if (keySize != null) {
            txtParams.put("keySize", keySize);
        }
        // Both enums are converted explicitly with toString, so the sent value is exactly what
        // toString returns for the constant.
        if (cryptogramEngineType != null) {
            txtParams.put("cryptogramEngineType", cryptogramEngineType.toString());
        }
        if (algorithm != null) {
            txtParams.put("algorithm", algorithm.toString());
        }

        // the public key is sent together with a supplied private key
        if (StringUtils.isNotEmpty(privateKey)) {
            // The decision rests on privateKey alone: a publicKey set without a privateKey never
            // reaches the map.
            txtParams.put("privateKey", privateKey);
            // Put without its own emptiness check, so whatever publicKey holds, null included, is
            // handed to ApiHashMap.
            txtParams.put("publicKey", publicKey);
        }

        // Added last, so a custom "privateKey" or "keySize" entry replaces the value taken from
        // the fields.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<KeyPairGenerateResponse> getResponseClass() {
        return KeyPairGenerateResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    /**
     * Declared after the methods but used by getTextParams above; both stay null until their
     * setters are called.
     */
    private String privateKey;
    private String publicKey;

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public CryptogramEngineType getCryptogramEngineType() {
        return cryptogramEngineType;
    }

    public void setCryptogramEngineType(CryptogramEngineType cryptogramEngineType) {
        this.cryptogramEngineType = cryptogramEngineType;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
