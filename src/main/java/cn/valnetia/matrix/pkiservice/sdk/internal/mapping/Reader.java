package cn.valnetia.matrix.pkiservice.sdk.internal.mapping;

import cn.valnetia.matrix.pkiservice.sdk.ApiException;

import java.util.List;

/**
 * 读取接口
 */
public interface Reader {
  //是否存在请求返回字段
  boolean hasReturnField(Object current);
  //从json对象中获取对应的字段值
  Object getPrimitiveObject(Object current);
  //根据请求类型获取对应的响应对象
  Object getObject(Object current, Class<?> type) throws ApiException;
  //获取列表响应对象
  List<?> getListObjects(Object current, Object root, Class<?> type) throws ApiException;
}
