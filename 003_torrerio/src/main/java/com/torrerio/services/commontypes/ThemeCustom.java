package com.torrerio.services.commontypes;

/**
 * 自定义专题图：各项风格取自字段表达式的值。
 */
public class ThemeCustom extends Theme {
    private static final long serialVersionUID = 1L;

    public String backColorExpression;

    public String forceColorExpression;

    public String gradientAngleExpression;

    public String gradientModeExpression;

    public String gradientOffsetXExpression;

    public String gradientOffsetYExpression;

    public String lineColorExpression;

    public String lineSymbolIDExpression;

    public String lineWidthExpression;

    public String markerAngleExpression;

    public String markerSizeExpression;

    public String markerSymbolIDExpression;

    public String opaqueRateExpression;

    public String symbolIDExpression;

    public ThemeCustom() {
        // Every custom theme reports CUSTOM. All the expression fields start null.
        this.themeType = ThemeType.CUSTOM;
    }
}
