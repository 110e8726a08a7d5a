/*
 * Requests random bytes from the "engine/random/generate" operation of the "ces" service by POST,
 * returning an EngineRandomNumberGenerateResponse. The only parameter is the byte count in size,
 * which getTextParams sends when it is set, alongside any custom parameters.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.EngineRandomNumberGenerateResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;

import java.util.Map;

public class EngineRandomNumberGenerateRequest extends BaseApiRequest<EngineRandomNumberGenerateResponse> {
    /**
     * 随机数字节长度
     */
    private Integer size;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "engine/random/generate";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        // Only null is filtered out. A size of zero or a negative value is still sent, since check
        // applies no range rule.
        if (size != null) {
            txtParams.put("size", size);
        }
        // A custom "size" entry replaces the field's value because it is added afterwards.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<EngineRandomNumberGenerateResponse> getResponseClass() {
        return EngineRandomNumberGenerateResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
