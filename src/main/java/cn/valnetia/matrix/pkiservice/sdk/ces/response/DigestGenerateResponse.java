/*
 * Reply to a digest request: the reply's "data" object maps into result, whose digest holds the
 * digest value as a string in the service's encoding.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 摘要响应
 */
public class DigestGenerateResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when the reply carries no "data" member, since absent members are left unset.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 摘要值
         */
        private String digest;

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        /**
         * Shows the digest value in full.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "digest='" + digest + '\'' +
                    '}';
        }
    }
}
