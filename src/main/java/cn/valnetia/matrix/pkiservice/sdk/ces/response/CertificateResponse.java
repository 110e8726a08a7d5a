/*
 * Reply listing certificates. "data" maps to a list of Result entries, each holding a certificate
 * id, the signing and encryption certificates and a status string, all kept as the text the
 * service sent.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiListField;

import java.util.List;

/**
 * 证书列表响应
 */
public class CertificateResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiListField("data")
    private List<Result> result;

    /**
     * Null when "data" is absent and empty for an empty array; because the mapper accepts a single
     * value as an array, a lone "data" object yields a one-element list.
     */
    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    /**
     * Private fields are filled directly, since ApiFieldIntrospector makes fields visible to the
     * mapper; the names here match reply members unchanged.
     */
    public static class Result extends ApiObject {
        /**
         * 证书标识
         */
        private String certId;

        /**
         * 签名证书
         */
        private String signCert;

        /**
         * 加密证书
         */
        private String encCert;

        /**
         * 证书状态
         */
        private String status;

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public String getSignCert() {
            return signCert;
        }

        public void setSignCert(String signCert) {
            this.signCert = signCert;
        }

        public String getEncCert() {
            return encCert;
        }

        public void setEncCert(String encCert) {
            this.encCert = encCert;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Prints both certificates in full, so the text grows with their size.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "certId='" + certId + '\'' +
                    ", signCert='" + signCert + '\'' +
                    ", encCert='" + encCert + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
