package cn.valnetia.easypki.pkcs7.envelope;

import cn.valnetia.easypki.crypto.SM2AsymmetricCipher;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.operator.AsymmetricKeyWrapper;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JceAsymmetricKeyWrapper;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: key transport to a certificate, identified by
 * issuer and serial number; SM2 (C1C3C2) for an SM2 key, RSA PKCS#1 v1.5 for an RSA key.
 */
public class EPKeyTransRecipientInfoGenerator extends KeyTransRecipientInfoGenerator {

    public EPKeyTransRecipientInfoGenerator(X509Certificate cert) throws CertificateEncodingException {
        super(new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(new JcaX509CertificateHolder(cert).toASN1Structure()),
                wrapper(cert.getPublicKey()));
    }

    private static AsymmetricKeyWrapper wrapper(PublicKey publicKey) {
        if ("RSA".equals(publicKey.getAlgorithm())) {
            return new JceAsymmetricKeyWrapper(publicKey);
        }
        return new AsymmetricKeyWrapper(new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt)) {
            @Override
            public byte[] generateWrappedKey(GenericKey contentKey) throws OperatorException {
                Object key = contentKey.getRepresentation();
                try {
                    SM2AsymmetricCipher cipher = new SM2AsymmetricCipher();
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    cipher.update(key instanceof Key ? ((Key) key).getEncoded() : (byte[]) key);
                    return cipher.doFinal();
                } catch (GeneralSecurityException | InvalidCipherTextException e) {
                    throw new OperatorException("SM2 key wrapping failed", e);
                }
            }
        };
    }
}
