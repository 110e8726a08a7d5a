/*
 * Response model for OCSP verification; the result field, tagged @ApiField("data"), holds one
 * Result pairing a Boolean outcome with a certificate status string.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * OCSP 验证响应
 */
public class OcspVerifyResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 验证结果
         */
        private Boolean result;

        /**
         * 证书状态
         */
        private String status;

        /**
         * Null when absent; unboxing it to boolean then throws NullPointerException.
         */
        public Boolean getResult() {
            return result;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }

        /**
         * Passed through as a plain string; no fixed set of values is enforced here.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // An empty Result prints as Result{result=null, status='null'}.
            return "Result{" +
                    "result=" + result +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
