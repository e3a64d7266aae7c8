/*
 * Builds a worker's Log4J properties from its id and a shared template.
 */
package com.torrerio.server.master;

import com.torrerio.server.commontypes.WorkerId;

import java.util.Properties;

public interface WorkerLog4JConfigFactory {
	Properties getConfig(WorkerId workerId, Properties template);
}
