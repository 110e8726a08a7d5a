/*
 * Selects the symmetric cipher mode, either CBC or ECB.
 */
package cn.valnetia.matrix.pkiservice.sdk.consts;

public enum  SymmetricWorkMode {

    /**
     * CBC模式
     */
    CBC,

    /**
     * ECB模式
     */
    ECB

}
