package com.torrerio.services;

import java.io.IOException;
import java.io.OutputStream;

/**
 * xml节点参照DOM节点带了缩减。目前只支持XML字符输出。
 *
 */
public interface Node {
	/**
	 * xml根节点的名称
	 */
	public static final String ROOT_NODE_NAME = "#document";

	/** 向节点中追加属性*/
	void appendAttribute(Node attribute);

	/** 向节点中追加一个子节点*/
	Node appendChild(Node node);

	/** 返回节点的名称*/
	String getName();

	/** 设置节点名称*/
	void setName(String nodeName);

	/** 返回节点值*/
	String getValue();

	/** 设置节点值*/
	void setValue(String nodeValue);

	/** 获取指定位置的子节点*/
	Node getNode(int index);

	/** 获取指定位置的属性*/
	Node getAttribute(int index);

	/** 获取子节点数目*/
	int getNodeCount();

	/** 获取属性数目*/
	int getAttributeCount();

	/** 返回文本形式的xml*/
	@Override
	public String toString();
	
	/**
	 * 写出到 OutputStream
	 * @param stream  <b>注意: </b> Stream 不负责关闭;
	 * @throws IOException
	 */
	public void writeToStream(OutputStream stream) throws IOException;
}
