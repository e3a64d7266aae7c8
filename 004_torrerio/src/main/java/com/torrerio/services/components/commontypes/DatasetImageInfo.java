/*
 * Extends the general dataset description with image details: block size, dimensions, pixel
 * format, band count and names, and color space. It also keeps color tables, both as one palette
 * and as one palette per band. The copy constructor deep-copies the color tables and band names on
 * top of the base copy, and copy() delegates to it. A copy therefore never shares those lists,
 * arrays or colors with its source.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> 影像数据集信息类。用于获取或设置影像数据保存的地址、数据集名称、类型、描 述、空间参考以及编码信息等。获取或设置影像数据集的版本、图像块 大小、影像的高度和宽度、影像数据集中每个像素点的数据格式等信 息。</p>
 */
public class DatasetImageInfo extends DatasetInfo {
	private static final long serialVersionUID = 1L;

	// ~ Instance fields
	// --------------------------------------------------------

	/**
	 * 影像数据集的图像块大小
	 */
	public int blockSize;

	/**
	 * 影像数据集图像高度
	 */
	public int height;

	/**
	 * 影像数据集的图像宽度
	 */
	public int width;
	/**
	 * 像素格式.
	 */
	public PixelFormat pixelFormat;
	/**
	 * 影像数据集的颜色表
	 */
	@Deprecated
	public List<Color> palette;

	/**
	 * 每个波段的颜色表。 波段索引从0开始
	 */
	public List<Color>[] palettes;

	/**
	 * 该数据集是否多波段: true 表示多波段，false表示普通单波段图像
	 */
	@Deprecated
	public boolean isMultiBand;

	/**
	 * 波段数量
	 */
	public int bandCount;
	/**
	 * 波段信息
	 */
	public String[] bandNames;
	
	/**
	 * 像素色彩空间
	 */
	public ColorSpaceType colorSpace;

	// ~ Constructors
	// -----------------------------------------------------------
	/**
	 * 默认构造函数，一般用于序列化，初始不分配内存空间
	 */
	public DatasetImageInfo() {
		// A new instance starts with an empty palette rather than null, while palettes and
		// bandNames stay null until set.
		this.palette = new ArrayList<Color>();
	}

	/**
	 * 通过传进该参数为已存在的 DatasetImageInfo 实例来初始化新创建的 DatasetImageInfo
	 * 实例，新创建的实例称为对原来的实例的副本。
	 * 
	 * @param datasetImageInfo
	 *            已存在的 DatasetImageInfo 实例
	 */
	public DatasetImageInfo(DatasetImageInfo datasetImageInfo) {
		// The base constructor rejects a null argument with IllegalArgumentException before any
		// field here is read.
		super(datasetImageInfo);
		this.blockSize = datasetImageInfo.blockSize;
		this.height = datasetImageInfo.height;
		this.width = datasetImageInfo.width;
		this.pixelFormat = datasetImageInfo.pixelFormat;
		this.isMultiBand = datasetImageInfo.isMultiBand;
		// Each Color is rebuilt through its copy constructor, so the new palette shares neither
		// the list nor its colors. A null source palette leaves this one null, because this
		// constructor does not run the default one.
		if (datasetImageInfo.palette != null) {
			this.palette = new ArrayList<Color>();
			for (int i = 0; i < datasetImageInfo.palette.size(); i++) {
				this.palette.add(new Color(datasetImageInfo.palette.get(i)));
			}
		}
		if (datasetImageInfo.palettes != null) {
			// The array keeps the source length and band positions, so band 2 of the copy still
			// matches band 2 of the source. A band whose palette is null stays null at the same
			// index.
			this.palettes = new List[datasetImageInfo.palettes.length];
			for (int i = 0; i < datasetImageInfo.palettes.length; i++) {
				if (datasetImageInfo.palettes[i] != null) {
					this.palettes[i] = new ArrayList<Color>();
					for (int j = 0; j < datasetImageInfo.palettes[i].size(); j++) {
						this.palettes[i].add(new Color(datasetImageInfo.palettes[i].get(j)));
					}
				}
			}
		}
		this.bandCount = datasetImageInfo.bandCount;
		// ArrayUtils.clone returns null for a null array and otherwise a new array holding the
		// same strings.
		this.bandNames = ArrayUtils.clone(datasetImageInfo.bandNames);
		this.colorSpace = datasetImageInfo.colorSpace;
	}

	/*
	 * (non-Javadoc)比较两个 DatasetImageInfo 实例是否相等
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DatasetImageInfo)) {
			return false;
		}
		DatasetImageInfo info = (DatasetImageInfo) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// palettes is an array, so the builder compares it band by band with List.equals, which in
		// turn compares the Color entries.
		builder.appendSuper(super.equals(obj)).append(this.blockSize, info.blockSize).append(this.height, info.height)
				.append(this.width, info.width).append(this.pixelFormat, info.pixelFormat)
				.append(this.palette, info.palette).append(this.isMultiBand, info.isMultiBand)
				.append(this.palettes, info.palettes).append(this.bandCount, info.bandCount)
				.append(this.bandNames, info.bandNames).append(this.colorSpace, info.colorSpace);
		return builder.isEquals();
	}

	/*
	 * (non-Javadoc) 用于生成 DatasetImageInfo 实例的 Hash 值。
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The same eleven fields used in equals are hashed here, with the base hash first and
		// arrays hashed by content.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(5, 7);
		hashCodeBuilder.append(super.hashCode()).append(this.blockSize).append(this.height).append(this.width)
				.append(this.pixelFormat).append(this.palette).append(this.isMultiBand).append(this.palettes)
				.append(this.bandCount).append(this.bandNames).append(this.colorSpace);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public DatasetInfo copy() {
		return new DatasetImageInfo(this);
	}

}
