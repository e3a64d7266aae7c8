/*
 * Holds the style of a mixed-text feature label: a default text style, a separator and its enabled
 * flag, split positions, and an array of per-segment text styles. The copy constructor builds a
 * copy with its own arrays and TextStyle objects. equals compares all five fields, with array
 * contents compared element by element, and hashCode hashes the same five fields, so equal
 * instances hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 指定地图要素的标注文本的样式。
 */
public class LabelMixedTextStyle implements Serializable {
    private static final long serialVersionUID = 2473160509605300695L;
    /**
     * Shared message source, used here only to build the text of the null-argument exception.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 默认的文本样式。
     * <p>对应的REST JSON样式的 <code><b>LabelMixedTextStyle.defaultStyle</b></code> 属性值。</p>
     */
    public TextStyle defaultStyle;
    /**
     * 指定各部分文本的分割字符。<br/>
     * <p>对应的REST JSON样式的 <code><b>LabelMixedTextStyle.separator</b></code> 属性值。</p>
     */
    public String separator;
    /**
     * 指定文本的分割位置。
     * <p>对应的REST JSON样式的 <code><b>LabelMixedTextStyle.splitIndexes</b></code> 属性值。</p>
     */
    public int[] splitIndexes;
    /**
     * 混合文本风格的字符串，即分割后的样式列表
     * <p>对应的REST JSON样式的 <code><b>LabelMixedTextStyle.styles</b></code> 属性值。</p>
     */
    public TextStyle[] styles;
    /**
     * <p>分割字符是否有效。</p>
     * <p>默认值：false。</p>
     * <p>对应的REST JSON样式的 <code><b>LabelMixedTextStyle.separatorEnabled</b></code> 属性值。</p>
     */
    public boolean separatorEnabled;

    /**
     * 默认构造函数。
     */
    public LabelMixedTextStyle() {

    }

    /**
     * 以给定的对象实例化一个 <code>LabelMixedTextStyle</code> 类的新实例。
     *
     * @param mixedTextStyle 混合风格字符
     */
    public LabelMixedTextStyle(LabelMixedTextStyle mixedTextStyle) {
        // A null source raises IllegalArgumentException instead of yielding an empty style.
        if (mixedTextStyle == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", LabelMixedTextStyle.class.getName()));
        }
        // defaultStyle is rebuilt through TextStyle's copy constructor, so later edits to the
        // source's style do not reach this one; a null stays null.
        if (mixedTextStyle.defaultStyle != null) {
            this.defaultStyle = new TextStyle(mixedTextStyle.defaultStyle);
        }

        this.separator = mixedTextStyle.separator;
        this.separatorEnabled = mixedTextStyle.separatorEnabled;
        // splitIndexes is copied element by element into a new array of the same length, so {3, 7}
        // becomes a distinct array holding {3, 7}; a null array stays null.
        if (mixedTextStyle.splitIndexes != null) {
            this.splitIndexes = new int[mixedTextStyle.splitIndexes.length];
            for (int i = 0; i < this.splitIndexes.length; i++) {
                this.splitIndexes[i] = mixedTextStyle.splitIndexes[i];
            }
        }
        // Each slot of styles gets its own TextStyle copy, and null slots stay null at the same
        // index, so the copy keeps the source's length and gaps.
        if (mixedTextStyle.styles != null) {
            this.styles = new TextStyle[mixedTextStyle.styles.length];
            for (int i = 0; i < this.styles.length; i++) {
                if (mixedTextStyle.styles[i] != null) {
                    this.styles[i] = new TextStyle(mixedTextStyle.styles[i]);
                }
            }
        }
    }

    /**
     * 获取此 LabelMixedTextStyle 对象的哈希码值。
     *
     * @return 此对象的哈希码值。
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. Arrays are hashed by content, so
        // instances whose splitIndexes and styles hold equal elements hash the same even when the
        // arrays are different objects.
        return new HashCodeBuilder(35, 37).
                append(this.defaultStyle).
                append(this.separator).
                append(this.splitIndexes).
                append(this.styles).
                append(this.separatorEnabled).
                toHashCode();
    }

    /**
     * 比较两个对象是否相同。判断是否为同一实例和对象的类型是否相同，然后再判断其属性。
     *
     * @param obj 待比较的对象。
     * @return 表示两个对象是否相同的布尔值。如果相同，则为 true；否则为 false。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LabelMixedTextStyle)) {
            return false;
        }
        LabelMixedTextStyle other = (LabelMixedTextStyle) obj;

        // EqualsBuilder compares arrays element by element, so an instance made by the copy
        // constructor equals its source.
        return new EqualsBuilder().
                append(this.defaultStyle, other.defaultStyle).
                append(this.separator, other.separator).
                append(this.splitIndexes, other.splitIndexes).
                append(this.styles, other.styles).
                append(this.separatorEnabled, other.separatorEnabled).
                isEquals();
    }

}
