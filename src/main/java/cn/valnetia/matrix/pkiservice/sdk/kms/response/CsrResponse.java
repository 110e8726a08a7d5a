/*
 * Holds the reply to a CSR request. The response key "data" is bound through @ApiField to a nested
 * Result that carries two strings, csrId and p10. toString prints them in a Result{...} form.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

public class CsrResponse extends ApiResponse {

    @ApiField("data")
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        private String csrId;
        private String p10;

        public String getCsrId() {
            return csrId;
        }

        public void setCsrId(String csrId) {
            this.csrId = csrId;
        }

        public String getP10() {
            return p10;
        }

        public void setP10(String p10) {
            this.p10 = p10;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "csrId='" + csrId + '\'' +
                    ", p10='" + p10 + '\'' +
                    '}';
        }
    }
}
