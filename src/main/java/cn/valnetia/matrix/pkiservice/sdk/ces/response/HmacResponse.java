/*
 * Reply to an HMAC request: the reply's "data" object maps into result, and hmac returns the
 * computed value as the service's string.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * HMAC 响应
 */
public class HmacResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when "data" is absent; any members inside it other than hmac are ignored.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * HMAC 值
         */
        private String hmac;

        public String getHmac() {
            return hmac;
        }

        public void setHmac(String hmac) {
            this.hmac = hmac;
        }

        /**
         * Prints the HMAC value in full.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "hmac='" + hmac + '\'' +
                    '}';
        }
    }
}
