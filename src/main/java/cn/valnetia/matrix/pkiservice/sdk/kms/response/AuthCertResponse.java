/*
 * Response model for certificate authorization, whose result field, tagged @ApiField("data"),
 * holds one Result with a certificate id and an authorization id.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 证书授权同步响应
 */
public class AuthCertResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null until setResult is called with a value.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Plain mutable holder; no field is checked or required.
     */
    public static class Result extends ApiObject {
        /**
         * 证书标识
         */
        private String certId;

        /**
         * 授权标识
         */
        private String authId;

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public String getAuthId() {
            return authId;
        }

        public void setAuthId(String authId) {
            this.authId = authId;
        }

        @Override
        public String toString() {
            // Nulls print inside the quotes, so an unset certId shows as certId='null'.
            return "Result{" +
                    "certId='" + certId + '\'' +
                    ", authId='" + authId + '\'' +
                    '}';
        }
    }
}
