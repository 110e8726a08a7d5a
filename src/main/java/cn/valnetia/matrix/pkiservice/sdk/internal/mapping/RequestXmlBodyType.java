/*
 * Declares a type-level annotation kept at runtime, so reflection can read its single string
 * value, which defaults to empty.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求xml报文构造注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RequestXmlBodyType {
  public String value() default "";
}
