/*
 * Describes a tile job by id, job info, job state and target tileset description. Every
 * constructor except the empty one goes through init, which copies info and state through their
 * own copy constructors but keeps targetTilesetInfo by reference, so a copied job shares the
 * tileset description with its source.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TilesetDesc;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TileJob {
	/**
	 * 切片作业的 id
	 */
	public String id;
	/**
	 * 切片作业的相关信息
	 */
	public JobInfo info;
	/**
	 * <p>
	 * 标记切片作业当前状态的对象。
	 * </p>
	 * 可能的取值请参见 {@link JobState}。
	 */
	public JobState state;
	/**
	 * <p>
	 * 切片作业目标切片集的描述对象。
	 * </p>
	 */
	public TilesetDesc targetTilesetInfo;

	public TileJob() {
	}

	public TileJob(String id, JobInfo info, JobState state) {
		init(id, info, state, null);
	}

	public TileJob(String id, JobInfo info, JobState state, TilesetDesc targetTilesetInfo) {
		init(id, info, state, targetTilesetInfo);
	}

	/**
	 * <p>
	 * 拷贝指定的 TileJob 对象作为部分成员的初始值来实例化的 TileJob 对象。
	 * </p>
	 * 
	 * @param tileJob TileJob 的一个实例。
	 */
	public TileJob(TileJob tileJob) {
		if (tileJob == null) {
			throw new IllegalArgumentException("tileJob null");
		}
		init(tileJob.id, tileJob.info, tileJob.state, tileJob.targetTilesetInfo);
	}

	private void init(String id, JobInfo info, JobState state, TilesetDesc targetTilesetInfo) {
		this.id = id;
		// A null argument leaves the matching field null, which equalTo and hashCode then leave
		// out when it is null on both sides.
		if (info != null) {
			this.info = new JobInfo(info);
		}
		if (state != null) {
			this.state = new JobState(state);
		}
		if (targetTilesetInfo != null) {
			// Assigned, not copied: changes made through the source's tileset description show up
			// in this job too.
			this.targetTilesetInfo = targetTilesetInfo;
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// TileJob extends Object, so this always returns true and only equalTo decides.
		if (TileJob.class.getSuperclass().equals(Object.class)) {
			return true;
		}
		return super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof TileJob)) {
			return false;
		}
		TileJob castObj = (TileJob) obj;
		EqualsBuilder equals = new EqualsBuilder();
		// id is compared even when null; EqualsBuilder treats two null ids as equal.
		equals.append(id, castObj.id);
		// Fields that are null on both objects are left out, so only id is always compared.
		if (info != null || castObj.info != null) {
			equals.append(info, castObj.info);
		}
		if (state != null || castObj.state != null) {
			equals.append(state, castObj.state);
		}
		if (targetTilesetInfo != null || castObj.targetTilesetInfo != null) {
			equals.append(targetTilesetInfo, castObj.targetTilesetInfo);
		}
		return equals.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(1312241651, 1312241653);
		hashCode.append(id);
		// Skips null fields; equal objects have the same null fields.
		if (info != null) {
			hashCode.append(info);
		}
		if (state != null) {
			hashCode.append(state);
		}
		if (targetTilesetInfo != null) {
			hashCode.append(targetTilesetInfo);
		}
		return hashCode.toHashCode();
	}

}
