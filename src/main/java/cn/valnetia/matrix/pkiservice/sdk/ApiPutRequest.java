package cn.valnetia.matrix.pkiservice.sdk;

/**
 * 执行 PUT 请求接口
 *
 *
 */
public interface ApiPutRequest<T extends ApiResponse> extends ApiRequest<T> {

    /**
     * 返回 PUT 正文信息
     */
    FileItem getPutBody();
}
