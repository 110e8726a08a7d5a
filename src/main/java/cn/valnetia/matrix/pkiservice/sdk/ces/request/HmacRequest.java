/*
 * Describes an HMAC computation through the "hmac" operation of the "ces" service, typed to
 * HmacResponse. The caller sets the input data and its format, the algorithm as a free-form
 * string, the key and the wanted output format. getTextParams sends each set field under its own
 * name, followed by the custom parameters. getExecuteMethod is not overridden, so the HTTP method
 * is whatever BaseApiRequest returns.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.HmacResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class HmacRequest extends BaseApiRequest<HmacResponse> {
    /**
     * 待计算HMAC的原文数据
     */
    private String data;
    /**
     * 原文数据的格式
     */
    private DataType dataType;
    /**
     * HMAC算法类型
     */
    private String hmacAlgorithm;
    /**
     * 期望摘要值的格式
     */
    private DataType digestDataType;
    /**
     * HMAC密钥
     */
    private String hmacKey;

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

    public String getHmacAlgorithm() {
        return hmacAlgorithm;
    }

    /**
     * The algorithm is a plain String rather than an enum, so any text is passed through
     * unchecked; an empty string is filtered out by getTextParams.
     */
    public void setHmacAlgorithm(String hmacAlgorithm) {
        this.hmacAlgorithm = hmacAlgorithm;
    }

    public DataType getDigestDataType() {
        return digestDataType;
    }

    public void setDigestDataType(DataType digestDataType) {
        this.digestDataType = digestDataType;
    }

    public String getHmacKey() {
        return hmacKey;
    }

    /**
     * The key is sent as a text parameter named "hmacKey" alongside the data.
     */
    public void setHmacKey(String hmacKey) {
        this.hmacKey = hmacKey;
    }

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "hmac";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Entries are keyed by field name. The three String fields need StringUtils.isNotEmpty,
        // and the two DataType fields need only be non-null.
        ApiHashMap txtParams = new ApiHashMap();
        if (digestDataType != null) {
            txtParams.put("digestDataType", digestDataType);
        }
        if (dataType != null) {
            txtParams.put("dataType", dataType);
        }
        if (StringUtils.isNotEmpty(hmacAlgorithm)) {
            txtParams.put("hmacAlgorithm", hmacAlgorithm);
        }
        if (StringUtils.isNotEmpty(hmacKey)) {
            txtParams.put("hmacKey", hmacKey);
        }
        if (StringUtils.isNotEmpty(data)) {
            txtParams.put("data", data);
        }
        // Custom parameters come last and win over same-named fields, for example a custom
        // "hmacKey".
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<HmacResponse> getResponseClass() {
        return HmacResponse.class;
    }

    /**
     * No rule is checked, so a request without a key or an algorithm is built the same way.
     */
    @Override
    public void check() throws ApiRuleException {

    }
}
