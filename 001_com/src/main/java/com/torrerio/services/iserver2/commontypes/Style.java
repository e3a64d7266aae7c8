/*
 * Carries the drawing style of fills, lines and markers as public fields: colors, gradient
 * settings, opacity, symbol ids, line width, and marker angle and size. The no-argument
 * constructor sets defaults for some of the fields. The copy constructor rejects a null source
 * with a localized message and builds a new Color for each non-null color. equals and hashCode
 * compare values, and hashCode takes the gradient mode through its name.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @explain 表示风格的基本属性。
 * @field 填充渐变角度。
 * @field 填充的背景色。
 * @field 用于指示是否对 FillBackColor 指定的背景色进行填充。指定 FillBackOpaque 为 True 表示填充采用背景色进行填充。False 表示不填充背景色。默认为 False。
 * @field 设置渐变区域偏移比例X。
 * @field 设置渐变区域偏移比例Y。
 * @field 填充的前景色。
 * @field 表示渐变填充的模式。
 * @field 表示不透明度，默认为100。
 * @field 用户在 SymbolLibrary 中使用符号图库对填充样式的编号。
 * @field 线的颜色。
 * @field 用户在 SymbolLibrary 中使用符号图库对线样式的编号。
 * @field 线的宽度。
 * @field 标记对应的角度。
 * @field 标记的尺寸。
 * @field 用户在 SymbolLibrary 中使用符号库对点样式的编号。默认为 -1。
 */
class Style implements Serializable {

    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * Only these fields get explicit defaults. The rest keep Java defaults, so fillGradientMode
     * starts null, fillBackOpaque false, and the angles, offsets and fillSymbolID 0. The marker
     * symbol starts at -1 and the opacity at 100.
     */
    public Style() {
        fillBackColor = new Color(255, 255, 255);
        fillForeColor = new Color(255, 0, 0);
        lineColor = new Color(0, 0, 0);
        lineSymbolID = 0;
        lineWidth = 0.01;
        markerSize = 1;
        markerSymbolID = -1;
        fillOpaqueRate = 100;
    }

    public Style(Style style) {
        if (style == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.STYLE_CONSTRUCTORBYSTYLE_ARGUMENT_NULL));
        }

        fillGradientAngle = style.fillGradientAngle;

        // A null color in the source stays null here rather than getting the defaults, because
        // this constructor does not call Style().
        if (style.fillBackColor != null) {
            fillBackColor = new Color(style.fillBackColor);
        }

        fillBackOpaque = style.fillBackOpaque;

        fillGradientOffsetRatioX = style.fillGradientOffsetRatioX;

        fillGradientOffsetRatioY = style.fillGradientOffsetRatioY;

        if (style.fillForeColor != null) {
            fillForeColor = new Color(style.fillForeColor);
        }

        // The gradient mode object itself is shared, not rebuilt like the colors.
        fillGradientMode = style.fillGradientMode;

        fillOpaqueRate = style.fillOpaqueRate;

        fillSymbolID = style.fillSymbolID;

        if (style.lineColor != null) {
            lineColor = new Color(style.lineColor);
        }

        lineSymbolID = style.lineSymbolID;

        lineWidth = style.lineWidth;

        markerAngle = style.markerAngle;

        markerSize = style.markerSize;

        markerSymbolID = style.markerSymbolID;
    }

    public double fillGradientAngle;

    public Color fillBackColor;

    public boolean fillBackOpaque;

    public double fillGradientOffsetRatioX;

    public double fillGradientOffsetRatioY;

    public Color fillForeColor;

    public FillGradientMode fillGradientMode;

    public int fillOpaqueRate;

    public int fillSymbolID;

    public Color lineColor;

    public int lineSymbolID;

    public double lineWidth;

    public double markerAngle;

    public double markerSize;

    public int markerSymbolID;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof Style)) {
            return false;
        }

        Style castedOther = (Style) other;
        // Doubles are compared through EqualsBuilder's double handling, and colors and the
        // gradient mode through their own equals. Any one differing field, such as lineWidth 0.01
        // against 0.02, makes two styles unequal.
        return new EqualsBuilder().append(this.fillGradientAngle, castedOther.fillGradientAngle).append(this.fillBackOpaque, castedOther.fillBackOpaque)
                .append(this.fillGradientOffsetRatioX, castedOther.fillGradientOffsetRatioX).append(this.fillGradientOffsetRatioY, castedOther.fillGradientOffsetRatioY)
                .append(this.fillOpaqueRate, castedOther.fillOpaqueRate).append(this.fillSymbolID, castedOther.fillSymbolID).append(this.lineSymbolID, castedOther.lineSymbolID)
                .append(this.lineWidth, castedOther.lineWidth).append(this.markerAngle, castedOther.markerAngle).append(this.markerSize, castedOther.markerSize)
                .append(this.fillForeColor, castedOther.fillForeColor).append(this.lineColor, castedOther.lineColor).append(this.fillGradientMode, castedOther.fillGradientMode)
                .append(this.fillBackColor, castedOther.fillBackColor).append(this.fillForeColor, castedOther.fillForeColor).append(this.markerSymbolID, castedOther.markerSymbolID)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Only field values take part, so that equal styles share a hash code.
        HashCodeBuilder builder = new HashCodeBuilder(2815, 2817).append(fillBackOpaque).append(markerAngle).append(fillBackColor).append(fillGradientAngle)
                .append(fillGradientOffsetRatioX).append(fillGradientOffsetRatioY).append(fillOpaqueRate).append(fillForeColor).append(lineColor).append(fillSymbolID).append(lineSymbolID)
                .append(lineWidth).append(markerSize).append(markerSymbolID);
        // A null gradient mode adds nothing to the hash, and a set one contributes its name rather
        // than the object.
        if (fillGradientMode != null) {
            builder.append(fillGradientMode.getName());
        }
        return builder.toHashCode();
    }
}
