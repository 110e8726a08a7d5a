/*
 * Reply to an envelope-packing request: the "data" object maps into result, whose envelope holds
 * the packed digital envelope as the service's string.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.response;

import cn.valnetia.matrix.pkiservice.sdk.ApiObject;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.mapping.ApiField;

/**
 * 数字信封封装响应
 */
public class DigitalEnvelopePacketResponse extends ApiResponse {

    /**
     * 返回信息
     */
    @ApiField("data")
    private Result result;

    /**
     * Null when the reply has no "data" member, so a reply with only code and msg still parses.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result extends ApiObject {
        /**
         * 数字信封
         */
        private String envelope;

        public String getEnvelope() {
            return envelope;
        }

        public void setEnvelope(String envelope) {
            this.envelope = envelope;
        }

        /**
         * Prints the whole envelope string.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "envelope='" + envelope + '\'' +
                    '}';
        }
    }
}
