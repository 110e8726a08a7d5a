/*
 * Unchecked exception bound to one OpenApiCode: both constructors reuse that code's msg as the
 * exception message, so getMessage and getCode().getMsg() always agree.
 */
package cn.valnetia.matrix.pkiservice.exception;

import cn.valnetia.matrix.pkiservice.common.OpenApiCode;

/**
 * 证书或密钥异常，带错误码
 */
public class CertificateException extends RuntimeException {

    private static final long serialVersionUID = 3556472166410271409L;

    private final OpenApiCode code;

    public CertificateException(OpenApiCode code) {
        super(code.getMsg());
        this.code = code;
    }

    public CertificateException(OpenApiCode code, Throwable cause) {
        super(code.getMsg(), cause);
        this.code = code;
    }

    public OpenApiCode getCode() {
        return code;
    }
}
