/*
 * Describes one call to the "ces" service under the method name "keypair/export/publickey", sent
 * as POST, with KeypairExportPublicKeyResponse as the reply type. The caller sets virtualIndex,
 * and getTextParams turns it and any udfParams into the parameter map. check adds no validation.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.KeypairExportPublicKeyResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;

import java.util.Map;

/**
 * 导出公钥接口请求参数Model<br>
 *
 */
public class KeypairExportPublicKeyRequest extends BaseApiRequest<KeypairExportPublicKeyResponse> {

    /**
     * 密码卡虚拟地址
     */
    private Integer virtualIndex;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "keypair/export/publickey";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        // virtualIndex is left out when null. With setVirtualIndex(3) and no udfParams, the map
        // holds only the key "virtualIndex".
        if (this.virtualIndex != null) {
            txtParams.put("virtualIndex", this.virtualIndex);
        }

        // udfParams go in last, so an entry keyed "virtualIndex" there replaces the field's value.
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<KeypairExportPublicKeyResponse> getResponseClass() {
        return KeypairExportPublicKeyResponse.class;
    }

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
}
