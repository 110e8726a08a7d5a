/*
 * Reply to a P1 verification call: "data" maps into result, whose boxed result flag is the
 * verification outcome.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * P1 验签响应
 */
public class P1SignVerifyResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when "data" is absent, so reaching the flag needs two null checks.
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
         * Has three states: true, false, or null when the reply omits the member; unboxing null
         * into a boolean throws a NullPointerException.
         */
        public Boolean getResult() {
            return result;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + result +
                    '}';
        }
    }
}
