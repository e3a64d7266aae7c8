/*
 * Static helpers that turn V2 (iserver2) theme, style, layer, dataset, query and analysis objects
 * into new objects of the matching components commontypes types. The composite converters build
 * the target field by field and hand each nested value to a smaller converter. A theme layer, for
 * example, goes from convertLayer to convertThemeLayer, then convertTheme and the per-theme
 * converter, and finally convertStyle, convertColor and convertEnum. Most converters return null
 * for null input, so nested nulls stay null in the result. Enums whose constant names match are
 * mapped by name through convertEnum, which logs a warning and yields null on a miss; enums whose
 * names differ are mapped with explicit branches. The only shared state is the static logger
 * chain, which is built once when the class loads.
 */
package com.torrerio.services.iserver2.commontypes;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.InterpolationIDWParameter;
import com.torrerio.services.components.commontypes.LabelOverLengthMode;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ThemeGraphType;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.commontypes.TransportationAnalystResultSetting;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.commontypes.DatasetOverlayPostParameter;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 数据类型转换类 ,V2到V3
 */
public final class ConvertV2 {

	/**
	 * Message conveyor for localized logging, bound to the JVM default locale once when the class
	 * loads; it backs the logger factory below.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	/**
	 * Factory built on the conveyor; it supplies the static logger that convertEnum uses to warn
	 * about source enum values that have no target constant.
	 */
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	// 日志对象
	private static LocLogger logger = loggerFactory.getLocLogger(Decoder.class);

	/**
	 * 
	 * 构造函数。
	 */
	private ConvertV2() {
	}

	/**
	 * 
	 * 将 V2 的专题图参数类型转换为 V3 的专题图参数类型
	 * 
	 * @param theme
	 *            V2 的专题图参数类型
	 * 
	 * @return V3 的专题图参数类型
	 */
	public static com.torrerio.services.components.commontypes.Theme convertTheme(Theme theme) {
		// Stays null only when no branch below matches; each matching branch gets a non-null
		// theme, so its converter returns a non-null result and the field copies after the chain
		// cannot hit null.
		com.torrerio.services.components.commontypes.Theme result = null;
		// The subtype tests run in this fixed order and the first match wins, so an object that
		// passed two of these tests would be converted by the earlier branch.
		if (theme instanceof ThemeDotDensity) {
			result = convertThemeDotDensity((ThemeDotDensity) theme);
		} else if (theme instanceof ThemeGraduatedSymbol) {
			result = convertThemeGraduatedSymbol((ThemeGraduatedSymbol) theme);
		} else if (theme instanceof ThemeGraph) {
			result = convertThemeGraph((ThemeGraph) theme);
		} else if (theme instanceof ThemeGridRange) {
			result = convertThemeGridRange((ThemeGridRange) theme);
		} else if (theme instanceof ThemeLabel) {
			result = convertThemeLabel((ThemeLabel) theme);
		} else if (theme instanceof ThemeRange) {
			result = convertThemeRange((ThemeRange) theme);
		} else if (theme instanceof ThemeUnique) {
			result = convertThemeUnique((ThemeUnique) theme);
		} else {
			// Reached for Theme subtypes without a branch and for a null theme, since instanceof
			// is false for null; the base fields are not touched in that case.
			return null;
		}
		// memoryData and the theme type are copied again from the base Theme after the specific
		// converter runs; they are read from the same source object, so they equal what that
		// converter already set.
		result.memoryData = theme.memoryData;
		result.type = convertThemeType(theme.themeType);
		return result;
	}

