/*
 * Per-worker settings for thread counts, working directory, intermediate big-image size and source
 * data connection, with a copy constructor that rejects null and equals and hashCode over all five
 * fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Worker 本地配置。
 */
public class WorkerConfig {

	private static final ResourceManager	commontypesResource	= ResourceManager.getCommontypesResource();

	/**
	 * 生成出图的每节点支持的多线程数。
	 */
	public int								outputMapThreadCount;

	/**
	 * 切图辅助功能，例如图片数据压缩、为瓦片图添加背景等操作每个工作节点的线程数。
	 */
	public int								splitImageThreadCount;

	/**
	 * Worker 工作组的工作目录。
	 */
	public String							workspaceDirectory;

	/**
	 * 瓦片图输出大图的大小。先输出大图，再切割成小瓦片。
	 */
	public int								bigImageSize;

	/**
     * 数据库连接信息。格式：字符串+空格+账号+空格+密码，例如：127.0.0.1 user password。
	 */
	public String							sourceDataConnectionString;

	/**
	 * Besides the single output thread, sets four splitting threads and a 2048-pixel big image;
	 * the directory and connection string start null.
	 */
	public WorkerConfig() {
		// 默认建瓦片使用1个线程
		outputMapThreadCount = 1;
		splitImageThreadCount = 4;
		bigImageSize = 2048;
	}

	public WorkerConfig(WorkerConfig workerConfig) {
		// A null source is rejected with the localized message under constructor.argument.null,
		// filled with this class name, instead of a NullPointerException.
		if (workerConfig == null) {
			throw new IllegalArgumentException(commontypesResource.getMessage("constructor.argument.null", WorkerConfig.class.getName()));
		}
		this.sourceDataConnectionString = workerConfig.sourceDataConnectionString;
		this.outputMapThreadCount = workerConfig.outputMapThreadCount;
		this.splitImageThreadCount = workerConfig.splitImageThreadCount;
		this.workspaceDirectory = workerConfig.workspaceDirectory;
		this.bigImageSize = workerConfig.bigImageSize;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (this.preEqual(obj) && this.equalTo(obj));
	}

	private boolean preEqual(Object o) {
		// WorkerConfig extends Object directly, so this returns true and skips Object.equals,
		// which would otherwise require the same reference.
		if (WorkerConfig.class.getSuperclass().equals(Object.class)) {
			return true;
		} else {
			return super.equals(o);
		}
	}

	private boolean equalTo(Object o) {
		if (!(o instanceof WorkerConfig)) {
			return false;
		}
		WorkerConfig that = (WorkerConfig) o;
		// Strings are compared by equals with nulls allowed, so two configs that both lack a
		// directory match.
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.outputMapThreadCount, that.outputMapThreadCount);
		equalsBuilder.append(this.sourceDataConnectionString, that.sourceDataConnectionString);
		equalsBuilder.append(this.splitImageThreadCount, that.splitImageThreadCount);
		equalsBuilder.append(this.workspaceDirectory, that.workspaceDirectory);
		equalsBuilder.append(this.bigImageSize, that.bigImageSize);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, keeping the two consistent; both seeds
		// are odd, as HashCodeBuilder requires.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1312241657, 1312241659);
		hashCodeBuilder.append(this.outputMapThreadCount);
		hashCodeBuilder.append(this.sourceDataConnectionString);
		hashCodeBuilder.append(this.splitImageThreadCount);
		hashCodeBuilder.append(this.workspaceDirectory);
		hashCodeBuilder.append(this.bigImageSize);

		return hashCodeBuilder.toHashCode();
	}
}
