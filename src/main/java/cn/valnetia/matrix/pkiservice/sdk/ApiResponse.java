/*
 * Base of every typed reply, with the reply's data held in subclass fields; success is decided
 * only by code.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务响应基类：code、msg 取自应答，body、params 由客户端设置
 */
public abstract class ApiResponse implements Serializable {

    private static final long serialVersionUID = 5014379068811962022L;

    /**
     * 返回码，0 为成功
     */
    private int code;

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 应答原文
     */
    private String body;

    /**
     * 请求的业务参数
     */
    private Map<String, String> params;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the stored map itself, so the caller's changes show in the response.
     */
    public Map<String, String> getParams() {
        return this.params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 是否成功
     */
    public boolean isSuccess() {
        // A reply that never set code also counts as success, because the int field defaults to 0;
        // a code of 10001 or 50000 reads as failure.
        return this.code == 0;
    }
}
