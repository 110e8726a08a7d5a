package cn.valnetia.easypki.security;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: SM3withSM2, DER (r, s), default user id.
 */
public class SM2Signature {

    private final SM2Signer signer = new SM2Signer();

    /**
     * SM2Signer derives the public point for the digest from the private key, so publicKey is not read.
     */
    public void initSign(PrivateKey privateKey, PublicKey publicKey) throws InvalidKeyException {
        signer.init(true, new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(privateKey), new SecureRandom()));
    }

    public void initVerify(PublicKey publicKey) throws InvalidKeyException {
        signer.init(false, ECUtil.generatePublicKeyParameter(publicKey));
    }

    public void update(byte[] data) {
        signer.update(data, 0, data.length);
    }

    public byte[] sign() throws SignatureException {
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new SignatureException(e);
        }
    }

    public boolean verify(byte[] signature) throws SignatureException {
        return signer.verifySignature(signature);
    }
}
