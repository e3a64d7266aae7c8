package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示三维地形图层。
 */
public class TerrainLayer extends Layer3D {
	private static final long serialVersionUID = 1L;

	/**
	 * 地形图层所用的栅格数据集。
	 */
	public DatasetInfo datasetGrid;

	/**
	 * 栅格数据集的像素格式是否为浮点型。
	 */
	public boolean isDatasetGridFloat;

	/**
	 * 地形缓存的类型。
	 */
	public TerrainCacheType cacheType;

	/**
	 * 地形瓦片的采样大小（每块瓦片的行列数）。
	 */
	public int tileSize;

	/**
	 * 默认构造函数。
	 */
	public TerrainLayer() {
		// Every terrain layer built this way starts typed as TerrainFileLayer.
		this.layer3DType = Layer3DType.TerrainFileLayer;
	}

	/**
	 * 构造函数。
	 * 
	 * @param other TerrainLayer 对象。
	 */
	public TerrainLayer(TerrainLayer other) {
		super(other);
		// datasetGrid is shared, not copied: both layers refer to the same DatasetInfo.
		this.datasetGrid = other.datasetGrid;
		this.isDatasetGridFloat = other.isDatasetGridFloat;
		this.cacheType = other.cacheType;
		this.tileSize = other.tileSize;
	}

	@Override
	public TerrainLayer copy() {
		return new TerrainLayer(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class match, so a subclass instance never equals a TerrainLayer.
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		TerrainLayer other = (TerrainLayer) obj;
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.datasetGrid, other.datasetGrid)
				.append(this.isDatasetGridFloat, other.isDatasetGridFloat).append(this.cacheType, other.cacheType).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1061, 1063).append(this.datasetGrid).append(this.isDatasetGridFloat).append(this.cacheType).toHashCode();
	}
}
