/*
 * Holds the result of a facility network analysis: the features of the edges that were passed and
 * their IDs. The copy constructor copies both arrays so that the copy does not share them with its
 * source. Equals and hashCode compare and hash both arrays by their contents.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 设施网络分析结果类。
 */
public class FacilityAnalystResult implements Serializable {
	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 9146535908434994568L;

	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

	/**
	 * 经过的拓扑弧的要素集合
	 */
	public Feature[] edges;

	/**
	 * 经过的拓扑弧的ID
	 */
	public int[] edgeIDs;

	/**
	 * 默认构造函数
	 */
	public FacilityAnalystResult() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param facilityAnalystResult 需要进行复制的 {@link FacilityAnalystResult}
	 */
	public FacilityAnalystResult(FacilityAnalystResult facilityAnalystResult) {
		if (null == facilityAnalystResult) {
			// The message comes from the commontypes resource under the constructor.argument.null
			// key, with this class name as its argument.
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", FacilityAnalystResult.class.getName()));
		}

		// Each non-null Feature is copied through the Feature copy constructor, and null slots
		// stay null. For example, a source array [f1, null] gives a new array of length 2 that
		// holds a copy of f1 followed by null.
		if (null != facilityAnalystResult.edges) {
			this.edges = new Feature[facilityAnalystResult.edges.length];
			for (int i = 0; i < this.edges.length; i++) {
				if (null != facilityAnalystResult.edges[i]) {
					this.edges[i] = new Feature(facilityAnalystResult.edges[i]);
				}
			}
		}

		if (null != facilityAnalystResult.edgeIDs) {
			this.edgeIDs = new int[facilityAnalystResult.edgeIDs.length];
			// A null edgeIDs stays null; otherwise the copy gets a new array with the same values.
			System.arraycopy(facilityAnalystResult.edgeIDs, 0, this.edgeIDs, 0, this.edgeIDs.length);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this is always true and only equalTo decides the result.
		return FacilityAnalystResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		Object obj = null;
		// The instanceof check lets a subclass instance match if its edges and IDs are equal.
		if (!(objToEqual instanceof FacilityAnalystResult)) {
			return false;
		}
		FacilityAnalystResult result = (FacilityAnalystResult) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		// The Feature arrays are compared element by element through Feature.equals, so two
		// results with equal but separately copied features match.
		builder.append(this.edges, result.edges);
		builder.append(this.edgeIDs, result.edgeIDs);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1411, 1413);
		builder.append(this.edges);
		builder.append(this.edgeIDs);
		return builder.toHashCode();
	}
}
