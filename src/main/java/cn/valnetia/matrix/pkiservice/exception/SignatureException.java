/*
 * Unchecked exception that carries a plain int code rather than an OpenApiCode, along with a
 * free-text message and a cause.
 */
package cn.valnetia.matrix.pkiservice.exception;

import cn.valnetia.matrix.pkiservice.common.OpenApiCode;

/**
 * 签名或验签异常，带错误码
 */
public class SignatureException extends RuntimeException {

    private static final long serialVersionUID = -2217617203623101376L;

    private final int code;

    public SignatureException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * Without an explicit code, the exception reports 50000, the SYS_ERROR value.
     */
    public SignatureException(String message, Throwable cause) {
        this(OpenApiCode.SYS_ERROR.getCode(), message, cause);
    }

    public int getCode() {
        return code;
    }
}
