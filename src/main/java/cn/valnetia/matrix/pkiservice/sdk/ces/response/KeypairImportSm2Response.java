/*
 * Wraps the reply to an SM2 key pair import. The ApiField annotation names data as the response
 * field for the nested Result, which exposes only the encryption public key. The common response
 * fields come from ApiResponse.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

public class KeypairImportSm2Response extends ApiResponse {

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

    public static class Result extends ApiObject {
        /**
         * 加密公钥
         */
        private String encPublicKey;

        public String getEncPublicKey() {
            return encPublicKey;
        }

        public void setEncPublicKey(String encPublicKey) {
            this.encPublicKey = encPublicKey;
        }

        /**
         * Includes the public key in full, so the printed form grows with the key text.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "encPublicKey='" + encPublicKey + '\'' +
                    '}';
        }
    }

}
