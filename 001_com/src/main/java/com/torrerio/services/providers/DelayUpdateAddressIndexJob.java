/*
 * Quartz job that rebuilds the address-match index of the provider stored in the job's data map
 * under providerTag, logging a localized success or failure message.
 */
package com.torrerio.services.providers;

import com.torrerio.services.providers.resource.UGCAddressMatchProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.cal10n.LocLogger;

/**
 * 延时更新索引Job
 *
 */
public class DelayUpdateAddressIndexJob implements Job {
	public static final String providerTag = "DelayUpdateAddressIndex";
	protected static final ResourceManager resource = new ResourceManager(UGCAddressMatchProviderResource.class);
	protected static final LocLogger locLogger = LogUtil.getLocLogger(DelayUpdateAddressIndexJob.class, resource);
	/**
	 * Quartz creates job instances through this public no-argument constructor.
	 */
	public DelayUpdateAddressIndexJob() {
		super();
	}

	/**
	 * 更新索引
	 * 参数context 
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Every exception is caught here and logged as a warning, including a missing or wrongly
		// typed map entry, so no JobExecutionException reaches the scheduler.
		try {
			UGCAddressMatchProvider addressMatchProvider = (UGCAddressMatchProvider) context.getJobDetail().getJobDataMap().get(providerTag);
			addressMatchProvider.updateIndex(null);
			locLogger.info(resource.getMessage(UGCAddressMatchProviderResource.UPDATE_ADDRESS_MATCH_INDEX_SUCCESS, new Object[0]));
		} catch (Exception e) {
			locLogger.warn(resource.getMessage(UGCAddressMatchProviderResource.UPDATE_ADDRESS_MATCH_INDEX_FAILED, new Object[]{e.getMessage()}));
		}
	}

}
