/*
 * Describes a POST call to the "digital-envelope/packet" operation of the "ces" service, producing
 * a DigitalEnvelopePacketResponse. The caller names the certificate by lookup type and value,
 * supplies the data and its format, and may pick the format of the resulting envelope.
 * getTextParams emits only the populated fields plus any custom parameters. check performs no
 * validation.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.DigitalEnvelopePacketResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;

import java.util.Map;

public class DigitalEnvelopePacketRequest extends BaseApiRequest<DigitalEnvelopePacketResponse> {

    /**
     * 加密使用的证书查询类型
     */
    private CertSearchEnum encryptType;

    /**
     * 加密使用的证书查询值
     */
    private String encryptItemValue;

    /**
     * 加密的原文数据格式
     */
    private DataType dataType;

    /**
     * 数字信封的待加密数据值
     */
    private String data;

    /**
     * 加密的密文数据格式
     */
    private DataType envelopeDataType;

    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "digital-envelope/packet";
    }

    @Override
    public Map<String, String> getTextParams() {
        // Keys mirror the field names. For example, with encryptType and data set but
        // encryptItemValue empty, the map holds only "encryptType", "data" and any custom entries.
        ApiHashMap txtParams = new ApiHashMap();
        if (encryptType != null) {
            txtParams.put("encryptType", encryptType);
        }
        // The two String fields are filtered with StringUtils.isNotEmpty; the enum fields are
        // filtered only on null.
        if (StringUtils.isNotEmpty(encryptItemValue)) {
            txtParams.put("encryptItemValue", encryptItemValue);
        }
        if (StringUtils.isNotEmpty(data)) {
            txtParams.put("data", data);
        }
        if (dataType != null) {
            txtParams.put("dataType", dataType);
        }
        // envelopeDataType has no default here, so unless a caller sets it the server receives no
        // envelope format parameter.
        if (envelopeDataType != null) {
            txtParams.put("envelopeDataType", envelopeDataType);
        }
        // Merged after the named fields, so same-named custom entries replace them.
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<DigitalEnvelopePacketResponse> getResponseClass() {
        return DigitalEnvelopePacketResponse.class;
    }

    /**
     * Accepts every state, including a request with no data, which is sent with "data" absent.
     */
    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public CertSearchEnum getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(CertSearchEnum encryptType) {
        this.encryptType = encryptType;
    }

    public String getEncryptItemValue() {
        return encryptItemValue;
    }

    public void setEncryptItemValue(String encryptItemValue) {
        this.encryptItemValue = encryptItemValue;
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

    public DataType getEnvelopeDataType() {
        return envelopeDataType;
    }

    public void setEnvelopeDataType(DataType envelopeDataType) {
        this.envelopeDataType = envelopeDataType;
    }
}
