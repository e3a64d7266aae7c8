/*
 * Describes how a rendered image is written out: background and foreground colours, output format,
 * transparency and PDF options. The no-argument and format constructors both start from a white
 * background and a fresh PDFOption, leaving the foreground colour null and transparency false. The
 * copy constructor builds its own Color and PDFOption objects, and equals, hashCode and toString
 * all cover the same five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 图像输出选项的类
 * 
 *
 */

public class ImageOutputOption implements Serializable {
	private static final long serialVersionUID = -4932978795022167519L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 背景色
	 */
	public Color backColor;
	/**
	 * 前景色
	 */
	public Color foreColor;
	/**
	 * 输出格式
	 */
	public OutputFormat format;
	/**
	 * 是否对底图透明
	 */
	public boolean transparent;
	/**
	 * PDF 输出选项
	 */
	public PDFOption pdfOption;

	public ImageOutputOption() {
		backColor = new Color(255, 255, 255);
		format = OutputFormat.DEFAULT;
		pdfOption = new PDFOption();
	}

	/**
	 * A null format is accepted and kept; hashCode then skips the format, and equals treats it
	 * like any other null field.
	 */
	public ImageOutputOption(OutputFormat format) {
		this.format = format;
		backColor = new Color(255, 255, 255);
		pdfOption = new PDFOption();
	}

	/**
	 * Throws IllegalArgumentException with a localized message for a null source; null colours or
	 * PDF options in the source stay null here rather than getting defaults.
	 */
	public ImageOutputOption(ImageOutputOption mapOption) {
		if (mapOption == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					ImageOutputOption.class.getName()));
		}
		if (mapOption.backColor != null) {
			this.backColor = new Color(mapOption.backColor);
		}
		if (mapOption.foreColor != null) {
			this.foreColor = new Color(mapOption.foreColor);
		}
		this.transparent = mapOption.transparent;
		this.format = mapOption.format;
		if (mapOption.pdfOption != null) {
			this.pdfOption = new PDFOption(mapOption.pdfOption);
		}
	}

	@Override
	public int hashCode() {
		final HashCodeBuilder builder = new HashCodeBuilder(27, 29).append(this.backColor)
				.append(this.foreColor)
				.append(this.transparent)
				.append(this.pdfOption);
		// Enum constants hash by identity, so the format enters the hash by its name instead; two
		// equal options still agree because they hold the same constant.
		if (this.format != null) {
			builder.append(this.format.name());
		}
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		} else if(obj == this) {
			return true;
		} else if(!(obj instanceof ImageOutputOption)) {
			return false;
		}
		final ImageOutputOption mapOption = (ImageOutputOption)obj;
		return new EqualsBuilder().append(this.backColor, mapOption.backColor)
				.append(this.foreColor, mapOption.foreColor)
				.append(this.format, mapOption.format)
				.append(this.transparent, mapOption.transparent)
				.append(this.pdfOption, mapOption.pdfOption)
				.isEquals();

	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
