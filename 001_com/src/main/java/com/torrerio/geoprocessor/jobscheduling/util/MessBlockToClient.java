/*
 * Produces the XML reply strings sent back to the caller, all starting with an XML declaration and
 * wrapped in a result-data root. Success replies have an empty success result, with an optional
 * block either after it or inside it. Failure replies have a self-closed fail result followed by a
 * mess result carrying the message text. The text is joined by simple appends, so block and
 * message contents go in unescaped. getInstance lazily creates one shared instance, while the
 * public constructor allows others.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

public class MessBlockToClient { 
		
	private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";

	private static final String resultDataOpen = "<result-data>";

	private static final String resultDataClose = "</result-data>";

	private static final String successOpen = "<result type=\"success\">";

	private static final String failEmptyTag = "<result type=\"fail\" />";

	private static final String messOpen = "<result type=\"mess\">";

	private static final String resultClose = "</result>";

	public MessBlockToClient() {
		
	}

	/**
	 * 操作成功返回到服务端用的XML文件
	 * 
	 * @return XML文件内容
	 */
	public String operateSuccess() {
		StringBuffer buffer = new StringBuffer();
		// With no block, the result is the declaration, then result-data containing only an empty
		// success result, with no whitespace between tags.
		buffer.append(xmlDeclaration);
		buffer.append(resultDataOpen);
		buffer.append(successOpen);
		buffer.append(resultClose);
		buffer.append(resultDataClose);
		return buffer.toString();
	}

	/**
	 * 操作成功返回到服务端用的XML文件
	 * 
	 * @param block
	 *            返回信息块
	 * @return XML文件内容
	 */
	public String operateSuccessWithBlock(String block) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(xmlDeclaration);
		buffer.append(resultDataOpen);
		buffer.append(successOpen);
		buffer.append(resultClose);
		// The block follows the closed success result, so it ends up beside result inside
		// result-data; a null block appends the text null.
		buffer.append(block);
		buffer.append(resultDataClose);
		return buffer.toString();
	}

	/**
	 * 操作成功返回到服务端用的XML文件
	 * 
	 * @param block
	 *            返回信息块，放入到result标签当中
	 * @return XML文件内容
	 */
	public String operateSuccessWithChildBlock(String block) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(xmlDeclaration);
		buffer.append(resultDataOpen);
		buffer.append(successOpen);
		// Here the block goes inside the success result rather than after it.
		buffer.append(block);
		buffer.append(resultClose);
		buffer.append(resultDataClose);
		return buffer.toString();
	}

	/**
	 * 操作失败返回到服务端用的XML文件
	 * 
	 * @param mess
	 *            返回的错误信息
	 * @return XML文件内容
	 */
	public String operateFailWithMess(String mess) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(xmlDeclaration);
		buffer.append(resultDataOpen);
		// The fail result is self-closed, so the message goes into a separate mess result right
		// after it.
		buffer.append(failEmptyTag);
		buffer.append(messOpen);
		buffer.append(mess);
		buffer.append(resultClose);
		buffer.append(resultDataClose);
		return buffer.toString();
	}

	/**
	 * 操作失败返回到服务端用的XML文件
	 * 
	 * @param block
	 *            返回信息块
	 * @param mess
	 *            返回的错误信息
	 * @return XML文件内容
	 */
	public String operateFailWithMessAndBlock(String block, String mess) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(xmlDeclaration);
		buffer.append(resultDataOpen);
		buffer.append(failEmptyTag);
		buffer.append(messOpen);
		buffer.append(mess);
		buffer.append(resultClose);
		// The extra block comes after the closed mess result, still inside result-data.
		buffer.append(block);
		buffer.append(resultDataClose);
		return buffer.toString();
	}

	private static MessBlockToClient instance = null;

	/**
	 * 返回该类的实例，该类设计为单例模式
	 * 
	 * @return 该类的实例
	 */
	public synchronized static MessBlockToClient getInstance() {
		// Synchronization makes the null check and the creation atomic, so concurrent first
		// callers share one instance.
		if (instance == null) {
			instance = new MessBlockToClient();
		}
		return instance;
	}
}
