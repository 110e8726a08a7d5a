package cn.valnetia.easypki.pkcs7.envelope;

import java.io.OutputStream;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OutputEncryptor;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: SM4-CBC content encryption with a random key
 * and IV.
 */
public class EPCMSContentEncryptorBuilder {

    private final ASN1ObjectIdentifier oid;

    private final int keyBytes;

    public EPCMSContentEncryptorBuilder(ASN1ObjectIdentifier oid, int keyBytes) {
        this.oid = oid;
        this.keyBytes = keyBytes;
    }

    public OutputEncryptor build() throws CMSException {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[keyBytes];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(oid, new DEROctetString(iv));
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        return new OutputEncryptor() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            @Override
            public OutputStream getOutputStream(OutputStream out) {
                return new CipherOutputStream(out, cipher);
            }

            @Override
            public GenericKey getKey() {
                return new GenericKey(algorithm, key);
            }
        };
    }
}
