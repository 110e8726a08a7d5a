/*
 * Reply to an envelope-opening request: "data" maps into result, whose data field returns the
 * recovered original content as the string the service sent.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 数字信封解封响应
 */
public class DigitalEnvelopeUnpackingResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when "data" is missing from the reply; the mapper ignores unknown members beside it.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 原文数据
         */
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Prints the recovered content in full.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "data='" + data + '\'' +
                    '}';
        }
    }
}
