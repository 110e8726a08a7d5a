/*
 * Holds the outcome of an asymmetric decryption call. ApiResponse supplies the common response
 * fields, and the ApiField annotation names data as the response field for the nested Result. That
 * Result carries the decrypted data as a String. Callers read it through
 * getResult().getDecryptData(), and getResult returns null until a Result is set.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

public class AsymmetricDecryptResponse extends ApiResponse {

    private static final long serialVersionUID = 1369538031301222214L;

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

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
         * Includes the decrypted data in full in the returned text, and prints null when none was
         * set.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "decryptData='" + decryptData + '\'' +
                    '}';
        }
    }

}
