/*
 * Tests the signature-verification SDK calls: certificate template and content checks, CRL listing
 * and lookup, OCSP status, and single and batch PKCS#1 and PKCS#7 verification. certs runs once
 * before any test and creates one SM2 key pair shared by three certificates: good and revoked,
 * both issued through ServiceTestSupport's issue and differing only in serial, and a self-signed
 * one outside any chain. All signatures in the tests are made with that one key by p1 or p7, so
 * they verify against good's public key. Each test sends requests through ok, or client when a
 * failure code is expected, and asserts the boolean or status in the result.
 */
package cn.valnetia.matrix.pkiservice.sdk.svs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.ServiceTestSupport;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.consts.SubjectEnum;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.CertTemplateVerifyRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.CertVerifyContentRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.CrlVerifyRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.GetCrlRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.OcspVerifyRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.P1VerifyBatchRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.P1VerifyRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.P7VerifyBatchRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.request.P7VerifyRequest;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.GetCrlResponse;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P1VerifyBatchResponse;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P1VerifyResponse;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P7VerifyBatchResponse;
import cn.valnetia.matrix.pkiservice.sdk.svs.response.P7VerifyResponse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class SvsServiceTest extends ServiceTestSupport {

    /**
     * One hour in milliseconds, used for validity windows that start an hour back and end an hour
     * ahead.
     */
    private static final long HOUR = 3_600_000L;
    private static final byte[] DATA = "svs data".getBytes(StandardCharsets.UTF_8);
    /**
     * Differs from DATA only in the case of the last letter, so any check of a DATA signature
     * against it must fail.
     */
    private static final byte[] OTHER = "svs datA".getBytes(StandardCharsets.UTF_8);

    /**
     * Set once in certs and read by every test and helper; the tests depend on certs having run
     * first.
     */
    private static KeyPair key;
    private static X509Certificate good;
    private static X509Certificate revoked;
    private static X509Certificate selfSigned;

    @BeforeClass
    public static void certs() throws Exception {
        key = sm2KeyPair();
        good = cert(BigInteger.valueOf(7001));
        // REVOKED_SERIAL comes from ServiceTestSupport; the CRL and OCSP tests expect this
        // certificate to be reported as revoked.
        revoked = cert(REVOKED_SERIAL);
        X500Principal name = new X500Principal("CN=Alice,O=Test,C=CN");
        // Subject equals issuer and the certificate is signed with its own key, serial 10, valid
        // one hour either side of now, so it has no chain to caCert.
        selfSigned = new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.TEN, new Date(System.currentTimeMillis() - HOUR), new Date(System.currentTimeMillis() + HOUR),
                name, key.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(key.getPrivate())));
    }

    private static X509Certificate cert(BigInteger serial) throws Exception {
        long now = System.currentTimeMillis();
        return issue(key.getPublic(), "CN=Alice,OU=Dev,O=Test,C=CN", serial, new Date(now - HOUR), new Date(now + HOUR));
    }

    /**
     * Turns the checked encoding exception into an unchecked one so the helper can be used inside
     * expressions and lambdas.
     */
    private static String b64(X509Certificate cert) {
        try {
            return b64(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void templateVerify() throws Exception {
        // The default template accepts the CA-issued certificate and rejects the self-signed one.
        assertTrue(template(good));
        assertFalse(template(selfSigned));
    }

    private static boolean template(X509Certificate cert) throws Exception {
        CertTemplateVerifyRequest request = new CertTemplateVerifyRequest();
        request.setCert(b64(cert));
        request.setTemplateId("default");
        return ok(request).getResult().getResult();
    }

    @Test
    public void contentVerify() throws Exception {
        // Turns on every optional check; good must pass all of them, including the OU=Dev subject
        // match, the CA check, the CRL and OCSP.
        assertTrue(content(good, r -> {
            r.setVerifyNotBefore(true);
            r.setVerifyNotAfter(true);
            r.setSubject(SubjectEnum.OU);
            r.setSubjectValue("Dev");
            r.setCaCert(b64(caCert));
            r.setVerifyCrl(true);
            r.setOcsp(true);
        }));
        // verifyChain is sent as true unless set to null.
        assertFalse(content(selfSigned, r -> { }));
        // With the chain check switched off the self-signed certificate passes the remaining
        // default checks.
        assertTrue(content(selfSigned, r -> r.setVerifyChain(null)));
    }

    private static boolean content(X509Certificate cert, Consumer<CertVerifyContentRequest> options) throws Exception {
        CertVerifyContentRequest request = new CertVerifyContentRequest();
        request.setCert(b64(cert));
        options.accept(request);
        return ok(request).getResult().getResult();
    }

    @Test
    public void crlListAndVerify() throws Exception {
        List<GetCrlResponse.Result> crls = ok(new GetCrlRequest()).getResult();
        // ServiceTestSupport provides exactly one CRL; its base64 encoding and issuer name must
        // come back unchanged.
        assertEquals(1, crls.size());
        assertEquals(b64(crl.getEncoded()), crls.get(0).getCrl());
        assertEquals(crl.getIssuerX500Principal().getName(), crls.get(0).getIssuer());
        CrlVerifyRequest request = new CrlVerifyRequest();
        request.setCrlId(crls.get(0).getCrlId());
        request.setCert(b64(revoked));
        assertFalse(ok(request).getResult().getResult());
        request.setCert(null);
        // The second lookup clears the certificate and sends only the serial in lowercase hex
        // without prefix, for example 255 becomes "ff"; both lookups must report the certificate
        // as not valid.
        request.setCertSn(REVOKED_SERIAL.toString(16));
        assertFalse(ok(request).getResult().getResult());
    }

    @Test
    public void ocspVerify() throws Exception {
        OcspVerifyRequest request = new OcspVerifyRequest();
        request.setCaCert(b64(caCert));
        request.setCert(b64(revoked));
        assertEquals("REVOKED", ok(request).getResult().getStatus());
    }

    @Test
    public void p1Verify() throws Exception {
        P1VerifyRequest request = new P1VerifyRequest();
        request.setTemplateId("default");
        request.setSignType(CertSearchEnum.CERT);
        // The certificate is supplied inline (CertSearchEnum.CERT) instead of being looked up, and
        // returnCert asks for it to be echoed back.
        request.setSignItemValue(b64(good));
        request.setSignatureAlgorithm(SignatureAlgorithm.SM3withSM2);
        request.setSignature(b64(p1(DATA)));
        request.setData(b64(DATA));
        request.setReturnCert(true);
        P1VerifyResponse.Result result = ok(request).getResult();
        assertTrue(result.getResult());
        assertEquals(b64(good), result.getCert());
        // The same signature checked over OTHER must fail.
        request.setData(b64(OTHER));
        assertFalse(ok(request).getResult().getResult());

        P1VerifyBatchRequest batch = new P1VerifyBatchRequest();
        batch.setSignType(CertSearchEnum.CERT);
        batch.setSignItemValue(b64(good));
        // Signatures and data pair up by index: item 0 is a DATA signature over DATA and passes,
        // item 1 signed OTHER but is checked against DATA and fails.
        batch.setSignatureList(Arrays.asList(b64(p1(DATA)), b64(p1(OTHER))));
        batch.setDataList(Arrays.asList(b64(DATA), b64(DATA)));
        List<P1VerifyBatchResponse.Result> results = ok(batch).getResult();
        assertTrue(results.get(0).getResult());
        assertFalse(results.get(1).getResult());
    }

    private static byte[] p1(byte[] data) throws Exception {
        // Plain SM3withSM2 signature with the shared key, so it verifies against good.
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(key.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    @Test
    public void p7Verify() throws Exception {
        P7VerifyRequest request = new P7VerifyRequest();
        // An attached signature carries its content, so no data is sent and the content comes back
        // base64-encoded as the original.
        request.setSignature(b64(p7(true)));
        request.setReturnCert(true);
        P7VerifyResponse.Result result = ok(request).getResult();
        assertTrue(result.getResult());
        assertEquals(b64(DATA), result.getOriginal());
        assertEquals(b64(good), result.getCert());
        // A detached signature needs the data in the request; the original returned is that
        // supplied data, and OTHER makes it fail.
        request.setSignature(b64(p7(false)));
        request.setData(b64(DATA));
        assertEquals(b64(DATA), ok(request).getResult().getOriginal());
        request.setData(b64(OTHER));
        assertFalse(ok(request).getResult().getResult());

        P7VerifyBatchRequest batch = new P7VerifyBatchRequest();
        P7VerifyBatchRequest.P7Signature attached = new P7VerifyBatchRequest.P7Signature();
        attached.setSignature(b64(p7(true)));
        P7VerifyBatchRequest.P7Signature changed = new P7VerifyBatchRequest.P7Signature();
        changed.setSignature(b64(p7(false)));
        // Unlike the single request, this batch entry sends its data as a plain UTF-8 string
        // marked DataType.ORIGINAL.
        changed.setData(new String(OTHER, StandardCharsets.UTF_8));
        changed.setDataType(DataType.ORIGINAL);
        batch.setP7SignatureList(Arrays.asList(attached, changed));
        List<P7VerifyBatchResponse.Result> results = ok(batch).getResult();
        assertTrue(results.get(0).getResult());
        assertEquals(b64(DATA), results.get(0).getOriginal());
        assertFalse(results.get(1).getResult());
        // An unknown template id fails the whole batch with 404 instead of per-item results.
        batch.setTemplateId("none");
        assertEquals(404, client.execute(batch).getCode());
    }

    private static byte[] p7(boolean attached) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // good is both the signer certificate and an embedded certificate, so verifiers can find
        // the signer without a lookup; attached decides whether DATA is encapsulated.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(key.getPrivate()), good));
        generator.addCertificate(new JcaX509CertificateHolder(good));
        return generator.generate(new CMSProcessableByteArray(DATA), attached).getEncoded();
    }
}
