/*
 * Marks a key pair as used either for signing or for encryption.
 */
package cn.valnetia.matrix.pkiservice.sdk.consts;

public enum KeypairTypeEnum {
    /**
     * 签名
     */
    SIGN,

    /**
     * 加密
     */
    ENCRYPT
}
