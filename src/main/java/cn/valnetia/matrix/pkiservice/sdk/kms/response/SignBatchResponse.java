/*
 * Response model for batch signing: the result list, tagged @ApiListField("data"), holds Result
 * entries that each carry one signature value.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiListField;

import java.util.List;

/**
 * 批量签名响应（P1 与 P7）
 */
public class SignBatchResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiListField("data")
    private List<Result> result;

    /**
     * Null until setResult is called; the stored list is the very one passed in.
     */
    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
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

        @Override
        public String toString() {
            // An unset signature prints as signature='null'.
            return "Result{" +
                    "signature='" + signature + '\'' +
                    '}';
        }
    }
}
