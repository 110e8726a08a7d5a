/*
 * Describes a POST call to the kms "sign/p1/batch" method, whose reply is read as a
 * SignBatchResponse; the P7 batch request uses the same response type. getTextParams copies each
 * set field into an ApiHashMap under its field name and merges udfParams last. check() enforces
 * nothing.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.SignBatchResponse;

import java.util.List;
import java.util.Map;

public class P1SignBatchRequest extends BaseApiRequest<SignBatchResponse> {

	private String certId;
	/**
	 * The whole list goes in as a single "dataList" parameter. An empty list is not null, so it is
	 * still sent.
	 */
	private List<String> dataList;
	/**
	 * dataType and signDataType share the DataType enum but are sent under separate keys.
	 */
	private DataType dataType;
	private SignatureAlgorithm signatureAlgorithm;
	private DataType signDataType;

	private String authorizationCode;

	@Override
	public String getServiceType() {
		return "kms";
	}

	@Override
	public String getApiMethodName() {
		return "sign/p1/batch";
	}

	@Override
	public Map<String, String> getTextParams() {
		ApiHashMap apiParams = new ApiHashMap();
		if (StringUtils.isNotEmpty(certId)) {
			apiParams.put("certId", certId);
		}
		if (dataList != null) {
			apiParams.put("dataList", dataList);
		}
		// Both DataType fields are sent as their toString() text. signatureAlgorithm below is
		// handed to ApiHashMap.put as the enum object itself.
		if (dataType != null) {
			apiParams.put("dataType", dataType.toString());
		}
		if (signatureAlgorithm != null) {
			apiParams.put("signatureAlgorithm", signatureAlgorithm);
		}
		if (signDataType != null) {
			apiParams.put("signDataType", signDataType.toString());
		}
		if (StringUtils.isNotEmpty(authorizationCode)) {
			apiParams.put("authorizationCode", authorizationCode);
		}
		// Merged last, so a udfParams entry with the same name replaces any value put above.
		if (this.udfParams != null) {
			apiParams.putAll(this.udfParams);
		}
		return apiParams;
	}

	@Override
	public Class<SignBatchResponse> getResponseClass() {
		return SignBatchResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {

	}

	@Override
	public String getExecuteMethod() {
		return "POST";
	}

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public List<String> getDataList() {
		return dataList;
	}

	public void setDataList(List<String> dataList) {
		this.dataList = dataList;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public DataType getSignDataType() {
		return signDataType;
	}

	public void setSignDataType(DataType signDataType) {
		this.signDataType = signDataType;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
}
