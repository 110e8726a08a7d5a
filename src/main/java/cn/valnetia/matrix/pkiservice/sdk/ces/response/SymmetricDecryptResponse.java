/*
 * Holds the reply to a symmetric decryption call and is built like the asymmetric one. ApiResponse
 * supplies the common fields. The nested Result, whose response field the ApiField annotation
 * names as data, carries the decrypted data as a String.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

public class SymmetricDecryptResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * 解密结果
     */
    @SuppressWarnings("serial")
    public static class Result extends ApiObject {

        /**
         * 解密数据
         */
        private String decryptData;

        public String getDecryptData() {
            return decryptData;
        }

        public void setDecryptData(String decryptData) {
            this.decryptData = decryptData;
        }

        /**
         * Writes the decrypted data verbatim into the returned text, and null when unset.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "decryptData='" + decryptData + '\'' +
                    '}';
        }
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
