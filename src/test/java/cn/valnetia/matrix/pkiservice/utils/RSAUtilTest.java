/*
 * Tests RSAUtil with one 2048-bit RSA key generated once before all tests: PKCS#1 signing and
 * verification, PKCS#7 verification of attached and detached signatures, and the KEY_INVALID error
 * raised for undecodable key bytes. The PKCS#7 inputs are built locally with Bouncy Castle's CMS
 * generator over a self-signed certificate for that key.
 */
package cn.valnetia.matrix.pkiservice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.common.OpenApiCode;
import cn.valnetia.matrix.pkiservice.exception.CertificateException;
import cn.valnetia.matrix.pkiservice.pkcs7.P7VerifyResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class RSAUtilTest {

    private static final Provider BC = new BouncyCastleProvider();
    private static final byte[] DATA = "text to sign".getBytes(StandardCharsets.UTF_8);
    /**
     * DATA with the last letter's case changed, so verification of a DATA signature over it must
     * fail.
     */
    private static final byte[] CHANGED = "text to sigN".getBytes(StandardCharsets.UTF_8);
    private static KeyPair key;

    @BeforeClass
    public static void generateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
    }

    @Test
    public void p1SignatureVerifiesWithItsPublicKeyOnlyOverTheSignedText() {
        // getEncoded gives PKCS#8 bytes for the RSA private key and X.509 SubjectPublicKeyInfo
        // bytes for the public key, which is what toPrivateKey and toPublicKey are fed here.
        byte[] signature = RSAUtil.rsaP1(DATA, "SHA256withRSA", RSAUtil.toPrivateKey(key.getPrivate().getEncoded()));
        assertTrue(RSAUtil.verifyRSAP1(DATA, signature, "SHA256withRSA", RSAUtil.toPublicKey(key.getPublic().getEncoded())));
        // Uses the overload that takes the public key as raw encoded bytes instead of a key
        // object.
        assertFalse(RSAUtil.verifyRSAP1(CHANGED, signature, "SHA256withRSA", key.getPublic().getEncoded()));
    }

    @Test
    public void verifiesAttachedAndDetachedP7Signatures() throws Exception {
        X509Certificate cert = selfSigned(key);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // One generator produces both forms, so the attached and detached signatures share the
        // same signer and certificate.
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC)
                .build("SHA256withRSA", key.getPrivate(), cert));
        generator.addCertificate(new JcaX509CertificateHolder(cert));
        String attached = p7(generator, true);
        String detached = p7(generator, false);
        // Both forms must verify and yield DATA as the original; the detached one only because
        // DATA is passed in separately.
        for (P7VerifyResult result : new P7VerifyResult[]{RSAUtil.p7Verify(cert, attached), RSAUtil.p7Verify(cert, detached, DATA)}) {
            assertTrue(result.isResult());
            assertArrayEquals(DATA, result.getOriginal());
        }
        // Changed detached content must give a false result rather than an exception.
        assertFalse(RSAUtil.p7Verify(cert, detached, CHANGED).isResult());
        KeyPairGenerator other = KeyPairGenerator.getInstance("RSA");
        other.initialize(2048);
        // The other certificate has the same subject and serial 10, so the signer identifier still
        // matches and only the wrong public key makes verification fail.
        assertFalse(RSAUtil.p7Verify(selfSigned(other.generateKeyPair()), attached).isResult());
    }

    private static X509Certificate selfSigned(KeyPair pair) throws Exception {
        X500Principal name = new X500Principal("CN=RSA signer,O=Test,C=CN");
        long now = System.currentTimeMillis();
        // Validity starts 60,000 ms (one minute) back and ends an hour ahead, so the certificate
        // is already valid when it is used.
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(now - 60_000L), new Date(now + 3_600_000L),
                        name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    @Test
    public void refusesABadKeyWithKeyInvalid() {
        // Three bytes are not a valid key encoding; both conversions must throw
        // CertificateException carrying KEY_INVALID.
        byte[] bad = {1, 2, 3};
        assertEquals(OpenApiCode.KEY_INVALID, assertThrows(CertificateException.class, () -> RSAUtil.toPublicKey(bad)).getCode());
        assertEquals(OpenApiCode.KEY_INVALID, assertThrows(CertificateException.class, () -> RSAUtil.toPrivateKey(bad)).getCode());
    }

    private static String p7(CMSSignedDataGenerator generator, boolean attach) throws Exception {
        return Base64.getEncoder().encodeToString(generator.generate(new CMSProcessableByteArray(DATA), attach).getEncoded());
    }
}
