/*
 * Holds one band of a range thematic map: start and end bounds, a caption, the Style drawn for
 * features in the band and a visibility flag. The no-argument constructor marks the item visible.
 * The copy constructor copies every field and duplicates the Style so that the copy can be
 * restyled on its own. The three-argument constructor refuses any band whose start is not below
 * its end. equals and hashCode cover the same five fields, which ThemeRange relies on when
 * comparing and hashing its item arrays.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 分段专题项类
 * 
 */
class ThemeRangeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Used to fetch the messages for a null copy source and for bounds refused by the
     * three-argument constructor.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 分段的起始表达式值。
     */
    public double start;

    /**
     * 分段的终止表达式值。<br>
     * 必须大于 start 字段所指定的表达式值。
     */
    public double end;

    /**
     * 分段段是否可见。
     */
    public boolean visible;

    /**
     * 分段的名称。<br>
     * 分段的名称，在连接分段专题图时起定位图层的作用；<br>
     * 也可以在关联专题图时，为用户提供标识作用。
     */
    public String caption;

    /**
     * 对应的风格
     */
    public Style style;

    /**
     * 构造函数
     */
    public ThemeRangeItem() {
        this.visible = true;
    }

    /**
     * 构造函数
     *
     * @param start 分段的起始表达式值。
     * @param end 分段的终止表达式值。<br>
     *        必须大于 start 字段所指定的表达式值。
     * @param style 分段项的风格
     */
    public ThemeRangeItem(double start, double end, Style style) {
        super();
        // Bounds where start is not strictly below end are refused: [5,5] and [6,5] throw, while
        // [5,6] is accepted. A NaN bound makes the comparison false, so it is not refused here.
        if (start >= end) {
            throw new IllegalArgumentException(
                    resource.getMessage(IServer2Resource.THEMERANGEITEM_CONSTRUCTOR_ARGUMENT_ILLEGAL));
        }
        this.start = start;
        this.end = end;
        // A null style leaves the field null. Otherwise the item keeps its own copy, so later
        // changes to the caller's Style do not affect it.
        if (style != null) {
            this.style = new Style(style);
        }
    }

    /**
     * 构造函数
     *
     * @param start 分段的起始表达式值。
     * @param end 分段的终止表达式值。<br>
     *        必须大于 start 字段所指定的表达式值。
     * @param style 分段项的风格
     * @param caption 分段的名称
     */
    public ThemeRangeItem(double start, double end, Style style, String caption) {
        super();
        this.start = start;
        this.end = end;
        this.caption = caption;
        if (style != null) {
            this.style = new Style(style);
        }
    }

    /**
     * 构造函数
     *
     * @param themeRangeItem 已有对象
     * @throws IllegalArgumentException when themeRangeItem is null
     */
    public ThemeRangeItem(ThemeRangeItem themeRangeItem) {
        // Null is rejected with a message fetched by key, before any field is set.
        if (themeRangeItem == null) {
            throw new IllegalArgumentException(
                    resource.getMessage(IServer2Resource.THEMERANGEITEM_CONSTRUCTOR_ARGUMENT_NULL));
        }
        this.start = themeRangeItem.start;
        this.end = themeRangeItem.end;
        this.visible = themeRangeItem.visible;
        this.caption = themeRangeItem.caption;
        // The Style is duplicated so that items copied through ThemeRange's copy constructor share
        // no style with their source.
        if (themeRangeItem.style != null) {
            this.style = new Style(themeRangeItem.style);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof ThemeRangeItem)) {
            return false;
        }
        ThemeRangeItem right = (ThemeRangeItem) object;
        // Bounds are compared by exact bit pattern, with no tolerance. Two bands that differ by
        // 1e-9 are unequal here, although isHavingValidItems would treat their bounds as touching.
        return new EqualsBuilder().append(this.start, right.start).append(this.end, right.end)
                .append(this.visible, right.visible).append(this.caption, right.caption)
                .append(this.style, right.style).isEquals();
    }

    @Override
    public int hashCode() {
        // Odd seeds, as HashCodeBuilder requires; the same five fields as equals are hashed.
        return new HashCodeBuilder(2897, 2899)
                .append(this.start).append(this.end).append(this.caption).append(this.visible)
                .append(this.style).toHashCode();
    }
}
