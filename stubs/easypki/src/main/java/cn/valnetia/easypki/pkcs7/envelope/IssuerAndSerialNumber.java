package cn.valnetia.easypki.pkcs7.envelope;

import java.math.BigInteger;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Stand-in for the maker's crypto library: identity of an envelope recipient.
 */
public class IssuerAndSerialNumber {

    private final X500Name name;

    private final BigInteger serialNumber;

    public IssuerAndSerialNumber(X500Name name, BigInteger serialNumber) {
        this.name = name;
        this.serialNumber = serialNumber;
    }

    public X500Name getName() {
        return name;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }
}
