package cn.valnetia.matrix.pkiservice.sdk.consts;

/**
 * Attribute types of a certificate subject distinguished name, from country C down to common name
 * CN.
 */
public enum SubjectEnum {
    /**
     * C：国家
     */
    C,
    /**
     * ST：省、自治区、直辖市
     */
    ST,

    /**
     * L：城市
     */
    L,

    /**
     * O：单位
     */
    O,
    /**
     * OU：部门
     */
    OU,
    /**
     * CN：
     *  个人名，或者是机构名。
     */
    CN
}
