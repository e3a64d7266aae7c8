package com.torrerio.services.providers;

import org.w3c.dom.Document;

/**
 * 数据源内部的异常信息解析类，用于去解析 WFSService 服务内部抛出的异常
 * 
 * 
 */
public abstract class AbstractExceptionParser {

	/**
	 * 通过传入的 Document 文档进行解析，如果该文档正常，则不执行操作，如果文档包含异常，则抛出 WFSServiceException
	 * 
	 * @param doc
	 *            传入需要解析的异常信息的 XML 文档（Document 对象）
	 * @throws WFSServiceException
	 *             该文档包含异常时，抛出的 WFSServiceException 异常
	 */
	public abstract void parse(Document doc) throws WFSServiceException;

}
