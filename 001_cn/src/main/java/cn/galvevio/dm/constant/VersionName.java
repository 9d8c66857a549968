package cn.galvevio.dm.constant;

/**
 * 版本名称 EnumType
 */
public enum VersionName {
    /** V3开发者版本 */
    v3,
    /** V4开发者版本 */
    v4,
    /** 后台接口 */
    bg,
    /** 无线平台接口，给wap、wsdq用的 */
    vp
}
