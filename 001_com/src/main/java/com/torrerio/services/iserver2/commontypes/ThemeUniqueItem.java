/*
 * Holds one item of a unique-value grouping: a field value, a visibility flag, a style and a
 * caption. Equality is based on those four values. The constructors copy the style through Style's
 * copy constructor, so later changes to the caller's style object do not reach this item. They
 * reject arguments that carry no data at all with a localized IllegalArgumentException.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class ThemeUniqueItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance and used only to look up the localized text for the null-argument
	 * exceptions.
	 */
	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
	 * 唯一值分组项对应字段的值。
	 **/
	public String unique;
	/**
	 * 分组项是否可见。
	 **/
	public boolean visible;
	/**
	 * 分组项的风格。
	 **/
	public Style style;
	/**
	 * 分组项的名称。
	 */
	public String caption;

	/**
	 * 无参构造函数。
	 */
	public ThemeUniqueItem() {
		// Only this constructor and the copy constructor set visible. The two value constructors
		// leave it at the boolean default, false.
		visible = true;
	}

	/**
	 * 构造函数。
	 *
	 * @param unique 唯一值分组项对应字段的值。
	 * @param style  风格对象。
	 */
	public ThemeUniqueItem(String unique, Style style) {
		// At least one of the two must be given. For example, (null, someStyle) is accepted and
		// leaves unique null, while (null, null) throws.
		if (unique == null && style == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.THEMEUNIQUEITEM_CONSTRUCTOR_ARGUMENT_NULL));
		}
		this.unique = unique;
		// A null style is kept as null instead of being copied, so style may be null afterwards.
		if (style != null) {
			this.style = new Style(style);
		}
	}

	/**
	 * 构造函数。
	 *
	 * @param unique 唯一值分组项对应字段的值。
	 * @param style  风格对象。
	 * @param caption 分组项的名称。<br/>
	 */
	public ThemeUniqueItem(String unique, Style style, String caption) {
		// Throws only when all three are null; any single non-null argument is enough.
		if (unique == null && style == null && caption == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.THEMEUNIQUEITEM_CONSTRUCTOR_ARGUMENT_NULL));
		}
		this.unique = unique;
		this.caption = caption;
		if (style != null) {
			this.style = new Style(style);
		}
	}

	/**
	 * 拷贝构造函数。
	 *
	 * @param themeUniqueItem ThemeUniqueItem对象。
	 */
	public ThemeUniqueItem(ThemeUniqueItem themeUniqueItem) {
		if (themeUniqueItem == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.THEMEUNIQUEITEM_CONSTRUCTOR_ARGUMENT_NULL));
		}
		this.caption = themeUniqueItem.caption;
		this.unique = themeUniqueItem.unique;
		this.visible = themeUniqueItem.visible;
		// The guard keeps a null style null instead of passing null into Style's copy constructor.
		if(themeUniqueItem.style != null) {
			this.style = new Style(themeUniqueItem.style);
		}
	}

	@Override
	public boolean equals(Object object) {
		if (null == object) {
			return false;
		}
		if (object == this) {
			return true;
		}
		if (!(object instanceof ThemeUniqueItem)) {
			return false;
		}

		ThemeUniqueItem another = (ThemeUniqueItem) object;

		// All four fields take part, so two items with the same unique value but different
		// captions or visibility are unequal. The style comparison relies on Style's own equals.
		return new EqualsBuilder().append(this.visible, another.visible).append(this.caption, another.caption)
				.append(this.unique, another.unique).append(this.style, another.style).isEquals();
	}

	@Override
	public int hashCode() {
		// Appends the same four fields as equals, so equal items get equal hash codes.
		return new HashCodeBuilder(2801, 2803).append(this.visible).append(this.caption).append(this.unique)
				.append(this.style).toHashCode();
	}
}
