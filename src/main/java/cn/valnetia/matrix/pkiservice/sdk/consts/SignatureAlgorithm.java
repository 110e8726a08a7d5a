/*
 * Names four signature algorithms, each pairing a digest with SM2 or RSA, and each stores a string
 * form that getValue returns.
 */
package cn.valnetia.matrix.pkiservice.sdk.consts;

public enum SignatureAlgorithm {



    /**
     * SM3withSM2
     */
    SM3withSM2("SM3withSM2"),
    /**
     * RSA
     */
    SHA1withRSA("SHA1withRSA"),
    /**
     * RSA
     */
    SHA256withRSA("SHA256withRSA"),
    /**
     * RSA
     */
    SHA512withRSA("SHA512withRSA");

    SignatureAlgorithm(String value) {
        this.value = value;
    }

    /**
     * For every constant this equals the constant's own name, so getValue() and name() return the
     * same text.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
