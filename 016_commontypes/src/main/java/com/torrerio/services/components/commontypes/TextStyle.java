package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Style of a text: font, size, colours, alignment and effects.
 */
public class TextStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    public TextAlignment align;

    public Color backColor;

    public boolean backOpaque;

    public boolean bold;

    public String fontName;

    public double fontHeight;

    public double fontWidth;

    public int fontWeight;

    public double fontScale;

    public Color foreColor;

    public boolean italic;

    public double italicAngle;

    public int opaqueRate;

    public boolean outline;

    public int outlineWidth;

    public double rotation;

    public boolean shadow;

    public boolean sizeFixed;

    public boolean strikeout;

    public boolean underline;

    /**
     * Leaves colours null, unlike Style, whose colours start set.
     */
    public TextStyle() {
    }

    /**
     * style must not be null: the first read throws NullPointerException. Colours get their own
     * Color copies and null stays null; fontName is a shared immutable string.
     */
    public TextStyle(TextStyle style) {
        this.align = style.align;
        this.backColor = style.backColor == null ? null : new Color(style.backColor);
        this.backOpaque = style.backOpaque;
        this.bold = style.bold;
        this.fontName = style.fontName;
        this.fontHeight = style.fontHeight;
        this.fontWidth = style.fontWidth;
        this.fontWeight = style.fontWeight;
        this.fontScale = style.fontScale;
        this.foreColor = style.foreColor == null ? null : new Color(style.foreColor);
        this.italic = style.italic;
        this.italicAngle = style.italicAngle;
        this.opaqueRate = style.opaqueRate;
        this.outline = style.outline;
        this.outlineWidth = style.outlineWidth;
        this.rotation = style.rotation;
        this.shadow = style.shadow;
        this.sizeFixed = style.sizeFixed;
        this.strikeout = style.strikeout;
        this.underline = style.underline;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextStyle)) {
            return false;
        }
        TextStyle t = (TextStyle) obj;
        // Compares all twenty fields; doubles match by bit pattern, so NaN equals NaN and 0.0
        // differs from -0.0.
        return new EqualsBuilder().append(align, t.align).append(backColor, t.backColor).append(backOpaque, t.backOpaque)
                .append(bold, t.bold).append(fontName, t.fontName).append(fontHeight, t.fontHeight).append(fontWidth, t.fontWidth)
                .append(fontWeight, t.fontWeight).append(fontScale, t.fontScale).append(foreColor, t.foreColor).append(italic, t.italic)
                .append(italicAngle, t.italicAngle).append(opaqueRate, t.opaqueRate).append(outline, t.outline)
                .append(outlineWidth, t.outlineWidth).append(rotation, t.rotation).append(shadow, t.shadow).append(sizeFixed, t.sizeFixed)
                .append(strikeout, t.strikeout).append(underline, t.underline).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes nine of the twenty fields equals compares, so equal styles still hash equal; a
        // field added here must also be compared in equals.
        return new HashCodeBuilder(1137, 1139).append(align).append(backColor).append(bold).append(fontName).append(fontHeight)
                .append(fontWidth).append(foreColor).append(italic).append(rotation).toHashCode();
    }
}
