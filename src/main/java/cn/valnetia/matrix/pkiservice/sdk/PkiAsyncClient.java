package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.sdk.async.ApiCallback;

/**
 * Pki 异步客户端接口
 *
 */
public interface PkiAsyncClient {

  /**
   * 执行请求
   *
   * @param request ApiRequest
   * @param matrixCallback ApiCallback 回调
   * @param <T> ApiResponse
   */
  <T extends ApiResponse> void execute(ApiRequest<T> request, ApiCallback<T> matrixCallback)
      throws ApiException;

  /** 销毁客户端 */
  void destroy();
}
