/*
 * Serializable abstract base for the object carried inside API responses.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import java.io.Serializable;

/**
 * 接口返回值中的 object 对象
 */
public abstract class ApiObject implements Serializable {

    private static final long serialVersionUID = 1L;
}
