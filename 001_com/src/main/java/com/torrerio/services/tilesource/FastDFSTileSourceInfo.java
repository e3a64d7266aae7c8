/*
 * Describes a FastDFS tile source by its tracker list and group arrays. It supports only image
 * tiles. Equality and the hash both use the type and the array contents, so two instances with
 * equal arrays match.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

public class FastDFSTileSourceInfo extends TileSourceInfo {
	private static final long serialVersionUID = 1L;
	private String[] fdfsTrackers;
	private String[][] fdhtGroups;

	@Override
	public int hashCode() {
		// HashCodeBuilder appends arrays element by element, matching the content comparison done
		// by EqualsBuilder in equals.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000001, 120000003).append(fdfsTrackers).append(fdhtGroups);
		if (getType() != null) {
			hashCodeBuilder.append(getType());
		}
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		return new TileType[] { TileType.Image };
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FastDFSTileSourceInfo)) {
			return false;
		}
		FastDFSTileSourceInfo rhs = (FastDFSTileSourceInfo) obj;

		return new EqualsBuilder().append(getType(), rhs.getType()).append(fdfsTrackers, rhs.fdfsTrackers).append(fdhtGroups, rhs.fdhtGroups).isEquals();
	}

	public String[] getFdfsTrackers() {
		return fdfsTrackers;
	}

	/**
	 * The argument is copied into a new array; null is ignored and the previous trackers stay.
	 */
	public void setFdfsTrackers(String[] fdfsTrackers) {
		if (fdfsTrackers != null) {
			this.fdfsTrackers = new String[fdfsTrackers.length];
			System.arraycopy(fdfsTrackers, 0, this.fdfsTrackers, 0, fdfsTrackers.length);
		}
	}

	public String[][] getFdhtGroups() {
		return fdhtGroups;
	}

	/**
	 * Each inner array is copied; null or empty input leaves the current groups unchanged, and a
	 * null inner array throws a NullPointerException.
	 */
	public void setFdhtGroups(String[][] fdhtGroups) {
		if (fdhtGroups != null && fdhtGroups.length > 0) {
			this.fdhtGroups = new String[fdhtGroups.length][];
			for (int i = 0; i < fdhtGroups.length; i++) {
				this.fdhtGroups[i] = new String[fdhtGroups[i].length];
				System.arraycopy(fdhtGroups[i], 0, this.fdhtGroups[i], 0, fdhtGroups[i].length);
			}
		}
	}

	@Override
	public TileSourceType getType() {
		return TileSourceType.FastDFS;
	}

	@Override
	public void setType(TileSourceType type) {
		// Any type other than FastDFS is rejected, keeping the stored type consistent with
		// getType.
		if (!TileSourceType.FastDFS.equals(type)) {
			throw new IllegalArgumentException();
		}
		super.setType(type);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("fdfsTrackers=");
		sb.append(ArrayUtils.toString(fdfsTrackers));
		sb.append(",");
		sb.append("fdhtGroups=");
		sb.append(ArrayUtils.toString(fdhtGroups));
		sb.append(")");
		return sb.toString();
	}

	@Override
	public TileSourceInfo copy() {
		FastDFSTileSourceInfo copied = new FastDFSTileSourceInfo();
		copied.setType(TileSourceType.FastDFS);
		// The copy shares these arrays with the original rather than duplicating them.
		copied.fdfsTrackers = this.fdfsTrackers;
		copied.fdhtGroups = this.fdhtGroups;
		return copied;
	}

}
