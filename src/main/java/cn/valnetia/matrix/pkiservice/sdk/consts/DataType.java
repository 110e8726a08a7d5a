package cn.valnetia.matrix.pkiservice.sdk.consts;

/**
 * Encoding of input data. The DIGEST_ values mean the data is already a digest.
 */
public enum  DataType {

    /**
     *  BASE64
     */
    BASE64,

    /**
     *  HEX
     */
    HEX,

    /**
     *  原文
     */
    ORIGINAL,

    /**
     *  摘要 base64 格式
     */
    DIGEST_BASE64,

    /**
     *  摘要 hex 格式
     */
    DIGEST_HEX,

    /**
     *  ASN1 base64 格式
     */
    ASN1_BASE64,

    /**
     *  ASN1 hex 格式
     */
    ASN1_HEX

}
