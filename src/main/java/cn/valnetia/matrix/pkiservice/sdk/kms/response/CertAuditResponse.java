/*
 * Response model for the certificate lifecycle audit: the result list, tagged
 * @ApiListField("data"), holds Result entries with a certificate id, an operation type and a time
 * in milliseconds.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiListField;

import java.util.List;

/**
 * 证书生命周期审计响应
 */
public class CertAuditResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiListField("data")
    private List<Result> result;

    /**
     * Null until setResult is called; the list is stored and returned as given, without copying.
     */
    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 证书标识
         */
        private String certId;

        /**
         * 操作类型
         */
        private String objective;

        /**
         * 操作时间（毫秒）
         */
        private Long time;

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public String getObjective() {
            return objective;
        }

        public void setObjective(String objective) {
            this.objective = objective;
        }

        /**
         * Boxed Long, so an absent time stays null, and unboxing it into a long throws
         * NullPointerException.
         */
        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // Strings are quoted and time is not, for example Result{certId='c1', objective='x',
            // time=42}; an unset time prints as time=null.
            return "Result{" +
                    "certId='" + certId + '\'' +
                    ", objective='" + objective + '\'' +
                    ", time=" + time +
                    '}';
        }
    }
}
