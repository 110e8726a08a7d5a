/*
 * Describes a POST call to the kms service's "cloud-cert/csr" method, whose reply is read as a
 * CsrResponse. Callers fill the fields through setters, and getTextParams turns each field that is
 * set into a parameter of the same name, then merges udfParams last. The request keeps no state
 * beyond these fields, and check() rejects nothing, so any mix of set and unset fields is sent as
 * it stands.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms.request;

import cn.valnetia.matrix.pkiservice.sdk.ApiRuleException;
import cn.valnetia.matrix.pkiservice.sdk.BaseApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.ApiHashMap;
import cn.valnetia.matrix.pkiservice.sdk.internal.util.StringUtils;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CsrResponse;

import java.util.Map;

public class CsrRequest extends BaseApiRequest<CsrResponse> {

    /**
     * Each of these eight fields is sent under a key spelled exactly like the field name. A null
     * value leaves the key out, and for a string so does any value that StringUtils.isNotEmpty
     * rejects.
     */
    private String algorithm;
    private Integer keySize;
    private String cn;
    private String c;
    private String st;
    private String l;
    private String o;
    private String ou;

    @Override
    public String getServiceType() {
        return "kms";
    }

    @Override
    public String getApiMethodName() {
        return "cloud-cert/csr";
    }

    @Override
    public Map<String, String> getTextParams() {
        ApiHashMap apiParams = new ApiHashMap();
        // Only the strings go through StringUtils.isNotEmpty. keySize is an Integer and is checked
        // only for null, so a key size of 0 is still sent.
        if (StringUtils.isNotEmpty(algorithm)) {
            apiParams.put("algorithm", algorithm);
        }
        if (keySize != null) {
            apiParams.put("keySize", keySize);
        }
        if (StringUtils.isNotEmpty(cn)) {
            apiParams.put("cn", cn);
        }
        if (StringUtils.isNotEmpty(c)) {
            apiParams.put("c", c);
        }
        if (StringUtils.isNotEmpty(st)) {
            apiParams.put("st", st);
        }
        if (StringUtils.isNotEmpty(l)) {
            apiParams.put("l", l);
        }
        if (StringUtils.isNotEmpty(o)) {
            apiParams.put("o", o);
        }
        if (StringUtils.isNotEmpty(ou)) {
            apiParams.put("ou", ou);
        }
        // Runs last, so under ordinary Map putAll behaviour a udfParams entry named, for example,
        // "cn" replaces the value taken from the cn field.
        if (udfParams != null) {
            apiParams.putAll(udfParams);
        }
        return apiParams;
    }

    @Override
    public Class<CsrResponse> getResponseClass() {
        return CsrResponse.class;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public String getExecuteMethod() {
        return "POST";
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }
}
