package cn.valnetia.matrix.pkiservice.stub;

import cn.valnetia.easypki.crypto.SM2AsymmetricCipher;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * PKI 服务替身的内存状态：密钥（按 virtualIndex）、云证书、CSR、审计事件、受信 CA 与 CRL。
 * 所有方法同步，服务替身的各处理线程共用一个实例。
 */
public class Store {

    public static final Provider BC = new BouncyCastleProvider();
    private static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    /** ces 密钥：非对称的签名对与加密对，或对称密钥 */
    public static class KeyEntry {
        public String algorithm;
        public String engineType;
        public KeyPair sign;
        public KeyPair enc;
        public SecretKey secret;
    }

    /** kms 云证书 */
    public static class CloudCert {
        public String certId;
        public X509Certificate signCert;
        public X509Certificate encCert;
        public KeyPair signKey;
        public KeyPair encKey;
        public String authId;
        public String authPublicKeys;
        public String managerId;
        public String managerName;
        public boolean revoked;
    }

    /** 审计事件 */
    public static class Event {
        public final String certId;
        public final String objective;
        public final long time;

        Event(String certId, String objective, long time) {
            this.certId = certId;
            this.objective = objective;
            this.time = time;
        }
    }

    /** 一次查找的结果：证书（KEY_INDEX 时为 null）、密钥对及其所属云证书 */
    public static class Target {
        public X509Certificate cert;
        public KeyPair keyPair;
        public CloudCert owner;
    }

    public final List<X509Certificate> trustedCas;
    public final List<X509CRL> crls;
    public final Map<Integer, KeyEntry> keys = new LinkedHashMap<>();
    public final Map<String, CloudCert> certs = new LinkedHashMap<>();
    public final Map<String, KeyPair> csrs = new LinkedHashMap<>();
    public final List<Event> events = new ArrayList<>();
    private int nextIndex = 1;
    private int nextId = 1;

    public Store(List<X509Certificate> trustedCas, List<X509CRL> crls) {
        this.trustedCas = trustedCas;
        this.crls = crls;
    }

    public synchronized int addKey(KeyEntry entry) {
        keys.put(nextIndex, entry);
        return nextIndex++;
    }

    public synchronized KeyEntry key(Integer virtualIndex) {
        KeyEntry entry = virtualIndex == null ? null : keys.get(virtualIndex);
        if (entry == null) {
            throw new ServiceError(404, "key not found: " + virtualIndex);
        }
        return entry;
    }

    /** 新的 certId、csrId、authId 等 */
    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public synchronized void audit(String certId, String objective) {
        events.add(new Event(certId, objective, System.currentTimeMillis()));
    }

