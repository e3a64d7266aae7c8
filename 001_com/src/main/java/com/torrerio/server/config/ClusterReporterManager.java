/*
 * Updates the reporter settings and reports reporter info and the controllable setting.
 */
package com.torrerio.server.config;

import java.util.List;

public interface ClusterReporterManager {

	void updateClusterReporterSetting(List<ReporterSetting> reporters);

	List<ReporterInfo> getReporterInfos();
	
	ClusterControllableSetting getClusterControllableSetting();
}
