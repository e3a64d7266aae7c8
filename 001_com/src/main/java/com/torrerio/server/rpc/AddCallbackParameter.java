/*
 * Serializable holder pairing a name with a listener path for adding a callback.
 */
package com.torrerio.server.rpc;

import java.io.Serializable;

/**
 * 添加回调函数RPC调用的函数签名
 */
public class AddCallbackParameter implements Serializable {

	private static final long serialVersionUID = 6213272000109810259L;

	public String name;

	public String listenerPath;
}
