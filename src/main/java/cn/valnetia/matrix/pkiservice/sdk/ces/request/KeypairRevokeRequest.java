/*
 * Describes the POST call "keypair/revoke" on the "ces" service, whose reply is read as the shared
 * CommonResponse type rather than a type of its own. getTextParams copies the only field,
 * virtualIndex, into the parameter map when it is non-null, followed by any udfParams.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.CommonResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;

import java.util.Map;

/**
 * 删除密钥接口请求参数Model<br>
 *
 */
public class KeypairRevokeRequest extends BaseApiRequest<CommonResponse> {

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
        return "keypair/revoke";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        // With virtualIndex null and no udfParams, the returned map is empty, and check does
        // nothing to stop such a request.
        if (this.virtualIndex != null) {
            txtParams.put("virtualIndex", this.virtualIndex);
        }

        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<CommonResponse> getResponseClass() {
        return CommonResponse.class;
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
