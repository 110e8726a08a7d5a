/*
 * Carries the result of a key pair generation call. ApiResponse holds the common response fields,
 * and the ApiField annotation names data as the response field for the nested Result. That Result
 * holds a virtual index, the signing public key and the engine type. Every Result field is a
 * wrapper type or a String, so any value that is never set stays null.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

public class KeyPairGenerateResponse extends ApiResponse {

    private static final long serialVersionUID = 1369538111301222217L;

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

    @SuppressWarnings("serial")
    public static class Result extends ApiObject {
        /**
         * 虚拟索引
         */
        private Integer virtualIndex;

        /**
         * 签名公钥
         */
        private String signPublicKey;

        /**
         * The engine type is kept as a plain String, not as a CryptogramEngineType constant, so
         * whatever text is set is stored and returned unchanged.
         */
        public String getEngineType() {
            return engineType;
        }

        public void setEngineType(String engineType) {
            this.engineType = engineType;
        }

        /**
         * 引擎类型
         */

        private String engineType;


        public Integer getVirtualIndex() {
            return virtualIndex;
        }

        public void setVirtualIndex(Integer virtualIndex) {
            this.virtualIndex = virtualIndex;
        }

        public String getSignPublicKey() {
            return signPublicKey;
        }

        public void setSignPublicKey(String signPublicKey) {
            this.signPublicKey = signPublicKey;
        }

        /**
         * Lists all three fields, and any that were never set appear as the text null.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "virtualIndex=" + virtualIndex +
                    ", signPublicKey='" + signPublicKey + '\'' +
                    ", engineType=" + engineType +
                    '}';
        }
    }

}
