/*
 * Builds the "ces" POST request "sign/p1/verify", read back as P1SignVerifyResponse. It carries a
 * signature value, a digest (digst), the data, the card index, the data type, the algorithm and
 * the signature data type. getTextParams emits each set field under its field name and then merges
 * udfParams. check performs no validation, so nothing here requires digst or data to be present.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.P1SignVerifyResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;

import java.util.Map;

public class P1SignVerifyRequest extends BaseApiRequest<P1SignVerifyResponse> {

    /**
     * 验签虚拟地址
     */
    private Integer virtualIndex;
    /**
     *  签名值
     */
    private String signature;

    /**
     * 待签摘要
     */
    private String digst;

    /**
     * 待签名数据类型
     */
    private DataType dataType;

    /**
     * 根据签名时所选类型，传待验签数据
     */
    private String data;

    /**
     * 需要使用的签名算法
     */
    private SignatureAlgorithm signatureAlgorithm;

    /**
     * 签名数据类型
     */
    private DataType signatureDataType;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "sign/p1/verify";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap txtParams = new ApiHashMap();
        if (this.virtualIndex != null) {
            txtParams.put("virtualIndex", this.virtualIndex);
        }
        // Only null is filtered here, so an empty signature "" is still sent. digst and data below
        // also skip "".
        if (this.signature != null) {
            txtParams.put("signature", this.signature);
        }

        // The explicit null and "" test keeps empty digests out. With digst "" and data "abc",
        // only "data" is sent.
        if (this.digst != null && !"".equals(this.digst)) {
            txtParams.put("digst", this.digst);
        }

        // dataType goes in as the enum object, while signatureDataType below is converted with
        // toString. ApiHashMap decides how the enum object is rendered.
        if (this.dataType != null) {
            txtParams.put("dataType", this.dataType);
        }

        if (this.data != null && !"".equals(this.data)) {
            txtParams.put("data", this.data);
        }

        if (this.signatureAlgorithm != null) {
            txtParams.put("signatureAlgorithm", this.signatureAlgorithm);
        }


        if (this.signatureDataType != null) {
            txtParams.put("signatureDataType", this.signatureDataType.toString());
        }

        // Entries merged last win over same-named fields; for example, a udfParams "signature"
        // replaces the one set by setSignature.
        if (this.udfParams != null) {
            txtParams.putAll(this.udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<P1SignVerifyResponse> getResponseClass() {
        return P1SignVerifyResponse.class;
    }

    /**
     * No checks run, so a request with neither digst nor data set is still built into a map.
     */
    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public Integer getVirtualIndex() {
        return virtualIndex;
    }

    public void setVirtualIndex(Integer virtualIndex) {
        this.virtualIndex = virtualIndex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDigst() {
        return digst;
    }

    public void setDigst(String digst) {
        this.digst = digst;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public DataType getSignatureDataType() {
        return signatureDataType;
    }

    public void setSignatureDataType(DataType signatureDataType) {
        this.signatureDataType = signatureDataType;
    }
}
