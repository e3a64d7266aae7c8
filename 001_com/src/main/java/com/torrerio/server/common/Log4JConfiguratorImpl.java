/*
 * Reconfigures log4j from a Properties set by passing it straight to PropertyConfigurator on each
 * update.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.Log4JConfigurator;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class Log4JConfiguratorImpl implements Log4JConfigurator {

	@Override
	public void update(Properties properties) {
		PropertyConfigurator.configure(properties);
	}
}
