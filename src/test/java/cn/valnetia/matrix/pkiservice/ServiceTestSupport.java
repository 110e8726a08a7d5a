/*
 * Test base that, before a subclass's tests run, makes an SM2 CA certificate and a CRL revoking
 * one serial, starts a PkiServer with them under a fixed app key and secret, and opens a
 * DefaultPkiClient on its URL; afterwards client and server are closed. Subclasses use ok to run a
 * request and fail on an unsuccessful answer, issue to have the CA sign a key, and cloudCert for
 * the CSR, issue and import round trip. The static fields are shared by a subclass's tests and are
 * set only between startServer and stopServer.
 */
package cn.valnetia.matrix.pkiservice;

import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.sdk.ApiException;
import cn.valnetia.matrix.pkiservice.sdk.ApiRequest;
import cn.valnetia.matrix.pkiservice.sdk.ApiResponse;
import cn.valnetia.matrix.pkiservice.sdk.DefaultPkiClient;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertImportRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CsrRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CsrResponse;
import cn.valnetia.matrix.pkiservice.stub.PkiServer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the PKI service stand-in in-process with a test SM2 CA (SM3withSM2) and its CRL, and gives the tests a
 * DefaultPkiClient for it.
 */
public abstract class ServiceTestSupport {

    /**
     * The same key and secret go to both PkiServer and DefaultPkiClient.
     */
    protected static final String APP_KEY = "test-app-key";
    protected static final String APP_SECRET = "test-app-secret";
    /**
     * The only serial in the test CRL, revoked for keyCompromise; issue with it to get a
     * certificate the CRL lists.
     */
    protected static final BigInteger REVOKED_SERIAL = BigInteger.valueOf(666);
    /**
     * One provider instance handed to each JCA and Bouncy Castle builder call here, so none of
     * them depends on global provider registration.
     */
    protected static final Provider BC = new BouncyCastleProvider();
    /**
     * incrementAndGet starts at 1001, above the CA's serial 1 and REVOKED_SERIAL 666; one
     * cloudCert call takes two values, for example CN user-1001 and serial 1002.
     */
    private static final AtomicLong SERIALS = new AtomicLong(1000);

    /**
     * Set by startServer and null before it runs.
     */
    protected static PkiServer server;
    protected static String serverUrl;
    protected static DefaultPkiClient client;
    protected static KeyPair caKey;
    protected static X509Certificate caCert;
    protected static X509CRL crl;

    /** A certificate issued by the test CA and imported through kms. */
    protected static class Issued {
        /**
         * The id the import returned, the certificate, and its DER form in standard Base64 without
         * line breaks.
         */
        public String certId;
        public X509Certificate cert;
        public String base64;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Generated first because caSigner reads caKey.
        caKey = sm2KeyPair();
        X500Principal caName = new X500Principal("CN=Test CA,O=Test,C=CN");
        Date now = new Date();
        // Self-signed with serial 1, valid from one hour (3,600,000 ms) before now to one day
        // (86,400,000 ms) after, with a critical basic-constraints extension marking it a CA.
        caCert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(
                caName, BigInteger.ONE, new Date(now.getTime() - 3_600_000L), new Date(now.getTime() + 86_400_000L),
                caName, caKey.getPublic()).addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .build(caSigner()));
        // Issuer built from the same encoded X500Principal the CA certificate uses, with now as
        // this-update and no next-update set.
        X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder(
                org.bouncycastle.asn1.x500.X500Name.getInstance(caName.getEncoded()), now);
        crlBuilder.addCRLEntry(REVOKED_SERIAL, now, CRLReason.keyCompromise);
        crl = new JcaX509CRLConverter().setProvider(BC).getCRL(crlBuilder.build(caSigner()));
        server = new PkiServer(APP_KEY, APP_SECRET, List.of(caCert), List.of(crl));
        // The value start(0, false) returns becomes the port of the loopback base URL.
        serverUrl = "http://127.0.0.1:" + server.start(0, false);
        client = new DefaultPkiClient(serverUrl, APP_KEY, APP_SECRET);
    }

    @AfterClass
    public static void stopServer() {
        client.destroy();
        server.stop();
    }

    protected static KeyPair sm2KeyPair() throws Exception {
        // Bouncy Castle EC generator on the sm2p256v1 curve, the key type SM3withSM2 signing
        // takes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static ContentSigner caSigner() throws Exception {
        // A new signer on each call; it reads caKey, so it works only after startServer has set
        // it.
        return new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(caKey.getPrivate());
    }

    /** Executes the request, asserts success and returns the parsed answer. */
    protected static <T extends ApiResponse> T ok(ApiRequest<T> request) throws ApiException {
        T response = client.execute(request);
        // The failure message is the code and message joined by a space.
        assertTrue(response.getCode() + " " + response.getMsg(), response.isSuccess());
        return response;
    }

    /** A certificate for key signed by the test CA. */
    protected static X509Certificate issue(PublicKey key, String subjectDn, BigInteger serial, Date notBefore,
                                           Date notAfter) throws Exception {
        // Issuer comes from caCert; no extensions are added, so unlike the CA certificate these
        // carry no basic constraints.
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(
                caCert, serial, notBefore, notAfter, new X500Principal(subjectDn), key).build(caSigner()));
    }

    /** An SM2 CSR made by kms, its certificate issued by the test CA and imported. */
    protected static Issued cloudCert() throws Exception {
        CsrRequest csr = new CsrRequest();
        csr.setCn("user-" + SERIALS.incrementAndGet());
        csr.setO("Test");
        csr.setC("CN");
        // The request yields the CSR id and the PKCS#10 request in Base64.
        CsrResponse.Result csrResult = ok(csr).getResult();
        // Basic decoder: a line break in getP10() would make decode throw
        // IllegalArgumentException.
        JcaPKCS10CertificationRequest p10 = new JcaPKCS10CertificationRequest(
                Base64.getDecoder().decode(csrResult.getP10())).setProvider(BC);
        Date now = new Date();
        Issued issued = new Issued();
        // The subject is the CSR's, round-tripped through X500Principal's string form; valid from
        // one hour back to one day ahead.
        issued.cert = issue(p10.getPublicKey(), new X500Principal(p10.getSubject().getEncoded()).getName(),
                BigInteger.valueOf(SERIALS.incrementAndGet()),
                new Date(now.getTime() - 3_600_000L), new Date(now.getTime() + 86_400_000L));
        issued.base64 = b64(issued.cert.getEncoded());
        CertImportRequest importRequest = new CertImportRequest();
        // The import links the issued certificate to the CSR created above.
        importRequest.setCsrId(csrResult.getCsrId());
        importRequest.setSignCert(issued.base64);
        issued.certId = ok(importRequest).getResult().getCertId();
        return issued;
    }

    protected static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
