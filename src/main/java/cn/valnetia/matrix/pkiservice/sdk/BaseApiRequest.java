/*
 * Per-request state read back through the ApiRequest getters: optional user parameters, headers, a
 * timestamp and a batch position.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;

import java.util.Map;

/**
 * 请求基类：自定义参数、Header、时间戳与批量顺序
 */
public abstract class BaseApiRequest<T extends ApiResponse> implements ApiRequest<T> {

    /**
     * 用户自定义的业务参数
     */
    protected Map<String, String> udfParams;

    /**
     * Created eagerly so getHeaderMap never returns null; callers add headers to the returned map
     * directly, and ApiHashMap drops null values.
     */
    private Map<String, String> headerMap = new ApiHashMap();

    private Long timestamp;

    private int batchApiOrder;

    /**
     * 添加用户自定义的业务参数
     */
    public void putOtherTextParam(String key, String value) {
        // udfParams stays null until the first call, even when that call's value is null and is
        // not stored.
        if (this.udfParams == null) {
            this.udfParams = new ApiHashMap();
        }
        this.udfParams.put(key, value);
    }

    @Override
    public Map<String, String> getHeaderMap() {
        return this.headerMap;
    }

    @Override
    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getBatchApiOrder() {
        return this.batchApiOrder;
    }

    @Override
    public void setBatchApiOrder(int batchApiOrder) {
        this.batchApiOrder = batchApiOrder;
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }
}
