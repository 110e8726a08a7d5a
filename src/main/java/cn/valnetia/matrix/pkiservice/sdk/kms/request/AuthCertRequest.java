/*
 * Builds a POST request for the kms call cloud-cert/sync-auth. Callers set certId, the authorised
 * public keys and authId. getTextParams turns the fields that are set into a parameter map, and
 * getResponseClass makes the reply parse as AuthCertResponse. check does no validation, so fields
 * that are missing are simply left out of the map.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.AuthCertResponse;

import java.util.Map;
import java.util.Set;

public class AuthCertRequest extends BaseApiRequest<AuthCertResponse> {

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/sync-auth";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        if (StringUtils.isNotEmpty(certId)) {
            params.put("certId", certId);
        }
        // Only null is skipped here, so an empty set is still put, and ApiHashMap decides how a
        // Set becomes text.
        if (authPublicKeys != null) {
            params.put("authPublicKeys", authPublicKeys);
        }
        if (StringUtils.isNotEmpty(authId)) {
            params.put("authId", authId);
        }
        // User-defined parameters are put after the fields, so an entry named certId,
        // authPublicKeys or authId is written last.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<AuthCertResponse> getResponseClass() {
        return AuthCertResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    /**
     * 证书标识符
     */
    String certId;

    /**
     * 证书授权公钥列表
     */
    private Set<String> authPublicKeys;

    /**
     * 授权ID
     */
    private String authId;


    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public Set<String> getAuthPublicKeys() {
        return authPublicKeys;
    }

    public void setAuthPublicKeys(Set<String> authPublicKeys) {
        this.authPublicKeys = authPublicKeys;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }
}
