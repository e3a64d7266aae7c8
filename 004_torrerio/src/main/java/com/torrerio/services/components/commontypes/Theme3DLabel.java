package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 三维标签专题图参数类：标签表达式及统一的文本风格。
 * </p>
 */
public class Theme3DLabel extends Theme3D {
    private static final long serialVersionUID = 1L;

    /** 标签表达式 */
    public String labelExpression;

    /** 统一文本风格 */
    public TextStyle uniformStyle;

    public Theme3DLabel() {
        this.type = Theme3DType.LABEL3D;
    }

    public Theme3DLabel(Theme3DLabel tempTheme) {
        this.type = Theme3DType.LABEL3D;
        this.labelExpression = tempTheme.labelExpression;
        // Copies the text style through its copy constructor, so editing the copy's style leaves
        // the source untouched. A null style stays null.
        this.uniformStyle = tempTheme.uniformStyle == null ? null : new TextStyle(tempTheme.uniformStyle);
    }

    @Override
    public final Theme3DLabel copy() {
        return new Theme3DLabel(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Theme3DLabel)) {
            return false;
        }
        Theme3DLabel target = (Theme3DLabel) obj;
        // Folds in super.equals, so the fields of Theme3D also decide equality along with the
        // expression and the style.
        return new EqualsBuilder().appendSuper(super.equals(target)).append(labelExpression, target.labelExpression)
                .append(uniformStyle, target.uniformStyle).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1231, 1233).appendSuper(super.hashCode()).append(labelExpression).append(uniformStyle).toHashCode();
    }
}
