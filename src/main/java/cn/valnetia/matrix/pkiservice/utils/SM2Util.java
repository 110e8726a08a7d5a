/*
 * Static helpers for SM2, the Chinese national elliptic-curve algorithm: signing, verifying,
 * encrypting and decrypting through easypki classes, plus decoding raw key bytes. Byte-array entry
 * points first decode keys through toPublicKey or toPrivateKey, so length and format checks run
 * before any crypto work. Signing and verifying translate exceptions the same way RSAUtil does.
 * encrypt and decrypt turn any failure, including a rejected key, into CertificateException with
 * SYS_ERROR.
 */
package cn.valnetia.matrix.pkiservice.utils;

import cn.valnetia.easypki.crypto.ECKeyGenerator;
import cn.valnetia.easypki.crypto.SM2AsymmetricCipher;
import cn.valnetia.easypki.provider.asymmetric.sm2.SM2BCPublicKey;
import cn.valnetia.easypki.security.SM2Signature;
import cn.valnetia.matrix.pkiservice.common.OpenApiCode;
import cn.valnetia.matrix.pkiservice.exception.CertificateException;

import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.Cipher;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;

public class SM2Util {
    /**
     * A public key must be exactly 65 bytes, the size of an uncompressed point on a 256-bit curve:
     * one prefix byte plus two 32-byte coordinates.
     */
    public static final Integer PUBLIC_KEY_LENGTH = 65;

    /**
     * SM2 signing needs the public key as well as the private key, so initSign receives both.
     */
    public static byte[] sm2P1(byte[] original, ECPublicKey publicKey, ECPrivateKey privateKey) {
        try {
            SM2Signature signer = new SM2Signature();
            signer.initSign(privateKey, publicKey);
            signer.update(original);
            return signer.sign();
        } catch (SignatureException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException("签名失败", e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("签名失败, 不合法的密钥", e);
        }
    }

    /**
     * No algorithm parameter exists here because SM2Signature is built without one; the exception
     * mapping matches RSAUtil.verifyRSAP1.
     */
    public static boolean verifySM2P1(byte[] original, byte[] signature, ECPublicKey publicKey) {
        try {
            SM2Signature verifier = new SM2Signature();
            verifier.initVerify(publicKey);
            verifier.update(original);
            return verifier.verify(signature);
        } catch (SignatureException e) {
            throw new cn.valnetia.matrix.pkiservice.exception.SignatureException(OpenApiCode.SIGN_VERIFY_FAILED.getCode(), "签名验证失败", e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("签名验证失败, 不合法的公私钥", e);
        }
    }

    /**
     * Unlike RSAUtil, publicKey holds the raw 65-byte point and not an X.509 DER structure.
     */
    public static boolean verifySM2P1(byte[] original, byte[] signature, byte[] publicKey) {
        SM2BCPublicKey sm2BCPublicKey = toPublicKey(publicKey);
        return verifySM2P1(original, signature, sm2BCPublicKey);
    }

    public static SM2BCPublicKey toPublicKey(byte[] content) {
        // The length check runs before the constructor, so a 64-byte key or a 91-byte
        // X.509-wrapped key is rejected here with KEY_INVALID.
        if (PUBLIC_KEY_LENGTH != content.length) throw new CertificateException(OpenApiCode.KEY_INVALID);
        try {
            return new SM2BCPublicKey(content);
        } catch (InvalidKeyException e) {
            throw new CertificateException(OpenApiCode.KEY_INVALID, e);
        }
    }

    /**
     * content is the private scalar passed to ECKeyGenerator.generateByUserD; there is no length
     * check here, so rejection depends on that method throwing InvalidKeyException.
     */
    public static BCECPrivateKey toPrivateKey(byte[] content) {
        try {
            return ECKeyGenerator.generateByUserD(content);
        } catch (InvalidKeyException e) {
            throw new CertificateException(OpenApiCode.KEY_INVALID, e);
        }
    }

    /**
     * Key decoding sits inside the try, so an invalid private key surfaces as SYS_ERROR, not
     * KEY_INVALID.
     */
    public static byte[] decrypt(byte[] privateKey, byte[] data) {
        try {
            BCECPrivateKey bcecPrivateKey = toPrivateKey(privateKey);
            SM2AsymmetricCipher decryptor = new SM2AsymmetricCipher();
            decryptor.init(Cipher.DECRYPT_MODE, bcecPrivateKey);
            // The whole ciphertext goes in through one update call, and the plaintext is taken
            // from doFinal.
            decryptor.update(data);
            return decryptor.doFinal();
        } catch (Exception e) {
            throw new CertificateException(OpenApiCode.SYS_ERROR);
        }
    }

    /**
     * A public key of the wrong length is likewise reported as SYS_ERROR, because the KEY_INVALID
     * exception from toPublicKey is caught by the broad handler below.
     */
    public static byte[] encrypt(byte[] publicKey, byte[] data) {
        try {
            SM2BCPublicKey sm2BCPublicKey = toPublicKey(publicKey);
            SM2AsymmetricCipher encryptor = new SM2AsymmetricCipher();
            encryptor.init(Cipher.ENCRYPT_MODE, sm2BCPublicKey);
            encryptor.update(data);
            return encryptor.doFinal();
        } catch (Exception e) {
            throw new CertificateException(OpenApiCode.SYS_ERROR);
        }
    }
}
