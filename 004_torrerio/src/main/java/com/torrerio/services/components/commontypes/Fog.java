/*
 * Describes a scene fog effect: colour, density, mode, start and end distance, and an on/off flag.
 * copy() goes through the copy constructor, which builds a new Color so the copy can be edited on
 * its own. equals requires the exact same class and compares all six fields, and hashCode covers
 * the same six.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 场景雾效果，雾效果包含雾的颜色，雾的浓度，雾的模式，雾的结束距离，雾的开始距离以及雾是否可用
 */
public class Fog implements Serializable {
    /**
     * 资源文件
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 雾的颜色
     */
    public Color color;
    /**
     * 雾的浓度
     */
    public double density;
    /**
     * 雾的模式
     */
    public FogMode mode;
    /**
     * 雾的结束距离
     */
    public double endDistance;
    /**
     * 雾的开始距离
     */
    public double startDistance;
    /**
     * 是否启用雾的效果
     */
    public boolean enable;

    /**
     * Fog的构造方法
     */
    public Fog() {
    }

    /**
     * 深拷贝 Fog 对象的构造方法
     * 
     * @param fog
     *            待拷贝对象
     */
    public Fog(Fog fog) {
        // Copying null is refused with IllegalArgumentException. Its text comes from the
        // commontypes resource under "constructor.argument.null", filled with the class name.
        if (fog == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Fog.class.getName()));
        }
        // A new Color is built from the source's, so the two Fogs never share one; a null colour
        // stays null.
        if (fog.color != null) {
            this.color = new Color(fog.color);
        }
        this.density = fog.density;
        this.mode = fog.mode;
        this.endDistance = fog.endDistance;
        this.startDistance = fog.startDistance;
        this.enable = fog.enable;
    }

    /**
     * 深拷贝
     * 
     * @return 拷贝得到的 Fog
     */
    public final Fog copy() {
        return new Fog(this);
    }

    /**
     * 比较两个 Fog 是否相等
     * 
     * @return 两个 Fog 是否相等，相等返回 true
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class match means a subclass instance is never equal to a plain Fog.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Fog fog = (Fog) obj;
        // @formatter:off 避免该注释被格式化
        return new EqualsBuilder()
              .append(color, fog.color)
              .append(density, fog.density)
              .append(mode, fog.mode)
              .append(endDistance, fog.endDistance)
              .append(startDistance, fog.startDistance)
              .append(enable, fog.enable)
              .isEquals();
        // @formatter:on
    }

    /**
     * 计算 HashCode
     * 
     * @return Fog 对象的 HashCode
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1005, 1007);
        builder.append(color).append(density).append(endDistance).append(startDistance).append(enable);
        // mode is hashed by its name string rather than by the enum's own hashCode, which Java
        // does not fix between runs. A null mode adds nothing to the hash.
        if (mode != null) {
            builder.append(mode.name());
        }
        return builder.toHashCode();
    }
}
