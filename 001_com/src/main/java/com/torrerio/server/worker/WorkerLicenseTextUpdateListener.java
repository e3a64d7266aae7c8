/*
 * Applies a license update pushed to this process. Non-blank text replaces the stored license
 * text, and the license state is refreshed. Then the enabled modules and the license server are
 * set. Blank text is ignored entirely, modules included.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.LicenseTextUpdateListener;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class WorkerLicenseTextUpdateListener implements LicenseTextUpdateListener {

	private static final LocLogger logger = LogUtil.getLocLogger(WorkerLicenseTextUpdateListener.class, new ResourceManager(
			Resource.class));

	@Override
	public void licenseChange(String licenseText, String[] enabledmodules, String licenseServer) {
		logger.debug(StringUtils.join("LicenseChange : " + licenseText));
		if (StringUtils.isNotBlank(licenseText)) {
			LicenseTool.setLicenseTxt(licenseText);
			LicenseTool.refresh();
			try {
				LicenseChecker.setEnabledmodules(enabledmodules, licenseServer);
			} catch (IOException e) {
				// A module update failure is only logged, so the new text and the refresh already
				// done stay in effect.
				logger.warn("子进程许可更新失败，原因是：" + e.getMessage());
			}
		}
	}

}
