package cn.valnetia.easypki.pkcs7.envelope;

import cn.valnetia.easypki.crypto.SM2AsymmetricCipher;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyTransRecipient;
import org.bouncycastle.cms.RecipientOperator;
import org.bouncycastle.cms.bc.BcRSAKeyTransEnvelopedRecipient;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.operator.InputDecryptor;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: opens an envelope with the recipient's SM2 or
 * RSA private key; SM4-CBC content here, other content algorithms through Bouncy Castle.
 */
public class EPKeyTransEnvelopedRecipient implements KeyTransRecipient {

    private final PrivateKey privateKey;

    public EPKeyTransEnvelopedRecipient(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public RecipientOperator getRecipientOperator(AlgorithmIdentifier keyEncryptionAlgorithm,
            AlgorithmIdentifier contentEncryptionAlgorithm, byte[] encryptedContentKey) throws CMSException {
        byte[] key;
        try {
            if ("RSA".equals(privateKey.getAlgorithm())) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                key = cipher.doFinal(encryptedContentKey);
            } else {
                SM2AsymmetricCipher cipher = new SM2AsymmetricCipher();
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                cipher.update(encryptedContentKey);
                key = cipher.doFinal();
            }
        } catch (GeneralSecurityException | InvalidCipherTextException e) {
            throw new CMSException("content key unwrapping failed", e);
        }
        if (GMObjectIdentifiers.sms4_cbc.equals(contentEncryptionAlgorithm.getAlgorithm())) {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
            byte[] iv = ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters()).getOctets();
            cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
            return new RecipientOperator(new InputDecryptor() {
                @Override
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return contentEncryptionAlgorithm;
                }

                @Override
                public InputStream getInputStream(InputStream in) {
                    return new CipherInputStream(in, cipher);
                }
            });
        }
        return new BcRSAKeyTransEnvelopedRecipient(null) {
            @Override
            protected CipherParameters extractSecretKey(AlgorithmIdentifier keyAlgorithm,
                    AlgorithmIdentifier contentAlgorithm, byte[] encryptedKey) {
                return new KeyParameter(key);
            }
        }.getRecipientOperator(keyEncryptionAlgorithm, contentEncryptionAlgorithm, encryptedContentKey);
    }
}
