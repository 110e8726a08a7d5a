/*
 * Reply to an asymmetric encryption call, whose "data" member is mapped into result by the shared
 * parsers; encryptData carries the ciphertext as the service sent it.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 非对称加密响应
 */
public class AsymmetricEncryptResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when the reply has no "data" member, because the parsers leave absent members unset.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 加密数据
         */
        private String encryptData;

        public String getEncryptData() {
            return encryptData;
        }

        public void setEncryptData(String encryptData) {
            this.encryptData = encryptData;
        }

        /**
         * Prints the whole ciphertext.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "encryptData='" + encryptData + '\'' +
                    '}';
        }
    }
}
