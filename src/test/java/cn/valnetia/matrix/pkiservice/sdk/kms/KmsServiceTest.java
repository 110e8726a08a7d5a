/*
 * Tests the key-management SDK calls end to end: CSR generation, certificate import with a wrapped
 * encryption key, batch PKCS#1 and PKCS#7 signing, renewal, revocation and the two audit queries.
 * Each test fills a request, sends it through ok or client from ServiceTestSupport, and checks the
 * answer on the client side with Bouncy Castle, by verifying signatures, parsing CMS or
 * decrypting. The signing, renewal and revocation tests get a fresh certificate from cloudCert, so
 * their certIds never collide. The p7, p10, issued and sm2Encrypt helpers build the inputs these
 * tests share.
 */
package cn.valnetia.matrix.pkiservice.sdk.kms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.ServiceTestSupport;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.AsymmetricDecryptRequest;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.KeypairTypeEnum;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.AuthCertRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertAuditRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertImportRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertInvokeAuditRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertPostponeRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertRevokeRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CsrRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.P1SignBatchRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.P7SignBatchRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertAuditResponse;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CertInvokeAuditResponse;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CsrResponse;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.SignBatchResponse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

public class KmsServiceTest extends ServiceTestSupport {

    /**
     * Batch payload for both signing tests; results are compared index by index with this list, so
     * three distinct items also catch reordering or dropped entries.
     */
    private static final List<String> DATA = Arrays.asList("first", "second", "third");

