/*
 * Keeps the repository config and its status in step with the shared TempObjRepository instance.
 * start applies the initial config or, when none was given, records an Ehcache default without
 * reapplying it. update applies a new config and then saves it through the config writer. Both run
 * under one lock, so two applies never interleave, while config() and status() read the volatile
 * fields without locking. applyConfig reconfigures the repository, derives the status from
 * isActivate(), stores config.copy() and notifies listeners.
 */
package com.torrerio.server.impl.repository;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryConfigListener;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.RepositoryStatus;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.EhcacheRepoSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

public class RepositoryManagerImpl implements RepositoryManager {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");
	private static LocLogger logger = LogUtil.getLocLogger(RepositoryManagerImpl.class, resourceManager);

	/**
	 * Set to config.copy() on each apply, so callers of config() see that copy and not the object
	 * they passed in.
	 */
	private volatile RepositoryConfig config;
	private volatile RepositoryStatus status;
	private ConfigWriter configWriter;

	private Lock lock = new ReentrantLock();

	private volatile TempObjRepository tempObjRepository = TempObjRepository
			.getInstance();

	private RepositoryConfigListener configListener = EventUtils
			.getDelegate(RepositoryConfigListener.class);

	public RepositoryManagerImpl(RepositoryConfig initialConfig, ConfigWriter configWriter) {
		this.config = initialConfig;
		this.configWriter = configWriter;
		// Stays INVALID until start or update has applied a config.
		this.status = RepositoryStatus.INVALID;
	}

	@Override
	public void start() {
		try {
			lock.lock();
			// With no initial config, TempObjRepository.update is never called here; the status
			// only reports whether the repository is already active.
			if (this.config == null) {
				this.status = RepositoryStatus.LOADING;
				this.config = new RepositoryConfig();
				this.config.type = EhcacheRepoProvider.class.getName();
				this.config.config = EhcacheRepoSetting.defaultSetting();
				// the default repository is activated by the caller (TempObjRepository.createDefault)
				status = tempObjRepository.isActivate() ? RepositoryStatus.OK : RepositoryStatus.INVALID;
				return;
			}
			applyConfig(this.config, false);
		} finally {
			lock.unlock();
		}
	}

	public void update(RepositoryConfig config) {
		try {
			lock.lock();
			applyConfig(config, true);
			// Written only after applyConfig returns normally, so an exception there skips the
			// save, but an INVALID result is still saved.
			configWriter.updateRepoConfig(config);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public RepositoryConfig config() {
		return config;
	}

	public RepositoryStatus status() {
		return status;
	}

	private void applyConfig(RepositoryConfig config, boolean updating) {
		status = RepositoryStatus.LOADING;
		tempObjRepository.update((Class) Tool.safeClassForName(config.type), config.config);
		boolean done = tempObjRepository.isActivate();
		status = done ? RepositoryStatus.OK : RepositoryStatus.INVALID;
		if (!done) {
			// this.config still holds the previously stored config at this point, because the new
			// one is copied in only afterwards.
			logger.warn(resourceManager.getMessage(
					Resource.LoadRepository_Failed.name(), new RepositoryConfig[] { this.config }));
		}
		this.config = config.copy();
		// Listeners receive the argument object, not the stored copy.
		configListener.onConfigUpdated(config);
	}

}
