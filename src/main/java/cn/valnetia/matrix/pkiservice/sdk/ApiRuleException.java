/*
 * Exception for a request that fails its rule checks; it carries the error code and message given
 * to ApiException.
 */
package cn.valnetia.matrix.pkiservice.sdk;

/**
 * API 接口的参数验证不通过错误
 *
 *
 */
public class ApiRuleException extends ApiException {

    private static final long serialVersionUID = -7787145910600194272L;

    public ApiRuleException(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