    @Test
    public void csrCarriesSubjectAndIsSignedByNewKey() throws Exception {
        CsrRequest request = new CsrRequest();
        request.setAlgorithm("SM2");
        request.setCn("Alice");
        request.setC("CN");
        request.setSt("Beijing");
        request.setL("Haidian");
        request.setO("Org");
        request.setOu("Unit");
        JcaPKCS10CertificationRequest p10 = p10(ok(request).getResult());
        // The expected subject lists the attributes from C down to CN, the same values set on the
        // request above.
        assertEquals(new X500Name("C=CN,ST=Beijing,L=Haidian,O=Org,OU=Unit,CN=Alice"), p10.getSubject());
        assertEquals(GMObjectIdentifiers.sm2sign_with_sm3, p10.getSignatureAlgorithm().getAlgorithm());
        // The signature is checked against the public key inside the CSR itself, so it only passes
        // if the service signed with the private half of the key it just generated.
        assertTrue(p10.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(p10.getPublicKey())));
    }

    @Test
    public void importTakesEncryptionPair() throws Exception {
        // An empty CsrRequest is enough here; only the csrId and the CSR's public key are needed,
        // and that key must appear in the signing certificate imported below.
        CsrResponse.Result csr = ok(new CsrRequest()).getResult();
        PublicKey signKey = p10(csr).getPublicKey();
        CertImportRequest request = new CertImportRequest();
        request.setCsrId(csr.getCsrId());
        KeyPair encPair = sm2KeyPair();
        X509Certificate encCert = issued(encPair.getPublic());
        request.setSignCert(b64(issued(signKey).getEncoded()));
        request.setEncCert(b64(encCert.getEncoded()));
        // The encryption private scalar is padded to exactly 32 bytes (a 31-byte S gets one
        // leading zero) and SM2-encrypted to the CSR's public key, so only the holder of the CSR's
        // private key can unwrap it.
        request.setPrivateKey(b64(sm2Encrypt(signKey,
                BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) encPair.getPrivate()).getS()))));
        request.setEnc(1);
        assertTrue(ok(request).getResult().getCertId() != null);

        // Decrypting by the encryption certificate with the ENCRYPT key type proves the imported
        // private key was unwrapped and stored against that certificate.
        AsymmetricDecryptRequest decrypt = new AsymmetricDecryptRequest();
        decrypt.setDecryptType(CertSearchEnum.CERT);
        decrypt.setDecryptItemValue(b64(encCert.getEncoded()));
        decrypt.setKeyType(KeypairTypeEnum.ENCRYPT);
        decrypt.setCiphertext(b64(sm2Encrypt(encPair.getPublic(), "secret".getBytes(StandardCharsets.UTF_8))));
        // getDecryptData is compared as base64, so the expected plaintext is encoded the same way.
        assertEquals(b64("secret".getBytes(StandardCharsets.UTF_8)), ok(decrypt).getResult().getDecryptData());
    }

    @Test
    public void p1BatchSignsEachItemInOrderWithAuthorizationCode() throws Exception {
        Issued issued = cloudCert();
        // The authorization code is registered for the certificate first; the batch request below
        // must present the same string.
        AuthCertRequest auth = new AuthCertRequest();
        auth.setCertId(issued.certId);
        auth.setAuthId("auth-code");
        assertEquals("auth-code", ok(auth).getResult().getAuthId());
        P1SignBatchRequest request = new P1SignBatchRequest();
        request.setCertId(issued.certId);
        request.setDataList(DATA);
        request.setDataType(DataType.ORIGINAL);
        request.setAuthorizationCode("auth-code");
        List<SignBatchResponse.Result> result = ok(request).getResult();
        assertEquals(DATA.size(), result.size());
        // Each signature is verified over the raw UTF-8 bytes because DataType.ORIGINAL is sent;
        // result i must match DATA item i, so an order change fails here.
        for (int i = 0; i < DATA.size(); i++) {
            Signature verifier = Signature.getInstance("SM3withSM2", BC);
            verifier.initVerify(issued.cert);
            verifier.update(DATA.get(i).getBytes(StandardCharsets.UTF_8));
            assertTrue(verifier.verify(Base64.getDecoder().decode(result.get(i).getSignature())));
        }
    }

    @Test
    public void p7BatchAttachesContentAndSignerCertificate() throws Exception {
        Issued issued = cloudCert();
        List<SignBatchResponse.Result> result = ok(p7(issued.certId)).getResult();
        assertEquals(DATA.size(), result.size());
        for (int i = 0; i < DATA.size(); i++) {
            // The request asks for attached signing, so each CMS structure carries its own
            // content, which must equal the matching DATA item.
            CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(result.get(i).getSignature()));
            assertArrayEquals(DATA.get(i).getBytes(StandardCharsets.UTF_8), (byte[]) signed.getSignedContent().getContent());
            // getMatches(null) selects every embedded certificate; the first one must be the
            // signer's certificate byte for byte.
            X509CertificateHolder holder = signed.getCertificates().getMatches(null).iterator().next();
            assertArrayEquals(issued.cert.getEncoded(), holder.getEncoded());
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(issued.cert)));
        }
    }

    @Test
    public void postponeReplacesCertificate() throws Exception {
        Issued issued = cloudCert();
        CertPostponeRequest request = new CertPostponeRequest();
        request.setCertId(issued.certId);
        // The renewal certificate reuses the same public key with a new random serial and
        // validity, so only its encoding tells the two certificates apart.
        X509Certificate renewed = issued(issued.cert.getPublicKey());
        request.setSignCert(b64(renewed.getEncoded()));
        assertEquals(issued.certId, ok(request).getResult().getCertId());
        // A fresh P7 signature after renewal must embed the renewed certificate, which shows the
        // stored certificate was replaced, not just acknowledged.
        CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(ok(p7(issued.certId)).getResult().get(0).getSignature()));
        assertArrayEquals(renewed.getEncoded(), signed.getCertificates().getMatches(null).iterator().next().getEncoded());
    }

    @Test
    public void revokedCertificateCannotSignAndEventsAreAudited() throws Exception {
        // Sleeping 2 ms moves start past the millisecond of any event logged by an earlier test,
        // so the startTime filter has a clear boundary.
        Thread.sleep(2);
        long start = System.currentTimeMillis();
        Issued issued = cloudCert();
        // Exactly one successful cloud signature before revocation, so the invoke audit below
        // expects a single CLOUD_SIGNATURE for this certificate.
        ok(p7(issued.certId));
        CertRevokeRequest revoke = new CertRevokeRequest();
        revoke.setCertId(issued.certId);
        assertEquals(issued.certId, ok(revoke).getResult().getCertId());
        // After revocation signing is refused with 409; client.execute is used because ok is not
        // meant for a failing call, and the refused call must not add a second CLOUD_SIGNATURE
        // entry.
        assertEquals(409, client.execute(p7(issued.certId)).getCode());

        CertAuditRequest lifecycle = new CertAuditRequest();
        lifecycle.setStartTime(start);
        // The test expects cloudCert's setup to log CERT_IMPORT and the revoke to log CERT_REVOKE,
        // in that order.
        assertEquals(Arrays.asList("CERT_IMPORT", "CERT_REVOKE"), objectives(ok(lifecycle).getResult(), issued.certId, start));
        lifecycle.setSize(1);
        // With a page size of 1 only the earliest event since start comes back, and it is this
        // certificate's import, so the listing runs oldest first.
        assertEquals(Arrays.asList("CERT_IMPORT"), objectives(ok(lifecycle).getResult(), issued.certId, start));
        CertInvokeAuditRequest invoke = new CertInvokeAuditRequest();
        invoke.setStartTime(start);
        List<CertInvokeAuditResponse.Result> invoked = ok(invoke).getResult();
        // Every returned invoke event, whichever certificate it belongs to, must fall on or after
        // start, which checks the server's time filter.
        invoked.forEach(e -> assertTrue(e.getTime() >= start));
        assertEquals(Arrays.asList("CLOUD_SIGNATURE"), invoked.stream().filter(e -> issued.certId.equals(e.getCertId()))
                .map(CertInvokeAuditResponse.Result::getObjective).collect(Collectors.toList()));
    }

    /**
     * Attached ORIGINAL-data P7 batch over DATA, shared by the P7, renewal and revocation tests.
     */
    private static P7SignBatchRequest p7(String certId) {
        P7SignBatchRequest request = new P7SignBatchRequest();
        request.setCertId(certId);
        request.setDataList(DATA);
        request.setDataType(DataType.ORIGINAL);
        request.setAttach(true);
        return request;
    }

    private static JcaPKCS10CertificationRequest p10(CsrResponse.Result csr) throws Exception {
        // The CSR arrives base64-encoded; the BC provider is set so SM2 keys and signatures in it
        // can be read.
        return new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(csr.getP10())).setProvider(BC);
    }

    private static X509Certificate issued(PublicKey key) throws Exception {
        Date now = new Date();
        // Issues a certificate for CN=Bob with a random 64-bit serial, valid from now for
        // 86,400,000 ms, that is 24 hours.
        return issue(key, "CN=Bob", new BigInteger(64, new SecureRandom()), now, new Date(now.getTime() + 86_400_000L));
    }

    private static byte[] sm2Encrypt(PublicKey key, byte[] data) throws Exception {
        // C1C3C2 is the ciphertext layout the service is expected to decrypt; a new SecureRandom
        // each call makes every ciphertext different even for the same input.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(key), new SecureRandom()));
        return engine.processBlock(data, 0, data.length);
    }

    /** The objectives of certId's events, after checking that every event listed is from start on. */
    private static List<String> objectives(List<CertAuditResponse.Result> events, String certId, long start) {
        events.forEach(e -> assertTrue(e.getTime() >= start));
        // The filter keeps the server's order, so callers can compare against an ordered list.
        return events.stream().filter(e -> certId.equals(e.getCertId())).map(CertAuditResponse.Result::getObjective)
                .collect(Collectors.toList());
    }
}
