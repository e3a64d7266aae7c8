/*
 * Shares the current license text, enabled modules and master server address with registered
 * listeners. A newly added listener gets the current text at once if it is non-blank. After that,
 * change broadcasts through the SimpleEventHelper delegate each time the license turns valid.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.LicenseTextSharer;
import com.torrerio.server.api.LicenseTextUpdateListener;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.licenses.LicenseValidChangeListener;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class LicenseTextSharerImpl implements LicenseTextSharer, LicenseValidChangeListener {
	private static final LocLogger logger = LogUtil.getLocLogger(LicenseTextSharerImpl.class,
			new ResourceManager(Resource.class));
	/**
	 * This delegate is built in the constructor; listeners are registered on it, and a single
	 * licenseChange call on it is the broadcast.
	 */
	private LicenseTextUpdateListener listeners;

	public LicenseTextSharerImpl() {
		listeners = SimpleEventHelper.createDelegate(LicenseTextUpdateListener.class);
	}

	@Override
	public void addLicenseChangeListener(LicenseTextUpdateListener listener) {
		// Null listeners are ignored rather than registered.
		if (listener == null) {
			return;
		}
		String licenseText = LicenseTool.getLicenseTxt();
		logger.debug("LicenseTextSharerImpl.addLicenseChangeListener, licenseText length: " + StringUtils.length(licenseText));
		// The initial push happens before registration, so it reaches only this listener.
		if (StringUtils.isNotBlank(licenseText)) {
			listener.licenseChange(licenseText, LicenseChecker.getEnablemodules(),
					LicenseChecker.getMasterServerAddress());
		}
		SimpleEventHelper.addListener(listeners, listener);
	}

	@Override
	public void removeListener(LicenseTextUpdateListener listener) {
		logger.debug("LicenseTextSharerImpl.removeListener, license removed.");
		SimpleEventHelper.removeListener(listeners, listener);
	}

	@Override
	public void change(boolean valid) {
		// Invalid transitions send nothing; valid ones send the text even when it is blank, unlike
		// the check on add.
		if (valid) {
			String licenseText = LicenseTool.getLicenseTxt();
			logger.debug("LicenseTextSharerImpl.change, licenseText length: " + StringUtils.length(licenseText));
			listeners.licenseChange(licenseText, LicenseChecker.getEnablemodules(),
					LicenseChecker.getMasterServerAddress());
		}
	}

}
