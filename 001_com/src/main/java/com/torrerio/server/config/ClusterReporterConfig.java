/*
 * Holds the list of reporter settings. The copy constructor and copy() build a new list of new
 * ReporterSetting objects.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class ClusterReporterConfig {
	public List<ReporterSetting> reporters;

	public ClusterReporterConfig() {
		super();
	}

	public ClusterReporterConfig(ClusterReporterConfig reporterConfig) {
		// A null source is rejected through Preconditions.ensureNotNull.
		Preconditions.ensureNotNull(reporterConfig, CommonResource.nullArg("ClusterReporterConfig"));
		// A null reporters list stays null in the copy.
		if (reporterConfig.reporters != null) {
			this.reporters = new ArrayList<>(reporterConfig.reporters.size());
			for (ReporterSetting setting : reporterConfig.reporters) {
				// Null entries are dropped, so the copied list can be shorter than the source
				// list.
				if (setting != null) {
					this.reporters.add(new ReporterSetting(setting));
				}
			}
		}
	}

	public ClusterReporterConfig copy() {
		return new ClusterReporterConfig(this);
	}

}
