/*
 * Describes a GET call to the svs "cert/crl" method, whose reply is read as a GetCrlResponse. It
 * has no fields of its own, so the only parameters it sends come from udfParams, and check()
 * enforces nothing.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.GetCrlResponse;

import java.util.Map;

public class GetCrlRequest extends BaseApiRequest<GetCrlResponse> {

	@Override
	public String getServiceType() {
		return "svs";
	}

	@Override
	public String getApiMethodName() {
		return "cert/crl";
	}

	@Override
	public Map<String, String> getTextParams() {
		// When udfParams is null the map stays empty and the call carries no parameters.
		ApiHashMap apiParams = new ApiHashMap();
		if (this.udfParams != null) {
			apiParams.putAll(this.udfParams);
		}

		return apiParams;
	}

	@Override
	public Class<GetCrlResponse> getResponseClass() {
		return GetCrlResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public String getExecuteMethod() {
		return "GET";
	}
}
