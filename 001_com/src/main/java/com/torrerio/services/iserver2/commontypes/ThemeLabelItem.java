/*
 * Holds one band of a label thematic map: start and end bounds, a caption, the TextStyle used for
 * features in the band and a visibility flag. Every constructor other than the copy one marks the
 * item visible. The value constructors keep a copy of the given TextStyle rather than the caller's
 * instance, and the copy constructor does the same with its source's style. No constructor here
 * checks that start is below end; that ordering is checked by ThemeLabel.isHavingValidItems.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 标签专题图项类。<br>
 * 该类中封装了标注专题图项所包含的信息，标注专题图项用于指定标注范围、专题图项是否可见、标题以及风格。<br>
 * 如果仅有一项值，则图层只显示这一分段的标注风格。例如：可以设置大于100并且小于1000的美元的random(10)属性的红色标注样式。<br>
 * 
 */
class ThemeLabelItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 标注段的起始表达式值。
     */
    public double start;

    /**
     * 标注段的终止表达式值。 必须大于 start 字段所指定的表达式值。
     */
    public double end;

    /**
     * 标注段的名称。 标注段的名称，在联接标注专题图时起定位图层的作用；也可以在关联专题图时，为用户提供标识作用。
     */
    public String caption;

    /**
     * 文本风格 在不同的标注段将其落入的实体制作成指定的文本风格。
     */
    public TextStyle style;

    /**
     * 标注段是否可见。
     */
    public boolean visible;

    /**
     * 构造函数
     */
    public ThemeLabelItem() {
        // New items start visible.
        this.visible = true;
    }

    /**
     * 构造函数
     *
     * @param start 指定的起始表达式值。
     * @param end 指定的终止表达式值。
     * @param style 指定的文本风格对象。
     */
    public ThemeLabelItem(double start, double end, TextStyle style) {
        this.start = start;
        this.end = end;
        this.visible = true;
        // A null style leaves the field null. Otherwise the item keeps its own copy, so later
        // changes to the caller's style do not reach it.
        if (style != null) {
            this.style = new TextStyle(style);
        }
    }

    /**
     * 构造函数
     *
     * @param start 指定的起始表达式值。
     * @param end 指定的终止表达式值。
     * @param style 指定的文本风格对象。
     * @param caption 指定的项名称。
     */
    public ThemeLabelItem(double start, double end, TextStyle style, String caption) {
        this.start = start;
        this.end = end;
        this.caption = caption;
        this.visible = true;
        if (style != null) {
            this.style = new TextStyle(style);
        }
    }

    /**
     * 构造函数 根据已有{@link ThemeLabelItem}对象创建一个新对象
     *
     * @param themeLabelItem 已有{@link ThemeLabelItem}对象
     * @throws IllegalArgumentException when themeLabelItem is null
     */
    public ThemeLabelItem(ThemeLabelItem themeLabelItem) {
        // Null is rejected with a message fetched by key through resource, before any field is
        // set.
        if (themeLabelItem == null) {
            throw new IllegalArgumentException(
                    resource.getMessage(IServer2Resource.THEMELABELITEM_CONSTRUCTOR_ARGUMENT_NULL));
        }
        this.start = themeLabelItem.start;
        this.end = themeLabelItem.end;
        this.visible = themeLabelItem.visible;
        this.caption = themeLabelItem.caption;
        // The style is duplicated so that ThemeLabel's copy constructor, which copies each item
        // through here, yields items that share no style with the source.
        if (themeLabelItem.style != null) {
            this.style = new TextStyle(themeLabelItem.style);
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
        if (!(object instanceof ThemeLabelItem)) {
            return false;
        }
        ThemeLabelItem right = (ThemeLabelItem) object;
        // Bounds are compared by exact bit pattern, with none of the 1e-07 tolerance that
        // ThemeLabel.isHavingValidItems allows between neighbouring bands. ThemeLabel.equals
        // relies on this method when it compares item arrays.
        return new EqualsBuilder().append(this.start, right.start).append(this.end, right.end)
                .append(this.visible, right.visible).append(this.caption, right.caption)
                .append(this.style, right.style).isEquals();
    }

    @Override
    public int hashCode() {
        // Odd seeds, as HashCodeBuilder requires; the same five fields as equals are hashed.
        return new HashCodeBuilder(2895, 2897).append(this.start).append(this.end)
                .append(this.caption).append(this.visible).append(this.style).toHashCode();
    }
}
