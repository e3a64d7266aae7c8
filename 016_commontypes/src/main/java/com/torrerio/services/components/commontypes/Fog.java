/*
 * Describes a viewpoint fog effect: colour, density, mode, start and end distance, and an on/off
 * flag. The copy constructor and copy() build a new Color from the source colour. equals and
 * hashCode cover all six fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 视点雾效对象。
 */
public class Fog implements Serializable {

    /**
     * Provides the localized message for a null copy source.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 雾效颜色值。
     */
    public Color color;

    /**
     * 设置雾效模型的密度。
     */
    public double density;

    /**
     * 雾模式。
     */
    public FogMode mode;

    /**
     * 雾效结束距离。
     */
    public double endDistance;

    /**
     * 雾效开始距离。
     */
    public double startDistance;

    /**
     * 是否启用雾效。
     */
    public boolean enable;

    /**
     * 无参构造函数。
     */
    public Fog() {
    }

    /**
     * 复制构造函数。
     * 
     * @param fog 需要赋值的 Fog 对象。
     */
    public Fog(Fog fog) {
        if (fog == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    Fog.class.getName()));
        }
        if (fog.color != null) {
            // The colour is rebuilt through Color's copy constructor; a null colour stays null.
            this.color = new Color(fog.color);
        }
        this.density = fog.density;
        this.mode = fog.mode;
        this.endDistance = fog.endDistance;
        this.startDistance = fog.startDistance;
        this.enable = fog.enable;
    }

    /**
     * 复制当前 Fog 对象并返回对应的 Fog 对象。
     * 
     * @return 复制当前 Fog 对象产生的 Fog 对象。
     */
    public final Fog copy() {
        // copy() is final, so a subclass cannot change how a copy is made.
        return new Fog(this);
    }

    /**
     * 判断两个 Fog 对象是否相同。
     * 
     * @return 如果相等，返回 true，否则返回 false。
     */
    @Override
    public boolean equals(Object fog) {
        if (fog == null) {
            return false;
        }
        if (fog == this) {
            return true;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a plain Fog.
        if (fog.getClass() != getClass()) {
            return false;
        }
        Fog mfog = (Fog) fog;
        return new EqualsBuilder().append(color, mfog.color).append(density, mfog.density)
                .append(mode, mfog.mode).append(endDistance, mfog.endDistance)
                .append(startDistance, mfog.startDistance).append(enable, mfog.enable).isEquals();
    }

    /**
     * 获取 Fog 对象的 HASH 序列号。
     * 
     * @return Fog 对象的 HASH 序列号。
     */
    @Override
    public int hashCode() {
        // The hash starts at 1005 and is multiplied by 1007 before each added value.
        final int initialNonZeroOddNumber = 1005;
        final int multiplierNonZeroOddNumber = 1007;
        HashCodeBuilder hashCode = new HashCodeBuilder(initialNonZeroOddNumber,
                multiplierNonZeroOddNumber);
        hashCode.append(this.color).append(this.density).append(this.endDistance)
                .append(this.startDistance).append(this.enable);
        // mode is hashed by its name and skipped when null. equals compares the enum itself, and
        // the two stay consistent because equal enum constants have equal names.
        if (this.mode != null) {
            hashCode.append(this.mode.name());
        }
        return hashCode.toHashCode();
    }
}
