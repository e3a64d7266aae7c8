/*
 * Carries text geometry: strings, their text style and per-point rotation angles, on top of the
 * inherited Geometry points and parts. Both constructors set the type to TEXT. equals adds a field
 * comparison to the inherited equality. hashCode mixes inherited and own fields so equal objects
 * hash alike.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 文本类。包括文本类统专题图、标签专题图、文本。
 * <p>
 * 在服务器中应用于专题图的 {@link Theme.Type#LABEL}，用于确定文本的字体或者旋转角度。
 * 如果该类对象在创建时未指定 {@link GeometryText#textStyle}，则所设置的文本对象将
 * 采用默认的文本风格（{@link TextStyle#getDefaultTextStyle()}）。
 * <p>
 * 标签专题图要求必须设置 {@link GeometryText#rotations} 属性，其中的每一个元素，顺序的对应 
 * {@link GeometryText#points} 中的每一个点。
 */
public class GeometryText extends Geometry {

    private static final long serialVersionUID = 1L;
    
    /**
     * @brief 文本类的风格。
     * 
     * 获取或设置文本类的风格。 
     */
    public TextStyle textStyle; 
    
    /**
     * @brief 文本类数组，默认为 null。
     * 
     * 获取或设置文本类数组。  
     */
    public String[] texts;
    
    /**
     * @brief 应用于文本的旋转角度，默认为 null。
     * 
     * 获取或设置文本的旋转角度。表示文本旋转角度的数值数组。
     * 其中的每一个元素，顺序的对应{@link Geometry#points} 中的每一个点。
     */
    public double[] rotations;
    
    /**
     * 默认构造函数。
     * <p>
     * 创建一个 GeometryText 对象。
     */
    public GeometryText() {
        this.type = GeometryType.TEXT;
    }
    
    /**
     * 复制构造函数。
     * 
     * @param other 复制源。
     */
    public GeometryText(GeometryText other) {
        super(other);
        // textStyle and texts are assigned by reference, so the copy shares them with the source.
        // Only rotations is cloned, so the copy gets its own angle array.
        this.textStyle = other.textStyle;
        this.texts = other.texts;
        // Set to TEXT after super(other) so the copy's type is TEXT whatever the inherited copy
        // assigned.
        this.type = GeometryType.TEXT;
        if (other.rotations != null) {
            rotations = other.rotations.clone();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The inherited comparison runs first. EqualsBuilder then compares the arrays element by
        // element, so identical texts held in separate arrays count as equal.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof GeometryText)) {
            return false;
        }
        GeometryText geometry = (GeometryText) obj;
        return new EqualsBuilder()
                .append(this.textStyle, geometry.textStyle)
                .append(this.texts, geometry.texts)
                .append(this.rotations, geometry.rotations)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(19, 21).append(this.id)
                .append(this.points).append(this.parts).append(this.style)
                .append(this.prjCoordSys).append(this.textStyle)
                .append(this.texts).append(this.rotations);
        // The enum is hashed by its name, whose string hash is the same in every run, unlike the
        // enum's identity hash. A null type adds nothing.
        if (this.type != null) {
            builder.append(this.type.name());
        }
        return builder.toHashCode();
    }
}
