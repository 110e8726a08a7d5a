package cn.valnetia.matrix.pkiservice.stub;

import static cn.valnetia.matrix.pkiservice.stub.PkiServer.data;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;


import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * PKI 服务替身（stand-in）的 kms 部分（云证书）：CSR、导入、授权、延期、吊销、审计与批量签名。
 */
public class KmsService {

    private static final List<String> LIFECYCLE = Arrays.asList("CERT_IMPORT", "CERT_SYNC_AUTH", "CERT_POSTPONE", "CERT_REVOKE");
    private static final List<String> INVOKE = Arrays.asList("SIGN", "DECRYPT", "DIGITAL_ENVELOPE_UNPACKING", "CLOUD_SIGNATURE");
    private static final String[] DN_PARAMS = {"c", "st", "l", "o", "ou", "cn"};
    private static final ASN1ObjectIdentifier[] DN_OIDS = {BCStyle.C, BCStyle.ST, BCStyle.L, BCStyle.O, BCStyle.OU, BCStyle.CN};

    private final Store store;

    public KmsService(Store store) {
        this.store = store;
    }

    /** 一次 kms 调用，返回应答的 data */
    public Object handle(String api, Params p) throws Exception {
        switch (api) {
            case "cloud-cert/csr":
                return csr(p);
            case "cloud-cert/import":
                return importCert(p);
            case "cloud-cert/sync-auth":
                synchronized (store) {
                    Store.CloudCert c = store.cert(p.req("certId"));
                    c.authPublicKeys = p.str("authPublicKeys");
                    c.authId = p.str("authId");
                    store.audit(c.certId, "CERT_SYNC_AUTH");
                    return data("certId", c.certId, "authId", c.authId);
                }
            case "cloud-cert/postpone":
                return postpone(p);
            case "cloud-cert/revoke":
                synchronized (store) {
                    Store.CloudCert c = store.cert(p.req("certId"));
                    c.revoked = true;
                    store.audit(c.certId, "CERT_REVOKE");
                    return data("certId", c.certId);
                }
            case "cloud-cert/lifecycle/audit-list":
                return audits(p, LIFECYCLE);
            case "cloud-cert/invoke/audit-list":
                return audits(p, INVOKE);
            case "sign/p1/batch":
                return signBatch(p, false);
            case "sign/p7/batch":
                return signBatch(p, true);
            default:
                throw new ServiceError(404, "no such api kms/" + api);
        }
    }

    /** 新密钥对与其 PKCS#10 */
    private Object csr(Params p) throws Exception {
        KeyPair pair = Store.generate(p.str("algorithm"), p.integer("keySize"));
        X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
        for (int i = 0; i < DN_PARAMS.length; i++) {
            if (p.str(DN_PARAMS[i]) != null) {
                name.addRDN(DN_OIDS[i], p.str(DN_PARAMS[i]));
            }
        }
        byte[] p10 = new JcaPKCS10CertificationRequestBuilder(name.build(), pair.getPublic())
                .build(signer(Store.isSm2(pair.getPrivate()) ? "SM3withSM2" : "SHA256withRSA", pair.getPrivate())).getEncoded();
        String csrId = store.newId("csr-");
        synchronized (store) {
            store.csrs.put(csrId, pair);
        }
        return data("csrId", csrId, "p10", Base64.getEncoder().encodeToString(p10));
    }

    private Object importCert(Params p) {
        X509Certificate signCert = Store.x509(p.base64("signCert"));
        X509Certificate encCert = p.str("encCert") == null ? null : Store.x509(p.base64("encCert"));
        synchronized (store) {
            KeyPair pair = store.csrs.get(p.req("csrId"));
            if (pair == null) {
                throw new ServiceError(404, "csr not found: " + p.str("csrId"));
            }
            sameKey(signCert, pair.getPublic(), "signCert");
            Store.CloudCert c = new Store.CloudCert();
            c.signCert = signCert;
            c.signKey = pair;
            if (encCert != null) {
                byte[] key = p.base64("privateKey");
                if (Integer.valueOf(1).equals(p.integer("enc"))) {
                    key = unwrap(pair.getPrivate(), key);
                }
                c.encCert = encCert;
                c.encKey = new KeyPair(encCert.getPublicKey(), Store.decodePrivate(key));
            }
            c.managerId = p.str("managerId");
            c.managerName = p.str("managerName");
            c.authPublicKeys = p.str("authPublicKeys");
            c.certId = store.newId("cert-");
            store.certs.put(c.certId, c);
            store.audit(c.certId, "CERT_IMPORT");
            return data("certId", c.certId);
        }
    }

