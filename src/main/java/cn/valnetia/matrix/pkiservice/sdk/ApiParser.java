package cn.valnetia.matrix.pkiservice.sdk;

/**
 * 服务端返回结果解析接口
 *
 */
public interface ApiParser<T> {

    /**
     * 返回服务端的字符数据，解析成 result 对应的 Object
     *
     * @param body API 返回的 Response 中的 Body
     * @return Body 中对应的 Object
     * @throws ApiException Api 解析异常
     */
    T parse(String body) throws ApiException;

    /**
     * 返回当前解析类对应的 Response 定义
     *
     * @throws ApiException Api 解析异常
     * @return Response class
     */
    Class<T> getResponseClass() throws ApiException;
}
