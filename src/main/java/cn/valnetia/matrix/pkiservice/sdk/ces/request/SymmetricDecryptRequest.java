/*
 * Builds the "ces" POST request "symmetric/decrypt", answered as SymmetricDecryptResponse. It
 * carries a card index, a work mode under the key "wordMode", an IV, the data to decrypt with its
 * DataType, and the DataType wanted after decryption. getTextParams adds each set field and then
 * udfParams. check never rejects a request.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.SymmetricDecryptResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SymmetricWorkMode;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class SymmetricDecryptRequest extends BaseApiRequest<SymmetricDecryptResponse> {

    /**
     * 密码卡虚拟地址
     */
    private Integer virtualIndex;
    /**
     * 工作模式
     */
    private SymmetricWorkMode wordMode;
    /**
     * iv
     */
    private String iv;
    /**
     * 待解密数据
     */
    private String data;
    /**
     * 待解密数据类型
     */
    private DataType dataType;
    /**
     * 解密后数据类型
     */
    private DataType decryptDataType;

    @Override
    public String getServiceType() {
        return "ces";
    }


    @Override
    public String getApiMethodName() {
        return "symmetric/decrypt";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        // With virtualIndex 2 and data "xyz" set and nothing else, the map holds exactly the keys
        // "virtualIndex" and "data".
        if (this.virtualIndex != null) {
            txtParams.put("virtualIndex", this.virtualIndex);
        }
        // wordMode is passed as the SymmetricWorkMode enum object, as are dataType and
        // decryptDataType below; ApiHashMap decides their text form.
        if (this.wordMode != null) {
            txtParams.put("wordMode", this.wordMode);
        }

        // iv and data are tested with StringUtils.isNotEmpty, while the other fields are tested
        // only against null. Leaving iv unset simply omits the key.
        if (StringUtils.isNotEmpty(this.iv)) {
            txtParams.put("iv", this.iv);
        }

        if (StringUtils.isNotEmpty(this.data)) {
            txtParams.put("data", this.data);
        }
        if (this.dataType != null) {
            txtParams.put("dataType", this.dataType);
        }

        if (this.decryptDataType != null) {
            txtParams.put("decryptDataType", this.decryptDataType);
        }

        // udfParams are merged after the fields, so an entry such as "iv" replaces the one from
        // setIv.
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<SymmetricDecryptResponse> getResponseClass() {
        return SymmetricDecryptResponse.class;
    }

    /**
     * Nothing is checked; for example, a request with data but no wordMode is still returned as a
     * map.
     */
    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }


    public Integer getVirtualIndex() {
        return virtualIndex;
    }

    public void setVirtualIndex(Integer virtualIndex) {
        this.virtualIndex = virtualIndex;
    }

    public SymmetricWorkMode getWordMode() {
        return wordMode;
    }

    public void setWordMode(SymmetricWorkMode wordMode) {
        this.wordMode = wordMode;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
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

    public DataType getDecryptDataType() {
        return decryptDataType;
    }

    public void setDecryptDataType(DataType decryptDataType) {
        this.decryptDataType = decryptDataType;
    }
}
