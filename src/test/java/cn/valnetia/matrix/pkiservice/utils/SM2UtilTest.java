/*
 * Tests SM2Util with one sm2p256v1 key pair made once: signing and verification with either a key
 * object or the raw public point, encryption and decryption with raw key bytes, and rejection of a
 * public point of the wrong length.
 */
package cn.valnetia.matrix.pkiservice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.common.OpenApiCode;
import cn.valnetia.matrix.pkiservice.exception.CertificateException;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

public class SM2UtilTest {

    private static final byte[] DATA = "sm2 text".getBytes(StandardCharsets.UTF_8);
    private static ECPublicKey publicKey;
    private static ECPrivateKey privateKey;
    private static byte[] point;

    @BeforeClass
    public static void generateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair key = generator.generateKeyPair();
        publicKey = (ECPublicKey) key.getPublic();
        privateKey = (ECPrivateKey) key.getPrivate();
        // Uncompressed point encoding: a 0x04 prefix followed by 32-byte X and Y, 65 bytes in all.
        point = publicKey.getQ().getEncoded(false);
    }

    @Test
    public void p1SignatureVerifiesWithKeyObjectAndEncodedPoint() {
        byte[] signature = SM2Util.sm2P1(DATA, publicKey, privateKey);
        assertTrue(SM2Util.verifySM2P1(DATA, signature, publicKey));
        assertTrue(SM2Util.verifySM2P1(DATA, signature, point));
        // Changing the case of the last letter must make the same signature fail.
        assertFalse(SM2Util.verifySM2P1("sm2 texT".getBytes(StandardCharsets.UTF_8), signature, point));
    }

    @Test
    public void decryptsWhatItEncrypts() {
        // The private scalar d is padded to exactly 32 bytes, the raw form decrypt takes.
        byte[] d = BigIntegers.asUnsignedByteArray(32, privateKey.getD());
        assertArrayEquals(DATA, SM2Util.decrypt(d, SM2Util.encrypt(point, DATA)));
    }

    @Test
    public void refusesAPublicKeyOfTheWrongLength() {
        byte[] signature = SM2Util.sm2P1(DATA, publicKey, privateKey);
        CertificateException e = assertThrows(CertificateException.class,
                () -> SM2Util.verifySM2P1(DATA, signature, Arrays.copyOf(point, 64)));
        assertEquals(OpenApiCode.KEY_INVALID, e.getCode());
    }
}
