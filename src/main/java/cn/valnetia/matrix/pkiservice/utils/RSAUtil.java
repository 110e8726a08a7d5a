/*
 * Static helpers for RSA signing, RSA verification and PKCS#7 verification, plus decoding of
 * encoded key bytes into JCA keys. Raw signing and verifying go through the easypki RSASignature,
 * and PKCS#7 checks go through RSAP7Signature. The byte-array verifyRSAP1 overload first decodes
 * its key with toPublicKey and then delegates to the PublicKey overload, so both share one set of
 * exception translations. Checked exceptions become unchecked ones: signature, certificate and
 * algorithm faults become the project SignatureException, bad keys an IllegalArgumentException,
 * and undecodable key bytes the project CertificateException with KEY_INVALID. No state is kept
 * between calls, and each method builds its own signer or verifier.
 */
package cn.valnetia.matrix.pkiservice.utils;

import cn.valnetia.easypki.pkcs7.RSAP7Signature;
import cn.valnetia.easypki.security.RSASignature;
import cn.valnetia.matrix.pkiservice.common.OpenApiCode;
import cn.valnetia.matrix.pkiservice.pkcs7.P7VerifyResult;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import sun.security.rsa.RSAPrivateCrtKeyImpl;
import sun.security.rsa.RSAUtil.KeyType;

public class RSAUtil {
    /**
     * The boolean from verify is returned unchanged. A SignatureException, such as one raised for
     * malformed signature bytes, becomes the project SignatureException carrying the
     * SIGN_VERIFY_FAILED code. An unsupported algorithm name produces a message that includes that
     * name.
     */
    public static boolean verifyRSAP1(byte[] original, byte[] signature, String algorithm, PublicKey publicKey) {
        try {
            RSASignature verifier = new RSASignature(algorithm);
            // initVerify must run before update and verify, and each verifier serves a single
            // call, so no reset is needed.
            verifier.initVerify(publicKey);
            verifier.update(original);
            return verifier.verify(signature);
        } catch (SignatureException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException(OpenApiCode.SIGN_VERIFY_FAILED.getCode(), "签名验证失败", e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("签名验证失败, 不合法的公私钥", e);
        } catch (NoSuchAlgorithmException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException(String.format("暂不支持算法[%s]", algorithm), e);
        }
    }

    /**
     * keyContent must be a DER X.509 SubjectPublicKeyInfo encoding; a bad encoding fails in
     * toPublicKey with KEY_INVALID before any verification starts.
     */
    public static boolean verifyRSAP1(byte[] original, byte[] signature, String algorithm, byte[] keyContent) {
        PublicKey publicKey = toPublicKey(keyContent);
        return verifyRSAP1(original, signature, algorithm, publicKey);
    }

    /**
     * Unlike verifyRSAP1, a signing SignatureException carries no OpenApiCode, and the
     * unsupported-algorithm message does not name the algorithm.
     */
    public static byte[] rsaP1(byte[] original, String algorithm, PrivateKey privateKey) {
        try {
            RSASignature signer = new RSASignature(algorithm);
            signer.initSign(privateKey);
            signer.update(original);
            return signer.sign();
        } catch (SignatureException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("签名失败", e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("签名失败, 不合法的公私钥", e);
        } catch (NoSuchAlgorithmException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("暂不支持当前算法", e);
        }
    }

    /**
     * Here the signed content arrives separately in original and is fed through update before
     * verify, while the two-argument overload relies on content carried inside signData.
     */
    public static P7VerifyResult p7Verify(X509Certificate signerX509, String signData, byte[] original) {
        try {
            RSAP7Signature rsap7Signature = new RSAP7Signature();
            rsap7Signature.addSigner(signerX509);
            rsap7Signature.update(original);
            boolean verify = rsap7Signature.verify(signData, false);
            P7VerifyResult p7VerifyResult = new P7VerifyResult();
            p7VerifyResult.setCert(signerX509);
            // The returned original is whatever the verifier reports as its primary content after
            // verify, not the original argument itself.
            p7VerifyResult.setOriginal(rsap7Signature.getPrimaryContent());
            p7VerifyResult.setResult(verify);
            return p7VerifyResult;
        } catch (CertificateException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("P7签名验证失败，请确认证书内容", e);
        } catch (SignatureException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("P7签名验证失败，签名格式错误", e);
        }
    }

    /**
     * Attached signData; its signer must be signerX509, which is added before verify is called.
     */
    public static P7VerifyResult p7Verify(X509Certificate signerX509, String signData) {
        try {
            RSAP7Signature rsap7Signature = new RSAP7Signature();
            rsap7Signature.addSigner(signerX509);
            boolean verify = rsap7Signature.verify(signData);
            P7VerifyResult p7VerifyResult = new P7VerifyResult();
            p7VerifyResult.setCert(signerX509);
            // No original is passed in here, so getPrimaryContent is the only source of the signed
            // content placed in the result.
            p7VerifyResult.setOriginal(rsap7Signature.getPrimaryContent());
            p7VerifyResult.setResult(verify);
            return p7VerifyResult;
        } catch (CertificateException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("P7签名验证失败，请确认证书内容", e);
        } catch (SignatureException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("P7签名验证失败，签名格式错误", e);
        }
    }

    /**
     * Parses the bytes with the JCA "RSA" KeyFactory; both a bad encoding and a missing RSA
     * factory map to one KEY_INVALID error.
     */
    public static PublicKey toPublicKey(byte[] content) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(content));
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.CertificateException(OpenApiCode.KEY_INVALID, e);
        }
    }

    /**
     * Expects PKCS#8-encoded RSA private-key bytes, parsed by
     * sun.security.rsa.RSAPrivateCrtKeyImpl.newKey; an InvalidKeyException maps to KEY_INVALID,
     * the same as in toPublicKey.
     */
    public static PrivateKey toPrivateKey(byte[] content) {
        try {
            return RSAPrivateCrtKeyImpl.newKey(KeyType.RSA, "PKCS#8", content);
        } catch (InvalidKeyException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.CertificateException(OpenApiCode.KEY_INVALID, e);
        }
    }
}
