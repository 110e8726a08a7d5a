/*
 * Describes a POST call to the "engine/digest" operation of the "ces" service, which returns a
 * DigestGenerateResponse. Setters hold the input text, its format, the wanted digest format, the
 * digest algorithm and an optional acceleration flag. getTextParams copies each set value into the
 * parameter map under the field's own name, then adds the custom parameters. check imposes no
 * requirement, so any field may be missing when the request is sent.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.DigestGenerateResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.DigestAlgorithmType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class DigestGenerateRequest extends BaseApiRequest<DigestGenerateResponse> {
    /**
     * 摘要原文值
     */
    private String data;
    /**
     * 摘要原文格式
     */
    private DataType dataType;
    /**
     * 期望摘要数据格式
     */
    private DataType digestDataType;
    /**
     * 摘要算法类型
     */
    private DigestAlgorithmType digestAlgorithm;
    /**
     * 是否加速摘要生成
     */
    private Boolean accelerate;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "engine/digest";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Only data is tested with StringUtils.isNotEmpty; every other field is included as soon
        // as it is non-null.
        ApiHashMap txtParams = new ApiHashMap();
        if (StringUtils.isNotEmpty(data)) {
            txtParams.put("data", data);
        }
        // dataType describes how data is encoded, and digestDataType describes the encoding wanted
        // for the result; the two are sent independently.
        if (null != dataType) {
            txtParams.put("dataType", dataType);
        }

        if (null != digestDataType) {
            txtParams.put("digestDataType", digestDataType);
        }

        if (null != digestAlgorithm) {
            txtParams.put("digestAlgorithm", digestAlgorithm);
        }

        // accelerate is a Boolean rather than a boolean, so it has three states: null leaves
        // "accelerate" out of the map, while false is sent just as true is.
        if (null != accelerate) {
            txtParams.put("accelerate", accelerate);
        }

        // Custom parameters go in last, so one keyed "digestAlgorithm" overrides the enum value
        // put above.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<DigestGenerateResponse> getResponseClass() {
        return DigestGenerateResponse.class;
    }

    /**
     * No checks: a request without data or an algorithm still builds a map.
     */
    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDigestDataType() {
        return digestDataType;
    }

    public void setDigestDataType(DataType digestDataType) {
        this.digestDataType = digestDataType;
    }

    public DigestAlgorithmType getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(DigestAlgorithmType digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public Boolean getAccelerate() {
        return accelerate;
    }

    public void setAccelerate(Boolean accelerate) {
        this.accelerate = accelerate;
    }
}
