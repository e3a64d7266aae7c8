/*
 * Keeps one process-wide Server in a static field, null until setCurrent is called.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.Server;

/**
 * 用于获取当前的Server对象
 *
 */
public class ServerContainer {
	private static Server current;

	public static void setCurrent(Server server) {
		current = server;
	}

	public static Server getCurrent() {
		return current;
	}
}
