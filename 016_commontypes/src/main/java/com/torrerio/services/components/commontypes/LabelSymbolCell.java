/*
 * A label matrix cell that draws a symbol: it carries a Style and the name of the field that holds
 * the symbol code, and sets its cell type to SYMBOL. The copy constructor copies the style, and
 * equals and hashCode cover only these two fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 标签符号栅格。
 */
public class LabelSymbolCell extends LabelMatrixCell {
    private static final long serialVersionUID = 1L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 标签符号的样式。
     */
    public Style style;
    /**
     * 标签符号编码字段。
     */
    public String symbolIDField;

    /**
     * 构造函数。
     */
    public LabelSymbolCell() {
        super();
        // Copies run this constructor through this(), so they also start with type SYMBOL.
        this.type = LabelMatrixCellType.SYMBOL;
    }

    /**
     * 以给定的对象实例化一个 <code>LabelSymbolCell</code> 类的新实例。
     * 
     * @param cell 给定的 LabelSymbolCell
     */
    public LabelSymbolCell(LabelSymbolCell cell) {
        this();
        if (cell == null) {
            // A null source raises IllegalArgumentException, with its message taken from the
            // shared resource.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", LabelSymbolCell.class.getName()));
        }
        if (cell.style == null) {
            this.style = null;
        } else {
            // The style is copied rather than shared. symbolIDField is an immutable String, so
            // sharing it is enough.
            this.style = new Style(cell.style);
        }
        this.symbolIDField = cell.symbolIDField;
    }

    /**
     * 获取此 LabelSymbolCell 对象的哈希码值。
     * 
     * @return 此对象的哈希码值。
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(39, 41).append(this.style).append(this.symbolIDField).toHashCode();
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
        if (!(obj instanceof LabelSymbolCell)) {
            return false;
        }
        LabelSymbolCell other = (LabelSymbolCell) obj;
        // Only style and symbolIDField are compared and the inherited type is not, which matches
        // the fields used by hashCode.
        return new EqualsBuilder().append(this.style, other.style).append(this.symbolIDField, other.symbolIDField).isEquals();
    }

}
