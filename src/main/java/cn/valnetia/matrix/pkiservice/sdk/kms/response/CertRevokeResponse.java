/*
 * Response model for certificate revocation; the result field, tagged @ApiField("data"), holds a
 * Result with the certificate id.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 证书吊销响应
 */
public class CertRevokeResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null until setResult is called.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Plain mutable holder for the single certId value.
     */
    public static class Result extends ApiObject {
        /**
         * 证书标识
         */
        private String certId;

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        @Override
        public String toString() {
            // An unset certId prints as certId='null'.
            return "Result{" +
                    "certId='" + certId + '\'' +
                    '}';
        }
    }
}
