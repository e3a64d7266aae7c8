/*
 * Serializable log entry with a level, text content, a long timestamp and an address.
 */
package com.torrerio.services.monitor.commontypes;

import java.io.Serializable;

public class MonitorLogMessage implements Serializable {
	private static final long serialVersionUID = 6452494112995589676L;
	public String level;
	public String content;
	public long time;
	public String address;
}
