/*
 * Builds a POST request for the kms call cloud-cert/import. It takes csrId, a signing and an
 * encryption certificate, a private key with an enc value, manager details and authorised public
 * keys. getTextParams copies each set field into an ApiHashMap under the field's own name. It
 * skips strings that StringUtils.isNotEmpty rejects and objects that are null, then adds
 * user-defined parameters. The reply parses as CertImportResponse, and check accepts any
 * combination of fields.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertImportResponse;

import java.util.Map;
import java.util.Set;

public class CertImportRequest extends BaseApiRequest<CertImportResponse> {

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/import";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap params = new ApiHashMap();
        if (StringUtils.isNotEmpty(csrId)) {
            params.put("csrId", csrId);
        }
        if (StringUtils.isNotEmpty(signCert)) {
            params.put("signCert", signCert);
        }
        if (StringUtils.isNotEmpty(encCert)) {
            params.put("encCert", encCert);
        }
        // The private key travels as an ordinary text parameter alongside the certificates.
        if (StringUtils.isNotEmpty(privateKey)) {
            params.put("privateKey", privateKey);
        }
        // enc is an Integer, so a value of 0 is sent, and only null leaves it out.
        if (enc != null) {
            params.put("enc", enc);
        }
        if (StringUtils.isNotEmpty(managerId)) {
            params.put("managerId", managerId);
        }
        if (StringUtils.isNotEmpty(managerName)) {
            params.put("managerName", managerName);
        }
        // An empty set is still sent, because only null is tested.
        if (authPublicKeys != null) {
            params.put("authPublicKeys", authPublicKeys);
        }
        // Added last, so a user-defined entry under any of these keys is put after the field's
        // value.
        if (this.udfParams != null) {
            params.putAll(this.udfParams);
        }
        return params;
    }

    @Override
    public Class<CertImportResponse> getResponseClass() {
        return CertImportResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {
    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    /**
     * These four fields are package-private, so other classes in this package can read or set them
     * without going through the setters.
     */
    String csrId;
    String signCert;
    String encCert;
    String privateKey;
    Integer enc;
    /**
     * The manager details are strings, sent only when StringUtils.isNotEmpty accepts them.
     */
    private String managerId;
    private String managerName;
    private Set<String> authPublicKeys;

    public String getCsrId() {
        return csrId;
    }

    public void setCsrId(String csrId) {
        this.csrId = csrId;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public Integer getEnc() {
        return enc;
    }

    public void setEnc(Integer enc) {
        this.enc = enc;
    }

    /**
     * 管理员ID
     */
    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * 管理员名称
     */
    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    /**
     * 证书授权公钥列表
     */
    public Set<String> getAuthPublicKeys() {
        return authPublicKeys;
    }

    public void setAuthPublicKeys(Set<String> authPublicKeys) {
        this.authPublicKeys = authPublicKeys;
    }

}
