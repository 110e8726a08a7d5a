package cn.valnetia.easypki.pkcs7;

import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: verifies a CMS SignedData (RSA or SM2 signer).
 */
public class RSAP7Signature {

    private static final Provider BC = new BouncyCastleProvider();

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    private X509CertificateHolder signer;

    private byte[] primaryContent;

    /**
     * The signer must be this certificate; without it the certificate inside the SignedData is used.
     */
    public void addSigner(X509Certificate cert) throws CertificateEncodingException {
        signer = new JcaX509CertificateHolder(cert);
    }

    /**
     * Content of a detached SignedData.
     */
    public void update(byte[] content) {
        data.writeBytes(content);
    }

    public boolean verify(String signedData) throws SignatureException {
        return verify(signedData, true);
    }

    /**
     * @return true when the SignedData has signers and every one verifies
     * @throws SignatureException when the SignedData can't be read or checked
     */
    public boolean verify(String signedData, boolean attached) throws SignatureException {
        try {
            byte[] der = Base64.getMimeDecoder().decode(signedData);
            CMSSignedData cms = attached ? new CMSSignedData(der) : new CMSSignedData(new CMSProcessableByteArray(data.toByteArray()), der);
            primaryContent = (byte[]) cms.getSignedContent().getContent();
            Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
            for (SignerInformation info : signers) {
                X509CertificateHolder cert = signer;
                if (cert == null) {
                    Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(info.getSID());
                    cert = certs.isEmpty() ? null : certs.iterator().next();
                }
                if (cert == null || !info.getSID().match(cert)
                        || !info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
                    return false;
                }
            }
            return !signers.isEmpty();
        } catch (CMSSignerDigestMismatchException e) {
            return false;
        } catch (Exception e) {
            throw new SignatureException("invalid SignedData", e);
        }
    }

    /**
     * The signed content of the last verify.
     */
    public byte[] getPrimaryContent() {
        return primaryContent;
    }
}
