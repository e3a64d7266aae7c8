/*
 * Describes a tileset by name, metadata and tile versions, taking copies of the metadata and of
 * each version when built, and comparing and hashing on those three fields through Commons Lang
 * builders.
 */
package com.torrerio.services.tilesource;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Tileset 基本信息
 * 
 */
public class TilesetInfo {
	/**
	 * Tileset 名称
	 */
	public String name;
	/**
	 * Tileset metaData
	 */
	public MetaData metaData;
	/**
	 * Tileset tileVersions
	 */
	public TileVersion[] tileVersions;
	/**
	 * Leaves all fields null; the public fields can then be set directly.
	 */
	public TilesetInfo() {
	}

	public TilesetInfo(String name, MetaData metaData, TileVersion[] tileVersions) {
		this.name = name;
		if (metaData != null) {
			// Copied through copy() so later changes to the caller's metadata do not reach this
			// info; a null argument leaves the field null.
			this.metaData = metaData.copy();
		}
		if (tileVersions != null) {
			this.tileVersions = new TileVersion[tileVersions.length];
			// Null entries keep their slot, so {v1, null, v2} becomes a three-slot array with null
			// in the middle.
			for (int i = 0; i < tileVersions.length; i++) {
				TileVersion tileVersion = tileVersions[i];
				if (tileVersion != null) {
					this.tileVersions[i] = tileVersion.copy();
				}
			}
		}
	}

	/**
	 * Same copying as the array constructor, for a List; the list's size fixes the array length.
	 */
	public TilesetInfo(String name, MetaData metaData, List<TileVersion> tileVersions) {
		this.name = name;
		if (metaData != null) {
			this.metaData = metaData.copy();
		}
		if (tileVersions != null) {
			int size = tileVersions.size();
			this.tileVersions = new TileVersion[size];
			for (int i = 0; i < size; i++) {
				TileVersion tileVersion = tileVersions.get(i);
				if (tileVersion != null) {
					this.tileVersions[i] = tileVersion.copy();
				}
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj == this || (this.superEquals(obj) && this.fieldsEqual(obj));
	}

	private boolean superEquals(Object obj) {
		// Always true, since the superclass is Object.
		return TilesetInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}
	
	private boolean fieldsEqual(Object obj) {
		TilesetInfo fellow = null;
		if (obj instanceof TilesetInfo) {
			fellow = (TilesetInfo)obj;
		} else {
			return false;
		}
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(name, fellow.name);
		// Fields null on this side are skipped, so they match whatever the other info holds.
		if (metaData != null) {
			equalsBuilder.append(metaData, fellow.metaData);
		}
		if (tileVersions != null) {
			// EqualsBuilder compares arrays element by element, so two distinct arrays holding
			// equal versions compare equal.
			equalsBuilder.append(tileVersions, fellow.tileVersions);
		}
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000027, 120000029);
		hashCodeBuilder.append(name);
		if (metaData != null) {
			hashCodeBuilder.append(metaData);
		}
		if (tileVersions != null) {
			hashCodeBuilder.append(tileVersions);
		}
		return hashCodeBuilder.toHashCode();
	}
}