	/**
	 * 
	 * 将 V2 的点密度专题图参数类型转换为 V3 的点密度专题图参数类型
	 * 
	 * @param themeDotDensity
	 *            V2 的点密度专题图参数类型
	 * 
	 * @return V3 的点密度专题图参数类型
	 */
	public static com.torrerio.services.components.commontypes.ThemeDotDensity convertThemeDotDensity(
			ThemeDotDensity themeDotDensity) {

		// Null input gives null; otherwise the expression and value are copied and the style is
		// converted, with a null style staying null.
		com.torrerio.services.components.commontypes.ThemeDotDensity result = null;

		if (themeDotDensity != null) {

			result = new com.torrerio.services.components.commontypes.ThemeDotDensity();
			result.dotExpression = themeDotDensity.dotExpression;
			result.style = convertStyle(themeDotDensity.style);
			result.value = themeDotDensity.value;
			result.memoryData = themeDotDensity.memoryData;
			result.type = convertThemeType(themeDotDensity.themeType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的等级符号专题图参数类型转换为 V3 的等级符号专题图参数类型
	 * 
	 * @param themeGraduatedSymbol
	 *            V2 的等级符号专题图参数类型
	 * 
	 * @return V3 的等级符号专题图参数类型
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraduatedSymbol convertThemeGraduatedSymbol(
			ThemeGraduatedSymbol themeGraduatedSymbol) {

		com.torrerio.services.components.commontypes.ThemeGraduatedSymbol result = null;

		if (themeGraduatedSymbol != null) {

			result = new com.torrerio.services.components.commontypes.ThemeGraduatedSymbol();
			result.baseValue = themeGraduatedSymbol.baseValue;
			result.expression = themeGraduatedSymbol.expression;
			// V2 boolean fields carry an "is" prefix (isFlowEnabled, isLeaderLineDisplayed,
			// isNegativeDisplayed, isZeroDisplayed) that the V3 names drop; each pair below is
			// matched by that rule.
			result.flowEnabled = themeGraduatedSymbol.isFlowEnabled;
			// Goes through convertEnum, so a mode name with no V3 constant becomes null here and a
			// warning is logged instead of an exception.
			result.graduatedMode = convertGraduatedMode(themeGraduatedSymbol.graduatedMode);
			result.leaderLineDisplayed = themeGraduatedSymbol.isLeaderLineDisplayed;
			result.leaderLineStyle = convertStyle(themeGraduatedSymbol.leaderLineStyle);
			result.negativeDisplayed = themeGraduatedSymbol.isNegativeDisplayed;
			result.negativeStyle = convertStyle(themeGraduatedSymbol.negativeStyle);
			// offsetFixed is set to false for every converted graduated-symbol theme, whatever the
			// V2 object holds.
			result.offsetFixed = false;
			result.offsetX = themeGraduatedSymbol.offsetX;
			result.offsetY = themeGraduatedSymbol.offsetY;
			result.positiveStyle = convertStyle(themeGraduatedSymbol.positiveStyle);
			result.zeroDisplayed = themeGraduatedSymbol.isZeroDisplayed;
			result.zeroStyle = convertStyle(themeGraduatedSymbol.zeroStyle);
			result.memoryData = themeGraduatedSymbol.memoryData;
			result.type = convertThemeType(themeGraduatedSymbol.themeType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的专题图递进方式类型转换为 V3 的专题图递进方式类型
	 * 
	 * @param graduateMode
	 *            V2 的专题图递进方式类型
	 * 
	 * @return V3 的专题图递进方式类型
	 */
	public static com.torrerio.services.components.commontypes.GraduatedMode convertGraduatedMode(
			GraduatedMode graduateMode) {
		com.torrerio.services.components.commontypes.GraduatedMode result = null;

		// The V3 constant is chosen purely by name: the one whose name equals
		// graduateMode.getName(). A name with no match gives null.
		if (graduateMode != null) {
			result = (com.torrerio.services.components.commontypes.GraduatedMode) convertEnum(
					com.torrerio.services.components.commontypes.GraduatedMode.class, graduateMode);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的统计专题图参数类型转换为 V3 的统计专题图参数类型
	 * 
	 * @param themeGraph
	 *            V2 的统计专题图参数类型
	 * 
	 * @return V3 的统计专题图参数类型
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraph convertThemeGraph(
			ThemeGraph themeGraph) {
		com.torrerio.services.components.commontypes.ThemeGraph result = null;

		if (themeGraph != null) {

			result = new com.torrerio.services.components.commontypes.ThemeGraph();
			// Colors go through convertColor, which passes only the red, green and blue components
			// to the V3 color.
			result.axesColor = convertColor(themeGraph.axesColor);
			result.axesDisplayed = themeGraph.isAxesDisplayed;
			result.axesGridDisplayed = themeGraph.isAxesGridDisplayed;
			result.axesTextDisplayed = themeGraph.isAxesTextDisplayed;
			result.axesTextStyle = convertTextStyle(themeGraph.axesTextStyle);
			result.barWidth = themeGraph.barWidth;
			result.flowEnabled = themeGraph.isFlowEnabled;
			result.graduatedMode = convertGraduatedMode(themeGraph.graduatedMode);

			result.graphSizeFixed = themeGraph.isGraphSizeFixed;

			result.graphTextDisplayed = themeGraph.isGraphTextDisplayed;

			// The text format and graph type below are both resolved by constant name through
			// convertEnum.
			result.graphTextFormat = convertGraphTextFormat(themeGraph.graphTextFormat);
			result.graphTextStyle = convertTextStyle(themeGraph.graphTextStyle);
			result.graphType = convertThemeGraphType(themeGraph.graphType);
			// The items array is rebuilt at the same length, with one converted item per index. A
			// null array leaves result.items unset, and a null element stays null at its index;
			// for example, three V2 items with the second null give a three-slot V3 array whose
			// middle slot is null.
			if (themeGraph.items != null) {
				result.items = new com.torrerio.services.components.commontypes.ThemeGraphItem[themeGraph.items.length];
				for (int i = 0; i < themeGraph.items.length; i++) {
					result.items[i] = convertThemeGraphItem(themeGraph.items[i]);
				}
			}
			result.leaderLineDisplayed = themeGraph.isLeaderLineDisplayed;

			result.leaderLineStyle = convertStyle(themeGraph.leaderLineStyle);
			result.maxGraphSize = themeGraph.maxGraphSize;
			result.memoryKeys = themeGraph.memoryKeys;
			result.minGraphSize = themeGraph.minGraphSize;
			result.negativeDisplayed = themeGraph.isNegativeDisplayed;

			// As with graduated symbols, offsetFixed is forced to false instead of being read from
			// the V2 theme.
			result.offsetFixed = false;
			result.offsetX = themeGraph.offsetX;
			result.offsetY = themeGraph.offsetY;
			result.roseAngle = themeGraph.roseAngle;
			result.startAngle = themeGraph.startAngle;
			result.memoryData = themeGraph.memoryData;
			result.type = convertThemeType(themeGraph.themeType);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的统计专题子项信息类型转换为 V3 的统计专题子项信息
	 * 
	 * @param themeGraphItem
	 *            V2 的统计专题子项信息类型
	 * 
	 * @return V3 的统计专题子项信息类型
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraphItem convertThemeGraphItem(
			ThemeGraphItem themeGraphItem) {
		com.torrerio.services.components.commontypes.ThemeGraphItem result = null;

		if (themeGraphItem != null) {

			// Caption, expression and stored values are carried over unchanged; only the uniform
			// style needs a nested conversion.
			result = new com.torrerio.services.components.commontypes.ThemeGraphItem();
			result.caption = themeGraphItem.caption;
			result.graphExpression = themeGraphItem.graphExpression;
			result.memoryDoubleValues = themeGraphItem.memoryDoubleValues;
			result.uniformStyle = convertStyle(themeGraphItem.uniformStyle);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的统计专题类型转换为 V3 的统计专题类型
	 * 
	 * @param graphType
	 *            V2 的统计专题类型
	 * 
	 * @return V3 的统计专题类型
	 */
	public static ThemeGraphType convertThemeGraphType(GraphType graphType) {
		ThemeGraphType result = null;

		if (graphType != null) {
			// The target is ThemeGraphType, so a V2 GraphType converts only when that enum has a
			// constant with exactly the same name.
			result = (ThemeGraphType) convertEnum(ThemeGraphType.class,
					graphType);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的统计专题文本格式类型转换为 V3 的统计专题文本格式类型
	 * 
	 * @param graphTextFormat
	 *            V2 的统计专题文本格式类型
	 * 
	 * @return V3 的统计专题文本格式类型
	 */
	public static com.torrerio.services.components.commontypes.GraphTextFormat convertGraphTextFormat(
			GraphTextFormat graphTextFormat) {
		com.torrerio.services.components.commontypes.GraphTextFormat result = null;

		if (graphTextFormat != null) {
			// Same name-based lookup; an unmatched format name leaves graphTextFormat null on the
			// V3 theme.
			result = (com.torrerio.services.components.commontypes.GraphTextFormat) convertEnum(
					com.torrerio.services.components.commontypes.GraphTextFormat.class, graphTextFormat);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的文本风格类型转换为 V3 的文本风格类型
	 * 
	 * @param textStyle
	 *            V2 的文本风格类型
	 * 
	 * @return V3 的文本风格类型
	 */
	public static com.torrerio.services.components.commontypes.TextStyle convertTextStyle(
			TextStyle textStyle) {
		com.torrerio.services.components.commontypes.TextStyle result = null;

		if (textStyle != null) {

			result = new com.torrerio.services.components.commontypes.TextStyle();
			result.align = convertTextAlignment(textStyle.align);
			// V2 bgColor and color become backColor and foreColor, each converted through
			// convertColor.
			result.backColor = convertColor(textStyle.bgColor);

			// V2 stores transparency and V3 stores opacity, so the flag is inverted: transparent
			// true gives backOpaque false, and false gives true.
			result.backOpaque = !textStyle.transparent;

			result.bold = textStyle.bold;
			result.fontHeight = textStyle.fontHeight;
			result.fontName = textStyle.fontName;
			result.fontWeight = textStyle.fontWeight;
			result.fontWidth = textStyle.fontWidth;
			result.foreColor = convertColor(textStyle.color);

			result.italic = textStyle.italic;

			result.outline = textStyle.outline;
			result.rotation = textStyle.rotation;
			result.shadow = textStyle.shadow;

			// Several names differ between the versions: fixedSize becomes sizeFixed, and stroke
			// below becomes strikeout.
			result.sizeFixed = textStyle.fixedSize;

			result.strikeout = textStyle.stroke;

			result.underline = textStyle.underline;
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的对齐方式转换为 V3 的对齐方式
	 * 
	 * @param textAlignment
	 *            V2 的对齐方式
	 * 
	 * @return V3 的对齐方式
	 */
	public static com.torrerio.services.components.commontypes.TextAlignment convertTextAlignment(
			TextAlignment textAlignment) {
		com.torrerio.services.components.commontypes.TextAlignment result = null;

		if (textAlignment != null) {
			// Alignment is looked up by name in the V3 TextAlignment enum; a null alignment is
			// returned as null without a lookup.
			result = (com.torrerio.services.components.commontypes.TextAlignment) convertEnum(
					com.torrerio.services.components.commontypes.TextAlignment.class, textAlignment);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的栅格分段专题图参数转换为 V3 的栅格分段专题图参数
	 * 
	 * @param themeGridRange
	 *            V2 的栅格分段专题图参数
	 * 
	 * @return V3 的栅格分段专题图参数
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridRange convertThemeGridRange(
			ThemeGridRange themeGridRange) {
		com.torrerio.services.components.commontypes.ThemeGridRange result = null;

		if (themeGridRange != null) {

			result = new com.torrerio.services.components.commontypes.ThemeGridRange();

			// Grid range items are converted one by one into an array of the same length; null
			// elements stay null.
			if (themeGridRange.items != null) {
				result.items = new com.torrerio.services.components.commontypes.ThemeGridRangeItem[themeGridRange.items.length];
				for (int i = 0; i < themeGridRange.items.length; i++) {
					result.items[i] = convertThemeGridRangeItem(themeGridRange.items[i]);
				}
			}

			// In V2, rangeMode, rangeParameter and colorGradientType live only inside
			// makeDefaultParam. When it is null, these three V3 fields keep whatever value the new
			// V3 object starts with.
			if (themeGridRange.makeDefaultParam != null) {
				result.rangeMode = convertRangeMode(themeGridRange.makeDefaultParam.rangeMode);
				result.rangeParameter = themeGridRange.makeDefaultParam.rangeParameter;
				result.colorGradientType = convertColorGradientType(themeGridRange.makeDefaultParam.colorGradientType);
			}

			result.memoryData = themeGridRange.memoryData;
			result.type = convertThemeType(themeGridRange.themeType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的分段统计模式类型转换为 V3 的分段统计模式类型
	 * 
	 * @param rangeMode
	 *            V2 的分段统计模式类型
	 * 
	 * @return V3 的分段统计模式类型
	 */
	public static com.torrerio.services.components.commontypes.RangeMode convertRangeMode(
			RangeMode rangeMode) {

		com.torrerio.services.components.commontypes.RangeMode result = null;

		if (rangeMode != null) {

			// Range mode constants are matched by name; an unmatched name is logged by convertEnum
			// and returned as null.
			result = (com.torrerio.services.components.commontypes.RangeMode) convertEnum(
					com.torrerio.services.components.commontypes.RangeMode.class, rangeMode);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的栅格分段专题子项转换为 V3 的栅格分段专题子项
	 * 
	 * @param themeGridRangeItem
	 *            V2 的栅格分段专题子项
	 * 
	 * @return V3 的栅格分段专题子项
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridRangeItem convertThemeGridRangeItem(
			ThemeGridRangeItem themeGridRangeItem) {
		com.torrerio.services.components.commontypes.ThemeGridRangeItem result = null;

		if (themeGridRangeItem != null) {

			// start and end bound the item's value interval and are copied unchanged together with
			// the caption and visibility; the color goes through convertColor.
			result = new com.torrerio.services.components.commontypes.ThemeGridRangeItem();
			result.caption = themeGridRangeItem.caption;
			result.color = convertColor(themeGridRangeItem.color);
			result.end = themeGridRangeItem.end;
			result.start = themeGridRangeItem.start;

			result.visible = themeGridRangeItem.visible;

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的标签专题图参数转换为 V3 的标签专题图参数
	 * 
	 * @param themeLabel
	 *            V2 的标签专题图参数
	 * 
	 * @return V3 的标签专题图参数
	 */
	public static com.torrerio.services.components.commontypes.ThemeLabel convertThemeLabel(
			ThemeLabel themeLabel) {

		com.torrerio.services.components.commontypes.ThemeLabel result = null;

		if (themeLabel != null) {
			result = new com.torrerio.services.components.commontypes.ThemeLabel();

			// Label flags follow the same "is" prefix rule as the other themes: isAlongLine
			// becomes alongLine and isAngleFixed becomes angleFixed.
			result.alongLine = themeLabel.isAlongLine;

			result.angleFixed = themeLabel.isAngleFixed;

			result.backStyle = convertStyle(themeLabel.backStyle);

			result.flowEnabled = themeLabel.isFlowEnabled;

			// Label items are converted into a same-length array, and a null element stays null.
			if (themeLabel.items != null) {
				result.items = new com.torrerio.services.components.commontypes.ThemeLabelItem[themeLabel.items.length];
				for (int i = 0; i < themeLabel.items.length; i++) {
					result.items[i] = convertThemeLabelItem(themeLabel.items[i]);
				}
			}

			result.labelBackShape = convertLabelBackShape(themeLabel.labelBackShape);
			result.labelExpression = themeLabel.labelExpression;
			// The V2 field is overLengthLabelMode and the V3 one is labelOverLengthMode; the enum
			// constants themselves are still matched by name.
			result.labelOverLengthMode = convertLabelOverLengthMode(themeLabel.overLengthLabelMode);
			result.labelRepeatInterval = themeLabel.labelRepeatInterval;

			result.leaderLineDisplayed = themeLabel.isLeaderLineDisplayed;

			result.leaderLineStyle = convertStyle(themeLabel.leaderLineStyle);
			result.maxLabelLength = themeLabel.maxLabelLength;
			result.numericPrecision = themeLabel.numericPrecision;
			// Unlike the graph and graduated-symbol converters, the label theme copies offsetFixed
			// from its V2 field instead of forcing false.
			result.offsetFixed = themeLabel.offsetFixed;
			result.offsetX = themeLabel.offsetX;
			result.offsetY = themeLabel.offsetY;

			result.overlapAvoided = themeLabel.isOverlapAvoided;

			result.rangeExpression = themeLabel.rangeExpression;
			// uniformStyle on a label theme is a text style, so it goes through convertTextStyle
			// rather than convertStyle.
			result.uniformStyle = convertTextStyle(themeLabel.uniformStyle);
			result.memoryData = themeLabel.memoryData;
			result.type = convertThemeType(themeLabel.themeType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的标签超出线长处理方式类型转换为 V3 的标签超出线长处理方式类型
	 * 
	 * @param overLengthLabelMode
	 *            V2 的标签超出线长处理方式类型
	 * 
	 * @return V3 的标签超出线长处理方式类型
	 */
	public static LabelOverLengthMode convertLabelOverLengthMode(
			OverLengthLabelMode overLengthLabelMode) {
		LabelOverLengthMode result = null;

		if (overLengthLabelMode != null) {

			// The target enum is LabelOverLengthMode; a V2 constant converts only when that enum
			// has a constant of the same name.
			result = (LabelOverLengthMode) convertEnum(
					LabelOverLengthMode.class, overLengthLabelMode);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的专题图标签背景类型转换为 V3 的专题图标签背景类型
	 * 
	 * @param labelBackShape
	 *            V2 的专题图标签背景类型
	 * 
	 * @return V3 的专题图标签背景类型
	 */
	public static com.torrerio.services.components.commontypes.LabelBackShape convertLabelBackShape(
			LabelBackShape labelBackShape) {
		com.torrerio.services.components.commontypes.LabelBackShape result = null;

		if (labelBackShape != null) {
			// Background shapes are matched by constant name, and null input gives null.
			result = (com.torrerio.services.components.commontypes.LabelBackShape) convertEnum(
					com.torrerio.services.components.commontypes.LabelBackShape.class, labelBackShape);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的专题图标签子项参数转换为 V3 的专题图标签子项参数
	 * 
	 * @param themeLabelItem
	 *            V2 的专题图标签子项参数
	 * 
	 * @return V3 的专题图标签子项参数
	 */
	public static com.torrerio.services.components.commontypes.ThemeLabelItem convertThemeLabelItem(
			ThemeLabelItem themeLabelItem) {
		com.torrerio.services.components.commontypes.ThemeLabelItem result = null;

		if (themeLabelItem != null) {

			result = new com.torrerio.services.components.commontypes.ThemeLabelItem();
			result.caption = themeLabelItem.caption;
			result.end = themeLabelItem.end;
			result.start = themeLabelItem.start;
			// Label items carry a TextStyle converted with convertTextStyle, whereas range and
			// unique items use convertStyle.
			result.style = convertTextStyle(themeLabelItem.style);

			result.visible = themeLabelItem.visible;

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的范围专题图参数转换为 V3 的范围专题图参数
	 * 
	 * @param themeRange
	 *            V2 的范围专题图参数
	 * 
	 * @return V3 的范围专题图参数
	 */
	public static com.torrerio.services.components.commontypes.ThemeRange convertThemeRange(
			ThemeRange themeRange) {
		com.torrerio.services.components.commontypes.ThemeRange result = null;

		if (themeRange != null) {

			result = new com.torrerio.services.components.commontypes.ThemeRange();

			// Range items are converted into an array of the same length, and null elements are
			// kept as null.
			if (themeRange.items != null) {
				result.items = new com.torrerio.services.components.commontypes.ThemeRangeItem[themeRange.items.length];
				for (int i = 0; i < themeRange.items.length; i++) {
					result.items[i] = convertThemeRangeItem(themeRange.items[i]);
				}
			}

			// makeDefaultParam is handled as in the grid range theme: if it is null, the range
			// mode, range parameter and gradient type stay at the V3 defaults.
			if (themeRange.makeDefaultParam != null) {
				result.rangeMode = convertRangeMode(themeRange.makeDefaultParam.rangeMode);
				result.rangeParameter = themeRange.makeDefaultParam.rangeParameter;
				result.colorGradientType = convertColorGradientType(themeRange.makeDefaultParam.colorGradientType);
			}
			// rangeExpression is copied directly; the grid range converter has no such field to
			// carry.
			result.rangeExpression = themeRange.rangeExpression;
			result.memoryData = themeRange.memoryData;
			result.type = convertThemeType(themeRange.themeType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的渐变色带方案类型转换为 V3 的渐变色带方案类型
	 * 
	 * @param colorGradientType
	 *            V2 的渐变色带方案类型
	 * 
	 * @return V3 的渐变色带方案类型
	 */
	public static com.torrerio.services.components.commontypes.ColorGradientType convertColorGradientType(
			ColorGradientType colorGradientType) {

		com.torrerio.services.components.commontypes.ColorGradientType result = null;

		if (colorGradientType != null) {
			// Gradient types are matched by constant name; null or an unmatched name gives null.
			result = (com.torrerio.services.components.commontypes.ColorGradientType) convertEnum(
					com.torrerio.services.components.commontypes.ColorGradientType.class, colorGradientType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的范围专题图子项参数转换为 V3 的范围专题图子项参数
	 * 
	 * @param themeRangeItem
	 *            V2 的范围专题图子项参数
	 * 
	 * @return V3 的范围专题图子项参数
	 */
	public static com.torrerio.services.components.commontypes.ThemeRangeItem convertThemeRangeItem(
			ThemeRangeItem themeRangeItem) {
		com.torrerio.services.components.commontypes.ThemeRangeItem result = null;

		if (themeRangeItem != null) {

			result = new com.torrerio.services.components.commontypes.ThemeRangeItem();
			result.caption = themeRangeItem.caption;
			result.end = themeRangeItem.end;
			result.start = themeRangeItem.start;
			// The item style is converted with convertStyle; start and end are copied as they are.
			result.style = convertStyle(themeRangeItem.style);

			result.visible = themeRangeItem.visible;

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的单值专题图参数转换为 V3 的单值专题图参数
	 * 
	 * @param themeUnique
	 *            V2 的单值专题图参数
	 * 
	 * @return V3 的单值专题图参数
	 */
	public static com.torrerio.services.components.commontypes.ThemeUnique convertThemeUnique(
			ThemeUnique themeUnique) {

		com.torrerio.services.components.commontypes.ThemeUnique result = null;

		if (themeUnique != null) {

			result = new com.torrerio.services.components.commontypes.ThemeUnique();
			// The default style is converted like the item styles, and a null one stays null.
			result.defaultStyle = convertStyle(themeUnique.defaultStyle);

			if (themeUnique.items != null) {
				result.items = new com.torrerio.services.components.commontypes.ThemeUniqueItem[themeUnique.items.length];
				for (int i = 0; i < themeUnique.items.length; i++) {
					result.items[i] = convertThemeUniqueItem(themeUnique.items[i]);
				}
			}

			// Unique themes take only the color gradient type from makeDefaultParam; no range mode
			// or parameter is read.
			if (themeUnique.makeDefaultParam != null) {

				result.colorGradientType = convertColorGradientType(themeUnique.makeDefaultParam.colorGradientType);

			}

			result.uniqueExpression = themeUnique.uniqueExpression;
			result.memoryData = themeUnique.memoryData;
			result.type = convertThemeType(themeUnique.themeType);

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的单值专题子项类型转换为 V3 的单值专题子项类型
	 * 
	 * @param themeUniqueItem
	 *            V2 的单值专题子项类型
	 * 
	 * @return V3 的单值专题子项类型
	 */
	public static com.torrerio.services.components.commontypes.ThemeUniqueItem convertThemeUniqueItem(
			ThemeUniqueItem themeUniqueItem) {

		com.torrerio.services.components.commontypes.ThemeUniqueItem result = null;

		if (themeUniqueItem != null) {

			result = new com.torrerio.services.components.commontypes.ThemeUniqueItem();
			result.caption = themeUniqueItem.caption;
			result.style = convertStyle(themeUniqueItem.style);
			// The unique value is copied unchanged together with the caption and visibility.
			result.unique = themeUniqueItem.unique;

			result.visible = themeUniqueItem.visible;
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的专题图类型转换为 V3 的专题图类型
	 * 
	 * @param themeType
	 *            V2 的专题图类型
	 * 
	 * @return V3 的专题图类型
	 */
	public static com.torrerio.services.components.commontypes.ThemeType convertThemeType(
			ThemeType themeType) {
		com.torrerio.services.components.commontypes.ThemeType result = null;

		if (themeType != null) {

			// Every theme converter and convertTheme itself use this to fill result.type, so a
			// theme type name missing from V3 leaves that type null.
			result = (com.torrerio.services.components.commontypes.ThemeType) convertEnum(
					com.torrerio.services.components.commontypes.ThemeType.class, themeType);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的颜色类型转换为 V3 的颜色类型
	 * 
	 * @param color
	 *            V2 的颜色类型
	 * 
	 * @return V3 的颜色类型
	 */
	@SuppressWarnings("deprecation")
    public static com.torrerio.services.components.commontypes.Color convertColor(Color color) {
		com.torrerio.services.components.commontypes.Color result = null;
		if (color != null) {
			// Only red, green and blue are passed to the V3 constructor. The V2 getters are
			// deprecated, which is why that warning is suppressed on the method.
			result = new com.torrerio.services.components.commontypes.Color(color.getRed(), color.getGreen(),
					color.getBlue());
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的风格类型转换为 V3 的风格类型
	 * 
	 * @param iserver2Style
	 *            V2 的风格类型
	 * 
	 * @return V3 的风格类型
	 */
	public static com.torrerio.services.components.commontypes.Style convertStyle(
			Style iserver2Style) {
		com.torrerio.services.components.commontypes.Style result = null;
		if (iserver2Style != null) {
			// Every field of the new Style is filled. Nested colors use convertColor and the
			// gradient mode uses convertFillGradientMode, and each of them maps null to null.
			result = new com.torrerio.services.components.commontypes.Style();

			result.fillBackColor = convertColor(iserver2Style.fillBackColor);

			result.fillBackOpaque = iserver2Style.fillBackOpaque;

			result.fillForeColor = convertColor(iserver2Style.fillForeColor);
			result.fillGradientAngle = iserver2Style.fillGradientAngle;
			result.fillGradientMode = convertFillGradientMode(iserver2Style.fillGradientMode);
			result.fillGradientOffsetRatioX = iserver2Style.fillGradientOffsetRatioX;
			result.fillGradientOffsetRatioY = iserver2Style.fillGradientOffsetRatioY;
			result.fillOpaqueRate = iserver2Style.fillOpaqueRate;
			result.fillSymbolID = iserver2Style.fillSymbolID;
			result.lineColor = convertColor(iserver2Style.lineColor);
			result.lineSymbolID = iserver2Style.lineSymbolID;
			result.lineWidth = iserver2Style.lineWidth;
			result.markerAngle = iserver2Style.markerAngle;
			result.markerSize = iserver2Style.markerSize;
			result.markerSymbolID = iserver2Style.markerSymbolID;
		}
		return result;
	}

	/**
	 * 
	 * 将 V2 的地图渐变填色方式类型转换为 V3 的地图渐变填色方式类型
	 * 
	 * @param fillGradientMode
	 *            V2 的地图渐变填色方式类型
	 * 
	 * @return V3 的地图渐变填色方式类型
	 */
	public static com.torrerio.services.components.commontypes.FillGradientMode convertFillGradientMode(
			FillGradientMode fillGradientMode) {
		com.torrerio.services.components.commontypes.FillGradientMode result = null;

		if (fillGradientMode != null) {

			// Fill gradient modes are looked up by constant name in the V3 enum.
			result = (com.torrerio.services.components.commontypes.FillGradientMode) convertEnum(
					com.torrerio.services.components.commontypes.FillGradientMode.class, fillGradientMode);
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的枚举类型转换为 V3 的枚举类型。
	 * 
	 * @param enumClass
	 *            V3 的枚举类型
	 * 
	 * @param srcEnum
	 *            V2 的枚举值
	 * 
	 * @return V3 的枚举值
	 */
	public static java.lang.Enum convertEnum(Class enumClass, Enum srcEnum) {

		// Stays null when either argument is null or when no target constant matches.
		java.lang.Enum result = null;

		if ((srcEnum != null) && (enumClass != null)) {

			try {

				// The source constant's getName() is looked up in the target enum class; for
				// example, a source constant named NONE resolves to the target's NONE.
				// Enum.valueOf throws IllegalArgumentException when no constant has that name and
				// NullPointerException when the name is null.
				result = java.lang.Enum.valueOf(enumClass, srcEnum.getName());

			} catch (Exception e) {
				// Any failure is caught and only logged, so callers get null rather than an
				// exception; the message names the target class and the source value.
				logger.warn("No enum const class " + enumClass.getName() + "."
						+ srcEnum);

			}
		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的地图服务层集合类型转换为 V3 的地图服务层集合类型
	 * 
	 * @param layerCollection
	 *            V2 的地图服务层集合类型
	 * 
	 * @return V3 的地图服务层集合类型
	 */
	public static com.torrerio.services.components.commontypes.LayerCollection convertLayerCollection(
			LayerCollection layerCollection) {
		com.torrerio.services.components.commontypes.LayerCollection result = null;
		// A null or empty collection returns null rather than an empty V3 collection.
		if (layerCollection != null && layerCollection.getCount() > 0) {

			result = new com.torrerio.services.components.commontypes.LayerCollection();

			for (int i = 0; i < layerCollection.getCount(); i++) {
				Layer iserver2Layer = layerCollection.get(i);
				// A WMS or WFS layer anywhere in the collection makes the whole result null, which
				// discards the layers already added in earlier iterations.
				if (iserver2Layer.getLayerSetting().layerSettingType.equals(LayerSettingType.WMS)) {
					return null;
				} else if (iserver2Layer.getLayerSetting().layerSettingType.equals(LayerSettingType.WFS)) {
					return null;
				} else if (iserver2Layer.getLayerSetting().layerSettingType.equals(LayerSettingType.SUPERMAPCOLLECTION)) {
					UGCMapLayer ugcLayer = convertSuperMapLayerCollection((LayerCollection) iserver2Layer);
					if (ugcLayer != null) {
						result.add(ugcLayer);
					}
				}

			}

		}

		return result;
	}

	/**
	 * 
	 * 将 V2的地图服务层集合转换为 V3 的UGCMapLayer类型的地图服务
	 * 
	 * @param layerCollection V2 的地图服务层集合类型
	 * 
	 * @return V3 的UGCMapLayer类型的地图服务
	 */
	public static UGCMapLayer convertSuperMapLayerCollection(
			LayerCollection layerCollection) {
		UGCMapLayer result = null;
		// Null or empty input gives null; otherwise the map layer gets a fresh sub-layer
		// collection before any sub-layer is converted.
		if (layerCollection != null && layerCollection.getCount() > 0) {

			result = new UGCMapLayer();

			result.subLayers = new com.torrerio.services.components.commontypes.LayerCollection();

			for (int i = 0; i < layerCollection.getCount(); i++) {

				Layer iserver2Layer = layerCollection.get(i);

				// Null sub-layers are skipped. Each other one goes through convertLayer, which
				// picks the theme, grid, image or vector conversion.
				if ((iserver2Layer != null)) {

					UGCLayer ugcLayer = convertLayer(iserver2Layer);

					result.subLayers.add(ugcLayer);

				}
			}

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的地图服务类型转换为 V3 的地图服务类型
	 * 
	 * @param layers
	 *            V2 的地图服务类型
	 * 
	 * @return V3 的地图服务数组
	 */
	public static UGCLayer[] convertLayers(Layer[] layers) {
		UGCLayer[] result = null;

		if (layers != null) {

			// The output array has the input's length and keeps the order, so result[i] always
			// comes from layers[i]; a null input array gives null.
			result = new UGCLayer[layers.length];

			for (int i = 0; i < layers.length; i++) {
				result[i] = convertLayer(layers[i]);
			}

		}

		return result;
	}

	/**
	 * 
	 * 将 V2 的地图服务类型转换为 V3 的地图服务类型
	 * 
	 * @param layer
	 *            V2 的地图服务类型
	 * 
	 * @return V3 的地图服务类型
	 */
	public static UGCLayer convertLayer(Layer layer) {
		UGCLayer result = null;
		// layer must be non-null and its setting must be a SuperMapLayerSetting, or this line
		// throws; a null setting makes the method return null.
		SuperMapLayerSetting layerSetting = (SuperMapLayerSetting) layer.getLayerSetting();
		if (layerSetting != null) {

			// A theme takes priority over the layer type, so a grid or image layer that carries a
			// theme still becomes a UGCThemeLayer.
			if (layerSetting.getTheme() != null) {
				result = convertThemeLayer(layer);
			} else if (layerSetting.superMapLayerType.equals(SuperMapLayerType.GRID)) {
				result = convertGridLayer(layer);
			} else if (layerSetting.superMapLayerType.equals(SuperMapLayerType.IMAGE)) {
				result = convertImageLayer(layer);
			} else {
				// Any SuperMap layer type other than GRID or IMAGE is converted as a vector layer.
				result = convertVectorLayer(layer);
			}
		}

		return result;
	}

	/**
	 * 将 V2的地图服务类型转换为 V3 的UGCGridLayer类型的地图服务
	 * 
	 * @param gridLayer V2 的地图服务类型
	 * 
	 * @return 将 V3 的 UGCGridLayer类型的地图服务
	 */
	public static UGCGridLayer convertGridLayer(Layer gridLayer) {

		UGCGridLayer result = null;

		if (gridLayer != null) {
			// The setting is cast and read without a null check, so this expects a layer whose
			// SuperMap setting is set, as convertLayer ensures before routing here.
			SuperMapLayerSetting layerSetting = ((SuperMapLayerSetting) gridLayer.getLayerSetting());

			result = new UGCGridLayer();

			// Grid-specific fields: the special value color maps to specialColor, and the layer
			// style maps to dashStyle further down.
			result.specialColor = convertColor(layerSetting.specialValueColor);

			result.datasetInfo = convertDatasetInfo(layerSetting.datasetInfo);

			result.joinItems = convertJoinItems(layerSetting.joinItems);

			result.dashStyle = convertStyle(layerSetting.style);

			result.ugcLayerType = UGCLayerType.GRID;

			// The shared fields (caption, scales, filter, visibility and so on) are filled by
			// convertBaseLayerField, which the theme, image and vector converters also call.
			convertBaseLayerField(gridLayer, result);
		}
		return result;
	}

	/**
	 * 将  V2的地图服务类型转换为 V3的UGCImageLayer类型的地图服务
	 * 
	 * @param imageLayer V2 的地图服务类型
	 * 
	 * @return 将 V3 的 UGCImageLayer类型的地图服务
	 */
	public static UGCImageLayer convertImageLayer(Layer imageLayer) {

		UGCImageLayer result = null;

		if (imageLayer != null) {
			result = new UGCImageLayer();
			SuperMapLayerSetting layerSetting = (SuperMapLayerSetting) imageLayer.getLayerSetting();
			// Image-specific display settings (transparent color, brightness, contrast,
			// transparency flag) are copied from the SuperMap setting.
			result.transparentColor = convertColor(layerSetting.transparentColor);
			result.brightness = layerSetting.brightness;
			result.contrast = layerSetting.contrast;
			result.transparent = layerSetting.transparent;
			result.datasetInfo = convertDatasetInfo(layerSetting.datasetInfo);
			result.joinItems = convertJoinItems(layerSetting.joinItems);

			result.ugcLayerType = UGCLayerType.IMAGE;
			convertBaseLayerField(imageLayer, result);

		}

		return result;
	}

	/**
	 * 将 V2 的地图服务类型转换为 V3 的矢量地图服务类型
	 * 
	 * @param vectorLayer V2 的地图服务类型
	 * 
	 * @return V3 的 UGCVectorLayer类型的地图服务
	 */
	public static UGCVectorLayer convertVectorLayer(Layer vectorLayer) {

		UGCVectorLayer result = null;

		if (vectorLayer != null) {

			result = new UGCVectorLayer();
			SuperMapLayerSetting layerSetting = (SuperMapLayerSetting) vectorLayer.getLayerSetting();
			// Vector layers carry the dataset and join information plus a Style, with no
			// type-specific color or display fields.
			result.datasetInfo = convertDatasetInfo(layerSetting.datasetInfo);
			result.joinItems = convertJoinItems(layerSetting.joinItems);
			result.style = convertStyle(layerSetting.style);

			convertBaseLayerField(vectorLayer, result);
		}

		return result;
	}

	/**
	 * 将 V2 的地图服务类型基本属性字段转换为 V3 的地图服务类型基本属性字段
	 * 
	 * @param layer V2 的地图服务类型
	 * 
	 * @param ugcLayer V3 的地图服务类型
	 */
	public static void convertBaseLayerField(Layer layer, UGCLayer ugcLayer) {

		// Does nothing unless both objects are non-null. It writes into the given ugcLayer and
		// returns nothing, so callers must create the target first.
		if ((ugcLayer != null) && (layer != null)) {

			ugcLayer.caption = layer.caption;
			ugcLayer.description = layer.description;
			ugcLayer.displayFilter = layer.displayFilter;

			// V2 isSymbolScalable maps to symbolScalable; the other base fields keep their names.
			ugcLayer.symbolScalable = layer.isSymbolScalable;

			ugcLayer.maxScale = layer.maxScale;
			ugcLayer.minScale = layer.minScale;
			ugcLayer.minVisibleGeometrySize = layer.minVisibleGeometrySize;
			ugcLayer.name = layer.name;
			ugcLayer.opaqueRate = layer.opaqueRate;

			ugcLayer.queryable = layer.queryable;

			ugcLayer.symbolScale = layer.symbolScale;

			ugcLayer.visible = layer.visible;
		}

	}

	/**
	 * 将  V2的地图服务类型转换为 V3 的专题图类型地图服务
	 * 
	 * @param layer V2 的地图服务类型
	 * 
	 * @return V3 的UGCThemeLayer类型的地图服务
	 */
	public static UGCThemeLayer convertThemeLayer(Layer layer) {

		UGCThemeLayer result = null;

		if (layer != null) {

			SuperMapLayerSetting layerSetting = (SuperMapLayerSetting) layer
					.getLayerSetting();

			// Returns null for a layer whose setting or theme is null, so only layers that
			// convertLayer routes here produce a result.
			if ((layerSetting != null) && (layerSetting.getTheme() != null)) {

				result = new UGCThemeLayer();
				// convertTheme returns null for a theme subtype it has no branch for; the layer is
				// still built, with a null theme.
				result.theme = convertTheme(layerSetting.getTheme());
				result.datasetInfo = convertDatasetInfo(layerSetting.datasetInfo);
				result.joinItems = convertJoinItems(layerSetting.joinItems);
				result.ugcLayerType = UGCLayerType.THEME;

				convertBaseLayerField(layer, result);
			}
		}

		return result;
	}

	/**
	 * 将  V2的数据集信息转换为 V3 的数据集信息
	 * 
	 * @param datasetInfo V2 的数据集信息
	 * 
	 * @return V3 的数据集信息
	 */
	public static com.torrerio.services.components.commontypes.DatasetInfo convertDatasetInfo(
			DatasetInfo datasetInfo) {
		com.torrerio.services.components.commontypes.DatasetInfo result = null;

		// Returns null when the info or its type is null, and also for any dataset type not listed
		// below.
		if ((datasetInfo != null) && (datasetInfo.datasetType != null)) {

			// POINT, LINE, LINEM, REGION, NETWORK, NETWORKPOINT, TEXT and TABULAR all produce a
			// DatasetVectorInfo; GRID and IMAGE get their own subclasses.
			if (datasetInfo.datasetType.equals(DatasetType.POINT)
					|| datasetInfo.datasetType.equals(DatasetType.LINE)
					|| datasetInfo.datasetType.equals(DatasetType.LINEM)
					|| datasetInfo.datasetType.equals(DatasetType.REGION)
					|| datasetInfo.datasetType.equals(DatasetType.NETWORK)
					|| datasetInfo.datasetType.equals(DatasetType.NETWORKPOINT)
					|| datasetInfo.datasetType.equals(DatasetType.TEXT)
					|| datasetInfo.datasetType.equals(DatasetType.TABULAR)) {
				result = new DatasetVectorInfo();
			} else if (datasetInfo.datasetType.equals(DatasetType.GRID)) {
				result = new DatasetGridInfo();
			} else if (datasetInfo.datasetType.equals(DatasetType.IMAGE)) {
				result = new DatasetImageInfo();
			} else {
				return result;
			}

			if (result != null) {
				// These common fields are set on whichever subclass was chosen. datasetName fills
				// both name and tableName, and datasourceName becomes dataSourceName.
				result.bounds = convertRect2D(datasetInfo.bounds);
				result.dataSourceName = datasetInfo.datasourceName;
				result.name = datasetInfo.datasetName;
				result.type = convertDatasetType(datasetInfo.datasetType);
				result.tableName = datasetInfo.datasetName;
			}

		}

		return result;
	}

	/**
	 * 将 V2 的二维矩形地理框转换为 V3 的二维矩形地理框
	 * 
	 * @param iserver2Rect2D V2 的二维矩形地理框
	 * 
	 * @return  V3 的二维矩形地理框
	 */
	public static Rectangle2D convertRect2D(Rect2D iserver2Rect2D) {
		Rectangle2D result = null;
		if (iserver2Rect2D != null) {
			// The V2 corners leftBottom and rightTop become the two V3 corner points, and a null
			// corner becomes a null point.
			result = new Rectangle2D(convertPoint2D(iserver2Rect2D.leftBottom),
					convertPoint2D(iserver2Rect2D.rightTop));
		}
		return result;
	}

	/**
	 * 将 V2 的整型矩形框转换为 V3 的整型矩形框
	 * 
	 * @param rect V2 的整型矩形框
	 * 
	 * @return V3 的整型矩形框
	 */
	public static Rectangle convertRect(Rect rect) {
		Rectangle rectangle = null;
		if (rect != null) {
			// The integer rectangle is built from the other diagonal, leftTop and rightBottom.
			rectangle = new Rectangle(convertPoint(rect.leftTop),
					convertPoint(rect.rightBottom));
		}
		return rectangle;
	}

	/**
	 * 将 V2 的整型点转换为 V3 的整型点
	 * 
	 * @param point V2 的整型点
	 * 
	 * @return  V3 的整型点
	 */
	public static com.torrerio.services.components.commontypes.Point convertPoint(Point point) {
		com.torrerio.services.components.commontypes.Point result = null;
		if (point != null) {
			result = new com.torrerio.services.components.commontypes.Point(point.x, point.y);
		}
		return result;
	}

	/**
	 * 将 V2 的二维浮点点转换为 V3 的二维浮点点
	 * 
	 * @param iserver2Point2d V2 的二维浮点点
	 * 
	 * @return V3 的二维浮点点
	 */
	public static com.torrerio.services.components.commontypes.Point2D convertPoint2D(Point2D iserver2Point2d) {
		com.torrerio.services.components.commontypes.Point2D result = null;
		if (iserver2Point2d != null) {
			result = new com.torrerio.services.components.commontypes.Point2D(iserver2Point2d.x, iserver2Point2d.y);
		}
		return result;
	}

	/**
	 * 将 V2 的数据集类型转换为 V3 的数据集类型
	 * 
	 * @param iserver2DatasetType V2 的数据集类型
	 * 
	 * @return V3 的数据集类型
	 */
	public static com.torrerio.services.components.commontypes.DatasetType convertDatasetType(
			DatasetType iserver2DatasetType) {
		com.torrerio.services.components.commontypes.DatasetType result = null;
		if (iserver2DatasetType != null) {
			// Dataset types are matched by constant name; this fills the type field in
			// convertDatasetInfo.
			result = (com.torrerio.services.components.commontypes.DatasetType) convertEnum(
					com.torrerio.services.components.commontypes.DatasetType.class, iserver2DatasetType);
		}
		return result;
	}

	/**
	 * 将 V2 的连接信息数组转换为 V3 的连接信息数组
	 * 
	 * @param joinItems V2 的连接信息数组
	 * 
	 * @return V3 的连接信息数组
	 */
	public static com.torrerio.services.components.commontypes.JoinItem[] convertJoinItems(
			JoinItem[] joinItems) {
		com.torrerio.services.components.commontypes.JoinItem[] result = null;
		if (joinItems != null) {
			// The result has the same length as the input, with one converted join item per index;
			// null elements stay null.
			result = new com.torrerio.services.components.commontypes.JoinItem[joinItems.length];

			for (int i = 0; i < joinItems.length; i++) {

				result[i] = convertJoinItem(joinItems[i]);
			}
		}
		return result;
	}

	/**
	 * 将 V2 的连接信息转换为 V3 的连接信息
	 * 
	 * @param joinItem V2 的连接信息
	 * 
	 * @return V3 的连接信息
	 */
	public static com.torrerio.services.components.commontypes.JoinItem convertJoinItem(JoinItem joinItem) {
		com.torrerio.services.components.commontypes.JoinItem result = null;
		if (joinItem != null) {
			result = new com.torrerio.services.components.commontypes.JoinItem();
			result.foreignTableName = joinItem.foreignTableName;
			result.joinFilter = joinItem.joinFilter;
			// The foreign table and filter are copied unchanged, and the join type is matched by
			// name.
			result.joinType = convertJoinType(joinItem.joinType);
		}
		return result;
	}

	/**
	 * 将 V2 的连接类型转换为 V3 的连接类型
	 * 
	 * @param joinType V2 的连接类型
	 * 
	 * @return V3 的连接类型
	 */
	public static com.torrerio.services.components.commontypes.JoinType convertJoinType(JoinType joinType) {
		com.torrerio.services.components.commontypes.JoinType result = null;
		if (joinType != null) {
			result = (com.torrerio.services.components.commontypes.JoinType) convertEnum(
					com.torrerio.services.components.commontypes.JoinType.class, joinType);
		}
		return result;
	}

	/**
	 * 将 V2 的查询规则参数转换为 V3 的查询规则参数
	 * 
	 * @param queryParam V2 的查询规则参数
	 * 
	 * @return  V3 的查询规则参数
	 */
	public static QueryParameterSet convertQueryParameterSet(QueryParam queryParam) {
		QueryParameterSet result = null;
		if (queryParam != null) {
			result = new QueryParameterSet();
			// customParams, expectCount and startRecord are copied unchanged. networkType goes
			// through convertFeatureType, so POLYGON becomes REGION.
			result.customParams = queryParam.customParams;
			result.expectCount = queryParam.expectCount;
			result.networkType = convertFeatureType(queryParam.networkType);
			// Each layer query parameter becomes one QueryParameter at the same index; a null
			// array leaves queryParams unset.
			if (queryParam.queryLayerParams != null) {
				int length = queryParam.queryLayerParams.length;
				result.queryParams = new QueryParameter[length];
				for (int i = 0; i < length; i++) {
					result.queryParams[i] = convertQueryLayerParam(queryParam.queryLayerParams[i]);
				}
			}
			// The result-set info becomes queryOption; an unrecognised or null value leaves it
			// null.
			result.queryOption = convertReturnResultSetInfo(queryParam.returnResultSetInfo);
			result.startRecord = queryParam.startRecord;
		}
		return result;
	}

	/**
	 * 将 V2 的要素类型转换为 V3 的几何类型
	 * 
	 * @param featureType V2 的要素类型
	 * 
	 * @return V3 的几何类型
	 */
	public static GeometryType convertFeatureType(FeatureType featureType) {
		GeometryType result = null;
		if (featureType != null) {
			// POLYGON is the only name handled explicitly, mapped to REGION; every other feature
			// type relies on convertEnum finding a GeometryType constant of equal name.
			if (FeatureType.POLYGON.equals(featureType)) {
				result = GeometryType.REGION;
			} else {
				result = (GeometryType) convertEnum(GeometryType.class, featureType);
			}
		}
		return result;
	}

	/**
	 * 将  V2 的图层查询参数转换为 V3 的图层查询参数
	 * 
	 * @param queryLayerParam V2 的图层查询参数
	 * 
	 * @return V3 的图层查询参数
	 */
	public static QueryParameter convertQueryLayerParam(
			QueryLayerParam queryLayerParam) {
		QueryParameter result = null;
		if (queryLayerParam != null) {
			result = new QueryParameter();
			result.name = queryLayerParam.name;
			// Join items are converted element by element into a same-length array, the same
			// result that convertJoinItems would give.
			if (queryLayerParam.joinItems != null) {
				int length = queryLayerParam.joinItems.length;
				result.joinItems = new com.torrerio.services.components.commontypes.JoinItem[length];
				for (int i = 0; i < length; i++) {
					result.joinItems[i] = convertJoinItem(queryLayerParam.joinItems[i]);
				}
			}
			// V2 SQL clauses map onto V3 query fields: whereClause to attributeFilter, groupClause
			// to groupBy, sortClause to orderBy. Without sqlParam, these fields and ids and fields
			// stay unset.
			if (queryLayerParam.sqlParam != null) {
				result.attributeFilter = queryLayerParam.sqlParam.whereClause;
				result.groupBy = queryLayerParam.sqlParam.groupClause;
				result.orderBy = queryLayerParam.sqlParam.sortClause;
				if (queryLayerParam.sqlParam.ids != null) {
					int length = queryLayerParam.sqlParam.ids.length;
					// Arrays.copyOf with the full length gives the result its own array, so a
					// later change to the V2 array does not reach the V3 parameter.
					result.ids = Arrays.copyOf(queryLayerParam.sqlParam.ids, length);
				}
				if (queryLayerParam.sqlParam.returnFields != null) {
					int length = queryLayerParam.sqlParam.returnFields.length;
					result.fields = Arrays.copyOf(queryLayerParam.sqlParam.returnFields, length);
				}
			}
		}
		return result;
	}

	/**
	 * 将 V2 的返回结果选项 转换为 V3 的返回结果选项
	 * 
	 * @param returnResultSetInfo V2 的返回结果选项
	 * 
	 * @return V3 的返回结果选项
	 */
	public static QueryOption convertReturnResultSetInfo(
			ReturnResultSetInfo returnResultSetInfo) {
		// Three explicit cases, each guarded against null because equals is called on the
		// argument; any other value, including null, returns null.
		if (returnResultSetInfo != null && returnResultSetInfo.equals(ReturnResultSetInfo.RETURNATTRIBUTE)) {
			return QueryOption.ATTRIBUTE;
		}
		if (returnResultSetInfo != null && returnResultSetInfo.equals(ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY)) {
			return QueryOption.ATTRIBUTEANDGEOMETRY;
		}
		if (returnResultSetInfo != null && returnResultSetInfo.equals(ReturnResultSetInfo.RETURNGEOMETRY)) {
			return QueryOption.GEOMETRY;
		}
		return null;
	}

	/**
	 * 将 V2 的查询结果集（包含分页信息）转换为 V3 的查询结果集（包含分页信息）
	 * 
	 * @param resultSet V2 的查询结果集（包含分页信息）
	 * 
	 * @return  V3 的查询结果集（包含分页信息）
	 */
	public static QueryResult convertResultSet(ResultSet resultSet) {
		QueryResult result = null;
		if (resultSet != null) {
			result = new QueryResult();
			// The paging counts and custom response are copied unchanged; V2 recordSets become V3
			// recordsets, one per index.
			result.currentCount = resultSet.currentCount;
			result.customResponse = resultSet.customResponse;
			result.totalCount = resultSet.totalCount;
			if (resultSet.recordSets != null) {
				int length = resultSet.recordSets.length;
				result.recordsets = new Recordset[length];
				for (int i = 0; i < length; i++) {
					result.recordsets[i] = convertRecordSet(resultSet.recordSets[i]);
				}
			}
		}
		return result;
	}

	/**
	 * 将 V2 的查询结果集 转换为 V3 的查询结果集
	 * 
	 * @param recordSet V2 的查询结果集 
	 * 
	 * @return V3 的查询结果集
	 */
	public static Recordset convertRecordSet(RecordSet recordSet) {
		Recordset result = null;
		if (recordSet != null) {
			result = new Recordset();
			// The V2 layer name becomes the V3 dataset name.
			result.datasetName = recordSet.layerName;
			if (recordSet.records != null) {
				int length = recordSet.records.length;
				result.features = new Feature[length];
				for (int i = 0; i < length; i++) {
					result.features[i] = convertRecord(recordSet.records[i]);
				}
			}
			// Field captions and names are copied into new arrays of the same length; field types
			// are converted one by one by name.
			if (recordSet.returnFieldCaptions != null) {
				int length = recordSet.returnFieldCaptions.length;
				result.fieldCaptions = Arrays.copyOf(recordSet.returnFieldCaptions, length);
			}
			if (recordSet.returnFields != null) {
				int length = recordSet.returnFields.length;
				result.fields = Arrays.copyOf(recordSet.returnFields, length);
			}
			if (recordSet.returnFieldTypes != null) {
				int length = recordSet.returnFieldTypes.length;
				result.fieldTypes = new com.torrerio.services.components.commontypes.FieldType[length];
				for (int i = 0; i < length; i++) {
					result.fieldTypes[i] = convertFieldType(recordSet.returnFieldTypes[i]);
				}
			}
		}
		return result;
	}

	/**
	 *  将 V2 的查询记录转换为 V3 的查询记录
	 *  
	 * @param record V2 的查询记录
	 * 
	 * @return V3 的查询记录
	 */
	public static Feature convertRecord(Record record) {
		Feature result = null;
		if (record != null) {
			result = new Feature();
			if (record.fieldValues != null) {
				int length = record.fieldValues.length;
				// Field values get a new array of the same length, so the feature does not share
				// the record's array.
				result.fieldValues = Arrays.copyOf(record.fieldValues, length);
			}
			// The record's shape becomes the feature geometry, and a null shape gives a null
			// geometry.
			result.geometry = convertGeometry(record.shape);
		}
		return result;
	}

	/**
	 * 将 V2 的字段类型转换为 V3 的字段类型
	 * 
	 * @param fieldType V2 的字段类型
	 * 
	 * @return V3 的字段类型
	 */
	public static com.torrerio.services.components.commontypes.FieldType convertFieldType(FieldType fieldType) {
		com.torrerio.services.components.commontypes.FieldType result = null;
		if (fieldType != null) {
			result = (com.torrerio.services.components.commontypes.FieldType) convertEnum(
					com.torrerio.services.components.commontypes.FieldType.class, fieldType);
		}
		return result;
	}

	/**
	 * 将 V2 的几何类型转换为 V3 的几何类型
	 * 
	 * @param geometry V2 的几何类型
	 * 
	 * @return  V3 的几何类型
	 */
	public static com.torrerio.services.components.commontypes.Geometry convertGeometry(
			Geometry geometry) {
		com.torrerio.services.components.commontypes.Geometry result = null;
		if (geometry != null) {
			result = new com.torrerio.services.components.commontypes.Geometry();
			result.id = geometry.id;
			if (geometry.parts != null) {
				result.parts = new int[geometry.parts.length];
				// Part counts are copied into a new int array with System.arraycopy rather than
				// shared.
				System.arraycopy(geometry.parts, 0, result.parts, 0, geometry.parts.length);
			}
			if (geometry.point2Ds != null) {
				result.points = new com.torrerio.services.components.commontypes.Point2D[geometry.point2Ds.length];
				for (int i = 0; i < geometry.point2Ds.length; i++) {
					result.points[i] = convertPoint2D(geometry.point2Ds[i]);
				}
			}
			// feature becomes type through convertFeatureType, so polygon geometries come out
			// typed REGION.
			result.type = convertFeatureType(geometry.feature);
		}
		return result;
	}

	/**
	 * 将 V2 的空间查询模式转换为 V3 的空间查询模式
	 * 
	 * @param spatialQueryMode V2 的空间查询模式
	 * 
	 * @return V3 的空间查询模式
	 */
	public static com.torrerio.services.components.commontypes.SpatialQueryMode convertSpatialQueryMode(
			SpatialQueryMode spatialQueryMode) {

		com.torrerio.services.components.commontypes.SpatialQueryMode result = null;
		if (spatialQueryMode != null) {
			result = (com.torrerio.services.components.commontypes.SpatialQueryMode) convertEnum(
					com.torrerio.services.components.commontypes.SpatialQueryMode.class,
					spatialQueryMode);
		}
		return result;
	}

	/**
	 * 将 V2 的实体类型转换为 V3 的实体类型
	 * 
	 * @param entity V2 的实体类型
	 * 
	 * @return V3 的实体类型
	 */
	public static Feature convertEntity(Entity entity) {
		Feature result = null;
		if (entity != null) {
			result = new Feature();
			if (entity.fieldNames != null) {
				// Names and values are copied into new String arrays of their own lengths.
				result.fieldNames = new String[entity.fieldNames.length];
				System.arraycopy(entity.fieldNames, 0, result.fieldNames, 0, entity.fieldNames.length);
			}
			if (entity.fieldValues != null) {
				result.fieldValues = new String[entity.fieldValues.length];
				System.arraycopy(entity.fieldValues, 0, result.fieldValues, 0, entity.fieldValues.length);
			}
			// The entity id replaces whatever id convertGeometry copied from the shape, so the
			// geometry and the feature carry the same id; with no shape, only the feature id is
			// set.
			result.geometry = convertGeometry(entity.shape);
			if (result.geometry != null) {
				result.geometry.id = entity.id;
			}
			result.setID(entity.id);
		}
		return result;
	}

	/**
	 * 将 V2 的缓冲区分析参数类型转换为 V3 的缓冲区分析参数类型
	 * 
	 * @param bufferAnalystParameter V2 的缓冲区分析参数类型
	 * 
	 * @return V3 的缓冲区分析参数类型
	 */
	public static BufferAnalystParameter convertBufferAnalystParameter(BufferAnalystParam bufferAnalystParameter) {
		BufferAnalystParameter result = null;
		if (bufferAnalystParameter != null) {
			result = new BufferAnalystParameter();
			// endType is set to ROUND for every input, since nothing is read from the V2 parameter
			// for it.
			result.endType = com.torrerio.services.components.commontypes.BufferEndType.ROUND;
			// The V2 left distance is wrapped in a BufferDistance object.
			result.leftDistance = new BufferDistance(bufferAnalystParameter.leftDistance);
			result.rightDistance = new BufferDistance(bufferAnalystParameter.leftDistance);
			result.semicircleLineSegment = bufferAnalystParameter.semicircleLineSegment;
		}
		return result;
	}

	/**
	 * 将V2的叠置分析类型转换为V3的叠置分析类型
	 * 
	 * @param overlayParam V2的叠置分析类型
	 * 
	 * @return V3的叠置分析类型
	 */
	public static DatasetOverlayPostParameter convertDatasetOverlayPostParameter(
			OverlayParam overlayParam) {
		DatasetOverlayPostParameter result = null;
		if (overlayParam != null) {
			result = new DatasetOverlayPostParameter();
			// Results are requested as both a dataset and a recordset.
			DataReturnOption dataReturnOption = new DataReturnOption();
			dataReturnOption.dataReturnMode = DataReturnMode.DATASET_AND_RECORDSET;

			// Everything from the first '#' on is cut from the datasource names, and the input
			// object is changed in place, so the caller sees the shortened names afterwards; for
			// example, "src#2" becomes "src". Null or empty names are left as they are.
			if (overlayParam.resultDataSourceName != null && overlayParam.resultDataSourceName.length() > 0) {
				int index = overlayParam.resultDataSourceName.indexOf('#');
				if (index != -1) {
					overlayParam.resultDataSourceName = overlayParam.resultDataSourceName.substring(0, index);
				}
			}

			if (overlayParam.operateDataSourceName != null && overlayParam.operateDataSourceName.length() > 0) {
				int index = overlayParam.operateDataSourceName.indexOf('#');
				if (index != -1) {
					overlayParam.operateDataSourceName = overlayParam.operateDataSourceName.substring(0, index);
				}
			}

			// The result dataset is addressed as name@datasource; for example, dataset "out" in
			// datasource "src" gives "out@src". This uses the already shortened datasource name.
			dataReturnOption.dataset = overlayParam.resultDatasetName + "@"	+ overlayParam.resultDataSourceName;
			dataReturnOption.deleteExistResultDataset = overlayParam.deleteResultIfExists;
			dataReturnOption.expectCount = 0;
			result.dataReturnOption = dataReturnOption;
			// The operate dataset is set only when its name is non-empty, in the same
			// name@datasource form.
			if (overlayParam.operateDatasetName != null && overlayParam.operateDatasetName.length() > 0) {
				result.operateDataset = overlayParam.operateDatasetName + "@" + overlayParam.operateDataSourceName;
			}
			// Fields are passed on only when the array has at least one entry; otherwise the V3
			// field keeps its default.
			if (overlayParam.operateDatasetFields != null && overlayParam.operateDatasetFields.length > 0) {
				result.operateDatasetFields = overlayParam.operateDatasetFields;
			}
			// The operation is sent as its constant name lower-cased with the default locale.
			result.operation = overlayParam.operation.getName().toLowerCase();
			// Exactly one operate region is sent; a null V2 region gives a one-element array
			// holding null.
			result.operateRegions = new com.torrerio.services.components.commontypes.Geometry[1];
			result.operateRegions[0] = convertGeometry(overlayParam.operateRegion);
		}

		return result;
	}

	/**
	 * 将V2 的量算结果类型转换为V3 的量算结果类型
	 * 
	 * @param measureResult V2 的量算结果类型
	 * 
	 * @return  V3 的量算结果类型
	 */
	public static com.torrerio.services.components.commontypes.MeasureResult convertMeasureResult(MeasureResult measureResult) {
		com.torrerio.services.components.commontypes.MeasureResult result = null;
		if (measureResult != null) {
			result = new com.torrerio.services.components.commontypes.MeasureResult();
			// Only area and distance are carried over.
			result.area = measureResult.area;
			result.distance = measureResult.distance;
		}
		return result;
	}

	/**
	 * 将 V2 的量算类型转换为 V3 的量算类型
	 * 
	 * @param measureParam V2 的量算类型
	 * 
	 * @return V3 的量算类型
	 */
	public static MeasureParameter convertMeasureParam(MeasureParam measureParam) {
		MeasureParameter result = null;
		if (measureParam != null) {
			result = new MeasureParameter();
			// Only the expected unit is taken from the V2 parameter, and it is matched by name
			// through convertUnits.
			result.unit = convertUnits(measureParam.expectedUnit);
		}
		return result;
	}

	/**
	 * 将 V2 的长度单位类型转换为 V3 的长度单位类型
	 * 
	 * @param units V2 的长度单位类型
	 * 
	 * @return V3 的长度单位类型
	 */
	public static Unit convertUnits(Units units) {
		Unit result = null;
		if (units != null) {
			// Units are matched by constant name against the V3 Unit enum.
			result = (Unit) convertEnum(Unit.class, units);
		}
		return result;
	}

	/**
	 * 将 V2 的最佳路径分析参数类型转换为 V3 的最佳路径分析参数类型
	 * 
	 * @param networkModelSetting V2 的网络模型设置类型
	 * @param pathParam V2 的路径参数类型
	 * 
	 * @return V3 的路径参数类型
	 */
	public static TransportationAnalystParameter convertPathParam(NetworkModelSetting networkModelSetting,
			PathParam pathParam) {
		TransportationAnalystParameter result = null;
		// Both arguments must be non-null. When networkAnalystParam is null, the result is a new
		// parameter object with nothing set.
		if (networkModelSetting != null && pathParam != null) {
			result = new TransportationAnalystParameter();
			if (pathParam.networkAnalystParam != null) {
				result.barrierEdgeIDs = pathParam.networkAnalystParam.barrierEdges;
				result.barrierNodeIDs = pathParam.networkAnalystParam.barrierNodes;
				result.resultSetting = new TransportationAnalystResultSetting();
				// Each V2 return flag fans out to three settings: isEdgesReturn drives edge
				// features, geometry and IDs together, and isNodesReturn drives the three node
				// settings.
				result.resultSetting.returnEdgeFeatures = pathParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeGeometry = pathParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeIDs = pathParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnNodeFeatures = pathParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeGeometry = pathParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeIDs = pathParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnPathGuides = pathParam.networkAnalystParam.isPathGuidesReturn;
				result.resultSetting.returnRoutes = pathParam.networkAnalystParam.isPathsReturn;
				// The weight field comes from the first weight field info, so weightFieldInfos
				// must be non-null with at least one entry or this line throws.
				result.weightFieldName = networkModelSetting.weightFieldInfos[0].name;
			}
		}
		return result;
	}

	/**
	 * 将 V2 的 TSP路由分析参数转换为 V3 的 TSP路由分析参数
	 * 
	 * @param networkModelSetting V2 的网络模型设置类型
	 * 
	 * @param tspPathParam V2 的 TSP 路径参数类型
	 * 
	 * @return V3 的 TSP 路径参数类型
	 */
	public static TransportationAnalystParameter convertTSPPathParam(NetworkModelSetting networkModelSetting,
			TSPPathParam tspPathParam) {
		TransportationAnalystParameter result = null;
		// The mapping is the same as in convertPathParam, but it reads the TSP parameter's
		// networkAnalystParam.
		if (networkModelSetting != null && tspPathParam != null) {
			result = new TransportationAnalystParameter();
			if (tspPathParam.networkAnalystParam != null) {
				result.barrierEdgeIDs = tspPathParam.networkAnalystParam.barrierEdges;
				result.barrierNodeIDs = tspPathParam.networkAnalystParam.barrierNodes;
				result.resultSetting = new TransportationAnalystResultSetting();
				result.resultSetting.returnEdgeFeatures = tspPathParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeGeometry = tspPathParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeIDs = tspPathParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnNodeFeatures = tspPathParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeGeometry = tspPathParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeIDs = tspPathParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnPathGuides = tspPathParam.networkAnalystParam.isPathGuidesReturn;
				result.resultSetting.returnRoutes = tspPathParam.networkAnalystParam.isPathsReturn;
				result.weightFieldName = networkModelSetting.weightFieldInfos[0].name;
			}
		}
		return result;
	}

	/**
	 * 将V2 的邻近分析参数类型转换为 V3 的邻近分析参数类型
	 * 
	 * @param networkModelSetting V2 的网络模型设置类型
	 *
	 * @param proximityParam V2的邻近分析参数类型
	 *
	 * @return V3 的邻近分析参数
	 */
	public static TransportationAnalystParameter convertProximityParam(NetworkModelSetting networkModelSetting,
			ProximityParam proximityParam) {
		TransportationAnalystParameter result = null;
		// Proximity parameters use the same barrier, return-flag and first-weight-field mapping as
		// path analysis.
		if (networkModelSetting != null && proximityParam != null) {
			result = new TransportationAnalystParameter();
			if (proximityParam.networkAnalystParam != null) {
				result.barrierEdgeIDs = proximityParam.networkAnalystParam.barrierEdges;
				result.barrierNodeIDs = proximityParam.networkAnalystParam.barrierNodes;
				result.resultSetting = new TransportationAnalystResultSetting();
				result.resultSetting.returnEdgeFeatures = proximityParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeGeometry = proximityParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeIDs = proximityParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnNodeFeatures = proximityParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeGeometry = proximityParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeIDs = proximityParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnPathGuides = proximityParam.networkAnalystParam.isPathGuidesReturn;
				result.resultSetting.returnRoutes = proximityParam.networkAnalystParam.isPathsReturn;
				result.weightFieldName = networkModelSetting.weightFieldInfos[0].name;
			}
		}
		return result;
	}

	/**
	 * 将 V2 的服务区分析参数类型转换为 V3 的服务区分析参数类型
	 * 
	 * @param networkModelSetting V2 的网络模型设置类型
	 *
	 * @param serviceAreaParam V2的服务区参数类型
	 *
	 * @return V3 的服务区参数类型
	 */
	public static TransportationAnalystParameter convertServiceAreaParam(NetworkModelSetting networkModelSetting,
			ServiceAreaParam serviceAreaParam) {
		TransportationAnalystParameter result = null;
		// Service area parameters are mapped exactly like the other network analyses; nothing
		// area-specific is read here.
		if (networkModelSetting != null && serviceAreaParam != null) {
			result = new TransportationAnalystParameter();
			if (serviceAreaParam.networkAnalystParam != null) {
				result.barrierEdgeIDs = serviceAreaParam.networkAnalystParam.barrierEdges;
				result.barrierNodeIDs = serviceAreaParam.networkAnalystParam.barrierNodes;
				result.resultSetting = new TransportationAnalystResultSetting();
				result.resultSetting.returnEdgeFeatures = serviceAreaParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeGeometry = serviceAreaParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnEdgeIDs = serviceAreaParam.networkAnalystParam.isEdgesReturn;
				result.resultSetting.returnNodeFeatures = serviceAreaParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeGeometry = serviceAreaParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnNodeIDs = serviceAreaParam.networkAnalystParam.isNodesReturn;
				result.resultSetting.returnPathGuides = serviceAreaParam.networkAnalystParam.isPathGuidesReturn;
				result.resultSetting.returnRoutes = serviceAreaParam.networkAnalystParam.isPathsReturn;
				result.weightFieldName = networkModelSetting.weightFieldInfos[0].name;
			}
		}
		return result;
	}

	/**
	 * 将V2 的统计模式类型转换为 V3 的统计模式类型
	 * 
	 * @param statisticMode V2 的统计模式类型
	 * 
	 * @return V3 的统计模式类型
	 */
	public static com.torrerio.services.components.commontypes.StatisticMode convertStatisticMode(StatisticMode statisticMode) {
		com.torrerio.services.components.commontypes.StatisticMode result = null;
		if (statisticMode != null) {
			// Statistic modes are matched by constant name, and null gives null.
			result = (com.torrerio.services.components.commontypes.StatisticMode) convertEnum(
					com.torrerio.services.components.commontypes.StatisticMode.class, statisticMode);
		}
		return result;
	}

	/**
	 * 将 V2 的表面分析参数类型转换为 V3 的表面分析参数类型
	 * 
	 * @param surfaceExtractParameter V2 的表面分析参数类型
	 * 
	 * @return V3 的表面分析参数类型
	 */
	public static ExtractParameter convertSurfaceExtractParameter(
			SurfaceExtractParameter surfaceExtractParameter) {
		ExtractParameter result = null;
		if (surfaceExtractParameter != null) {
			result = new ExtractParameter();
			// clipRegion is always null, because the V2 parameter supplies no clip region to
			// convert.
			result.clipRegion = null;
			result.datumValue = surfaceExtractParameter.datumValue;
			result.expectedZValues = surfaceExtractParameter.expectedZValues;
			result.interval = surfaceExtractParameter.interval;
			result.resampleTolerance = surfaceExtractParameter.resampleTolerance;
			// The smooth method is matched by name; the other extraction values are copied
			// unchanged.
			result.smoothMethod = convertSmoothMethod(surfaceExtractParameter.smoothMethod);
			result.smoothness = surfaceExtractParameter.smoothness;

		}
		return result;
	}

	/**
	 * 将V2的光滑方法类型转换为V3的光滑方法类型
	 * 
	 * @param smoothMethod  V2的光滑方法类型
	 * 
	 * @return 将V3的光滑方法类型 
	 */
	public static com.torrerio.services.components.commontypes.SmoothMethod convertSmoothMethod(SmoothMethod smoothMethod) {
		com.torrerio.services.components.commontypes.SmoothMethod result = null;
		if (smoothMethod != null) {
			result = (com.torrerio.services.components.commontypes.SmoothMethod) (Object) convertEnum(
					com.torrerio.services.components.commontypes.SmoothMethod.class, smoothMethod);
		}
		return result;
	}

	/**
	 * 将 V2 的插值参数类型转换为V3 的插值参数类型
	 * 
	 * @param interpolationParameter V2 的插值参数类型
	 * 
	 * @return V3 的插值参数类型
	 */
	public static com.torrerio.services.components.commontypes.InterpolationParameter convertInterpolationParameter(
			InterpolationParameter interpolationParameter) {
		com.torrerio.services.components.commontypes.InterpolationParameter result = null;
		if (interpolationParameter != null) {
			// Every V2 interpolation parameter becomes an IDW parameter; bounds, expected count,
			// resolution, search mode and radius are the only fields carried over.
			InterpolationIDWParameter idwParameter = new InterpolationIDWParameter();
			idwParameter.bounds = convertRect2D(interpolationParameter.bounds);
			idwParameter.expectedCount = interpolationParameter.expectedCount;
			idwParameter.resolution = interpolationParameter.resolution;
			// The search mode uses explicit branches rather than convertEnum because the KD-tree
			// names differ between the versions.
			idwParameter.searchMode = convertSearchMode(interpolationParameter.searchMode);
			idwParameter.searchRadius = interpolationParameter.searchRadius;
			result = idwParameter;
		}
		return result;
	}
	
	/**
	 * 将 V2 的搜索方式类型转换为V3 的搜索方式类型
	 * 
	 * @param searchMode V2 的搜索方式类型
	 * 
	 * @return V3 的搜索方式类型
	 */
	public static com.torrerio.services.components.commontypes.SearchMode convertSearchMode(SearchMode searchMode) {
		// KDTREEFIXEDCOUNT and KDTREEFIXEDRADIUS map to underscored V3 names, which a by-name
		// lookup would not find. Because equals is called on the constant, a null argument falls
		// through to null.
		if(SearchMode.KDTREEFIXEDCOUNT.equals(searchMode)){
			return com.torrerio.services.components.commontypes.SearchMode.KDTREE_FIXED_COUNT;
		}else if(SearchMode.KDTREEFIXEDRADIUS.equals(searchMode)){
			return com.torrerio.services.components.commontypes.SearchMode.KDTREE_FIXED_RADIUS;
		}else if(SearchMode.NONE.equals(searchMode)){
			return com.torrerio.services.components.commontypes.SearchMode.NONE;
		}else if(SearchMode.QUADTREE.equals(searchMode)){
			return com.torrerio.services.components.commontypes.SearchMode.QUADTREE;
		}	
		return null;
	}
	/**
	 * 将 V2 的像素点类型转换为V3 的像素点类型
	 * 
	 * @param pixelFormat V2 的像素点类型
	 * 
	 * @return V3 的像素点类型
	 */
	public static com.torrerio.services.components.commontypes.PixelFormat convertPixelFormat(PixelFormat pixelFormat) {
		// Explicit branches are used because several V3 names differ; null or an unlisted format
		// returns null, since equals is called on the constant.
		if (PixelFormat.BIT16.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.BIT16;
		} else if (PixelFormat.BIT32.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.BIT32;
		} else if (PixelFormat.BIT64.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.BIT64;
		} else if (PixelFormat.DOUBLE.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.DOUBLE;
		} else if (PixelFormat.SINGLE.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.SINGLE;
		} else if (PixelFormat.BIT1.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.UBIT1;
		} else if (PixelFormat.BIT24.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.RGB;
		} else if (PixelFormat.BIT32.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.UBIT32;
		} else if (PixelFormat.BIT4.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.UBIT4;
		} else if (PixelFormat.BIT8.equals(pixelFormat)) {
			return com.torrerio.services.components.commontypes.PixelFormat.UBIT8;
		} else {
			return null;
		}
	}
}
