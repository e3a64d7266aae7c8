/*
 * Holds graduated-symbol theme parameters: an expression, a base value, a graduated mode, a style
 * and a display flag for each of positive, negative and zero values, leader-line settings, a flow
 * flag and X/Y offset strings. The copy constructor builds new Style objects for every non-null
 * style and a new memoryData map; strings, booleans, doubles and the mode are copied by value or
 * by reference. equals and hashCode cover the same fields; hashCode adds the mode through its
 * name, and only when it is set.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>等级符号专题图参数类</p>
 * <p>
 * 该类提供设置等级符号专题图参数，如专题项表达式、水平偏移、垂直偏移、等级符号模板风格、前导线风格、前导线显示等。<br />
 * 风格值指用来控制图层在地图上的显示参数，如前景色、背景色、线宽等。
 * </p>
 */
public class ThemeGraduatedSymbol extends Theme {
    /**
     * Java serialization compares this value with the stream's; changing it makes streams written
     * before unreadable.
     */
    private static final long serialVersionUID = 2080159328692691633L;

    /**
     * 专题项表达式
     */
    public String expression;

    /**
     * 正值符号模板风格
     */
    public Style positiveStyle;

    /**
     * 负值符号模板风格
     */
    public Style negativeStyle;

    /**
     * 零值符号模板风格
     */
    public Style zeroStyle;

    /**
     * 是否显示前导线
     */
    public boolean leaderLineDisplayed;

    /**
     * 前导线风格
     */
    public Style leaderLineStyle;

    /**
     * 是否显示负值符号
     */
    public boolean negativeDisplayed;

    /**
     * 是否显示零值符号
     */
    public boolean zeroDisplayed;


    /**
     * 偏移量是否固定
     */
    public boolean offsetFixed;

    /**
     * 水平偏移 <br />
     */
    public String offsetX;

    /**
     * 垂直偏移 <br />
     */
    public String offsetY;

    /**
     * 流渲染标记
     */
    public boolean flowEnabled;

    /**
     * 基准值
     */
    public double baseValue;

    /**
     * 分级模式
     */
    public GraduatedMode graduatedMode;


    /**
     * <p>构造函数，构造等级符号专题图默认的对象</p>
     */
    public ThemeGraduatedSymbol() {
        this.type = ThemeType.GRADUATEDSYMBOL;
        // Each new instance starts with its own empty memoryData map, not null.
        this.memoryData = new HashMap<>();
    }

