package com.torrerio.services.ogc.filter.encode;

/**
 * <p>Description: 本异常是 WFS 服务返回的 xml 文档（能力文档、要素类型、GML 要素）解析异常</p>
 */
public class ParseException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the class shape holds.
	 */
	private static final long serialVersionUID = 3320398637521563711L;

	public ParseException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying cause so that it appears in the stack trace.
	 */
	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
