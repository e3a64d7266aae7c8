/*
 * Settings for running several worker processes, with constants for the defaults, three
 * constructors that chain into each other, and equality and hashing over all five fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 多工作进程设置。
 */
public class MultiWorkerSetting {
	public static final int DEFAULT_WORKER_COUNT = 2;
	public static final int DEFAULT_WORKER_PORT_START = 8900;
	public static final int DEFAULT_WORKER_PORT_END = 9000;
	public static final String DEFAULT_WORKER_BASE_DIR = "../../workers";
	
	public boolean enabled = false;
	public int workerCount;
	public int workerPortStart;
	public int workerPortEnd;
	public String workerBaseDir;
	
	/**
	 * Sets every field to its default; enabled is also false by its initializer.
	 */
	public MultiWorkerSetting() {
		this.enabled = false;
		this.workerCount = DEFAULT_WORKER_COUNT;
		this.workerPortStart = DEFAULT_WORKER_PORT_START;
		this.workerPortEnd = DEFAULT_WORKER_PORT_END;
		this.workerBaseDir = DEFAULT_WORKER_BASE_DIR;
	}
	
	/**
	 * Calls this() first but then overwrites all five fields, so the result depends only on the
	 * arguments. Values are stored as given; the port range and worker count are not checked
	 * against each other here.
	 */
	public MultiWorkerSetting(boolean enabled, int workerCount, int workerPortStart, int workerPortEnd, String workerBaseDir) {
		this();
		this.enabled = enabled;
		this.workerCount = workerCount;
		this.workerPortStart = workerPortStart;
		this.workerPortEnd = workerPortEnd;
		this.workerBaseDir = workerBaseDir;
	}
	
	/**
	 * Passes DEFAULT_WORKER_BASE_DIR, so only the base directory falls back to its default.
	 */
	public MultiWorkerSetting(boolean enabled, int workerCount, int workerPortStart, int workerPortEnd) {
		this(enabled, workerCount, workerPortStart, workerPortEnd, DEFAULT_WORKER_BASE_DIR);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Identity shortcut before the field comparison.
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof MultiWorkerSetting)) {
			return false;
		}
		MultiWorkerSetting other = (MultiWorkerSetting)obj;
		
		return new EqualsBuilder()
				.append(this.enabled, other.enabled)
				.append(this.workerCount, other.workerCount)
				.append(this.workerPortStart, other.workerPortStart)
				.append(this.workerPortEnd, other.workerPortEnd)
				.append(this.workerBaseDir, other.workerBaseDir)
				.isEquals();
	}
	
	@Override
	public int hashCode() {		
		return new HashCodeBuilder(1614553, 1614555)
				.append(this.enabled)
				.append(this.workerCount)
				.append(this.workerPortStart)
				.append(this.workerPortEnd)
				.append(this.workerBaseDir)
				.toHashCode();
	}
	
	/**
	 * Yields a setting equal to one made with the no-argument constructor: off, 2 workers, ports
	 * 8900 to 9000 and directory ../../workers. Each call returns a new object.
	 */
	public static MultiWorkerSetting defaultSetting() {
		return new MultiWorkerSetting(false, DEFAULT_WORKER_COUNT, DEFAULT_WORKER_PORT_START,
				DEFAULT_WORKER_PORT_END, DEFAULT_WORKER_BASE_DIR);
	}
}
