package cn.valnetia.matrix.pkiservice.sdk.internal.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 响应结果映射实体实体字段为列表类型时使用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ApiListType {
  /**
   * 列表行元素类型名称
   */
  public String value() default "";
}
