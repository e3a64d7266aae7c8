/*
 * Holds the live state of each streaming service, keyed by service name, in a concurrent map. A
 * service enters with putIfAbsent, which wraps its setting in a new StreamingServiceInfo; the
 * update methods then fill in the job info, application status or running-info text of an entry
 * that already exists. Each update method rejects a blank name or an unknown service with
 * IllegalArgumentException instead of creating an entry.
 */
package com.torrerio.processing.jobserver.streaming;

import com.google.common.collect.Maps;
import com.torrerio.processing.jobserver.commontypes.StreamingApplicationStatus;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.services.components.commontypes.SparkJobInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 包含内容： 正常运行的服务状态（添加成功的），
 */
public class StreamingServiceStatusContainer {
	private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(StreamingServiceStatusContainer.class, resourceManager);

	/**
	 * Keys are service names; the values are changed in place by the update methods, so callers
	 * that hold a value see later updates.
	 */
	private ConcurrentMap<String, StreamingServiceRunningInfo> runningInfos = Maps.newConcurrentMap();

	/**
	 * Returns the map's live values view, not a copy; later puts and removes show through it.
	 */
	public Collection<StreamingServiceRunningInfo> listServiceRunningInfo() {
		return runningInfos.values();
	}

	public StreamingServiceRunningInfo remove(String serviceName) {
		return runningInfos.remove(serviceName);
	}

	public void clear() {
		runningInfos.clear();
	}

	/**
	 * Adds only when the name is new. A second setting named "s1" finds the first entry and
	 * throws, and the map keeps the first entry unchanged.
	 */
	public void putIfAbsent(StreamingServiceSetting streamingServiceSetting) {
		StreamingServiceRunningInfo runningInfo = new StreamingServiceRunningInfo();
		runningInfo.streamingServiceInfo = new StreamingServiceInfo(streamingServiceSetting);
		StreamingServiceRunningInfo oldValue = runningInfos.putIfAbsent(streamingServiceSetting.serviceName, runningInfo);
		if (oldValue != null) {
			throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServiceNameRepeated));
		}
	}

	public StreamingServiceRunningInfo getStreamingServiceRunningInfo(String serviceName) {
		return runningInfos.get(serviceName);
	}

	public boolean hasService(String serviceName) {
		return runningInfos.containsKey(serviceName);
	}

	/**
	 * Package-private access to the same map, so code in this package can change state without the
	 * duplicate and null checks.
	 */
	ConcurrentMap<String, StreamingServiceRunningInfo> getRunningInfoMap() {
		return runningInfos;
	}

	/**
	 * Needs a non-blank name, a non-null job info and an existing entry; the job info is replaced
	 * as a whole.
	 */
	public void updateStreamingSparkJobinfo(String serviceName, SparkJobInfo jobInfo) {
		checkServiceName(serviceName);
		checkNotNull(jobInfo, "JobInfo cannot be null.");
		StreamingServiceRunningInfo runningInfo = runningInfos.get(serviceName);
		checkNotNull(runningInfo, StringUtils.join("Service '", serviceName, "' not exists."));
		runningInfo.jobInfo = jobInfo;
	}

	public void updateStreamingApplicationStatus(String serviceName, StreamingApplicationStatus status) {
		checkServiceName(serviceName);
		checkNotNull(status, "status cannot be null.");
		StreamingServiceRunningInfo runningInfo = runningInfos.get(serviceName);
		checkNotNull(runningInfo, StringUtils.join("Service '", serviceName, "' not exists."));
		// Also requires the wrapped info object, since the status is stored on it and not on the
		// running-info holder.
		checkNotNull(runningInfo.streamingServiceInfo, StringUtils.join("Service '", serviceName, "' status error."));
		runningInfo.streamingServiceInfo.status = status;
	}

	/**
	 * Unlike the other updates, a null value is accepted and is stored as given.
	 */
	public void updateStreamingApplicationInfo(String serviceName, String streamingApplicationRunningInfo) {
		checkServiceName(serviceName);
		StreamingServiceRunningInfo runningInfo = runningInfos.get(serviceName);
		checkNotNull(runningInfo, StringUtils.join("Service '", serviceName, "' not exists."));
		checkNotNull(runningInfo.streamingServiceInfo, StringUtils.join("Service '", serviceName, "' status error."));
		runningInfo.streamingServiceInfo.streamingApplicationRunningInfo = streamingApplicationRunningInfo;
	}

	/**
	 * Shared check that throws IllegalArgumentException with the given plain, unlocalised message.
	 */
	private void checkNotNull(Object obj, String msg) {
		if (obj == null) {
			throw new IllegalArgumentException(msg);
		}
	}

	private void checkServiceName(String serviceName) {
		if (StringUtils.isBlank(serviceName)) {
			throw new IllegalArgumentException("Service name cannot be null.");
		}
	}

}
