/*
 * Resolves the pre-cache configuration file as config/PreCacheConfig.xml under
 * Tool.getConfigPath(), returned as an absolute path.
 */
package com.torrerio.services.components;

import com.torrerio.services.util.Tool;

import java.io.File;

public abstract class AbstractTaskControlContext implements TaskControlContext {
	@Override
	public String getConfigFilePath() {
		String path =  Tool.getConfigPath();
		return new File(path, "config/PreCacheConfig.xml").getAbsolutePath();
	}
}
