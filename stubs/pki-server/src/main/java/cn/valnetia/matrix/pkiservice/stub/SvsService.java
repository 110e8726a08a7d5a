/*
 * Maps an svs API name to a verification routine and returns the response data as a map or a list,
 * with unknown names raising a 404 ServiceError. Certificate checks rely on the Store's trusted
 * CAs and CRLs, and the single template accepts a certificate only if it is currently valid,
 * signed by a trusted CA and absent from that issuer's CRLs. P1 and P7 signature results are ANDed
 * with that template whenever a templateId parameter is present. Content verification runs only
 * the checks whose flags are set, and it stops at the first one that fails.
 */
package cn.valnetia.matrix.pkiservice.stub;

import static cn.valnetia.matrix.pkiservice.stub.PkiServer.data;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * PKI 服务替身的 svs 部分（验证）：受信 CA 与 CRL 为启动时给定的，模板只有 default。
 */
public class SvsService {

    private final Store store;

    public SvsService(Store store) {
        this.store = store;
    }

    /** 一次 svs 调用，返回应答的 data */
    public Object handle(String api, Params p) throws Exception {
        switch (api) {
            case "cert/template/verify":
                return checked(template(p.req("templateId"), Store.x509(p.base64("cert"))));
            case "cert/content/verify":
                return checked(content(p));
            case "cert/crl": {
                List<Object> list = new ArrayList<>();
                for (X509CRL crl : store.crls) {
                    list.add(data("crlId", crlId(crl), "issuer", crl.getIssuerX500Principal().getName(),
                            "crl", Store.base64(crl.getEncoded())));
                }
                return list;
            }
            case "cert/crl/verify": {
                X509CRL crl = crl(p.req("crlId"));
                boolean revoked = p.str("cert") != null ? crl.isRevoked(Store.x509(p.base64("cert")))
                        : crl.getRevokedCertificate(serial(p.req("certSn"))) != null;
                return data("result", !revoked, "message", revoked ? "revoked" : "not revoked");
            }
            case "cert/ocsp/verify": {
                String status = ocsp(Store.x509(p.base64("cert")), p.str("caCert") == null ? null : Store.x509(p.base64("caCert")));
                return data("result", "GOOD".equals(status), "status", status);
            }
            case "sign/verify/p1":
                return p1(p, new String[]{p.req("signature")}, new String[]{p.req("data")}, true).get(0);
            case "sign/verify/p1/batch":
                return p1(p, p.req("signatureList").split(",", -1), p.req("dataList").split(",", -1), false);
            case "sign/verify/p7":
                return p7(p, p.bytes("signature", "signatureDataType"),
                        p.str("data") == null ? null : p.bytes("data", "dataType"), true);
            case "sign/verify/p7/batch": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; p.str("p7SignatureList[" + i + "].signature") != null; i++) {
                    String k = "p7SignatureList[" + i + "].";
                    list.add(p7(p, p.bytes(k + "signature", "signatureDataType"),
                            p.str(k + "data") == null ? null : p.bytes(k + "data", k + "dataType"), false));
                }
                return list;
            }
            default:
                throw new ServiceError(404, "no such api svs/" + api);
        }
    }

    /** P1 验签：证书按 signType 找（CERT 为 signItemValue 本身），签名与原文逐对验证 */
    private List<Map<String, Object>> p1(Params p, String[] signatures, String[] data, boolean single) throws Exception {
        if (signatures.length != data.length) {
            throw new ServiceError(400, "signatureList and dataList differ in length");
        }
        String type = p.req("signType");
        String value = p.req("signItemValue");
        X509Certificate cert;
        PublicKey key;
        if ("CERT".equals(type)) {
            cert = Store.x509(Params.decode(value, "BASE64", "signItemValue"));
            key = cert.getPublicKey();
        } else {
            Store.Target target = store.find(type, value, null);
            cert = target.cert == null ? null : Store.x509(target.cert.getEncoded());
            key = cert == null ? target.keyPair.getPublic() : cert.getPublicKey();
        }
        boolean trusted = trusted(p, cert);
        List<Map<String, Object>> results = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            byte[] signature = Params.decode(signatures[i], p.str("signatureDataType", "BASE64"), "signature");
            byte[] original = Params.decode(data[i], p.str("dataType", "BASE64"), "data");
            Map<String, Object> result = data("result", verify(p.str("signatureAlgorithm"), key, signature, original) && trusted);
            if (single && p.bool("returnCert") && cert != null) {
                result.put("cert", Store.base64(cert.getEncoded()));
            }
            results.add(result);
        }
        return results;
    }

    private static boolean verify(String algorithm, PublicKey key, byte[] signature, byte[] data) {
        Signature verifier;
        try {
            verifier = Signature.getInstance(algorithm != null ? algorithm
                    : Store.isSm2(key) ? "SM3withSM2" : "SHA256withRSA", Store.BC);
        } catch (NoSuchAlgorithmException e) {
            throw new ServiceError(400, "unsupported signatureAlgorithm " + algorithm);
        }
        try {
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** P7 验签：data 为分离式签名的原文，给了 cert 时它须是签名者 */
    private Map<String, Object> p7(Params p, byte[] signature, byte[] data, boolean single) throws Exception {
        X509Certificate given = p.str("cert") == null ? null : Store.x509(p.base64("cert"));
        Map<String, Object> result = data("result", false);
        X509Certificate signer = null;
        CMSSignedData signed;
        try {
            signed = new CMSSignedData(signature);
            if (signed.getSignedContent() == null) {
                if (data == null) {
                    throw new ServiceError(400, "missing parameter data");
                }
                signed = new CMSSignedData(new CMSProcessableByteArray(data), signature);
            }
            Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
            for (SignerInformation s : signers) {
                X509CertificateHolder holder = given != null ? new X509CertificateHolder(given.getEncoded())
                        : (X509CertificateHolder) signed.getCertificates().getMatches(s.getSID()).stream().findFirst().orElse(null);
                if (holder == null || !s.getSID().match(holder)
                        || !s.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Store.BC).build(holder))) {
                    return result;
                }
                signer = Store.x509(holder.getEncoded());
            }
            if (signers.isEmpty()) {
                return result;
            }
        } catch (ServiceError e) {
            throw e;
        } catch (Exception e) {
            return result;
        }
        if (trusted(p, signer)) {
            ByteArrayOutputStream original = new ByteArrayOutputStream();
            signed.getSignedContent().write(original);
            result.put("result", true);
            result.put("original", Store.base64(original.toByteArray()));
        }
        if (single && p.bool("returnCert")) {
            result.put("cert", Store.base64(signer.getEncoded()));
        }
        return result;
    }

    /** 给了 templateId 时证书还须通过该模板 */
    private boolean trusted(Params p, X509Certificate cert) {
        return p.str("templateId") == null || template(p.str("templateId"), cert) == null;
    }

    /** 模板 default：有效期内、链到受信 CA、不在所持 CRL 上；返回不通过的原因，通过为 null */
    private String template(String templateId, X509Certificate cert) {
        if (!"default".equals(templateId)) {
            throw new ServiceError(404, "template not found: " + templateId);
        }
        if (cert == null) {
            return "no certificate";
        }
        Date now = new Date();
        if (now.before(cert.getNotBefore()) || now.after(cert.getNotAfter())) {
            return "certificate out of its validity period";
        }
        if (!chained(cert)) {
            return "certificate not issued by a trusted CA";
        }
        return revoked(cert) ? "certificate revoked" : null;
    }

    /** 证书内容验证：只查设了的各项；返回不通过的原因，通过为 null */
    private String content(Params p) {
        X509Certificate cert = Store.x509(p.base64("cert"));
        X509Certificate ca = p.str("caCert") == null ? null : Store.x509(p.base64("caCert"));
        Date now = new Date();
        if (p.bool("verifyNotBefore") && now.before(cert.getNotBefore())) {
            return "certificate not yet valid";
        }
        if (p.bool("verifyNotAfter") && now.after(cert.getNotAfter())) {
            return "certificate expired";
        }
        String subject = p.str("subject");
        if (subject != null && !subject(cert, subject).contains(p.str("subjectValue", ""))) {
            return "subject " + subject + " differs";
        }
        if (p.bool("verifyChain") && !(ca != null ? signedBy(cert, ca) : chained(cert))) {
            return "certificate chain not trusted";
        }
        if (p.bool("verifyCrl") && revoked(cert)) {
            return "certificate revoked";
        }
        return p.bool("ocsp") && !"GOOD".equals(ocsp(cert, ca)) ? "ocsp status not GOOD" : null;
    }

    private static List<String> subject(X509Certificate cert, String name) {
        if (!name.matches("C|ST|L|O|OU|CN")) {
            throw new ServiceError(400, "bad subject " + name);
        }
        List<String> values = new ArrayList<>();
        for (RDN rdn : X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.INSTANCE.attrNameToOID(name))) {
            ASN1Encodable v = rdn.getFirst().getValue();
            values.add(v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString());
        }
        return values;
    }

    /** OCSP 状态取自所持的 caCert（缺省为证书颁发者）的 CRL，不连任何响应器 */
    private String ocsp(X509Certificate cert, X509Certificate ca) {
        if (ca != null && !signedBy(cert, ca)) {
            return "UNKNOWN";
        }
        if (crls(cert.getIssuerX500Principal()).isEmpty()) {
            return "UNKNOWN";
        }
        return revoked(cert) ? "REVOKED" : "GOOD";
    }

    private boolean chained(X509Certificate cert) {
        return store.trustedCas.stream().anyMatch(ca -> signedBy(cert, ca));
    }

    private static boolean signedBy(X509Certificate cert, X509Certificate ca) {
        try {
            cert.verify(Store.x509(ca.getEncoded()).getPublicKey(), Store.BC);
            return cert.getIssuerX500Principal().equals(ca.getSubjectX500Principal());
        } catch (Exception e) {
            return false;
        }
    }

    private boolean revoked(X509Certificate cert) {
        return crls(cert.getIssuerX500Principal()).stream().anyMatch(c -> c.getRevokedCertificate(cert.getSerialNumber()) != null);
    }

    private List<X509CRL> crls(X500Principal issuer) {
        List<X509CRL> held = new ArrayList<>();
        for (X509CRL crl : store.crls) {
            if (crl.getIssuerX500Principal().equals(issuer)) {
                held.add(crl);
            }
        }
        return held;
    }

    private X509CRL crl(String crlId) throws Exception {
        for (X509CRL crl : store.crls) {
            if (crlId(crl).equalsIgnoreCase(crlId)) {
                return crl;
            }
        }
        throw new ServiceError(404, "crl not found: " + crlId);
    }

    /** crlId：CRL DER 的 SHA-1 十六进制 */
    private static String crlId(X509CRL crl) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(crl.getEncoded()));
    }

    private static BigInteger serial(String hex) {
        try {
            return new BigInteger(hex, 16);
        } catch (NumberFormatException e) {
            throw new ServiceError(400, "bad parameter certSn");
        }
    }

    private static Map<String, Object> checked(String failure) {
        return data("result", failure == null, "message", failure == null ? "success" : failure);
    }
}
