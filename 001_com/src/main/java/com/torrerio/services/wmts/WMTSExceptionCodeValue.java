/*
 * Codes that become the exceptionCode attribute through name(), spelled exactly as declared.
 */
package com.torrerio.services.wmts;

/**
 * WMTS（OGC:WMTS1.0.0）规范中的异常类型
 */
public enum WMTSExceptionCodeValue {
    MissingParameterValue, InvalidParameterValue, NoApplicableCode, VersionNegotiationFailed, InvalidUpdateSequence, OperationNotSupported, TileOutOfRange, PointIJOutofRange, InvaildParameterValue
}