    /**
     * <p>复制构造函数</p>
     * @param themeGraduatedSymbol 被复制的用于构建对象的等级符号专题图参数 {@link ThemeGraduatedSymbol}
     */
    public ThemeGraduatedSymbol(ThemeGraduatedSymbol themeGraduatedSymbol) {
        // Theme's copy constructor sets the inherited fields before the subclass fields below.
        super(themeGraduatedSymbol);

        // The type is copied only when the source type is GRADUATEDSYMBOL; otherwise it keeps what
        // the Theme copy constructor assigned.
        if (ThemeType.GRADUATEDSYMBOL.equals(themeGraduatedSymbol.type)) {
            this.type = themeGraduatedSymbol.type;
        }

        this.baseValue = themeGraduatedSymbol.baseValue;
        this.expression = themeGraduatedSymbol.expression;
        this.flowEnabled = themeGraduatedSymbol.flowEnabled;
        // graduatedMode is an enum, since hashCode calls name() on it, so sharing the reference is
        // enough.
        this.graduatedMode = themeGraduatedSymbol.graduatedMode;
        this.leaderLineDisplayed = themeGraduatedSymbol.leaderLineDisplayed;

        // Each non-null style gets its own Style from the Style copy constructor, and a null style
        // stays null; the negative, positive and zero styles below follow the same rule.
        if (themeGraduatedSymbol.leaderLineStyle != null) {
            this.leaderLineStyle = new Style(themeGraduatedSymbol.leaderLineStyle);
        }

        this.negativeDisplayed = themeGraduatedSymbol.negativeDisplayed;

        if (themeGraduatedSymbol.negativeStyle != null) {
            this.negativeStyle = new Style(themeGraduatedSymbol.negativeStyle);
        }

        this.offsetFixed = themeGraduatedSymbol.offsetFixed;
        // The offsets are strings, so the copy shares the same immutable values.
        this.offsetX = themeGraduatedSymbol.offsetX;
        this.offsetY = themeGraduatedSymbol.offsetY;

        if (themeGraduatedSymbol.positiveStyle != null) {
            this.positiveStyle = new Style(themeGraduatedSymbol.positiveStyle);
        }

        this.zeroDisplayed = themeGraduatedSymbol.zeroDisplayed;

        if (themeGraduatedSymbol.zeroStyle != null) {
            this.zeroStyle = new Style(themeGraduatedSymbol.zeroStyle);
        }

        // A null source map stays null; otherwise a new HashMap holds the same entries, so adding
        // to one map leaves the other unchanged.
        if (themeGraduatedSymbol.memoryData == null) {
            this.memoryData = null;
        } else {
            this.memoryData = new HashMap<>();
            this.memoryData.putAll(themeGraduatedSymbol.memoryData);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Because of instanceof, an instance of a subclass can compare equal to a
        // ThemeGraduatedSymbol with matching fields.
        if (!(obj instanceof ThemeGraduatedSymbol)) {
            return false;
        }

        ThemeGraduatedSymbol other = (ThemeGraduatedSymbol) obj;
        // Every field set in the copy constructor is compared here except memoryData. baseValue
        // uses the doubleToLongBits rule, so 0.0 and -0.0 differ.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                                            .append(this.expression, other.expression)
                                            .append(this.graduatedMode, other.graduatedMode)
                                            .append(this.offsetX, other.offsetX)
                                            .append(this.offsetY, other.offsetY)
                                            .append(this.leaderLineStyle, other.leaderLineStyle)
                                            .append(this.leaderLineDisplayed, other.leaderLineDisplayed)
                                            .append(this.flowEnabled, other.flowEnabled)
                                            .append(this.negativeStyle, other.negativeStyle)
                                            .append(this.negativeDisplayed, other.negativeDisplayed)
                                            .append(this.zeroStyle, other.zeroStyle)
                                            .append(this.zeroDisplayed, other.zeroDisplayed)
                                            .append(this.positiveStyle, other.positiveStyle)
                                            .append(this.baseValue, other.baseValue)
                                            .append(this.offsetFixed, other.offsetFixed)
                                            .isEquals();
    }

    @Override
    public int hashCode() {
        // 211 and 213 are the odd seed and multiplier HashCodeBuilder requires; the same fields as
        // in equals are appended, and graduatedMode is handled below.
        HashCodeBuilder builder = new HashCodeBuilder(211, 213).append(super.hashCode())
                                            .append(this.expression)
                                            .append(this.offsetX)
                                            .append(this.offsetY)
                                            .append(this.leaderLineStyle)
                                            .append(this.leaderLineDisplayed)
                                            .append(this.flowEnabled)
                                            .append(this.negativeStyle)
                                            .append(this.negativeDisplayed)
                                            .append(this.zeroStyle)
                                            .append(this.zeroDisplayed)
                                            .append(this.positiveStyle)
                                            .append(this.baseValue)
                                            .append(this.offsetFixed);
        // The mode enters through its name string, so this part does not rest on the
        // identity-based Enum.hashCode; a null mode adds nothing, and equal modes always give
        // equal names.
        if (this.graduatedMode != null) {
            builder.append(this.graduatedMode.name());
        }

        return builder.toHashCode();
    }

    @Override
    public Theme copy() {
        // Returns a new ThemeGraduatedSymbol made by the copy constructor, typed as Theme.
        return new ThemeGraduatedSymbol(this);
    }

}
