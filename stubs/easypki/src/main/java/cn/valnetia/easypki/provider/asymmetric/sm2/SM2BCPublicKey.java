package cn.valnetia.easypki.provider.asymmetric.sm2;

import java.security.InvalidKeyException;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle: SM2 public key from its encoded point.
 */
public class SM2BCPublicKey extends BCECPublicKey {

    public SM2BCPublicKey(byte[] point) throws InvalidKeyException {
        super("EC", toSpec(point), BouncyCastleProvider.CONFIGURATION);
    }

    private static ECPublicKeySpec toSpec(byte[] point) throws InvalidKeyException {
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        try {
            return new ECPublicKeySpec(spec.getCurve().decodePoint(point), spec);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException("invalid SM2 public key", e);
        }
    }
}
