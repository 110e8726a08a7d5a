/*
 * Checked exception for SDK calls, built either from a service code and message or from an
 * underlying cause.
 */
package cn.valnetia.matrix.pkiservice.sdk;

/**
 * 客户端异常
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = -238091758285157331L;

    private int errCode;

    private String errMsg;

    public ApiException(int errCode, String errMsg) {
        super(errCode + ":" + errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * Leaves errCode at 0 and errMsg null; the message text comes from the cause.
     */
    public ApiException(Throwable cause) {
        super(cause);
    }

    public int getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }
}
