package com.torrerio.services.components.commontypes;

/**
 * How results are compressed. With MIX, the client chooses between a ZIP stream and a plain
 * stream.
 */
public enum CompressType {
	/**
	 * 不进行压缩
	 */
	NONE,

	/**
	 * 以zip格式进行压缩，压缩后的后缀为.zip
	 */
	ZIP,
	/**
	 * 客户端可选择服务端按照ZIP格式压缩 返回流，或者按照STREAM的方式返回流。
	 */
	MIX

}
