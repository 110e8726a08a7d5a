package cn.valnetia.easypki.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;

/**
 * Stand-in for the maker's crypto library, written on Bouncy Castle.
 */
public class ECKeyGenerator {

    /**
     * SM2 private key from the raw scalar d, which must lie in [1, n-2].
     */
    public static BCECPrivateKey generateByUserD(byte[] d) throws InvalidKeyException {
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        BigInteger k = new BigInteger(1, d);
        if (k.signum() == 0 || k.compareTo(spec.getN().subtract(BigInteger.ONE)) >= 0) {
            throw new InvalidKeyException("invalid SM2 private key");
        }
        return new BCECPrivateKey("EC", new ECPrivateKeySpec(k, spec), BouncyCastleProvider.CONFIGURATION);
    }
}
