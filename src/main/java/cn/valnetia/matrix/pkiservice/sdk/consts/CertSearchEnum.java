package cn.valnetia.matrix.pkiservice.sdk.consts;

/**
 * Certificate attribute used for lookup. SN_HEX and SN_DEC give the same serial in two bases.
 */
public enum  CertSearchEnum {

    /**
     * 证书
     */
    CERT,

    /**
     * 证书id
     */
    CERT_ID,

    /**
     * 证书索引
     */
    KEY_INDEX,

    /**
     * 证书16进制sn
     */
    SN_HEX,

    /**
     * 证书10进制sn
     */
    SN_DEC,

    /**
     * 证书hash
     */
    TN_HASH,

    /**
     * 证书dn
     */
    CERT_DN,

    /**
     * 证书cn
     */
    CERT_CN


}
