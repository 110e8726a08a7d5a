/*
 * Collects every update in a buffer and runs the whole buffer as one SM2 C1C3C2 block at doFinal;
 * init clears the buffer, and any mode other than ENCRYPT_MODE decrypts.
 */
package cn.valnetia.easypki.crypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: SM2 encryption, ciphertext C1C3C2.
 */
public class SM2AsymmetricCipher {

    private final SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * @param mode Cipher.ENCRYPT_MODE encrypts with a public key, Cipher.DECRYPT_MODE decrypts with a private key
     */
    public void init(int mode, Key key) throws InvalidKeyException {
        buffer.reset();
        if (mode == Cipher.ENCRYPT_MODE) {
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter((PublicKey) key), new SecureRandom()));
        } else {
            engine.init(false, ECUtil.generatePrivateKeyParameter((PrivateKey) key));
        }
    }

    public void update(byte[] data) {
        buffer.writeBytes(data);
    }

    public byte[] doFinal() throws InvalidCipherTextException {
        byte[] data = buffer.toByteArray();
        buffer.reset();
        return engine.processBlock(data, 0, data.length);
    }
}
