/*
 * Holds the inputs for a batch P7 verification call to the "svs" service at
 * "sign/verify/p7/batch", and replies are typed as P7VerifyBatchResponse. Each item in the batch
 * is a P7Signature pairing a signature with its original data and that data's type. The
 * certificate, signature data type and returnCert are shared by the whole batch. getTextParams
 * flattens the list into indexed keys, one group per item, so the order of the list sets the
 * indexes.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P7VerifyBatchResponse;

import java.util.List;
import java.util.Map;

public class P7VerifyBatchRequest extends BaseApiRequest<P7VerifyBatchResponse> {
    /**
     * 模板Id
     */
    private String templateId;
    /**
     * 签名数据类型
     */
    private DataType signatureDataType;
    /**
     * 证书
     */
    private String cert;
    /**
     * 是否返回证书
     */
    private Boolean returnCert = false;
    /**
     * 用户签名对象 (原始签名对象与原文对象必须对应)
     */
    private List<P7Signature> p7SignatureList;


    /**
     * One batch item: a signature with its original data and that data's type. Each instance
     * becomes three indexed keys in getTextParams.
     */
    public static class P7Signature {
        /**
         * 原文
         */
        private String data;
        /**
         * 原文类型
         */
        private DataType dataType;

        /**
         * 签名值
         */
        private String signature;

        public String getData() {
            return this.data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public DataType getDataType() {
            return this.dataType;
        }

        public void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        public String getSignature() {
            return this.signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }

    @Override
    public String getServiceType() {
        return "svs";
    }

    @Override
    public String getApiMethodName() {
        return "sign/verify/p7/batch";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        // There is no empty check here, so any non-null templateId is added, an empty one too.
        if (templateId != null) {
            params.put("templateId", templateId);
        }
        // returnCert starts as false rather than null, so this key is sent on every request unless
        // a caller sets it to null.
        if (returnCert != null) {
            params.put("returnCert", returnCert);
        }
        if (cert != null) {
            params.put("cert", cert);
        }
        if (signatureDataType != null) {
            params.put("signatureDataType", this.signatureDataType.toString());
        }
        // Example: a list of two items yields p7SignatureList[0].signature,
        // p7SignatureList[0].data, p7SignatureList[0].dataType, then the same three keys with [1].
        // An empty list adds no keys, and a null element throws NullPointerException at
        // get(index).
        if (p7SignatureList != null) {
            for (int index = 0; index < p7SignatureList.size(); index++) {
                params.put("p7SignatureList[" + index + "].signature", p7SignatureList.get(index).getSignature());
                params.put("p7SignatureList[" + index + "].data", p7SignatureList.get(index).getData());
                // The item's fields are put without null checks. dataType is put as the enum
                // object, not its toString text as the shared signatureDataType is.
                params.put("p7SignatureList[" + index + "].dataType", p7SignatureList.get(index).getDataType());
            }
        }
        // Added after the indexed keys, so a user-defined key such as "p7SignatureList[0].data"
        // replaces the item's value, per Map.putAll.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<P7VerifyBatchResponse> getResponseClass() {
        return P7VerifyBatchResponse.class;
    }

    /**
     * Performs no checks, so it never throws ApiRuleException, even for a null or empty signature
     * list.
     */
    @Override
    public void check() throws ApiRuleException {

    }

    public String getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public DataType getSignatureDataType() {
        return this.signatureDataType;
    }

    public void setSignatureDataType(DataType signatureDataType) {
        this.signatureDataType = signatureDataType;
    }

    public String getCert() {
        return this.cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public Boolean getReturnCert() {
        return this.returnCert;
    }

    public void setReturnCert(Boolean returnCert) {
        this.returnCert = returnCert;
    }

    public List<P7Signature> getP7SignatureList() {
        return this.p7SignatureList;
    }

    public void setP7SignatureList(List<P7Signature> p7SignatureList) {
        this.p7SignatureList = p7SignatureList;
    }
}
