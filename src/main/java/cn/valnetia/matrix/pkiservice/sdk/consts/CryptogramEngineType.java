package cn.valnetia.matrix.pkiservice.sdk.consts;

/**
 * Where key operations run: a local file, the DEW service or a cipher card.
 */
public enum CryptogramEngineType {

    /**
     * 本地文件引擎
     */
    FILE,

    /**
     * DEW 服务引擎
     */
    DEW,

    /**
     * 密码卡服务引擎
     */
    FM_CARD
}
