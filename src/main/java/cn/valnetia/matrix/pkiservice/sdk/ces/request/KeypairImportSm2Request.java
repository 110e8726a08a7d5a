/*
 * Builds the parameter map for the "ces" call "keypair/import-sm2-encryption", sent as POST and
 * read back as KeypairImportSm2Response. getTextParams copies four settable fields into the map,
 * each only when present: a card index, the two key strings and a structure number. It then merges
 * udfParams over them. check throws nothing, so a request with no fields set still yields a map.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.KeypairImportSm2Response;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class KeypairImportSm2Request extends BaseApiRequest<KeypairImportSm2Response> {

    /**
     * 密码卡虚拟地址
     */
    private Integer virtualIndex;

    /**
     * 加密私钥base64串
     */
    private String encPrivateKey;

    /**
     * 加密公钥base64串
     */
    private String encPublicKey;

    /**
     * 保护结构编号
     */
    private Integer protectiveStructure;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "keypair/import-sm2-encryption";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        if (this.virtualIndex != null) {
            txtParams.put("virtualIndex", this.virtualIndex);
        }
        // The key strings go in only when StringUtils.isNotEmpty holds for them, while the Integer
        // fields are dropped only when null.
        if (StringUtils.isNotEmpty(this.encPrivateKey)) {
            txtParams.put("encPrivateKey", this.encPrivateKey);
        }

        if(StringUtils.isNotEmpty(this.encPublicKey)){
            txtParams.put("encPublicKey",this.encPublicKey);
        }

        // This unbraced if guards just the next put. With protectiveStructure null and the other
        // three fields set, the map has three keys.
        if(this.protectiveStructure!=null)
            txtParams.put("protectiveStructure",this.protectiveStructure);

        // udfParams are merged after the fields, so a caller-supplied entry with the same key,
        // such as "encPublicKey", replaces the field's value.
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<KeypairImportSm2Response> getResponseClass() {
        return KeypairImportSm2Response.class;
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

    public String getEncPrivateKey() {
        return encPrivateKey;
    }

    public void setEncPrivateKey(String encPrivateKey) {
        this.encPrivateKey = encPrivateKey;
    }

    public String getEncPublicKey() {
        return encPublicKey;
    }

    public void setEncPublicKey(String encPublicKey) {
        this.encPublicKey = encPublicKey;
    }

    public Integer getProtectiveStructure() {
        return protectiveStructure;
    }

    public void setProtectiveStructure(Integer protectiveStructure) {
        this.protectiveStructure = protectiveStructure;
    }
}
