/*
 * Builds the "ces" POST request "symmetric/encrypt", answered as SymmetricEncryptResponse, in the
 * same shape as the decrypt request. getTextParams copies each set field: the card index, the work
 * mode (key "wordMode"), the IV, the data with its DataType, and the DataType wanted for the
 * output. It then merges udfParams in. check has an empty body.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.SymmetricEncryptResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SymmetricWorkMode;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class SymmetricEncryptRequest extends BaseApiRequest<SymmetricEncryptResponse> {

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
     * 待加密数据
     */
    private String data;
    /**
     * 待加密数据类型
     */
    private DataType dataType;
    /**
     * 加密后数据类型
     */
    private DataType encryptDataType;

    /**
     * 填入请求的服务类型
     */
    @Override
    public String getServiceType() {
        return "ces";
    }

    /**
     * 填入请求的服务对应的API名称
     */
    @Override
    public String getApiMethodName() {
        return "symmetric/encrypt";
    }

    /**
     * 返回请求的参数
     */
    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        // Integer and enum fields are skipped only when null, and strings when
        // StringUtils.isNotEmpty fails. With virtualIndex 1, wordMode set and data "abc", the map
        // gets those three keys.
        if (this.virtualIndex != null) {
            txtParams.put("virtualIndex", this.virtualIndex);
        }
        // The enum objects for wordMode, dataType and encryptDataType go in without toString,
        // leaving their text form to ApiHashMap.
        if (this.wordMode != null) {
            txtParams.put("wordMode", this.wordMode);
        }

        if (StringUtils.isNotEmpty(this.iv)) {
            txtParams.put("iv", this.iv);
        }

        if (StringUtils.isNotEmpty(this.data)) {
            txtParams.put("data", this.data);
        }
        if (this.dataType != null) {
            txtParams.put("dataType", this.dataType);
        }

        if (this.encryptDataType != null) {
            txtParams.put("encryptDataType", this.encryptDataType);
        }

        // udfParams are merged last, so they override a same-named field such as
        // "encryptDataType".
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        // The map is returned as Map<String, String>, so ApiHashMap is a map of strings whatever
        // value types its put accepted.
        return txtParams;
    }

    /**
     * 返回响应的类型
     */
    @Override
    public Class<SymmetricEncryptResponse> getResponseClass() {
        return SymmetricEncryptResponse.class;
    }

    /**
     * 填入验证请求的逻辑
     */
    @Override
    public void check() throws ApiRuleException {

    }
    /**
     * check above throws nothing, so no combination of fields is rejected by it.
     */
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

    public DataType getEncryptDataType() {
        return encryptDataType;
    }

    public void setEncryptDataType(DataType encryptDataType) {
        this.encryptDataType = encryptDataType;
    }
}
