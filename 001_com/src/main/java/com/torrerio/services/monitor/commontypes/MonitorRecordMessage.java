/*
 * Serializable monitor record that adds an address string and a SystemBaseInfo object as public
 * fields, with no constructor logic of its own.
 */
package com.torrerio.services.monitor.commontypes;

import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.commontypes.SystemBaseInfo;

import java.io.Serializable;

public class MonitorRecordMessage extends MonitorRecord implements Serializable{
	private static final long serialVersionUID = 8640495917734576495L;
	public String address;
	public SystemBaseInfo systemBaseInfo;
}
