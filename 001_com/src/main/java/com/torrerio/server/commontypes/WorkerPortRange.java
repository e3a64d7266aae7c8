/*
 * Hands out ports between minPort and maxPort, first from ports returned through setAvailablePort,
 * lowest first, then by walking nextPort upward; each candidate must pass Tool.isPortFree. All
 * three methods synchronize on the instance.
 */
package com.torrerio.server.commontypes;

import com.google.common.collect.Sets;
import com.torrerio.services.util.Tool;

import java.util.TreeSet;

/**
 * 工作节点端口范围
 *
 */
public class WorkerPortRange {
	private int minPort;
	private int maxPort;
	private int nextPort;

	private TreeSet<Integer> availablePorts = Sets.newTreeSet();
	
	public WorkerPortRange(int minPort, int maxPort) {
		this.minPort = minPort;
		this.maxPort = maxPort;
		
		this.nextPort = this.minPort;
	}
	
	/**
	 * 获取可用的端口
	 */
	public synchronized int availablePort() {
		while (!availablePorts.isEmpty()) {
			// A returned port that is no longer free is dropped from the pool for good.
			int port = availablePorts.pollFirst();
			if (Tool.isPortFree(port)) {
				return port;
			}
		}
		// 超过端口范围，抛出异常
		if (nextPort > maxPort) {
			throw new IllegalStateException(" not enought worker port ");
		}
		
		// Example: with range 8000 to 8002 and 8000 busy, 8000 fails, 8001 is taken and nextPort
		// becomes 8002; nextPort never goes back down.
		int port = nextPort++;
		while (!Tool.isPortFree(port)) {
			port = nextPort++;
			if (port > maxPort) {
				throw new IllegalStateException(" not enought worker port ");
			}
		}
		return port;
	}
	
	/**
	 * 设置可用的端口
	 */
	public synchronized void setAvailablePort(int port) {
		if (port > maxPort || port < minPort) {
			throw new IllegalArgumentException("Port setted out of range !");
		}
		
		availablePorts.add(port);
	}
	
	/**
	 * 设置可用的端口
	 */
	public synchronized void setAvailablePort(Iterable<Integer> ports) {
		// Adds each port without the range check of the single-port overload; repeated ports
		// collapse in the set.
		for (int port : ports) {
			availablePorts.add(port);
		}
	}
	
	
}
