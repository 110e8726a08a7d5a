package cn.valnetia.easypki.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Stand-in for the maker's crypto library: RSA signatures through the JCA.
 */
public class RSASignature {

    private final Signature signature;

    /**
     * @param algorithm JCA name, e.g. SHA256withRSA
     */
    public RSASignature(String algorithm) throws NoSuchAlgorithmException {
        signature = Signature.getInstance(algorithm);
    }

    public void initSign(PrivateKey privateKey) throws InvalidKeyException {
        signature.initSign(privateKey);
    }

    public void initVerify(PublicKey publicKey) throws InvalidKeyException {
        signature.initVerify(publicKey);
    }

    public void update(byte[] data) throws SignatureException {
        signature.update(data);
    }

    public byte[] sign() throws SignatureException {
        return signature.sign();
    }

    public boolean verify(byte[] sig) throws SignatureException {
        return signature.verify(sig);
    }
}
