package cn.valnetia.matrix.pkiservice.sdk;

import java.util.Map;

/**
 * 服务请求客户端的请求接口
 *
 *
 */
public interface ApiRequest<T extends ApiResponse> {

    /**
     * 返回当前请求的服务类型
     *
     * @return 服务类型值
     */
    String getServiceType();

    /**
     * 返回当前请求的方法名
     *
     * @return 请求的方法名
     */
    String getApiMethodName();

    /**
     * 返回当前请求的参数
     *
     * @return 普通业务参数名值对
     */
    Map<String, String> getTextParams();

    /**
     * 返回当前请求的时间戳
     *
     * @return 请求的时间
     */
    Long getTimestamp();

    /**
     * 返回当前请求对应的 Response 实现类
     *
     * @return 返回服务执行 ok 后解析的 Response 对象
     */
    Class<T> getResponseClass();

    /**
     * 返回当前请求的 Header 参数
     *
     * @return 请求需要的 Headers
     */
    Map<String, String> getHeaderMap();

    /**
     * 常规参数检查
     *
     * @throws ApiRuleException 常规检查不通过则抛出 ApiRuleException
     */
    void check() throws ApiRuleException;

    /**
     * 返回当前请求批量执行时的顺序
     *
     * @return 在 batch 方法的请求流中第几个执行
     */
    int getBatchApiOrder();

    /**
     * 设置当前请求批量执行时的顺序
     *
     * @param batchApiOrder 设置请求的执行顺序
     */
    void setBatchApiOrder(int batchApiOrder);

    /**
     * 返回当前请求的执行方法，GET、POST 等
     *
     * @return GET、POST 等请求方法
     */
    String getExecuteMethod();
}
