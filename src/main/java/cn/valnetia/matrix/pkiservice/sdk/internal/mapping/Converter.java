package cn.valnetia.matrix.pkiservice.sdk.internal.mapping;

import cn.valnetia.matrix.pkiservice.sdk.ApiException;

/**
 * 泛型转换接口
 */
public interface Converter {
  //泛型转换接口
  <T> T toResponse(String responseStr, Class<T> type) throws ApiException;
}
