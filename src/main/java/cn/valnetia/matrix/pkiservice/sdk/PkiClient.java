package cn.valnetia.matrix.pkiservice.sdk;

/**
 *
 *
标准阻塞式套接字
 */
public interface PkiClient {
	/**
	 * 执行API请求
	 */
	public <T extends ApiResponse> T execute(ApiRequest<T> request)
			throws ApiException;
	
	/**
	 * 释放客户端连接池
	 */
	public void destroy();
}
