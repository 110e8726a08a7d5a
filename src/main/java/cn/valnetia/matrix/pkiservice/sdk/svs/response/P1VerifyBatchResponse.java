/*
 * Response model for batch P1 signature verification: the result list, tagged
 * @ApiListField("data"), holds Result entries each with one Boolean outcome.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiListField;

import java.util.List;

/**
 * P1 批量验签响应
 */
public class P1VerifyBatchResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiListField("data")
    private List<Result> result;

    /**
     * Null until setResult is called; the list given there is kept as is.
     */
    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 验签结果
         */
        private Boolean result;

        /**
         * May be null; unboxing it throws NullPointerException.
         */
        public Boolean getResult() {
            return result;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }

        @Override
        public String toString() {
            // Prints Result{result=true}, or result=null when unset.
            return "Result{" +
                    "result=" + result +
                    '}';
        }
    }
}
