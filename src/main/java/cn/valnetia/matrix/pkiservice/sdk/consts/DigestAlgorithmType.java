/*
 * Lists five digest algorithms, and the order of declaration fixes each constant's ordinal().
 */
package cn.valnetia.matrix.pkiservice.sdk.consts;

public enum DigestAlgorithmType {
    /**
     * SM3
     */
    SM3,
    /**
     * SHA1
     */
    SHA1,
    /**
     * SHA256
     */
    SHA256,
    /**
     * SHA512
     */
    SHA512,
    /**
     * MD5
     */
    MD5
}
