/*
 * Describes a custom theme in which each drawing property for fill, line and marker is given as a
 * string expression instead of a fixed value. The class keeps fourteen such expression strings
 * next to what it inherits from Theme. The copy constructor passes the source to Theme's copy
 * constructor and then copies each string reference, which is enough because strings are
 * immutable; copy() returns such a copy typed as Theme. equals and hashCode start from the
 * inherited result and then add every expression field in the same order.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>自定义专题图参数类</p>
 * <p>该类提供设置自定义专题图参数，如对点对象专题图参数设置、对线面要素专题图参数设置等。</p>
 */
public class ThemeCustom extends Theme {
    /**
     * Java serialization uses this to match stream and class; changing the value makes streams
     * written with the old value unreadable.
     */
    private static final long serialVersionUID = 8211929309437720322L;

    /**
     * 填充背景颜色表达式
     */
    public String fillBackColorExpression;

    /**
     * 填充前景颜色表达式
     */
    public String fillForeColorExpression;

    /**
     * 填充渐变角度表达式
     */
    public String fillGradientAngleExpression;

    /**
     * 填充渐变模式表达式
     */
    public String fillGradientModeExpression;

    /**
     * 填充渐变偏移率的(X分量)表达式
     */
    public String fillGradientOffsetRatioXExpression;

    /**
     * 填充渐变偏移率的(Y分量)表达式
     */
    public String fillGradientOffsetRatioYExpression;

    /**
     * 填充透明率表达式
     */
    public String fillOpaqueRateExpression;

    /**
     * 填充符号ID表达式
     */
    public String fillSymbolIDExpression;

    /**
     * 线颜色表达式
     */
    public String lineColorExpression;

    /**
     * 线符号ID表达式
     */
    public String lineSymbolIDExpression;

    /**
     * 线宽度表达式
     */
    public String lineWidthExpression;

    /**
     * 标记角度表达式
     */
    public String markerAngleExpression;

    /**
     * 标记大小表达式
     */
    public String markerSizeExpression;

    /**
     * 标记符号ID表达式
     */
    public String markerSymbolIDExpression;

    /**
     * <p>构造函数，构造自定义专题图参数对象</p>
     */
    public ThemeCustom() {
        // Only the type is set here; every expression field starts null.
        this.type = ThemeType.CUSTOM;
    }

    /**
     * <p>复制构造函数</p>
     * @param themeCustom 被复制的用于构造对象的参数
     */
    public ThemeCustom(ThemeCustom themeCustom) {
        // Theme's copy constructor fills the inherited fields before the expression strings are
        // assigned.
        super(themeCustom);

        // The type is taken from the source only when the source type equals ThemeType.GRAPH; for
        // any other source type, this.type keeps the value the Theme copy constructor gave it.
        if (ThemeType.GRAPH.equals(themeCustom.type)) {
            this.type = themeCustom.type;
        }

        // These are plain reference copies: strings are immutable, so the source and the copy can
        // share them, and null values carry over as null.
        this.fillBackColorExpression = themeCustom.fillBackColorExpression;
        this.fillForeColorExpression = themeCustom.fillForeColorExpression;
        this.fillGradientAngleExpression = themeCustom.fillGradientAngleExpression;
        this.fillGradientModeExpression = themeCustom.fillGradientModeExpression;
        this.fillGradientOffsetRatioXExpression = themeCustom.fillGradientOffsetRatioXExpression;
        this.fillGradientOffsetRatioYExpression = themeCustom.fillGradientOffsetRatioYExpression;
        this.fillOpaqueRateExpression = themeCustom.fillOpaqueRateExpression;
        this.fillSymbolIDExpression = themeCustom.fillSymbolIDExpression;
        this.lineColorExpression = themeCustom.lineColorExpression;
        this.lineSymbolIDExpression = themeCustom.lineSymbolIDExpression;
        this.lineWidthExpression = themeCustom.lineWidthExpression;
        this.markerAngleExpression = themeCustom.markerAngleExpression;
        this.markerSizeExpression = themeCustom.markerSizeExpression;
        this.markerSymbolIDExpression = themeCustom.markerSymbolIDExpression;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // An instanceof check is used here rather than an exact class check, so an instance of a
        // subclass of ThemeCustom can compare equal when all compared fields match.
        if (!(obj instanceof ThemeCustom)) {
            return false;
        }

        ThemeCustom other = (ThemeCustom) obj;
        // The result starts from Theme's equals; a mismatch there or in any of the fourteen
        // expressions makes it false, with each string compared by equals and two nulls counted as
        // equal.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                                    .append(this.fillBackColorExpression, other.fillBackColorExpression)
                                    .append(this.fillForeColorExpression, other.fillForeColorExpression)
                                    .append(this.fillGradientAngleExpression, other.fillGradientAngleExpression)
                                    .append(this.fillGradientModeExpression, other.fillGradientModeExpression)
                                    .append(this.fillGradientOffsetRatioXExpression, other.fillGradientOffsetRatioXExpression)
                                    .append(this.fillGradientOffsetRatioYExpression, other.fillGradientOffsetRatioYExpression)
                                    .append(this.fillOpaqueRateExpression, other.fillOpaqueRateExpression)
                                    .append(this.fillSymbolIDExpression, other.fillSymbolIDExpression)
                                    .append(this.lineColorExpression, other.lineColorExpression)
                                    .append(this.lineSymbolIDExpression, other.lineSymbolIDExpression)
                                    .append(this.lineWidthExpression, other.lineWidthExpression)
                                    .append(this.markerAngleExpression, other.markerAngleExpression)
                                    .append(this.markerSizeExpression, other.markerSizeExpression)
                                    .append(this.markerSymbolIDExpression, other.markerSymbolIDExpression)
                                    .isEquals();
    }

    @Override
    public int hashCode() {
        // 243 and 245 are the odd seed and multiplier HashCodeBuilder requires. The inherited hash
        // goes in as an int, then each expression in the same order as equals, so objects equal
        // under equals get the same hash. On HashCodeBuilder, hashCode() returns the same value as
        // toHashCode().
        return new HashCodeBuilder(243, 245)
                            .append(super.hashCode())
                            .append(this.fillBackColorExpression)
                            .append(this.fillForeColorExpression)
                            .append(this.fillGradientAngleExpression)
                            .append(this.fillGradientModeExpression)
                            .append(this.fillGradientOffsetRatioXExpression)
                            .append(this.fillGradientOffsetRatioYExpression)
                            .append(this.fillOpaqueRateExpression)
                            .append(this.fillSymbolIDExpression)
                            .append(this.lineColorExpression)
                            .append(this.lineSymbolIDExpression)
                            .append(this.lineWidthExpression)
                            .append(this.markerAngleExpression)
                            .append(this.markerSizeExpression)
                            .append(this.markerSymbolIDExpression)
                            .hashCode();
    }

    @Override
    public Theme copy() {
        // Returns a new ThemeCustom built by the copy constructor, declared as Theme to match the
        // overridden method.
        return new ThemeCustom(this);
    }
}