    private Object postpone(Params p) {
        X509Certificate signCert = p.str("signCert") == null ? null : Store.x509(p.base64("signCert"));
        X509Certificate encCert = p.str("encCert") == null ? null : Store.x509(p.base64("encCert"));
        synchronized (store) {
            Store.CloudCert c = store.cert(p.req("certId"));
            if (signCert != null) {
                sameKey(signCert, c.signKey.getPublic(), "signCert");
            }
            if (encCert != null) {
                sameKey(encCert, c.encKey == null ? null : c.encKey.getPublic(), "encCert");
                c.encCert = encCert;
            }
            if (signCert != null) {
                c.signCert = signCert;
            }
            store.audit(c.certId, "CERT_POSTPONE");
            return data("certId", c.certId);
        }
    }

    /** objectives 中的审计事件：time >= startTime，至多 size 条，先早后晚 */
    private Object audits(Params p, List<String> objectives) {
        Long start = p.longValue("startTime");
        Integer size = p.integer("size");
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Event e : store.events) {
                if (size != null && list.size() >= size) {
                    break;
                }
                if (objectives.contains(e.objective) && (start == null || e.time >= start)) {
                    list.add(data("certId", e.certId, "objective", e.objective, "time", e.time));
                }
            }
        }
        return list;
    }

    /** 以云证书签名私钥逐项签 dataList：P1 为签名值，P7 为带签名证书的 CMS SignedData */
    private Object signBatch(Params p, boolean p7) throws Exception {
        String certId = p.req("certId");
        List<byte[]> items = new ArrayList<>();
        for (String item : p.req("dataList").split(",", -1)) {
            items.add(Params.decode(item, p.str("dataType", "BASE64"), "dataList"));
        }
        X509Certificate cert;
        PrivateKey key;
        synchronized (store) {
            Store.CloudCert c = store.cert(certId);
            if (c.authId != null && !c.authId.equals(p.str("authorizationCode"))) {
                throw new ServiceError(409, "bad authorizationCode for " + certId);
            }
            if (c.revoked) {
                throw new ServiceError(409, "certificate revoked: " + certId);
            }
            cert = c.signCert;
            key = c.signKey.getPrivate();
        }
        String algorithm = p.str("signatureAlgorithm", Store.isSm2(key) ? "SM3withSM2" : "SHA256withRSA");
        List<Object> list = new ArrayList<>();
        for (byte[] data : items) {
            ContentSigner signer = signer(algorithm, key);
            byte[] signature;
            if (p7) {
                signature = Store.p7(signer, cert, data, p.bool("attach"));
            } else {
                signer.getOutputStream().write(data);
                signature = signer.getSignature();
            }
            list.add(data("signature", p.out(signature, "signDataType")));
        }
        store.audit(certId, "CLOUD_SIGNATURE");
        return list;
    }

    private static ContentSigner signer(String algorithm, PrivateKey key) {
        try {
            return new JcaContentSignerBuilder(algorithm).setProvider(Store.BC).build(key);
        } catch (Exception e) {
            throw new ServiceError(400, "bad signature algorithm " + algorithm + " for the key");
        }
    }

    /** enc=1 时的加密私钥：以签名私钥解开，SM2 为 C1C3C2，RSA 为逐块 PKCS#1 v1.5 */
    private static byte[] unwrap(PrivateKey key, byte[] data) {
        try {
            if (Store.isSm2(key)) {
                return Store.crypt(false, key, data);
            }
            int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(Store.crypt(false, key, Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new ServiceError(400, "privateKey can't be decrypted");
        }
    }

    /** 证书须载有给定公钥，否则 400 */
    private static void sameKey(X509Certificate cert, PublicKey key, String name) {
        if (key == null || !Arrays.equals(Store.encodePublic(cert.getPublicKey()), Store.encodePublic(key))) {
            throw new ServiceError(400, name + " does not carry the expected public key");
        }
    }
}
