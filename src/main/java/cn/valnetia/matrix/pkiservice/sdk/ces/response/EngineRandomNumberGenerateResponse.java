/*
 * Reply to a random-number request: "data" maps into result, and random returns the generated
 * value as a string, in the form the service chose.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 随机数生成响应
 */
public class EngineRandomNumberGenerateResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when the reply lacks "data", because the parsers leave absent members unset.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 随机数
         */
        private String random;

        public String getRandom() {
            return random;
        }

        public void setRandom(String random) {
            this.random = random;
        }

        /**
         * Prints the random value itself.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "random='" + random + '\'' +
                    '}';
        }
    }
}
