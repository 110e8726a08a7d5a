package cn.valnetia.matrix.pkiservice.stub;

/**
 * 服务替身：一次调用的失败，code 与 msg 原样写进应答。
 */
public class ServiceError extends RuntimeException {

    private final int code;

    public ServiceError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
