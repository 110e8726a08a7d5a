/*
 * Opens CMS enveloped data as a key-transport recipient, in one of two modes chosen by the
 * constructor. The first delegates wholly to an EPKeyTransEnvelopedRecipient built from a private
 * key. The second first recovers the content-encryption key through a supplied InputDecryptor. In
 * that mode, SM4-CBC content is decrypted by an SM4 cipher set up here, and every other content
 * algorithm goes to Bouncy Castle's RSA recipient with its key extraction replaced.
 */
package cn.valnetia.matrix.pkiservice.local;

import cn.valnetia.easypki.pkcs7.envelope.EPKeyTransEnvelopedRecipient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyTransRecipient;
import org.bouncycastle.cms.RecipientOperator;
import org.bouncycastle.cms.bc.BcRSAKeyTransEnvelopedRecipient;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.operator.InputDecryptor;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * 数字信封密钥传输接收者：使用接收者私钥，或使用解密器解出内容加密密钥后解密信封内容
 */
public class EPKeyTransEnveloped implements KeyTransRecipient {

    /**
     * 使用接收者私钥的接收者
     */
    private EPKeyTransEnvelopedRecipient recipient;

    /**
     * 内容加密密钥解密器
     */
    private InputDecryptor inputDecryptor;

    /**
     * 使用接收者私钥解开数字信封
     *
     * @param privateKey
     */
    public EPKeyTransEnveloped(PrivateKey privateKey) {
        recipient = new EPKeyTransEnvelopedRecipient(privateKey);
    }

    /**
     * 使用解密器解出内容加密密钥
     *
     * @param inputDecryptor
     */
    public EPKeyTransEnveloped(InputDecryptor inputDecryptor) {
        this.inputDecryptor = inputDecryptor;
    }

    /**
     * 解出内容加密密钥，按内容加密算法解密信封内容（SM4-CBC 在此解密，其余交给 Bouncy Castle）
     */
    @Override
    public RecipientOperator getRecipientOperator(AlgorithmIdentifier keyEncryptionAlgorithm,
            AlgorithmIdentifier contentEncryptionAlgorithm, byte[] encryptedContentKey) throws CMSException {
        // Only the private-key constructor sets recipient, so this branch covers that mode, and
        // the rest of the method runs only with inputDecryptor.
        if (recipient != null) {
            return recipient.getRecipientOperator(keyEncryptionAlgorithm, contentEncryptionAlgorithm, encryptedContentKey);
        }
        byte[] key;
        // The decryptor turns the wrapped key bytes into the plain content key; try-with-resources
        // closes the stream and skips a null one.
        try (InputStream in = inputDecryptor.getInputStream(new ByteArrayInputStream(encryptedContentKey))) {
            if (in == null) {
                // Thrown inside the try but not caught below, since CMSException is neither an
                // IOException nor a RuntimeOperatorException.
                throw new CMSException("内容加密密钥解密失败");
            }
            key = in.readAllBytes();
        } catch (IOException | RuntimeOperatorException e) {
            throw new CMSException("内容加密密钥解密失败", e);
        }
        if (GMObjectIdentifiers.sms4_cbc.equals(contentEncryptionAlgorithm.getAlgorithm())) {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
            // The algorithm parameters must be an OCTET STRING holding the IV, which is 16 bytes
            // for SM4's block size.
            byte[] iv = ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters()).getOctets();
            // false selects decryption; PaddedBufferedBlockCipher strips PKCS#7 padding by
            // default.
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
                // Replaces RSA unwrapping with the key recovered above, which is why the recipient
                // can be built with a null key; Bouncy Castle then builds the content decryptor
                // from this key.
                return new KeyParameter(key);
            }
        }.getRecipientOperator(keyEncryptionAlgorithm, contentEncryptionAlgorithm, encryptedContentKey);
    }
}
