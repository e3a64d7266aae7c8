/*
 * A label matrix cell that holds a theme label, with its cell type set to THEME. The copy
 * constructor copies the label through its own copy method, and equals and hashCode depend only on
 * that label.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 专题标签基类。
 */
public class LabelThemeCell extends LabelMatrixCell {
    private static final long serialVersionUID = 263613824877656162L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 专题标签。
     */
    public ThemeLabel themeLabel;

    /**
     * 构造函数。
     */
    public LabelThemeCell() {
        super();
        // Copies run this constructor through this(), so they also get type THEME.
        this.type = LabelMatrixCellType.THEME;
    }

    /**
     * 以给定的对象实例化一个 <code>LabelThemeCell</code> 类的新实例。
     * 
     * @param labelThemeCell 专题标签
     */
    public LabelThemeCell(LabelThemeCell labelThemeCell) {
        this();
        if (labelThemeCell == null) {
            // A null source raises IllegalArgumentException, with its message taken from the
            // shared resource.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", LabelThemeCell.class.getName()));
        }
        if (labelThemeCell.themeLabel == null) {
            this.themeLabel = null;
        } else {
            // The result of copy() is cast back to ThemeLabel to fit the field's declared type; a
            // null label stays null.
            this.themeLabel = (ThemeLabel) labelThemeCell.themeLabel.copy();
        }
    }

    /**
     * 获取此 LabelThemeCell 对象的哈希码值。
     * 
     * @return 此对象的哈希码值。
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(43, 45).append(this.themeLabel).toHashCode();
    }

    /**
     * 比较两个对象是否相同。判断是否为同一实例和对象的类型是否相同，然后再判断属性。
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
        if (!(obj instanceof LabelThemeCell)) {
            return false;
        }
        LabelThemeCell other = (LabelThemeCell) obj;
        // Two cells whose themeLabel is null compare equal. The inherited type is not compared.
        return new EqualsBuilder().append(this.themeLabel, other.themeLabel).isEquals();
    }

}
