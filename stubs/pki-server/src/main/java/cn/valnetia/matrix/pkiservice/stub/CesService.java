package cn.valnetia.matrix.pkiservice.stub;

import static cn.valnetia.matrix.pkiservice.stub.PkiServer.data;

import cn.valnetia.easypki.pkcs7.envelope.EPCMSContentEncryptorBuilder;
import cn.valnetia.easypki.pkcs7.envelope.EPCMSEnvelopedDataGenerator;
import cn.valnetia.easypki.pkcs7.envelope.EPKeyTransEnvelopedRecipient;
import cn.valnetia.easypki.pkcs7.envelope.EPKeyTransRecipientInfoGenerator;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * PKI 服务替身的 ces 部分（密码引擎）。
 */
public class CesService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;

    public CesService(Store store) {
        this.store = store;
    }

    /** 一次 ces 调用，返回应答的 data */
    public Object handle(String api, Params p) throws Exception {
        try {
            switch (api) {
                case "keypair/generate":
                    return generate(p);
                case "keypair/export/publickey": {
                    Store.KeyEntry k = store.key(p.integer("virtualIndex"));
                    return data("virtualIndex", p.integer("virtualIndex"), "signPublicKey", publicKey(k.sign),
                            "encPublicKey", publicKey(k.enc));
                }
                case "keypair/import-sm2-encryption":
                    return importEncryption(p);
                case "keypair/revoke":
                    synchronized (store) {
                        store.key(p.integer("virtualIndex"));
                        store.keys.remove(p.integer("virtualIndex"));
                    }
                    return null;
                case "symmetric/encrypt":
                    return data("encryptData", p.out(symmetric(p, Cipher.ENCRYPT_MODE), "encryptDataType"));
                case "symmetric/decrypt":
                    return data("decryptData", p.out(symmetric(p, Cipher.DECRYPT_MODE), "decryptDataType"));
                case "asymmetric/encrypt": {
                    Store.Target t = store.find(p.str("encryptType"), p.str("encryptItemValue"), p.str("keyType"));
                    return data("encryptData", p.out(Store.crypt(true, t.keyPair.getPublic(), p.bytes("data", "dataType")),
                            "encryptDataType"));
                }
                case "asymmetric/decrypt": {
                    Store.Target t = store.use(p.str("decryptType"), p.str("decryptItemValue"), p.str("keyType"), "DECRYPT");
                    return data("decryptData", p.out(Store.crypt(false, t.keyPair.getPrivate(), p.bytes("ciphertext", "dataType")),
                            "decryptDataType"));
                }
                case "engine/digest": {
                    String alg = p.str("digestAlgorithm", "SM3");
                    MessageDigest digest = MessageDigest.getInstance(alg.startsWith("SHA") ? "SHA-" + alg.substring(3) : alg, Store.BC);
                    return data("digest", p.out(digest.digest(p.bytes("data", "dataType")), "digestDataType"));
                }
                case "hmac": {
                    Mac mac = Mac.getInstance(p.req("hmacAlgorithm"), Store.BC);
                    mac.init(new SecretKeySpec(p.base64("hmacKey"), p.req("hmacAlgorithm")));
                    return data("hmac", p.out(mac.doFinal(p.bytes("data", "dataType")), "digestDataType"));
                }
                case "engine/random/generate": {
                    Integer size = p.integer("size");
                    if (size == null || size < 1) {
                        throw new ServiceError(400, "bad parameter size");
                    }
                    byte[] random = new byte[size];
                    RANDOM.nextBytes(random);
                    return data("random", Base64.getEncoder().encodeToString(random));
                }
                case "sign/p1": {
                    Store.Target t = store.use(p.str("signType"), p.str("signItemValue"), "SIGN", "SIGN");
                    Signature signature = Signature.getInstance(algorithm(p, t.keyPair.getPrivate()), Store.BC);
                    signature.initSign(t.keyPair.getPrivate());
                    signature.update(p.bytes("data", "dataType"));
                    return data("signature", p.out(signature.sign(), "signDataType"));
                }
                case "sign/p1/verify":
                    return data("result", verify(p));
                case "sign/p7":
                    return data("signature", p.out(p7(p), "signDataType"));
                case "digital-envelope/packet":
                    return data("envelope", p.out(packet(p), "envelopeDataType"));
                case "digital-envelope/unpacking":
                    return data("data", p.out(unpacking(p), "unpackingDataType"));
                case "certificate/list":
                    return list();
                default:
                    throw new ServiceError(404, "no such api ces/" + api);
            }
        } catch (GeneralSecurityException | InvalidCipherTextException | CMSException | OperatorCreationException e) {
            throw new ServiceError(400, e.toString());
        }
    }

    private Object generate(Params p) {
        Store.KeyEntry k = new Store.KeyEntry();
        k.algorithm = p.str("algorithm", "SM2");
        k.engineType = p.str("cryptogramEngineType");
        if ("SM4".equals(k.algorithm) || "AES".equals(k.algorithm)) {
            byte[] secret = new byte[16];
            RANDOM.nextBytes(secret);
            k.secret = new SecretKeySpec(secret, k.algorithm);
        } else if (p.str("privateKey") != null) {
            k.sign = new KeyPair(Store.decodePublic(p.base64("publicKey")), Store.decodePrivate(p.base64("privateKey")));
            k.algorithm = Store.isSm2(k.sign.getPrivate()) ? "SM2" : "RSA";
        } else {
            k.sign = Store.generate(k.algorithm, p.integer("keySize"));
        }
        return data("virtualIndex", store.addKey(k), "signPublicKey", publicKey(k.sign), "engineType", k.engineType);
    }

    /** protectiveStructure 1：encPrivateKey 为用该索引签名公钥加密的 SM2 私钥 */
    private Object importEncryption(Params p) throws Exception {
        Store.KeyEntry k = store.key(p.integer("virtualIndex"));
        byte[] d = p.base64("encPrivateKey");
        if (Integer.valueOf(1).equals(p.integer("protectiveStructure"))) {
            if (k.sign == null) {
                throw new ServiceError(400, "no sign key pair on index " + p.integer("virtualIndex"));
            }
            d = Store.crypt(false, k.sign.getPrivate(), d);
        }
        k.enc = new KeyPair(Store.decodePublic(p.base64("encPublicKey")), Store.decodePrivate(d));
        return data("encPublicKey", publicKey(k.enc));
    }

    /** 对称密钥加解密：wordMode CBC（缺省，iv 为十六进制）或 ECB，PKCS7 填充 */
    private byte[] symmetric(Params p, int mode) throws GeneralSecurityException {
        Store.KeyEntry k = store.key(p.integer("virtualIndex"));
        if (k.secret == null) {
            throw new ServiceError(400, "not a symmetric key: " + p.integer("virtualIndex"));
        }
        boolean ecb = "ECB".equals(p.str("wordMode"));
        Cipher cipher = Cipher.getInstance(k.algorithm + (ecb ? "/ECB/PKCS5Padding" : "/CBC/PKCS5Padding"), Store.BC);
        if (ecb) {
            cipher.init(mode, k.secret);
        } else {
            cipher.init(mode, k.secret, new IvParameterSpec(Params.decode(p.req("iv"), "HEX", "iv")));
        }
        return cipher.doFinal(p.bytes("data", "dataType"));
    }

    private boolean verify(Params p) throws GeneralSecurityException {
        Store.KeyEntry k = store.key(p.integer("virtualIndex"));
        if (k.sign == null) {
            throw new ServiceError(400, "no sign key pair on index " + p.integer("virtualIndex"));
        }
        Signature signature = Signature.getInstance(algorithm(p, k.sign.getPublic()), Store.BC);
        signature.initVerify(k.sign.getPublic());
        signature.update(p.bytes("data", "dataType"));
        try {
            return signature.verify(p.bytes("signature", "signatureDataType"));
        } catch (SignatureException e) {
            return false;
        }
    }

    private byte[] p7(Params p) throws Exception {
        Store.Target t = store.use(p.str("signType"), p.str("signItemValue"), "SIGN", "SIGN");
        X509Certificate cert = certificate(t);
        return Store.p7(new JcaContentSignerBuilder(algorithm(p, t.keyPair.getPrivate())).setProvider(Store.BC)
                .build(t.keyPair.getPrivate()), cert, p.bytes("data", "dataType"), p.bool("attach"));
    }

    /** 数字信封：SM2 证书以 SM2 加密内容密钥、SM4-CBC 加密内容，RSA 证书以 RSA PKCS#1 v1.5 与 AES128-CBC */
    private byte[] packet(Params p) throws Exception {
        X509Certificate cert = certificate(store.find(p.str("encryptType"), p.str("encryptItemValue"), null));
        OutputEncryptor encryptor = Store.isSm2(cert.getPublicKey())
                ? new EPCMSContentEncryptorBuilder(GMObjectIdentifiers.sms4_cbc, 16).build()
                : new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(Store.BC).build();
        EPCMSEnvelopedDataGenerator generator = new EPCMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new EPKeyTransRecipientInfoGenerator(cert));
        return generator.generate(new CMSProcessableByteArray(p.bytes("data", "dataType")), encryptor).getEncoded();
    }

    /** 以所找证书的私钥解开信封的第一个接收者 */
    private byte[] unpacking(Params p) throws Exception {
        PrivateKey key = store.use(p.str("encryptType"), p.str("encryptItemValue"), null, "DIGITAL_ENVELOPE_UNPACKING").keyPair.getPrivate();
        RecipientInformation recipient = new CMSEnvelopedData(p.bytes("data", "dataType")).getRecipientInfos().getRecipients().iterator().next();
        return recipient.getContent(new EPKeyTransEnvelopedRecipient(key));
    }

    private List<Object> list() throws Exception {
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            for (Store.CloudCert c : store.certs.values()) {
                list.add(data("certId", c.certId, "signCert", Store.base64(c.signCert.getEncoded()),
                        "encCert", c.encCert == null ? null : Store.base64(c.encCert.getEncoded()), "status", c.revoked ? "REVOKED" : "VALID"));
            }
        }
        return list;
    }

    private static X509Certificate certificate(Store.Target t) {
        if (t.cert == null) {
            throw new ServiceError(400, "a certificate is needed, not a key index");
        }
        return t.cert;
    }

    /** signatureAlgorithm，缺省 SM2 为 SM3withSM2、RSA 为 SHA256withRSA */
    private static String algorithm(Params p, Key key) {
        return p.str("signatureAlgorithm", Store.isSm2(key) ? "SM3withSM2" : "SHA256withRSA");
    }

    private static String publicKey(KeyPair pair) {
        return pair == null ? null : Store.base64(Store.encodePublic(pair.getPublic()));
    }
}
