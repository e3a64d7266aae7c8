/*
 * Tile worker record extended with the region of the last job and the number of tiles it produced.
 * Copying takes inherited state from the parent constructor and deep-copies the region, and equals
 * and hashCode both combine the parent's result with these two fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class WorkerBuildingInfo extends TileWorkerInfo {

	/** 本工作节点当前在制任务的最后一个 Job 的范围。 */
	public Geometry	lastTileRegion;

	/** 本工作节点当前在制任务最后一个 Job 生成的瓦片数。 */
	public long		completed	= 0L;

	public WorkerBuildingInfo() {
	}

	public WorkerBuildingInfo(WorkerBuildingInfo workerBuildingInfo) {
		super(workerBuildingInfo);
		if (workerBuildingInfo == null) {
			throw new IllegalArgumentException();
		}

		// The region is duplicated through Geometry's copy constructor only when present, so a
		// null region stays null.
		if (workerBuildingInfo.lastTileRegion != null) {
			this.lastTileRegion = new Geometry(workerBuildingInfo.lastTileRegion);
		}
		this.completed = workerBuildingInfo.completed;
	}

	public WorkerBuildingInfo(TileWorkerInfo tempObject) {
		super(tempObject);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}

	private boolean preEqual(Object obj) {
		// The superclass here is TileWorkerInfo, not Object, so this always delegates to the
		// inherited equals for the parent's fields.
		if (WorkerBuildingInfo.class.getSuperclass().equals(Object.class)) {
			return true;
		}
		else {
			return super.equals(obj);
		}
	}

	private boolean equalTo(Object objToEqual) {

		if (!(objToEqual instanceof WorkerBuildingInfo)) {
			return false;
		}

		WorkerBuildingInfo objToCompare = (WorkerBuildingInfo) objToEqual;

		EqualsBuilder equalsBuilder = null;
		equalsBuilder = new EqualsBuilder();

		// EqualsBuilder accepts nulls on either side and compares non-null regions through
		// Geometry's equals.
		equalsBuilder.append(lastTileRegion, objToCompare.lastTileRegion);
		equalsBuilder.append(completed, objToCompare.completed);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(121017, 121019);
		hashCodeBuilder.append(lastTileRegion);
		hashCodeBuilder.append(completed);

		// Mixing in the parent hash keeps hashCode consistent with equals, which also checks the
		// parent's fields.
		hashCodeBuilder.append(super.hashCode());

		return hashCodeBuilder.toHashCode();
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).toString();
	}
}
