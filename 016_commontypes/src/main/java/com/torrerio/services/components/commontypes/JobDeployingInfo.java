/*
 * Deployment progress for a tile worker: TileWorkerInfo extended with the current deployment step,
 * the step an error came from, total and uploaded file sizes, a retry timestamp and delay, and a
 * file verification mode. The volatile fields make a write by one thread visible to later reads in
 * others. Equality needs the inherited equals to pass and then all seven added fields to match.
 */
package com.torrerio.services.components.commontypes;

import java.math.BigInteger;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JobDeployingInfo extends TileWorkerInfo {
	/** 切片部署过程中使用的步骤状态信息 */
	public enum DeployingStatus {
		PREPARE,
		WAITING_DEPLOYING_DATA,
		DEPLOYING_DATA,
		DEPLOYING_JOB_CONFIG,
		RETRYING,
		NONE
	}

	/** 切片部署发生错误时，报错信息来源 */
	public enum ErrorStatus {
		/**
		 * NONE is the initial value of errorStatus, meaning no error source is set.
		 */
		NONE,
		PREPARE,
		WAITING_DEPLOYING_DATA,
		DEPLOYING_DATA,
		DEPLOYING_JOB_CONFIG,
		UNKNOWN
	}

	private static final long serialVersionUID = -4906261007193386169L;
	/**
	 * Starts null unless copied from another instance or passed to the status-taking constructor.
	 */
	public volatile DeployingStatus deployingStatus;
	public volatile ErrorStatus errorStatus = ErrorStatus.NONE;
	// 总的文件大小
	public volatile BigInteger total;
	// 上传的文件总大小
	public volatile BigInteger uploaded;
	// 重试的时间戳
	public volatile long retryTime;
	/** 重试的延迟时间 */
	public volatile long retryDelay;

	/**
	 * 文件校验方式，默认设置为 FileVerificationMode.FILESIZE。
	 */
	public FileVerificationMode fileVerificationMode = FileVerificationMode.FILESIZE;

	public JobDeployingInfo() {
		super();
	}

	public JobDeployingInfo(JobDeployingInfo sibling) {
		super(sibling);
		this.deployingStatus = sibling.deployingStatus;
		this.errorStatus = sibling.errorStatus;
		if (sibling.total != null) {
			// BigInteger is immutable, so sharing the source's reference is enough.
			this.total = sibling.total;
		}
		if (sibling.uploaded != null) {
			this.uploaded = sibling.uploaded;
		}
		this.retryTime = sibling.retryTime;
		this.retryDelay = sibling.retryDelay;
		this.fileVerificationMode = sibling.fileVerificationMode;
	}

	public JobDeployingInfo(TileWorkerInfo sibling, DeployingStatus deployingStatus) {
		super(sibling);
		// Only the status is set here: errorStatus keeps NONE, fileVerificationMode keeps
		// FILESIZE, the sizes stay null and the retry values stay 0.
		this.deployingStatus = deployingStatus;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is TileWorkerInfo, so this always runs its equals first.
		return JobDeployingInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		JobDeployingInfo other = null;
		if (!(obj instanceof JobDeployingInfo)) {
			return false;
		} else {
			other = (JobDeployingInfo) obj;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.deployingStatus, other.deployingStatus);
			builder.append(this.errorStatus, other.errorStatus);
			builder.append(this.total, other.total);
			builder.append(this.uploaded, other.uploaded);
			builder.append(this.retryTime, other.retryTime);
			builder.append(this.retryDelay, other.retryDelay);
			builder.append(this.fileVerificationMode, other.fileVerificationMode);
			return builder.isEquals();
		}
	}

	@Override
	public int hashCode() {
		// The total starts at 1401071045 and is multiplied by 1401071047 per field; the products
		// overflow int and wrap.
		HashCodeBuilder builder = new HashCodeBuilder(1401071045, 1401071047);
		builder.append(super.hashCode());
		builder.append(this.deployingStatus);
		builder.append(this.errorStatus);
		builder.append(this.total);
		builder.append(this.uploaded);
		builder.append(this.retryTime);
		builder.append(this.retryDelay);
		builder.append(this.fileVerificationMode);
		return builder.toHashCode();
	}
}
