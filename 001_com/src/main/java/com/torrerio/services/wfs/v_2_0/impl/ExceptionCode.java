package com.torrerio.services.wfs.v_2_0.impl;

// --------------------------------------------------------------------------------
// WFS2.0 异常时对应的所有的错误码
// --------------------------------------------------------------------------------
public enum ExceptionCode {
	// 当前服务端实现不支持的操作
	OperationNotSupported,
	// 请求中没有包含服务端实现所需的一个或多个必须包含的参数
	MissingParameterValue,
	// 请求中包含了没有定义，或者服务端未实现的参数，或者参数的值无效
	InvalidParameterValue,
	// 服务端不支持客户请求的版本
	VersionNegotiationFailed,
	InvalidUpdateSequence,

	// 服务端不支持请求中的选项
	OptionNotSupported,
	// 没有和该异常匹配的错误码时返回此值
	NoApplicableCode,
	// This exception code MAY be used to reference issues during XML parsing such as XML schema validation.
	OperationParsingFailed,
	// This exception code MAY be used to reference issues during processing of a valid WFS operation request.
	OperationProcessingFailed,
	// 参数的值无效,或者一些必需数据不存在
	InvalidValue;

	/**
	 * Only OperationProcessingFailed maps to HTTP 403; every other code, including
	 * NoApplicableCode, maps to 400.
	 */
	public int toHttpCode() {
		return this.equals(OperationProcessingFailed) ? 403 : 400;
	}
}
