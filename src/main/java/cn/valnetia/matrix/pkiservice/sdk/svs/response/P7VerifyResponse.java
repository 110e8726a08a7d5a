/*
 * Response model for single P7 signature verification; the result field, tagged @ApiField("data"),
 * holds one Result with a Boolean outcome, the original content and the signing certificate.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * P7 验签响应
 */
public class P7VerifyResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null until setResult is called.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 验签结果
         */
        private Boolean result;

        /**
         * 原文
         */
        private String original;

        /**
         * 签名证书
         */
        private String cert;

        /**
         * TRUE, FALSE or null; unboxing the null case throws NullPointerException, while
         * Boolean.TRUE.equals(getResult()) treats it as false.
         */
        public Boolean getResult() {
            return result;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }

        public String getOriginal() {
            return original;
        }

        public void setOriginal(String original) {
            this.original = original;
        }

        public String getCert() {
            return cert;
        }

        public void setCert(String cert) {
            this.cert = cert;
        }

        @Override
        public String toString() {
            // Both original and cert are printed in full, so the string grows with the content and
            // the certificate.
            return "Result{" +
                    "result=" + result +
                    ", original='" + original + '\'' +
                    ", cert='" + cert + '\'' +
                    '}';
        }
    }
}
