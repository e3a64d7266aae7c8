/*
 * Describes how text is drawn: alignment, background and text colors, font name and size, weight,
 * rotation, and flags such as bold, italic, shadow, outline and underline. The copy constructor,
 * equals and hashCode each cover all seventeen fields. A copy therefore compares equal to its
 * source as long as each Color copy compares equal to its original.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class TextStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public TextAlignment align;

    public Color bgColor;

    public Color color;

    public boolean fixedSize;

    public int fixedTextSize;

    public double fontHeight;

    public double fontWidth;

    public String fontName;

    public boolean bold;

    public boolean italic;

    public boolean shadow;

    public boolean stroke;

    public boolean outline;

    public boolean transparent;

    public boolean underline;

    public double rotation;

    public int fontWeight;

    public TextStyle() {

    }

    /**
     * Colors are rebuilt through the Color copy constructor so the copy holds its own instances,
     * and a null color stays null. The alignment and the font name are copied by reference.
     */
    public TextStyle(TextStyle other) {

        // 参数非空判断。
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.TEXTSTYLE_CONSTRUCTORBYTEXTSTYLE_ARGUMENT_NULL));
        }

        if (other.bgColor != null) {
            this.bgColor = new Color(other.bgColor);
        }

        if (other.color != null) {
            this.color = new Color(other.color);
        }

        this.bold = other.bold;

        this.align = other.align;

        this.fixedSize = other.fixedSize;

        this.fixedTextSize = other.fixedTextSize;

        this.fontHeight = other.fontHeight;

        this.fontName = other.fontName;

        this.fontWidth = other.fontWidth;

        this.fontWeight = other.fontWeight;

        this.italic = other.italic;

        this.outline = other.outline;

        this.rotation = other.rotation;

        this.shadow = other.shadow;

        this.stroke = other.stroke;

        this.transparent = other.transparent;

        this.underline = other.underline;

    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof TextStyle)) {
            return false;
        }

        TextStyle style = (TextStyle) object;
        // EqualsBuilder compares double fields such as fontHeight and rotation through their bit
        // patterns, so two NaN values count as equal while 0.0 and -0.0 do not. Object fields rely
        // on their own equals, and two nulls match.
        return new EqualsBuilder().append(this.bold, style.bold).append(this.fixedSize, style.fixedSize).append(this.fixedTextSize, style.fixedTextSize)
                .append(this.fontHeight, style.fontHeight).append(this.fontWeight, style.fontWeight).append(this.fontWidth, style.fontWidth).append(this.italic, style.italic)
                .append(this.outline, style.outline).append(this.rotation, style.rotation).append(this.shadow, style.shadow).append(this.stroke, style.stroke)
                .append(this.transparent, style.transparent).append(this.underline, style.underline).append(this.align, style.align).append(this.bgColor, style.bgColor)
                .append(this.color, style.color).append(this.fontName, style.fontName).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same seventeen fields that equals compares, so equal styles get equal
        // hashes. The order differs from equals, which is fine because it only has to stay fixed.
        // Both seeds are odd, as HashCodeBuilder requires.
        return new HashCodeBuilder(2825, 2827).append(this.fontName).append(this.align).append(this.bgColor).append(this.outline).append(this.color).append(this.bold)
                .append(this.fixedSize).append(this.fixedTextSize).append(this.fontHeight).append(this.fontWidth).append(this.rotation).append(this.shadow)
                .append(this.stroke).append(this.transparent).append(this.underline).append(this.fontWeight).append(this.italic).toHashCode();
    }
}
