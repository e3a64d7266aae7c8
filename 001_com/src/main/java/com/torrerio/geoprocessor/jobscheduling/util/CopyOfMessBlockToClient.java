/*
 * Builds the XML reply strings returned after an operation, each one an XML declaration followed
 * by a result-data root element. Success replies hold an empty success result, which can be
 * followed by a sibling block or can wrap a child block. Failure replies hold an empty self-closed
 * fail result and then a mess result that contains the message. Every method builds its text by
 * plain concatenation, so caller text goes in unescaped. A synchronized accessor creates one
 * shared instance on first use, but the public constructor still allows separate instances.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

public class CopyOfMessBlockToClient { 
		
	private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";

	private static final String resultDataOpen = "<result-data>";

	private static final String resultDataClose = "</result-data>";

	private static final String successOpen = "<result type=\"success\">";

	private static final String failEmptyTag = "<result type=\"fail\" />";

	private static final String messOpen = "<result type=\"mess\">";

	private static final String resultClose = "</result>";

	public CopyOfMessBlockToClient() {
		
	}

	/**
	 * 操作成功返回到服务端用的XML文件
	 * 
	 * @return XML文件内容
	 */
	public String operateSuccess() {
		StringBuffer buffer = new StringBuffer();
		// The output has no whitespace between tags: the declaration, the result-data open tag, an
		// open and close success result pair, and the result-data close tag.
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
		// The block goes after the closed success result, so it becomes a sibling of result inside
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
		// Unlike operateSuccessWithBlock, the block goes between the success result's open and
		// close tags, so it becomes a child of that result.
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
		buffer.append(failEmptyTag);
		// The fail marker is self-closed, and the message sits in a separate mess result that
		// follows it.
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
		// The extra block follows the mess result inside result-data, in the same way as in
		// operateSuccessWithBlock.
		buffer.append(block);
		buffer.append(resultDataClose);
		return buffer.toString();
	}

	private static CopyOfMessBlockToClient instance = null;

	/**
	 * 返回该类的实例，该类设计为单例模式
	 * 
	 * @return 该类的实例
	 */
	public synchronized static CopyOfMessBlockToClient getInstance() {
		// The method is synchronized, so the null check and the creation happen as one step and
		// concurrent first calls get the same instance.
		if (instance == null) {
			instance = new CopyOfMessBlockToClient();
		}
		return instance;
	}
}
