/*
 * Names two asymmetric ciphers, SM2 and RSA, and two symmetric ones, AES and SM4.
 */
package cn.valnetia.matrix.pkiservice.sdk.consts;

public enum  Algorithm {

    /**
     * SM2非对称算法
     */
    SM2,

    /**
     * RSA非对称算法
     */
    RSA,

    /**
     * AES对称算法
     */
    AES,

    /**
     * SM4对称算法
     */
    SM4;

}
