/*
 * Parameters for the FastDFS tile provider: tracker addresses, groups as rows of strings, and
 * optional map and tileset name filters that the provider applies. The array setters store copies,
 * while the getters return the stored arrays. Equality and hash cover all four fields, comparing
 * arrays element by element and the nested groups row by row.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @Description FastDFS 地图资源 Provider 的参数
 */
public class FastDFSTileProviderSetting extends MapProviderSetting {

	private static final long	serialVersionUID	= -2811678210873806913L;

	private String[]			fdfsTrackers;
	private String[][]			fdhtGroups;
	private String				mapName;
	private String				tilesetName;

	public String[] getFdfsTrackers() {
		return fdfsTrackers;
	}

	/**
	 * A null argument is ignored and leaves the previous trackers in place; otherwise the array is
	 * copied, so later edits to the caller's array are not seen.
	 */
	public void setFdfsTrackers(String[] mdsAddress) {
		if (mdsAddress != null) {
			this.fdfsTrackers = new String[mdsAddress.length];
			System.arraycopy(mdsAddress, 0, this.fdfsTrackers, 0, mdsAddress.length);
		}
	}

	public String[][] getFdhtGroups() {
		return fdhtGroups;
	}

	/**
	 * Copies each row separately, so neither the outer nor the inner arrays are shared; null or
	 * zero-length input leaves the previous groups unchanged.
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

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getTilesetName() {
		return tilesetName;
	}

	public void setTilesetName(String tilesetName) {
		this.tilesetName = tilesetName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Uses instanceof, so subclass instances can compare equal.
		if (!(obj instanceof FastDFSTileProviderSetting)) {
			return false;
		}
		FastDFSTileProviderSetting rhs = (FastDFSTileProviderSetting) obj;
		return new EqualsBuilder().append(this.fdfsTrackers, rhs.fdfsTrackers).append(this.fdhtGroups, rhs.fdhtGroups)
				.append(this.mapName, rhs.mapName).append(this.tilesetName, rhs.tilesetName).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(120000001, 120000003).append(this.fdfsTrackers).append(this.fdhtGroups)
				.append(this.mapName).append(this.tilesetName).toHashCode();
	}

}
