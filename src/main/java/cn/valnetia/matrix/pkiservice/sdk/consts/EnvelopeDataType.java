/*
 * Chooses whether envelope data is given as Base64 or as hex text.
 */
package cn.valnetia.matrix.pkiservice.sdk.consts;

public enum  EnvelopeDataType {

    /**
     * BASE64
     */
    BASE64,

    /**
     * HEX
     */
    HEX

}
