package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;

/**
 * 通用响应，无返回数据
 */
public class CommonResponse extends ApiResponse {
}
