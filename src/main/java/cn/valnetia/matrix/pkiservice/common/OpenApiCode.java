/*
 * Fixed table of service error codes, each pairing a number with a Chinese message;
 * CertificateException takes its text from msg, and SignatureException falls back to SYS_ERROR's
 * 50000.
 */
package cn.valnetia.matrix.pkiservice.common;

/**
 * 开放接口错误码
 */
public enum OpenApiCode {
    /**
     * 签名验证失败
     */
    SIGN_VERIFY_FAILED(10001, "签名验证失败"),
    /**
     * 密钥不合法
     */
    KEY_INVALID(10002, "密钥不合法"),
    /**
     * 系统错误
     */
    SYS_ERROR(50000, "系统错误");

    private final int code;

    private final String msg;

    OpenApiCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
