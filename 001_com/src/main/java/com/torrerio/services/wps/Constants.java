/*
 * String constants of the WPS service: request type names, the VERSION parameter key and operation
 * names. AnalyseFactory compares the ten OP_ names from buffer to extractIsoregion against the
 * requested operation, ignoring case. stopListByKeyWord, transferSolutions, transferPath, Path and
 * CalculateProfile have no branch there, so the factory returns null for them.
 */
package com.torrerio.services.wps;

/**
 * All values are compile-time string constants, so classes that use them are inlined and must be
 * recompiled after a value changes.
 */
public final class Constants {
    // 操作请求类型
    // 请求执行WPS
    public static final String REQUEST_EXECUTE = "Execute";

    // 请求描述WPS能力
    public static final String REQUEST_GETCAPABILITIES = "GetCapabilities";

    // 请求服务空间分析能力
    public static final String REQUEST_DESCRIBEPROCESS = "DescribeProcess";

    // 请求服务模式schema
    public static final String REQUEST_SCHEMA = "GetSchema";

    // 请求服务模式Xml
    public static final String REQUEST_XML = "GetXml";

    // 请求服务版本号
    public static final String REQUEST_PARAM_VERSION = "VERSION";

    // WPS操作名称
    // buffer
    public static final String OP_BUFFER = "buffer";

    // clip
    public static final String OP_CLIP = "clip";

    // intersect
    public static final String OP_INTERSECT = "intersect";

    // erase
    public static final String OP_ERASE = "erase";

    // identity
    public static final String OP_IDENTITY = "identity";

    // union
    public static final String OP_UNION = "union";

    // update
    public static final String OP_UPDATE = "update";

    // xor
    public static final String OP_XOR = "xor";

    // extractIsoline
    public static final String OP_EXTRACTISOLINE = "extractIsoline";

    // extractIsoregion
    public static final String OP_EXTRACTISOREGION = "extractIsoregion";
    
    // stopListByKeyWord
    public static final String OP_STOPLISTBYKEYWORD = "stopListByKeyWord";
    
    // transferSolutions
    public static final String OP_TRANSFERSOLUTIONS = "transferSolutions";
    
    // TransferPath
    public static final String OP_TRANSFERPATH = "transferPath";

    //path
    public static final String OP_PATH = "Path";

    //calculateProfile
    public static final String OP_CALCULATEPROFILE = "CalculateProfile";

    /**
     * A private constructor stops instances from being created; only the static fields are used.
     */
    private Constants() {
    }
}
