/*
 * Response model for certificate content verification: the result field, tagged @ApiField("data"),
 * carries one Result with the verification outcome and its message.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 证书内容验证响应
 */
public class CertVerifyContentResponse extends ApiResponse {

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
         * 验证信息
         */
        private String message;

        /**
         * Returns null when the outcome was never set; auto-unboxing that null, as in if
         * (getResult()), throws NullPointerException.
         */
        public Boolean getResult() {
            return result;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            // An empty Result prints as Result{result=null, message='null'}.
            return "Result{" +
                    "result=" + result +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
