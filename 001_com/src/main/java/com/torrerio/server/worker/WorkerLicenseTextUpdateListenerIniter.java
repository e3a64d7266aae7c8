/*
 * Subscribes one listener to the license sharer found under "host" in the registry on start, and
 * unsubscribes that same listener on stop. setRegistry must be called before start.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.LicenseTextSharer;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

public class WorkerLicenseTextUpdateListenerIniter implements Lifecycle {

	private static final LocLogger logger = LogUtil.getLocLogger(WorkerLicenseTextUpdateListenerIniter.class,
			new ResourceManager(Resource.class));

	private Registry registry;
	private LicenseTextSharer licenseTextSharer;
	/**
	 * One instance is kept so that stop removes exactly the object start added.
	 */
	private WorkerLicenseTextUpdateListener listener = new WorkerLicenseTextUpdateListener();

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

	@Override
	public void start() {
		licenseTextSharer = registry.get("host", LicenseTextSharer.class);
		// A missing sharer or a failed subscription is only logged, so startup goes on without
		// license updates.
		if (licenseTextSharer != null) {
			try {
				licenseTextSharer.addLicenseChangeListener(listener);
			} catch (Exception e) {
				logger.warn("Add WorkerLicenseTextUpdateListener failed.", e);
			}
		} else {
			logger.warn("LicenseTextSharer not found.");
		}
	}

	@Override
	public void stop() {
		// Null when start never ran or found no sharer, so there is nothing to remove.
		if (licenseTextSharer != null) {
			try {
				licenseTextSharer.removeListener(listener);
			} catch (Exception e) {
				logger.warn("Remove WorkerLicenseTextUpdateListener failed.", e);
			}
		}
	}
}
