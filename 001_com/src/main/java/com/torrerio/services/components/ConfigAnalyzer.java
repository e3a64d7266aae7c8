/*
 * Converts build configurations into simplified cache build configurations through one analyst
 * call.
 */
package com.torrerio.services.components;

import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;

interface ConfigAnalyzer {
	SimpleCacheBuildConfig[] analyst(BuildConfig[] configs);
}
