/*
 * Requests the "certificate/list" operation of the "ces" service. The class has no fields of its
 * own, so its parameters come only from the custom parameters inherited from BaseApiRequest. It
 * keeps the base class's HTTP method, because getExecuteMethod is not overridden here.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.CertificateResponse;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;

import java.util.Map;

public class CertificateRequest extends BaseApiRequest<CertificateResponse> {
    @Override
    public String getServiceType() {
        return "ces";
    }

    @Override
    public String getApiMethodName() {
        return "certificate/list";
    }

    @Override
    public Map<String, String> getTextParams() {
        // When udfParams is null, the returned map is empty.
        ApiHashMap txtParams = new ApiHashMap();
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class<CertificateResponse> getResponseClass() {
        return CertificateResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }
}
