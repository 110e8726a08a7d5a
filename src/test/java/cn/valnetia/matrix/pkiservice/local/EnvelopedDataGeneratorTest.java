/*
 * Seals content into CMS enveloped data with EnvelopedDataGenerator and opens it again, for SM2
 * and RSA recipients whose self-signed certificates are built here with BouncyCastle. A generator
 * opens an envelope with either the certificate and private key given to initRecipient or an
 * InputDecryptor passed to envelopeOpen. After opening, getIssuer reports the issuer name and
 * serial of the recipient certificate. A generator set up for one key must refuse an envelope
 * sealed to another.
 */
package cn.valnetia.matrix.pkiservice.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.valnetia.matrix.pkiservice.utils.SM2Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvelopedDataGeneratorTest {

    /**
     * One provider instance, passed explicitly to every factory and builder below.
     */
    private static final Provider BC = new BouncyCastleProvider();
    private static final byte[] DATA = "envelope content 信封".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sealsBytesAndFilesToSm2AndRsaAndOpensWithTheRecipientKey() throws Exception {
        // The rule deletes this file after the test; it holds the same bytes as DATA, so sealing
        // the file and sealing the array must both open to DATA.
        File file = tmp.newFile();
        Files.write(file.toPath(), DATA);
        for (String algorithm : new String[]{"SM2", "RSA"}) {
            KeyPair key = keyPair(algorithm);
            X509Certificate cert = selfSigned(key, algorithm);
            EnvelopedDataGenerator generator = new EnvelopedDataGenerator();
            generator.initRecipient(cert, key.getPrivate());
            for (byte[] envelope : new byte[][]{generator.envelopeSeal(DATA, cert), generator.envelopeSeal(file, cert)}) {
                assertArrayEquals(algorithm, DATA, generator.envelopeOpen(envelope));
                // Compared as X500Name built from the DER encoding, so the check is on structure
                // rather than string form; the certificate is self-signed, so its issuer is also
                // its subject.
                assertEquals(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), generator.getIssuer().getName());
                assertEquals(cert.getSerialNumber(), generator.getIssuer().getSerialNumber());
            }
        }
    }

    @Test
    public void refusesACertificateThatIsNotTheRecipient() throws Exception {
        KeyPair key = keyPair("SM2");
        KeyPair other = keyPair("SM2");
        // Sealed to the first key's certificate only; the second generator knows just the other
        // certificate and key, so opening must throw CMSException.
        byte[] envelope = new EnvelopedDataGenerator().envelopeSeal(DATA, selfSigned(key, "SM2"));
        EnvelopedDataGenerator generator = new EnvelopedDataGenerator();
        generator.initRecipient(selfSigned(other, "SM2"), other.getPrivate());
        assertThrows(CMSException.class, () -> generator.envelopeOpen(envelope));
    }

    @Test
    public void opensWithAnInputDecryptorThatUnwrapsTheContentKey() throws Exception {
        KeyPair key = keyPair("SM2");
        X509Certificate cert = selfSigned(key, "SM2");
        // The private scalar as exactly 32 unsigned bytes: a BigInteger may be shorter or carry a
        // sign byte, and the fixed width is what the SM2 decryption below receives.
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) key.getPrivate()).getD());
        // Unwraps the content key itself with raw SM2 decryption, so this generator never has
        // initRecipient called.
        InputDecryptor decryptor = new InputDecryptor() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return null;
            }

            @Override
            public InputStream getInputStream(InputStream in) {
                try {
                    return new ByteArrayInputStream(SM2Util.decrypt(d, in.readAllBytes()));
                } catch (java.io.IOException e) {
                    // getInputStream declares no checked exceptions, so the read failure is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };
        EnvelopedDataGenerator generator = new EnvelopedDataGenerator();
        assertArrayEquals(DATA, generator.envelopeOpen(generator.envelopeSeal(DATA, cert), decryptor));
        // getIssuer is filled in even when opening goes through a decryptor.
        assertEquals(cert.getSerialNumber(), generator.getIssuer().getSerialNumber());
    }

    private static KeyPair keyPair(String algorithm) throws Exception {
        // SM2 keys come from the EC generator on the sm2p256v1 curve; any other name gives a
        // 2048-bit RSA key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("SM2".equals(algorithm) ? "EC" : "RSA", BC);
        if ("SM2".equals(algorithm)) {
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        } else {
            generator.initialize(2048);
        }
        return generator.generateKeyPair();
    }

    /** SM2 certificates are signed SM3withSM2, RSA ones SHA256withRSA: the two branches of the generator. */
    private static X509Certificate selfSigned(KeyPair key, String algorithm) throws Exception {
        // Subject and issuer share this name, which makes the certificate self-signed.
        X500Principal name = new X500Principal("CN=" + algorithm + " recipient,O=Test,C=CN");
        // Validity runs from one minute before now to one hour after, so a small clock difference
        // cannot make the certificate not yet valid; the serial is a random non-negative number
        // below 2^64.
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(name,
                new BigInteger(64, new SecureRandom()), new Date(now - 60_000L), new Date(now + 3_600_000L), name, key.getPublic())
                .build(new JcaContentSignerBuilder("SM2".equals(algorithm) ? "SM3withSM2" : "SHA256withRSA")
                        .setProvider(BC).build(key.getPrivate())));
    }
}
