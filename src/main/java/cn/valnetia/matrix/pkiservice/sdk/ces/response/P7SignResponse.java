/*
 * Reply to a P7 signing call: "data" maps into result, and signature returns the signed value as
 * the string the service sent.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * P7 签名响应
 */
public class P7SignResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when the reply has no "data" member, since the parsers leave absent members unset.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 签名值
         */
        private String signature;

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        /**
         * Prints the full signature value.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "signature='" + signature + '\'' +
                    '}';
        }
    }
}
