/*
 * Builds the read-only cluster overview by reusing the ClusterConfigInfoResource setup. When a
 * cluster setting exists, it takes the reporter list from the reporter config, decrypts its token
 * (an empty result becomes null) and counts the enabled reporters. The member list and the count
 * of authorized members are filled in even when the setting is null.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.services.rest.management.ClusterOverview;
import com.torrerio.services.util.DESUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ClusterOverviewResource extends ClusterConfigInfoResource {
	public ClusterOverviewResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public final Object getResourceContent() {
		ClusterOverview clusterOverview = new ClusterOverview();
		ClusterSetting setting = util.getConfiguration().getClusterSetting();	
		ClusterReporterConfig clusterReporterConfig = (ClusterReporterConfig) util.getClusterReporterConfig();
		if (setting != null) {
			// The reporters always come from the reporter config and replace whatever list the
			// setting held.
			setting.reporters = clusterReporterConfig.reporters;
			if (setting.token != null) {
				setting.token = DESUtil.decryptString(setting.token);
			}
			// After decryption, an empty token is set to null, so an empty token and an absent one
			// look the same to clients.
			if ("".equals(setting.token)) {
				setting.token = null;
			}
			for (ReporterSetting reporter : setting.reporters) {
				if (reporter.enabled) {
					clusterOverview.reporterUsedCount++;
				};
			}
		}
		clusterOverview.setting = setting;
		clusterOverview.members = util.getClusterMemberInfos();
		// Members are counted outside the setting check, so memberAuthorizedCount is filled in
		// even when there is no cluster setting.
		for (ClusterMemberInfo member : clusterOverview.members) {
			if (member.authorized) {
				clusterOverview.memberAuthorizedCount++;
			}
		}
		return clusterOverview;
	}
}
