package cn.valnetia.matrix.pkiservice.sdk.consts;

/**
 * Same algorithms as DigestAlgorithmType in a different order, so their ordinals differ.
 */
public enum DegistEnum {

    /**
     * SHA1
     */
    SHA1,

    /**
     * SM3
     */
    SM3,

    /**
     * MD5
     */
    MD5,

    /**
     * SHA256
     */
    SHA256,

    /**
     * SHA512
     */
    SHA512;
}
