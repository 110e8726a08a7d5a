package cn.valnetia.matrix.pkiservice.sdk.consts;

/**
 * Operations an access can be made for. CERT_POSTPONE is the certificate re-sign operation.
 */
public enum AccessObjectiveEnum {

    /**
     * 证书导入
     */
    CERT_IMPORT,
    /**
     * 签名
     */
    SIGN,
    /**
     * 解密
     */
    DECRYPT,
    /**
     * 数字信封拆封
     */
    DIGITAL_ENVELOPE_UNPACKING,
    /**
     * 证书重签
     */
    CERT_POSTPONE,
    /**
     * 证书吊销
     */
    CERT_REVOKE,
    /**
     * 证书认证同步
     */
    CERT_SYNC_AUTH,
    /**
     * 证书授权
     */
    GRANT,
    /**
     * 证书授权撤销
     */
    GRANT_REVOKE,
    /**
     * 云签名
     */
    CLOUD_SIGNATURE
}
