/*
 * Reply to a public-key export: "data" maps into result, which carries the key pair's virtual
 * index and its signing and encryption public keys as strings from the service.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 公钥导出响应
 */
public class KeypairExportPublicKeyResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when the reply has no "data" member.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Each field stays null when its member is missing, so one public key can be present without
     * the other.
     */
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
         * 加密公钥
         */
        private String encPublicKey;

        /**
         * Boxed, so a missing index reads as null rather than 0; unboxing that null throws a
         * NullPointerException.
         */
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

        public String getEncPublicKey() {
            return encPublicKey;
        }

        public void setEncPublicKey(String encPublicKey) {
            this.encPublicKey = encPublicKey;
        }

        /**
         * Prints both keys in full.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "virtualIndex=" + virtualIndex +
                    ", signPublicKey='" + signPublicKey + '\'' +
                    ", encPublicKey='" + encPublicKey + '\'' +
                    '}';
        }
    }
}
