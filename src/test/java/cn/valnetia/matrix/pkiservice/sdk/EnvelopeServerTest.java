/*
 * Seals text locally with EnvelopeServer.packet to a certificate whose key the service holds, then
 * opens it through the service with unpacking. It covers an SM2 cloud certificate and an RSA key
 * certificate, checking which content cipher each envelope names. A wrong app secret must surface
 * as a 401 wrapped inside CMSException, and an empty certificate must be refused.
 * rsaSignedCloudCert has the service create an RSA key, certifies that key locally and imports the
 * certificate back, so the service can later open envelopes sealed to it.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.valnetia.matrix.pkiservice.ServiceTestSupport;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CertImportRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.request.CsrRequest;
import cn.valnetia.matrix.pkiservice.sdk.kms.response.CsrResponse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Test;

public class EnvelopeServerTest extends ServiceTestSupport {

    private static final String TEXT = "数字信封 envelope text";

    @Test
    public void sealsToACloudCertificateAndOpensThroughTheService() throws Exception {
        String sm4 = GMObjectIdentifiers.sms4_cbc.getId();
        // Each case pairs a recipient certificate with the content-encryption OID its envelope
        // must carry: SM4-CBC for the SM2 cloud certificate, AES-128-CBC for the RSA one.
        String[][] cases = {{cloudCert().base64, sm4}, {rsaSignedCloudCert(), CMSAlgorithm.AES128_CBC.getId()}};
        EnvelopeServer envelopeServer = new EnvelopeServer();
        for (String[] c : cases) {
            byte[] envelope = envelopeServer.packet(c[0], TEXT);
            assertEquals(c[1], new CMSEnvelopedData(envelope).getEncryptionAlgOID());
            // The envelope goes to the service as base64 with the app credentials and URL, and the
            // service opens it with the key behind that certificate.
            byte[] opened = envelopeServer.unpacking(c[0], b64(envelope), APP_KEY, APP_SECRET, serverUrl);
            assertEquals(TEXT, new String(opened, StandardCharsets.UTF_8));
        }
        String sealed = b64(envelopeServer.packet(cases[0][0], TEXT));
        CMSException refused = assertThrows(CMSException.class,
                () -> envelopeServer.unpacking(cases[0][0], sealed, APP_KEY, "wrong", serverUrl));
        // The ApiException with the 401 code is the cause of the CMSException's cause.
        assertEquals(401, ((ApiException) refused.getCause().getCause()).getErrCode());
        // An empty certificate string is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> envelopeServer.packet("", TEXT));
    }

    /** A kms RSA key's certificate signed SHA256withRSA by a local RSA key, imported through kms. */
    private static String rsaSignedCloudCert() throws Exception {
        // The service creates the RSA key and answers with its PKCS#10 request and a CSR id.
        CsrRequest csr = new CsrRequest();
        csr.setAlgorithm("RSA");
        csr.setCn("rsa-signed");
        CsrResponse.Result result = ok(csr).getResult();
        // This local RSA key only signs the certificate and is then dropped; the issuer name
        // differs from the subject, so the certificate is not self-signed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Date now = new Date();
        // The public key is taken from the service's CSR, so the certificate binds the
        // service-held key; the serial is the current time in milliseconds.
        String cert = b64(new JcaX509v3CertificateBuilder(new X500Principal("CN=RSA CA"),
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60_000L),
                new Date(now.getTime() + 3_600_000L), new X500Principal("CN=rsa-signed"),
                new JcaPKCS10CertificationRequest(Base64.getDecoder().decode(result.getP10())).setProvider(BC)
                        .getPublicKey())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(generator.generateKeyPair().getPrivate()))
                .getEncoded());
        // Importing under the CSR id attaches the certificate to that key, which is what lets
        // unpacking find it.
        CertImportRequest importRequest = new CertImportRequest();
        importRequest.setCsrId(result.getCsrId());
        importRequest.setSignCert(cert);
        ok(importRequest);
        return cert;
    }
}
