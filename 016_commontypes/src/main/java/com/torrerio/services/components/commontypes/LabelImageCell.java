/*
 * Image cell of a matrix label, carrying the image size, rotation, fixed-size flag and the name of
 * the field that holds the image path. Every constructor leaves the inherited type as IMAGE.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 图片。
 */
public class LabelImageCell extends LabelMatrixCell {

	private static final long serialVersionUID = 3967649053286275787L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/** 图片高度。*/
	public double height;

	/** 路径字段名称。*/
	public String pathField;

	/** 图片旋转角度，以度为单位。*/
	public double rotation;

	/** 图片大小是否固定。*/
	public boolean sizeFixed;

	/** 图片宽度。*/
	public double width;

	/**
	 * LabelImageCell 构造函数。
	 */
	public LabelImageCell() {
		this.type = LabelMatrixCellType.IMAGE;
	}

	/**
	 * LabelImageCell 拷贝构造函数。
	 *
	 * @param cell  LabelImageCell
	 */
	public LabelImageCell(LabelImageCell cell) {
		// this() must come first and sets type to IMAGE, so the null check can only follow it; the
		// type is not read from the source.
		this();
		if (cell == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					LabelImageCell.class.getName()));
		}
		this.height = cell.height;
		this.pathField = cell.pathField;
		this.rotation = cell.rotation;
		this.sizeFixed = cell.sizeFixed;
		this.width = cell.width;
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields as equals, so equal cells hash alike; the inherited type is
		// left out of both.
		HashCodeBuilder builder = new HashCodeBuilder(171, 173);
		builder.append(this.height);
		builder.append(this.pathField);
		builder.append(this.rotation);
		builder.append(this.width);
		builder.append(this.sizeFixed);

		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof LabelImageCell)) {
			return false;
		}

		LabelImageCell cell = (LabelImageCell) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// Double fields compare by bit pattern through EqualsBuilder, so NaN matches NaN but 0.0
		// and -0.0 differ.
		builder.append(this.height, cell.height);
		builder.append(this.pathField, cell.pathField);
		builder.append(this.rotation, cell.rotation);
		builder.append(this.width, cell.width);
		builder.append(this.sizeFixed, cell.sizeFixed);

		return builder.isEquals();
	}
}