    /**
     * 按 CertSearchEnum 名与查询值找证书与密钥对；keyType（SIGN|ENCRYPT）缺省时取匹配证书的那一对，
     * 按 CERT_ID、CERT_DN、CERT_CN 与 KEY_INDEX 找时取签名对。
     */
    public synchronized Target find(String type, String value, String keyType) {
        if (type == null || value == null) {
            throw new ServiceError(400, "missing search type or value");
        }
        Target target = new Target();
        if ("KEY_INDEX".equals(type)) {
            KeyEntry entry;
            try {
                entry = key(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                throw new ServiceError(400, "bad key index " + value);
            }
            target.keyPair = "ENCRYPT".equals(keyType) ? entry.enc : entry.sign;
            if (target.keyPair == null) {
                throw new ServiceError(404, "no " + keyType + " key pair on index " + value);
            }
            return target;
        }
        for (CloudCert c : certs.values()) {
            boolean enc = matches(type, value, c, c.encCert);
            if (enc || matches(type, value, c, c.signCert)) {
                target.owner = c;
                boolean useEnc = keyType == null ? enc : "ENCRYPT".equals(keyType);
                target.cert = useEnc ? c.encCert : c.signCert;
                target.keyPair = useEnc ? c.encKey : c.signKey;
                if (target.cert == null || target.keyPair == null) {
                    throw new ServiceError(404, "certificate " + c.certId + " has no such key pair");
                }
                return target;
            }
        }
        throw new ServiceError(404, "certificate not found: " + type + " " + value);
    }

    /**
     * 为签名、解密、拆信封等使用而查找：已吊销的云证书 409，使用记入调用审计。
     */
    public synchronized Target use(String type, String value, String keyType, String objective) {
        Target target = find(type, value, keyType);
        if (target.owner != null) {
            if (target.owner.revoked) {
                throw new ServiceError(409, "certificate revoked: " + target.owner.certId);
            }
            audit(target.owner.certId, objective);
        }
        return target;
    }

    public synchronized CloudCert cert(String certId) {
        CloudCert c = certId == null ? null : certs.get(certId);
        if (c == null) {
            throw new ServiceError(404, "certificate not found: " + certId);
        }
        return c;
    }

    private static boolean matches(String type, String value, CloudCert c, X509Certificate cert) {
        if (cert == null) {
            return false;
        }
        try {
            switch (type) {
                case "CERT":
                    return Base64.getMimeDecoder().decode(value).length > 0
                            && MessageDigest.isEqual(Base64.getMimeDecoder().decode(value), cert.getEncoded());
                case "CERT_ID":
                    return value.equals(c.certId) && cert == c.signCert;
                case "SN_HEX":
                    return new BigInteger(value, 16).equals(cert.getSerialNumber());
                case "SN_DEC":
                    return new BigInteger(value).equals(cert.getSerialNumber());
                case "TN_HASH":
                    return value.equalsIgnoreCase(Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
                case "CERT_DN":
                    return new X500Principal(value).equals(cert.getSubjectX500Principal()) && cert == c.signCert;
                case "CERT_CN":
                    return value.equals(commonName(cert)) && cert == c.signCert;
                default:
                    throw new ServiceError(400, "unsupported search type " + type);
            }
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ServiceError e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceError(500, e.toString());
        }
    }

    public static String commonName(X509Certificate cert) {
        RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** 新密钥对：SM2（sm2p256v1）或 RSA（keySize 位，缺省 2048） */
    public static KeyPair generate(String algorithm, Integer keySize) {
        try {
            if ("RSA".equals(algorithm)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(keySize == null ? 2048 : keySize);
                return generator.generateKeyPair();
            }
            if (algorithm != null && !"SM2".equals(algorithm)) {
                throw new ServiceError(400, "unsupported algorithm " + algorithm);
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            return generator.generateKeyPair();
        } catch (ServiceError e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceError(400, e.toString());
        }
    }

    public static boolean isSm2(java.security.Key key) {
        return !"RSA".equals(key.getAlgorithm());
    }

    /** 公钥编码：SM2 为 65 字节未压缩点，RSA 为 DER SubjectPublicKeyInfo */
    public static byte[] encodePublic(PublicKey key) {
        if (isSm2(key)) {
            try {
                return ((BCECPublicKey) KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(key.getEncoded())))
                        .getQ().getEncoded(false);
            } catch (Exception e) {
                throw new ServiceError(500, e.toString());
            }
        }
        return key.getEncoded();
    }

    /** SM2 公钥点或 RSA SubjectPublicKeyInfo 还原为公钥 */
    public static PublicKey decodePublic(byte[] encoded) {
        try {
            if (encoded.length == 65) {
                return new BCECPublicKey("EC", new ECPublicKeySpec(SM2.getCurve().decodePoint(encoded), SM2),
                        org.bouncycastle.jce.provider.BouncyCastleProvider.CONFIGURATION);
            }
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new ServiceError(400, "bad public key");
        }
    }

    /** SM2 的 32 字节 d 或 RSA PKCS#8 还原为私钥 */
    public static PrivateKey decodePrivate(byte[] encoded) {
        try {
            if (encoded.length <= 32) {
                return new BCECPrivateKey("EC", new ECPrivateKeySpec(new BigInteger(1, encoded), SM2),
                        org.bouncycastle.jce.provider.BouncyCastleProvider.CONFIGURATION);
            }
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new ServiceError(400, "bad private key");
        }
    }

    /** 非对称加解密：SM2 为 C1C3C2，RSA 为 PKCS#1 v1.5 */
    public static byte[] crypt(boolean encrypt, Key key, byte[] data) throws GeneralSecurityException, InvalidCipherTextException {
        if (!Store.isSm2(key)) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        }
        SM2AsymmetricCipher cipher = new SM2AsymmetricCipher();
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
        cipher.update(data);
        return cipher.doFinal();
    }

    /** DER 证书，由 Bouncy Castle 解析（SM2 公钥也可用） */
    public static X509Certificate x509(byte[] der) {
        try {
            return (X509Certificate) Objects.requireNonNull(CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(der)));
        } catch (Exception e) {
            throw new ServiceError(400, "bad certificate");
        }
    }

    /** 带签名证书的 CMS SignedData，attach 时含原文 */
    public static byte[] p7(ContentSigner signer, X509Certificate cert, byte[] data, boolean attach) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(signer, cert));
        generator.addCertificate(new JcaX509CertificateHolder(cert));
        return generator.generate(new CMSProcessableByteArray(data), attach).getEncoded();
    }

    /** 应答中的二进制：Base64 */
    public static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
