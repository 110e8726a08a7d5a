/*
 * Response model for fetching CRLs: the result list, tagged @ApiListField("data"), holds Result
 * entries each with a CRL id, its issuer and the CRL itself as a string.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiListField;

import java.util.List;

/**
 * CRL 列表响应
 */
public class GetCrlResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiListField("data")
    private List<Result> result;

    /**
     * Null until setResult is called; returned as stored, without copying.
     */
    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * CRL 标识
         */
        private String crlId;

        /**
         * 颁发者
         */
        private String issuer;

        /**
         * CRL
         */
        private String crl;

        public String getCrlId() {
            return crlId;
        }

        public void setCrlId(String crlId) {
            this.crlId = crlId;
        }

        public String getIssuer() {
            return issuer;
        }

        public void setIssuer(String issuer) {
            this.issuer = issuer;
        }

        /**
         * Returned exactly as received; this class neither decodes nor validates it.
         */
        public String getCrl() {
            return crl;
        }

        public void setCrl(String crl) {
            this.crl = crl;
        }

        @Override
        public String toString() {
            // The whole crl string goes into toString, so logging a Result prints the full CRL.
            return "Result{" +
                    "crlId='" + crlId + '\'' +
                    ", issuer='" + issuer + '\'' +
                    ", crl='" + crl + '\'' +
                    '}';
        }
    }
}
