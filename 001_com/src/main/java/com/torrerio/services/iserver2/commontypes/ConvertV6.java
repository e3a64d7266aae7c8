/*
 * Converts this package's common types from the source types in
 * com.torrerio.services.components.commontypes, with one static method per source type. That
 * covers themes, styles, layers, query parameters and results, edit and measure results, and
 * network and spatial analysis results. Composite converters call the leaf ones: convertTheme
 * picks a per-theme converter, which uses convertStyle, convertTextStyle and convertColor, while
 * layers run through convertLayers, convertUGCMapLayer and convertUGCLayer into per-kind layer
 * builders. Most enum-like values go through convertEnum, which matches by constant name and logs
 * a warning on a miss; REGION, query options, search modes and pixel formats use explicit mappings
 * instead. Nearly every method returns null for null input and fills a new target object field by
 * field, though several arrays are passed on by reference. The only static state is the logger
 * chain created when the class loads.
 */
package com.torrerio.services.iserver2.commontypes;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.ClosestFacilityPath;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.LabelOverLengthMode;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TSPPath;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.ThemeGraphType;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.WFSLayer;
import com.torrerio.services.components.commontypes.WMSLayer;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Holds only static converters, so any method can be called on its own without setup; the private
 * constructor stops instantiation.
 */
public final class ConvertV6 {
	
	/**
	 * Localized message source for the logger chain, fixed to the JVM default locale when the
	 * class loads. The three static fields stay in this order because each initializer reads the
	 * field before it.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	/**
	 * Logger used only by convertEnum to report constant names that have no match in the target
	 * type.
	 */
	private static LocLogger logger = loggerFactory.getLocLogger(Decoder.class);
	
	private ConvertV6() {
		
	}

	/**
	 * Builds an Overview from the source overview. The world bounds go through convertRectangle2D,
	 * the viewer rectangle through convertRectangle, and imageUrl becomes url. A null source
	 * returns null.
	 */
	public static Overview convertOverview(com.torrerio.services.components.commontypes.Overview overview) {
		Overview iserverOverview = new Overview();
		if (overview == null) {
			return null;
		}
		Rectangle2D rect2D = overview.viewBounds;
		com.torrerio.services.components.commontypes.Rectangle rectangle = overview.viewer;
		Rect2D rect2D_conv = convertRectangle2D(rect2D);
		Rect rect_conv = convertRectangle(rectangle);
		iserverOverview.mapName = overview.mapName;
		iserverOverview.url = overview.imageUrl;
		iserverOverview.viewBounds = rect2D_conv;
		iserverOverview.viewer = rect_conv;
		return iserverOverview;
	}

	/**
	 * Picks the concrete converter by the theme's runtime class, testing the seven theme kinds in
	 * a fixed order, so the first matching instanceof wins. A null theme fails every test and
	 * returns null, as does any other theme class. On a match, memoryData and themeType are
	 * assigned once more from the same source fields that the specific converter already read.
	 */
	public static Theme convertTheme(com.torrerio.services.components.commontypes.Theme iserver6Theme) {
		Theme theme = null;

		if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeDotDensity) {
			theme = ConvertV6.convertThemeDotDensity((com.torrerio.services.components.commontypes.ThemeDotDensity) iserver6Theme);
		} else if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeGraduatedSymbol) {
			theme = ConvertV6.convertThemeGraduatedSymbol((com.torrerio.services.components.commontypes.ThemeGraduatedSymbol) iserver6Theme);
		} else if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeGraph) {
			theme = ConvertV6.convertThemeGraph((com.torrerio.services.components.commontypes.ThemeGraph) iserver6Theme);
		} else if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeGridRange) {
			theme = ConvertV6.convertThemeGridRange((com.torrerio.services.components.commontypes.ThemeGridRange) iserver6Theme);
		} else if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeLabel) {
			theme = ConvertV6.convertThemeLabel((com.torrerio.services.components.commontypes.ThemeLabel) iserver6Theme);
		} else if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeRange) {
			theme = ConvertV6.convertThemeRange((com.torrerio.services.components.commontypes.ThemeRange) iserver6Theme);
		} else if (iserver6Theme instanceof com.torrerio.services.components.commontypes.ThemeUnique) {
			theme = ConvertV6.convertThemeUnique((com.torrerio.services.components.commontypes.ThemeUnique) iserver6Theme);
		} else {
			return null;
		}
		theme.memoryData = iserver6Theme.memoryData;
		theme.themeType = convertThemeType(iserver6Theme.type);
		return theme;
	}
	
	/**
	 * Copies the dot-density settings; the dot style goes through convertStyle, so a null style
	 * stays null. A null source returns null, as in the other per-type theme converters.
	 */
	public static ThemeDotDensity convertThemeDotDensity(com.torrerio.services.components.commontypes.ThemeDotDensity iserver6Theme) {
		ThemeDotDensity themeDotDensity_conv = null;
		if (iserver6Theme != null) {
			themeDotDensity_conv = new ThemeDotDensity();
			themeDotDensity_conv.dotExpression = iserver6Theme.dotExpression;
			themeDotDensity_conv.style = convertStyle(iserver6Theme.style);
			themeDotDensity_conv.value = iserver6Theme.value;
			themeDotDensity_conv.memoryData = iserver6Theme.memoryData;
			themeDotDensity_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeDotDensity_conv;
	}

	/**
	 * Maps the graduated-symbol theme field by field. Source booleans such as flowEnabled,
	 * leaderLineDisplayed, negativeDisplayed and zeroDisplayed land in the is-prefixed target
	 * fields. Each of the four styles (leader line, negative, positive, zero) is converted on its
	 * own, so any one of them can be null independently of the others.
	 */
	public static ThemeGraduatedSymbol convertThemeGraduatedSymbol(com.torrerio.services.components.commontypes.ThemeGraduatedSymbol iserver6Theme) {
		ThemeGraduatedSymbol themeGraduatedSymbol_conv = null;
		if (iserver6Theme != null) {
			themeGraduatedSymbol_conv = new ThemeGraduatedSymbol();
			themeGraduatedSymbol_conv.baseValue = iserver6Theme.baseValue;
			themeGraduatedSymbol_conv.expression = iserver6Theme.expression;
			themeGraduatedSymbol_conv.isFlowEnabled = iserver6Theme.flowEnabled;
			themeGraduatedSymbol_conv.graduatedMode = convertGraduatedMode(iserver6Theme.graduatedMode);
			themeGraduatedSymbol_conv.isLeaderLineDisplayed = iserver6Theme.leaderLineDisplayed;
			themeGraduatedSymbol_conv.leaderLineStyle = convertStyle(iserver6Theme.leaderLineStyle);
			themeGraduatedSymbol_conv.isNegativeDisplayed = iserver6Theme.negativeDisplayed;
			themeGraduatedSymbol_conv.negativeStyle = convertStyle(iserver6Theme.negativeStyle);
			themeGraduatedSymbol_conv.offsetX = iserver6Theme.offsetX;
			themeGraduatedSymbol_conv.offsetY = iserver6Theme.offsetY;
			themeGraduatedSymbol_conv.positiveStyle = convertStyle(iserver6Theme.positiveStyle);
			themeGraduatedSymbol_conv.isZeroDisplayed = iserver6Theme.zeroDisplayed;
			themeGraduatedSymbol_conv.zeroStyle = convertStyle(iserver6Theme.zeroStyle);
			themeGraduatedSymbol_conv.memoryData = iserver6Theme.memoryData;
			themeGraduatedSymbol_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeGraduatedSymbol_conv;
	}
	/**
	 * Enum bridge used by both the graduated-symbol and the graph themes. A null mode returns
	 * before convertEnum is called, and a name with no match also ends as null.
	 */
	public static GraduatedMode convertGraduatedMode(
			com.torrerio.services.components.commontypes.GraduatedMode graduateMode) {
		GraduatedMode graduatedMode = null;
		if (graduateMode != null) {
			graduatedMode = (GraduatedMode)convertEnum( GraduatedMode.class, graduateMode);
		}
		return graduatedMode;
	}
	
	/**
	 * Converts a graph theme, including its axis color, text styles, text format, graph type and
	 * items. memoryKeys is assigned by reference, so the source and target share that array; the
	 * other arrays are rebuilt.
	 */
	public static ThemeGraph convertThemeGraph(com.torrerio.services.components.commontypes.ThemeGraph iserver6Theme) {
		ThemeGraph themeGraph_conv = null;
		if (iserver6Theme != null) {
			themeGraph_conv = new ThemeGraph();
			themeGraph_conv.axesColor = convertColor(iserver6Theme.axesColor);
			themeGraph_conv.isAxesDisplayed = iserver6Theme.axesDisplayed;
			themeGraph_conv.isAxesGridDisplayed = iserver6Theme.axesGridDisplayed;
			themeGraph_conv.isAxesTextDisplayed = iserver6Theme.axesTextDisplayed;
			themeGraph_conv.axesTextStyle = convertTextStyle(iserver6Theme.axesTextStyle);
			themeGraph_conv.barWidth = iserver6Theme.barWidth;
			themeGraph_conv.isFlowEnabled = iserver6Theme.flowEnabled;
			themeGraph_conv.graduatedMode = convertGraduatedMode(iserver6Theme.graduatedMode);
			themeGraph_conv.isGraphSizeFixed = iserver6Theme.graphSizeFixed;
			themeGraph_conv.isGraphTextDisplayed = iserver6Theme.graphTextDisplayed;
			themeGraph_conv.graphTextFormat = convertGraphTextFormat(iserver6Theme.graphTextFormat);
			themeGraph_conv.graphTextStyle = convertTextStyle(iserver6Theme.graphTextStyle);
			themeGraph_conv.graphType = convertThemeGraphType(iserver6Theme.graphType);
			// The items array is rebuilt at the same length: with three source items the target
			// gets three slots, and slot i comes from source item i. A null entry stays null at
			// its index, and a null items array leaves the target's items unassigned.
			if (iserver6Theme.items != null) {
				themeGraph_conv.items = new ThemeGraphItem[iserver6Theme.items.length];
				for (int i = 0 ; i < iserver6Theme.items.length; i++) {
					themeGraph_conv.items[i] = convertThemeGraphItem(iserver6Theme.items[i]);
				}
			}
			themeGraph_conv.isLeaderLineDisplayed = iserver6Theme.leaderLineDisplayed;
			themeGraph_conv.leaderLineStyle = convertStyle(iserver6Theme.leaderLineStyle);
			themeGraph_conv.maxGraphSize = iserver6Theme.maxGraphSize;
			themeGraph_conv.memoryKeys = iserver6Theme.memoryKeys;
			themeGraph_conv.minGraphSize = iserver6Theme.minGraphSize;
			themeGraph_conv.isNegativeDisplayed = iserver6Theme.negativeDisplayed;
			themeGraph_conv.offsetX = iserver6Theme.offsetX;
			themeGraph_conv.offsetY = iserver6Theme.offsetY;
			themeGraph_conv.roseAngle = iserver6Theme.roseAngle;
			themeGraph_conv.startAngle = iserver6Theme.startAngle;
			themeGraph_conv.memoryData = iserver6Theme.memoryData;
			themeGraph_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeGraph_conv;
	}

	/**
	 * Converts one graph item. memoryDoubleValues is passed by reference rather than copied, so a
	 * change made through either object shows in both.
	 */
	public static ThemeGraphItem convertThemeGraphItem(com.torrerio.services.components.commontypes.ThemeGraphItem iserver6Theme) {
		ThemeGraphItem themeGraphItem_conv = null;
		if (iserver6Theme != null) {
			themeGraphItem_conv = new ThemeGraphItem();
			themeGraphItem_conv.caption = iserver6Theme.caption;
			themeGraphItem_conv.graphExpression = iserver6Theme.graphExpression;
			themeGraphItem_conv.memoryDoubleValues = iserver6Theme.memoryDoubleValues;
			themeGraphItem_conv.uniformStyle = convertStyle(iserver6Theme.uniformStyle);
		}
		return themeGraphItem_conv;
	}

	/**
	 * Maps the source ThemeGraphType to GraphType by constant name; a null input, or a name with
	 * no match, gives null.
	 */
	public static GraphType convertThemeGraphType(ThemeGraphType graphType) {
		GraphType type = null;
		if (graphType != null) {
			type = (GraphType)convertEnum( GraphType.class, graphType);
		} 
		return type;
	}

	public static GraphTextFormat convertGraphTextFormat(
			com.torrerio.services.components.commontypes.GraphTextFormat graphTextFormat) {
		GraphTextFormat type = null;
		if (graphTextFormat != null) {
			type = (GraphTextFormat)convertEnum( GraphTextFormat.class, graphTextFormat);
		} 
		return type;
	}

	/**
	 * Converts a text style. Several field names differ between the two types: backColor becomes
	 * bgColor, foreColor becomes color, sizeFixed becomes fixedSize and strikeout becomes stroke.
	 * Both colors go through convertColor, so only their red, green and blue parts carry over.
	 */
	public static TextStyle convertTextStyle(com.torrerio.services.components.commontypes.TextStyle iserver6TextStyle) {
		TextStyle textStyle_conv = null;
		if (iserver6TextStyle != null) {
			textStyle_conv = new TextStyle();
			textStyle_conv.align = convertTextAlignment(iserver6TextStyle.align);
			textStyle_conv.bgColor = convertColor(iserver6TextStyle.backColor);
			// The source stores opacity and the target stores transparency, so the flag is
			// inverted: backOpaque true gives transparent false, and backOpaque false gives
			// transparent true.
			textStyle_conv.transparent = !iserver6TextStyle.backOpaque;
			textStyle_conv.bold = iserver6TextStyle.bold;
			textStyle_conv.fontHeight = iserver6TextStyle.fontHeight;
			textStyle_conv.fontName = iserver6TextStyle.fontName;
			textStyle_conv.fontWeight = iserver6TextStyle.fontWeight;
			textStyle_conv.fontWidth = iserver6TextStyle.fontWidth;
			textStyle_conv.color = convertColor(iserver6TextStyle.foreColor);
			textStyle_conv.italic = iserver6TextStyle.italic;
			textStyle_conv.outline = iserver6TextStyle.outline;
			textStyle_conv.rotation = iserver6TextStyle.rotation;
			textStyle_conv.shadow = iserver6TextStyle.shadow;
			textStyle_conv.fixedSize = iserver6TextStyle.sizeFixed;
			textStyle_conv.stroke = iserver6TextStyle.strikeout;
			textStyle_conv.underline = iserver6TextStyle.underline;
		}
		return textStyle_conv;
	}

	public static TextAlignment convertTextAlignment(
			com.torrerio.services.components.commontypes.TextAlignment align) {
		TextAlignment type = null;
		if (align != null) {
			type = (TextAlignment)convertEnum( TextAlignment.class, align);
		} 
		return type;
	}

	/**
	 * Converts a grid range theme. Items are rebuilt index for index through
	 * convertThemeGridRangeItem, and memoryData and themeType are copied as in the other theme
	 * converters.
	 */
	public static ThemeGridRange convertThemeGridRange(com.torrerio.services.components.commontypes.ThemeGridRange iserver6Theme) {
		ThemeGridRange themeGridRange_conv = null;
		if (iserver6Theme != null) {
			themeGridRange_conv = new ThemeGridRange();
			if (iserver6Theme.items != null) {
				themeGridRange_conv.items = new ThemeGridRangeItem[iserver6Theme.items.length];
				for (int i = 0 ; i < iserver6Theme.items.length; i++) {
					themeGridRange_conv.items[i] = convertThemeGridRangeItem(iserver6Theme.items[i]);
				}
			}
			// makeDefaultParam is built unless all three source values hold null, null and -1.0
			// together. For example, rangeMode null, colorGradientType null and rangeParameter 5.0
			// still create the param, holding null for both enums and 5.0. A rangeParameter of
			// -1.0 with any non-null enum also creates it.
			if (!(iserver6Theme.rangeMode == null && iserver6Theme.colorGradientType == null 
					&& iserver6Theme.rangeParameter == -1.0)) {
				themeGridRange_conv.makeDefaultParam = new ThemeGridRange.ThemeGridRangeParam();
				themeGridRange_conv.makeDefaultParam.colorGradientType = convertColorGradientType(iserver6Theme.colorGradientType);
				themeGridRange_conv.makeDefaultParam.rangeMode = convertRangeMode(iserver6Theme.rangeMode);
				themeGridRange_conv.makeDefaultParam.rangeParameter = iserver6Theme.rangeParameter;
			}
			themeGridRange_conv.memoryData = iserver6Theme.memoryData;
			themeGridRange_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeGridRange_conv;
	}

	/**
	 * Name-based enum bridge shared by the grid range theme and the range theme.
	 */
	public static RangeMode convertRangeMode(com.torrerio.services.components.commontypes.RangeMode rangeMode) {
		RangeMode type = null;
		if (rangeMode != null) {
			type = (RangeMode)convertEnum( RangeMode.class, rangeMode);
		}
		return type;
	}

	/**
	 * Copies one grid range band: its color is converted, while caption, start, end and visible
	 * pass through unchanged.
	 */
	public static ThemeGridRangeItem convertThemeGridRangeItem(com.torrerio.services.components.commontypes.ThemeGridRangeItem iserver6Theme) {
		ThemeGridRangeItem themeGridRangeItem_conv = null;
		if (iserver6Theme != null) {
			themeGridRangeItem_conv = new ThemeGridRangeItem();
			themeGridRangeItem_conv.caption = iserver6Theme.caption;
			themeGridRangeItem_conv.color = convertColor(iserver6Theme.color);
			themeGridRangeItem_conv.end = iserver6Theme.end;
			themeGridRangeItem_conv.start = iserver6Theme.start;
			themeGridRangeItem_conv.visible = iserver6Theme.visible;
		}
		return themeGridRangeItem_conv;
	}

	/**
	 * Converts a label theme. The background and leader-line styles use the shape Style converter,
	 * while the uniform label style goes through convertTextStyle. labelOverLengthMode feeds the
	 * target's overLengthLabelMode through its own enum bridge.
	 */
	public static ThemeLabel convertThemeLabel(com.torrerio.services.components.commontypes.ThemeLabel iserver6Theme) {
		ThemeLabel themeLabel_conv = null;
		if (iserver6Theme != null) {
			themeLabel_conv = new ThemeLabel();
			themeLabel_conv.isAlongLine = iserver6Theme.alongLine;
			themeLabel_conv.isAngleFixed = iserver6Theme.angleFixed;
			themeLabel_conv.backStyle = convertStyle(iserver6Theme.backStyle);
			themeLabel_conv.isFlowEnabled = iserver6Theme.flowEnabled;
			if (iserver6Theme.items != null) {
				themeLabel_conv.items = new ThemeLabelItem[iserver6Theme.items.length];
				for (int i = 0 ; i < iserver6Theme.items.length; i++) {
					themeLabel_conv.items[i] = convertThemeLabelItem(iserver6Theme.items[i]);
				}
			}
			themeLabel_conv.labelBackShape = convertLabelBackShape(iserver6Theme.labelBackShape);
			themeLabel_conv.labelExpression = iserver6Theme.labelExpression;
			themeLabel_conv.overLengthLabelMode = convertLabelOverLengthMode(iserver6Theme.labelOverLengthMode);
			themeLabel_conv.labelRepeatInterval = iserver6Theme.labelRepeatInterval;
			themeLabel_conv.isLeaderLineDisplayed = iserver6Theme.leaderLineDisplayed;
			themeLabel_conv.leaderLineStyle = convertStyle(iserver6Theme.leaderLineStyle);
			themeLabel_conv.maxLabelLength = iserver6Theme.maxLabelLength;
			themeLabel_conv.numericPrecision = iserver6Theme.numericPrecision;
			themeLabel_conv.offsetFixed = iserver6Theme.offsetFixed;
			themeLabel_conv.offsetX = iserver6Theme.offsetX;
			themeLabel_conv.offsetY = iserver6Theme.offsetY;
			themeLabel_conv.isOverlapAvoided = iserver6Theme.overlapAvoided;
			themeLabel_conv.rangeExpression = iserver6Theme.rangeExpression;
			themeLabel_conv.uniformStyle = convertTextStyle(iserver6Theme.uniformStyle);
			themeLabel_conv.memoryData = iserver6Theme.memoryData;
			themeLabel_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeLabel_conv;
	}
	
	/**
	 * Maps LabelOverLengthMode to OverLengthLabelMode by constant name only. The differing type
	 * names don't matter, but each source constant name must exist in the target type, or the
	 * result is null and a warning is logged.
	 */
	public static OverLengthLabelMode convertLabelOverLengthMode(
			LabelOverLengthMode labelOverLengthMode) {
		OverLengthLabelMode type = null;
		if (labelOverLengthMode != null) {
			type = (OverLengthLabelMode)convertEnum( OverLengthLabelMode.class, labelOverLengthMode);
		}
		return type;
	}

	public static LabelBackShape convertLabelBackShape(
			com.torrerio.services.components.commontypes.LabelBackShape labelBackShape) {
		LabelBackShape type = null;
		if (labelBackShape != null) {
			type = (LabelBackShape)convertEnum( LabelBackShape.class, labelBackShape);
		} 
		return type;
	}

	/**
	 * Label items carry a TextStyle rather than a Style, so their style goes through
	 * convertTextStyle; caption, start, end and visible are copied unchanged.
	 */
	public static ThemeLabelItem convertThemeLabelItem(com.torrerio.services.components.commontypes.ThemeLabelItem iserver6Theme) {
		ThemeLabelItem themeLabelItem_conv = null;
		if (iserver6Theme != null) {
			themeLabelItem_conv = new ThemeLabelItem();
			themeLabelItem_conv.caption = iserver6Theme.caption;
			themeLabelItem_conv.end = iserver6Theme.end;
			themeLabelItem_conv.start = iserver6Theme.start;
			themeLabelItem_conv.style = convertTextStyle(iserver6Theme.style);
			themeLabelItem_conv.visible = iserver6Theme.visible;
		}
		return themeLabelItem_conv;
	}

	/**
	 * Converts a range theme with the same default-param rule as convertThemeGridRange, and also
	 * copies the rangeExpression.
	 */
	public static ThemeRange convertThemeRange(com.torrerio.services.components.commontypes.ThemeRange iserver6Theme) {
		ThemeRange themeRange_conv = null;
		if (iserver6Theme != null) {
			themeRange_conv = new ThemeRange();
			if (iserver6Theme.items != null) {
				themeRange_conv.items = new ThemeRangeItem[iserver6Theme.items.length];
				for (int i = 0 ; i < iserver6Theme.items.length; i++) {
					themeRange_conv.items[i] = convertThemeRangeItem(iserver6Theme.items[i]);
				}
			}
			// As in convertThemeGridRange, only null, null and -1.0 together leave
			// makeDefaultParam unassigned. Any other combination copies all three values,
			// converting the two enums.
			if (!(iserver6Theme.rangeMode == null && iserver6Theme.colorGradientType == null 
					&& iserver6Theme.rangeParameter == -1.0)) {
				themeRange_conv.makeDefaultParam = new ThemeRange.ThemeRangeParam();
				themeRange_conv.makeDefaultParam.rangeMode = convertRangeMode(iserver6Theme.rangeMode);
				themeRange_conv.makeDefaultParam.rangeParameter = iserver6Theme.rangeParameter;
				themeRange_conv.makeDefaultParam.colorGradientType = convertColorGradientType(iserver6Theme.colorGradientType);
			}
			themeRange_conv.rangeExpression = iserver6Theme.rangeExpression;
			themeRange_conv.memoryData = iserver6Theme.memoryData;
			themeRange_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeRange_conv;
	}

	/**
	 * Name-based enum bridge shared by the range, grid range and unique-value themes.
	 */
	public static ColorGradientType convertColorGradientType(
			com.torrerio.services.components.commontypes.ColorGradientType colorGradientType) {
		ColorGradientType type = null;
		if (colorGradientType != null) {
			type = (ColorGradientType)convertEnum( ColorGradientType.class, colorGradientType);
		}
		return type;
	}

	/**
	 * Range items take a shape Style, converted by convertStyle; caption, start, end and visible
	 * pass through.
	 */
	public static ThemeRangeItem convertThemeRangeItem(
			com.torrerio.services.components.commontypes.ThemeRangeItem iserver6Theme) {
		ThemeRangeItem themeRangeItem_conv = null;
		if (iserver6Theme != null) {
			themeRangeItem_conv = new ThemeRangeItem();
			themeRangeItem_conv.caption = iserver6Theme.caption;
			themeRangeItem_conv.end = iserver6Theme.end;
			themeRangeItem_conv.start = iserver6Theme.start;
			themeRangeItem_conv.style = convertStyle(iserver6Theme.style);
			themeRangeItem_conv.visible = iserver6Theme.visible;
		}
		return themeRangeItem_conv;
	}

	/**
	 * Converts a unique-value theme. Items are rebuilt index for index, defaultStyle is converted
	 * separately and uniqueExpression is copied as is.
	 */
	public static ThemeUnique convertThemeUnique(com.torrerio.services.components.commontypes.ThemeUnique iserver6Theme) {
		ThemeUnique themeUnique_conv = null;
		if (iserver6Theme != null) {
			themeUnique_conv = new ThemeUnique();
			themeUnique_conv.defaultStyle = convertStyle(iserver6Theme.defaultStyle);
			if (iserver6Theme.items != null) {
				themeUnique_conv.items = new ThemeUniqueItem[iserver6Theme.items.length];
				for (int i = 0 ; i < iserver6Theme.items.length; i++) {
					themeUnique_conv.items[i] = convertThemeUniqueItem(iserver6Theme.items[i]);
				}
			}
			themeUnique_conv.uniqueExpression = iserver6Theme.uniqueExpression;
			// Unlike the range themes, the default param here depends only on colorGradientType. A
			// null gradient leaves makeDefaultParam unassigned, and a non-null one creates it
			// holding just the converted gradient.
			if (iserver6Theme.colorGradientType != null) {
				themeUnique_conv.makeDefaultParam = new ThemeUnique.ThemeUniqueParam();
				themeUnique_conv.makeDefaultParam.colorGradientType = convertColorGradientType(iserver6Theme.colorGradientType);
			} 
			
			themeUnique_conv.memoryData = iserver6Theme.memoryData;
			themeUnique_conv.themeType = convertThemeType(iserver6Theme.type);
		}
		return themeUnique_conv;
	}

	/**
	 * Copies one unique-value item: the unique value passes through unchanged and its style is
	 * converted.
	 */
	public static ThemeUniqueItem convertThemeUniqueItem(
			com.torrerio.services.components.commontypes.ThemeUniqueItem iserver6Theme) {
		ThemeUniqueItem themeUniqueItem_conv = null;
		if (iserver6Theme != null) {
			themeUniqueItem_conv = new ThemeUniqueItem();
			themeUniqueItem_conv.caption = iserver6Theme.caption;
			themeUniqueItem_conv.style = convertStyle(iserver6Theme.style);
			themeUniqueItem_conv.unique = iserver6Theme.unique;
			themeUniqueItem_conv.visible = iserver6Theme.visible;
		}
		return themeUniqueItem_conv;
	}

	/**
	 * Used by every theme converter for the type tag; null stays null.
	 */
	public static ThemeType convertThemeType(
			com.torrerio.services.components.commontypes.ThemeType type) {
		ThemeType themeType_conv = null;
		if (type != null) {
			themeType_conv = (ThemeType)convertEnum(ThemeType.class, type);
		}
		return themeType_conv;
	}

	/**
	 * Builds a new Color from the source's red, green and blue getters only; no other property of
	 * the source color is read. Null gives null.
	 */
	public static Color convertColor(com.torrerio.services.components.commontypes.Color iserver6Color){
		Color color_conv = null;
		if (iserver6Color != null) {
			color_conv = new Color(iserver6Color.getRed(), iserver6Color.getGreen(), iserver6Color.getBlue());
		}
		return color_conv;
	}
	
	/**
	 * Converts a shape style field by field. Its three colors (fill back, fill fore and line) each
	 * go through convertColor independently, and symbol IDs, widths, angles, ratios and rates are
	 * copied as plain numbers. Null gives null.
	 */
	public static Style convertStyle(com.torrerio.services.components.commontypes.Style iserver6Style){
		Style result = null;
		if(iserver6Style != null){
			result = new Style();
			result.fillBackColor = convertColor(iserver6Style.fillBackColor);
			result.fillBackOpaque = iserver6Style.fillBackOpaque;
			result.fillForeColor = convertColor(iserver6Style.fillForeColor);
			result.fillGradientAngle = iserver6Style.fillGradientAngle;
			result.fillGradientMode = convertFillGradientMode(iserver6Style.fillGradientMode);
			result.fillGradientOffsetRatioX = iserver6Style.fillGradientOffsetRatioX;
			result.fillGradientOffsetRatioY = iserver6Style.fillGradientOffsetRatioY;
			result.fillOpaqueRate = iserver6Style.fillOpaqueRate;
			result.fillSymbolID = iserver6Style.fillSymbolID;
			result.lineColor = convertColor(iserver6Style.lineColor);
			result.lineSymbolID = iserver6Style.lineSymbolID;
			result.lineWidth = iserver6Style.lineWidth;
			result.markerAngle = iserver6Style.markerAngle;
			result.markerSize = iserver6Style.markerSize;
			result.markerSymbolID = iserver6Style.markerSymbolID;
		}
		return result;
	}
	
	public static FillGradientMode convertFillGradientMode(
			com.torrerio.services.components.commontypes.FillGradientMode fillGradientMode){
		FillGradientMode type = null;
		if (fillGradientMode != null) {
			type = (FillGradientMode)convertEnum( FillGradientMode.class, fillGradientMode);
		}
		return type;
	}

	// 按枚举常量名解析为目标类型，解析不到时记录警告并返回 null
	public static Enum convertEnum(Class nameObjectClass, java.lang.Enum iserver6Enum) {
		// A lookup happens only when both the target class and the source constant are non-null;
		// otherwise null is returned without a warning. The match uses the source constant's
		// name(), so GeometryType.REGION would be looked up under the name REGION, which
		// convertGeometryType intercepts first. The result is typed as the package's Enum, and
		// each caller casts it, for example to ThemeType in convertThemeType.
		Enum result = null;
		if (iserver6Enum != null && nameObjectClass != null) {
			result = Enum.parse(nameObjectClass, iserver6Enum.name());
			// A miss is logged with the target class name and the source constant, and the null is
			// still returned, so the caller's field ends up unset.
			if(result == null){
				logger.warn("No enum const class "+nameObjectClass.getName()+"."+iserver6Enum);
			}
		}
		return result;
	}
	
	/**
	 * Builds a LayerCollection from the source layers, keeping only UGCMapLayer entries; each one
	 * becomes its own nested LayerCollection added to the result. Other layer classes are skipped.
	 * A null or empty source gives null, while a source whose map layers all convert to null gives
	 * an empty collection.
	 */
	public static LayerCollection convertLayers(
			com.torrerio.services.components.commontypes.LayerCollection iserver6Layers) {
		LayerCollection layerCollection_conv = null;
		if (iserver6Layers != null && iserver6Layers.size() > 0) {
			layerCollection_conv = new LayerCollection();
			for (int i = 0; i < iserver6Layers.size(); i++) {
				com.torrerio.services.components.commontypes.Layer tempLayer = iserver6Layers.get(i);
				// A WMSLayer or WFSLayer anywhere in the list makes the whole method return null,
				// dropping what was gathered before it. For example, [map layer, WMS layer]
				// returns null even though the map layer converted.
				if(tempLayer instanceof WMSLayer){
					return null;
				}else if(tempLayer instanceof WFSLayer){
					return null;
				}else if(tempLayer instanceof UGCMapLayer){
					UGCMapLayer layer = (UGCMapLayer) tempLayer;
					LayerCollection tempCollect = convertUGCMapLayer(layer);
					if(tempCollect != null){
						layerCollection_conv.addLayer(tempCollect);
					}
				}

			}
		}

		return layerCollection_conv;
	}

	/**
	 * Converts an array of sub-layers one for one and keeps nulls in place: a null or unsupported
	 * entry gives null at the same index. convertUGCMapLayer, by contrast, drops such entries.
	 */
	public static Layer[] convertSubLayers(UGCLayer[] iserver6Layers){
		Layer[] layers = null;
		if(iserver6Layers != null){
			layers = new Layer[iserver6Layers.length];
			for(int i=0; i<iserver6Layers.length; i++){
				layers[i] = convertUGCLayer(iserver6Layers[i]);
			}
		}
		return layers;
	}
	
	/**
	 * Turns a map layer's sub-layers into a flat LayerCollection, skipping any that
	 * convertUGCLayer returns as null. Returns null when the map layer is null or has no
	 * sub-layers. Each sub-layer is cast to UGCLayer, so the subLayers list must hold only that
	 * type.
	 */
	public static LayerCollection convertUGCMapLayer(UGCMapLayer iserver6Layer) {
		LayerCollection result = null;
		if (iserver6Layer != null && iserver6Layer.subLayers.size() > 0) {
			result = new LayerCollection();
			for (int i = 0; i < iserver6Layer.subLayers.size(); i++) {
				Layer layer = convertUGCLayer((UGCLayer) iserver6Layer.subLayers.get(i));
				if(layer != null){
					result.addLayer(layer);
				}
			}
		}
		return result;
	}

	/**
	 * Dispatches on the runtime class in a fixed order: vector, grid, theme, then image. The first
	 * match wins, and a null or unmatched layer yields null.
	 */
	public static Layer convertUGCLayer(UGCLayer iserver6Layer) {
		Layer result = null;
		if (iserver6Layer instanceof UGCVectorLayer) {
			result = convertVectorLayer((UGCVectorLayer) iserver6Layer);
		} else if (iserver6Layer instanceof UGCGridLayer) {
			result = convertGridLayer((UGCGridLayer) iserver6Layer);
		} else if (iserver6Layer instanceof UGCThemeLayer) {
			result = convertThemeLayer((UGCThemeLayer) iserver6Layer);
		} else if (iserver6Layer instanceof UGCImageLayer) {
			result = convertImageLayer((UGCImageLayer) iserver6Layer);
		}
		return result;
	}
	
	/**
	 * Builds a vector layer. A SUPERMAP setting of type VECTOR, carrying the converted dataset
	 * info, join items and style, is wrapped in a new Layer; only after that are the shared base
	 * fields copied onto the layer.
	 */
	public static Layer convertVectorLayer(UGCVectorLayer iserver6Layer){
		Layer layer_conv = null;
		if(iserver6Layer != null){
			SuperMapLayerSetting superMapLayerSetting_conv = new SuperMapLayerSetting();
			superMapLayerSetting_conv.datasetInfo = convertDatasetInfo(iserver6Layer.datasetInfo);
			superMapLayerSetting_conv.joinItems = convertJoinItems(iserver6Layer.joinItems);
			superMapLayerSetting_conv.layerSettingType = LayerSettingType.SUPERMAP;
			superMapLayerSetting_conv.superMapLayerType = SuperMapLayerType.VECTOR;
			superMapLayerSetting_conv.style = convertStyle(iserver6Layer.style);
			layer_conv = new Layer(superMapLayerSetting_conv);
			// Must run after the Layer exists, because it writes into the object passed in instead
			// of returning a new one.
			convertBaseLayerField(iserver6Layer, layer_conv);
		}
		return layer_conv;
	}

	/**
	 * Builds a grid layer the same way as a vector layer, but with type GRID, the special-value
	 * color, and a style taken from the source's dashStyle field.
	 */
	public static Layer convertGridLayer(UGCGridLayer iserver6Layer) {
		Layer layer_conv = null;
		if (iserver6Layer != null) {
			SuperMapLayerSetting superMapLayerSetting_conv = new SuperMapLayerSetting();
			// 特殊值固定设为透明
			superMapLayerSetting_conv.specialValueColor = convertColor(iserver6Layer.specialColor);
			superMapLayerSetting_conv.specialValueTransparent = true;
			superMapLayerSetting_conv.datasetInfo = convertDatasetInfo(iserver6Layer.datasetInfo);
			superMapLayerSetting_conv.joinItems = convertJoinItems(iserver6Layer.joinItems);
			superMapLayerSetting_conv.layerSettingType = LayerSettingType.SUPERMAP;
			superMapLayerSetting_conv.superMapLayerType = SuperMapLayerType.GRID;
			superMapLayerSetting_conv.style = convertStyle(iserver6Layer.dashStyle);
			layer_conv = new Layer(superMapLayerSetting_conv);
			convertBaseLayerField(iserver6Layer, layer_conv);
		}
		return layer_conv;
	}

	/**
	 * Copies the fields common to every UGC layer kind onto an existing Layer, in place. Does
	 * nothing when either argument is null, so a possibly null layer can be passed without a
	 * check.
	 */
	public static void convertBaseLayerField(UGCLayer iserver6Layer, Layer layer_conv) {
		if (iserver6Layer != null && layer_conv != null) {
			layer_conv.caption = iserver6Layer.caption;
			layer_conv.description = iserver6Layer.description;
			layer_conv.displayFilter = iserver6Layer.displayFilter;
			layer_conv.isSymbolScalable = iserver6Layer.symbolScalable;
			layer_conv.maxScale = iserver6Layer.maxScale;
			layer_conv.minScale = iserver6Layer.minScale;
			layer_conv.minVisibleGeometrySize = iserver6Layer.minVisibleGeometrySize;
			layer_conv.name = iserver6Layer.name;
			layer_conv.opaqueRate = iserver6Layer.opaqueRate;
			layer_conv.queryable = iserver6Layer.queryable;
			layer_conv.symbolScale = iserver6Layer.symbolScale;
			layer_conv.visible = iserver6Layer.visible;
		}
	}

	/**
	 * Builds an image layer. Brightness, contrast, the transparent flag and the transparent color
	 * go into the setting, which gets no style, and the type is IMAGE.
	 */
	public static Layer convertImageLayer(UGCImageLayer iserver6Layer) {
		Layer layer_conv = null;
		if (iserver6Layer != null) {
			SuperMapLayerSetting superMapLayerSetting = new SuperMapLayerSetting();
			superMapLayerSetting.transparentColor = convertColor(iserver6Layer.transparentColor);
			superMapLayerSetting.brightness = iserver6Layer.brightness;
			superMapLayerSetting.contrast = iserver6Layer.contrast;
			superMapLayerSetting.transparent = iserver6Layer.transparent;
			superMapLayerSetting.datasetInfo = convertDatasetInfo(iserver6Layer.datasetInfo);
			superMapLayerSetting.joinItems = convertJoinItems(iserver6Layer.joinItems);
			superMapLayerSetting.layerSettingType = LayerSettingType.SUPERMAP;
			superMapLayerSetting.superMapLayerType = SuperMapLayerType.IMAGE;
			layer_conv = new Layer(superMapLayerSetting);
			convertBaseLayerField(iserver6Layer, layer_conv);
		}
		return layer_conv;
	}
	
	/**
	 * Builds a theme layer only when the source theme is one of the seven kinds convertTheme
	 * handles. A null or unrecognised theme returns null, and in that case the dataset info and
	 * joins are never converted.
	 */
	public static Layer convertThemeLayer(UGCThemeLayer iserver6Layer) {
		Layer layer_conv = null;
		if (iserver6Layer != null) {
			SuperMapLayerSetting originSetting = new SuperMapLayerSetting();
			SuperMapLayerSetting themeSetting;
			if (iserver6Layer.theme != null) {
				Theme theme = convertTheme(iserver6Layer.theme);
				if (theme != null) {
					originSetting.joinItems = convertJoinItems(iserver6Layer.joinItems);
					originSetting.datasetInfo = convertDatasetInfo(iserver6Layer.datasetInfo);
					originSetting.layerSettingType = LayerSettingType.SUPERMAP;
					// The theme setting is built from the converted theme together with the plain
					// setting, so the plain setting's joins, dataset info and type must be filled
					// in before this call.
					themeSetting = new SuperMapLayerSetting(theme, originSetting);
					layer_conv = new Layer(themeSetting);
					convertBaseLayerField(iserver6Layer, layer_conv);
				}
			}
		}
		return layer_conv;
	}

	/**
	 * Copies dataset info: the source name and dataSourceName become datasetName and
	 * datasourceName, the bounds become a Rect2D, and the type goes through the name-based enum
	 * bridge.
	 */
	public static DatasetInfo
			convertDatasetInfo(com.torrerio.services.components.commontypes.DatasetInfo iserver6DatasetInfo) {
		DatasetInfo datasetInfo_conv = null;
		if (iserver6DatasetInfo != null) {
			datasetInfo_conv = new DatasetInfo();
			datasetInfo_conv.bounds = convertRectangle2D(iserver6DatasetInfo.bounds);
			datasetInfo_conv.datasetName = iserver6DatasetInfo.name;
			datasetInfo_conv.datasourceName = iserver6DatasetInfo.dataSourceName;
			datasetInfo_conv.datasetType = convertDatasetType(iserver6DatasetInfo.type);
		}
		return datasetInfo_conv;
	}

	/**
	 * Rebuilds a join item array at the same length, converting each entry. Null entries stay null
	 * at their index, and a null array gives null.
	 */
	public static JoinItem[] convertJoinItems(com.torrerio.services.components.commontypes.JoinItem[] iserver6Items) {
		JoinItem[] joinItems_conv = null;
		if (iserver6Items != null) {
			joinItems_conv = new JoinItem[iserver6Items.length];
			for (int i = 0; i < iserver6Items.length; i++) {
				joinItems_conv[i] = convertJoinItem(iserver6Items[i]);
			}
		}
		return joinItems_conv;
	}

	/**
	 * Copies one join: the table name and filter pass through, and the join type is mapped by
	 * name.
	 */
	public static JoinItem convertJoinItem(com.torrerio.services.components.commontypes.JoinItem iserver6JoinItem) {
		JoinItem joinItem_conv = null;
		if (iserver6JoinItem != null) {
			joinItem_conv = new JoinItem();
			joinItem_conv.foreignTableName = iserver6JoinItem.foreignTableName;
			joinItem_conv.joinFilter = iserver6JoinItem.joinFilter;
			joinItem_conv.joinType = convertJoinType(iserver6JoinItem.joinType);
		}
		return joinItem_conv;
	}

	/**
	 * Converts a world rectangle by its left-bottom and right-top corners. Each corner is
	 * converted on its own, so one can be null while the other is set.
	 */
	public static Rect2D convertRectangle2D(Rectangle2D iserver6Rect2D) {
		Rect2D rect2D_conv = null;
		if (iserver6Rect2D != null) {
			rect2D_conv = new Rect2D();
			rect2D_conv.leftBottom = convertPoint2D(iserver6Rect2D.leftBottom);
			rect2D_conv.rightTop = convertPoint2D(iserver6Rect2D.rightTop);
		}
		return rect2D_conv;
	}
	
	/**
	 * Converts a Rectangle by its left-top and right-bottom corners, the other corner pair from
	 * the one convertRectangle2D uses.
	 */
	public static Rect convertRectangle(com.torrerio.services.components.commontypes.Rectangle iserver6Rect) {
		Rect rect_conv = null;
		if (iserver6Rect != null) {
			rect_conv = new Rect();
			rect_conv.leftTop = convertPoint(iserver6Rect.leftTop);
			rect_conv.rightBottom = convertPoint(iserver6Rect.rightBottom);
		}
		return rect_conv;
	}

	public static DatasetType
			convertDatasetType(com.torrerio.services.components.commontypes.DatasetType iserver6DatasetType) {
		DatasetType datasetType_conv = null;
		if (iserver6DatasetType != null) {
			datasetType_conv = (DatasetType) convertEnum(DatasetType.class, iserver6DatasetType);
		}
		return datasetType_conv;
	}

	public static JoinType convertJoinType(com.torrerio.services.components.commontypes.JoinType iserver6JoinType) {
		JoinType joinType_conv = null;
		if (iserver6JoinType != null) {
			joinType_conv = (JoinType) convertEnum(JoinType.class, iserver6JoinType);
		}
		return joinType_conv;
	}
	
	public static Point convertPoint(com.torrerio.services.components.commontypes.Point iserver6Point) {
		Point result = null;
		if(iserver6Point != null) {
			result = new Point();
			result.x = iserver6Point.x;
			result.y = iserver6Point.y;
		} 
		return result;
	}

	public static Point2D convertPoint2D(com.torrerio.services.components.commontypes.Point2D iserver6Point2D) {
		Point2D result = null;
		if(iserver6Point2D != null) {
			result = new Point2D();
			result.x = iserver6Point2D.x;
			result.y = iserver6Point2D.y;
		} 
		return result;
	}

	/**
	 * Builds query parameters from a source parameter set. Each per-layer query becomes a
	 * QueryLayerParam at the same index, the network type goes through convertGeometryType (so
	 * REGION becomes POLYGON), and the query option selects which parts of the result are
	 * returned. customParams is passed by reference.
	 */
	public static QueryParam convertQueryParameterSet(com.torrerio.services.components.commontypes.QueryParameterSet iSet) {
		QueryParam param = null;
		if (iSet != null) {
			param = new QueryParam();
			param.customParams = iSet.customParams;
			param.expectCount = iSet.expectCount;
			param.networkType = convertGeometryType(iSet.networkType);
			if (iSet.queryParams != null) {
				int paramsLength = iSet.queryParams.length;
				param.queryLayerParams = new QueryLayerParam[paramsLength];
				for (int i = 0; i < paramsLength; i++) {
					param.queryLayerParams[i] = convertQueryParameter(iSet.queryParams[i]);
				}
			}
			param.returnResultSetInfo = convertQueryOption(iSet.queryOption);
			param.startRecord = iSet.startRecord;
		}
		return param;
	}



	/**
	 * Maps a geometry type to a feature type by name, except REGION, which becomes POLYGON
	 * explicitly and never reaches convertEnum. For example, GeometryType.TEXT is looked up under
	 * the name TEXT in FeatureType.
	 */
	public static FeatureType convertGeometryType(GeometryType type) {
		FeatureType featureType = null;
		if(type != null) {
			if(type.equals(GeometryType.REGION)) {
				featureType = FeatureType.POLYGON;
			} else {
				featureType = (FeatureType) convertEnum(FeatureType.class, type);
			} 
		} 
		return featureType;
	}

	/**
	 * Builds one layer query. The name and joins are converted, and an SqlParam is always created,
	 * even when every clause is null: attributeFilter becomes whereClause, groupBy becomes
	 * groupClause and orderBy becomes sortClause.
	 */
	public static QueryLayerParam convertQueryParameter(com.torrerio.services.components.commontypes.QueryParameter iQuery) {
		QueryLayerParam queryLayer = null;
		if (iQuery != null) {
			queryLayer = new QueryLayerParam();
			queryLayer.name = iQuery.name;
			if (iQuery.joinItems != null) {
				int joinLength = iQuery.joinItems.length;
				queryLayer.joinItems = new JoinItem[joinLength];
				for (int i = 0; i < joinLength; i++) {
					queryLayer.joinItems[i] = convertJoinItem(iQuery.joinItems[i]);
				}
			}
			queryLayer.sqlParam = new SqlParam();
			queryLayer.sqlParam.whereClause = iQuery.attributeFilter;
			queryLayer.sqlParam.groupClause = iQuery.groupBy;
			queryLayer.sqlParam.sortClause = iQuery.orderBy;
			// ids and fields are copied with Arrays.copyOf at full length, so the query owns its
			// arrays and later changes to the source arrays don't reach it. A null array leaves
			// the target field unassigned.
			if (iQuery.ids != null) {
				int idsLength = iQuery.ids.length;
				queryLayer.sqlParam.ids = Arrays.copyOf(iQuery.ids, idsLength);
			}
			if (iQuery.fields != null) {
				int fieldLength = iQuery.fields.length;
				queryLayer.sqlParam.returnFields = Arrays.copyOf(iQuery.fields, fieldLength);
			}
		} 
		return queryLayer;
	}

	/**
	 * Maps the three query options to their return-set values; null or any other option gives
	 * null. Each branch tests for null itself because equals is called on the argument.
	 */
	public static ReturnResultSetInfo convertQueryOption(QueryOption iOption) {
		if(iOption != null && iOption.equals(QueryOption.ATTRIBUTE)) {
			return ReturnResultSetInfo.RETURNATTRIBUTE;
		} else if(iOption != null && iOption.equals(QueryOption.ATTRIBUTEANDGEOMETRY)) {
			return ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
		} else if(iOption != null && iOption.equals(QueryOption.GEOMETRY)) {
			return ReturnResultSetInfo.RETURNGEOMETRY;
		} 
		return null;
	}

	/**
	 * Converts a query result: the counts and custom response are copied, and each recordset is
	 * rebuilt at its index through convertRecordset.
	 */
	public static ResultSet convertQueryResult(com.torrerio.services.components.commontypes.QueryResult queryResult) {
		ResultSet resultSet = null;
		if (queryResult != null) {
			resultSet = new ResultSet();
			resultSet.currentCount = queryResult.currentCount;
			resultSet.customResponse = queryResult.customResponse;
			resultSet.totalCount = queryResult.totalCount;
			if (queryResult.recordsets != null) {
				int recodersetLength = queryResult.recordsets.length;
				resultSet.recordSets = new RecordSet[recodersetLength];
				for (int i = 0; i < recodersetLength; i++) {
					resultSet.recordSets[i] = convertRecordset(queryResult.recordsets[i]);
				}
			}
		} 
		return resultSet;
	}

	/**
	 * Converts one recordset. The dataset name becomes layerName, each feature becomes a Record,
	 * and field names and captions are copied with Arrays.copyOf. Field types are mapped one by
	 * one, so a type with no name match leaves null at that index.
	 */
	public static RecordSet convertRecordset(com.torrerio.services.components.commontypes.Recordset recordset) {
		RecordSet recordSet = null;
		if (recordset != null) {
			recordSet = new RecordSet(); 
			recordSet.layerName = recordset.datasetName;
			if (recordset.features != null) {
				int recordLength = recordset.features.length;
				recordSet.records = new Record[recordLength];
				for (int i = 0; i < recordLength; i++) {
					recordSet.records[i] = convertFeature(recordset.features[i]);
				}
			}
			if (recordset.fieldCaptions != null) {
				int fieldCaptionsLength = recordset.fieldCaptions.length;
				recordSet.returnFieldCaptions = Arrays.copyOf(recordset.fieldCaptions, fieldCaptionsLength);
			}
			if (recordset.fields != null) {
				int fieldsLength = recordset.fields.length;
				recordSet.returnFields = Arrays.copyOf(recordset.fields, fieldsLength);
			}
			if (recordset.fieldTypes != null) {
				int fieldTypesLength = recordset.fieldTypes.length;
				recordSet.returnFieldTypes = new FieldType[fieldTypesLength];
				for (int i = 0; i < fieldTypesLength; i++) {
					recordSet.returnFieldTypes[i] = convertFieldType(recordset.fieldTypes[i]);
				}
			}
		} 
		return recordSet;
	}

	/**
	 * Turns a feature into a Record that holds its own copy of the field values, the converted
	 * shape and a center point.
	 */
	public static Record convertFeature(Feature feature) {
		Record record = null;
		if (feature != null) {
			record = new Record();
			if (feature.fieldValues != null) { 
				int fieldLength = feature.fieldValues.length;
				record.fieldValues = Arrays.copyOf(feature.fieldValues, fieldLength);
			}
			record.shape = convertGeometry(feature.geometry);
			// A center is set only when the feature has geometry. Text geometry uses its first
			// point, so it needs at least one point or the indexing throws; other types ask the
			// geometry for its center through getCenter.
			if(feature.geometry != null){
				if(GeometryType.TEXT.equals(feature.geometry.type)){
					record.center = convertPoint2D(feature.geometry.points[0]);
				}else{
					record.center = convertPoint2D(feature.geometry.getCenter());
				}
			}
		}
		return record;
	}
	
	public static FieldType convertFieldType(com.torrerio.services.components.commontypes.FieldType fieldType) {
		FieldType fieldType_conv = null;
		if (fieldType != null) {
			fieldType_conv = (FieldType) convertEnum(FieldType.class, fieldType);
		}
		return fieldType_conv;
	}

	/**
	 * Converts a geometry. The type goes through convertGeometryType, the points are rebuilt one
	 * by one, and parts is assigned by reference, so both geometries share that array.
	 */
	public static Geometry convertGeometry(com.torrerio.services.components.commontypes.Geometry iGeometry) {
		Geometry result = null;
		if(iGeometry != null){
			result = new Geometry();
			result.feature = convertGeometryType(iGeometry.type);
			result.id = iGeometry.id;
			result.parts = iGeometry.parts;
			if(iGeometry.points!=null){
				result.point2Ds = new Point2D[iGeometry.points.length];
				for(int i = 0;i<iGeometry.points.length;i++){
					result.point2Ds[i] = convertPoint2D(iGeometry.points[i]);
				}
			}
		} 
		return result;
	}
	
	/**
	 * Copies an edit result: bounds becomes editBounds, and the ids array is shared by reference.
	 */
	public static EditResult convertEditResult(com.torrerio.services.components.commontypes.EditResult iResult) {
		EditResult result = null;
		if(iResult != null){
			result = new EditResult();
			result.editBounds = convertRectangle2D(iResult.bounds);
			result.ids = iResult.ids;
			result.message = iResult.message;
			result.succeed = iResult.succeed;
		}
		return result;
	}

	/**
	 * Converts a feature into an Entity. Unlike convertFeature, the field names and values are
	 * shared by reference, the id comes from getID(), and no center is computed.
	 */
	public static Entity convertFeatureToEntity(Feature feature) {
		Entity entity = null;
		if(feature != null){
			entity = new Entity();
			entity.fieldNames = feature.fieldNames;
			entity.fieldValues = feature.fieldValues;
			entity.id = feature.getID();
			entity.shape = convertGeometry(feature.geometry);
		}
		return entity;
	}
	
	/**
	 * Copies the outcome of an overlay analysis; the source dataset field becomes
	 * resultDatasetName.
	 */
	public static OverlayResult convertOverlayResult(DatasetSpatialAnalystResult result) {
		OverlayResult overlayResult = null;
		if (result != null) {
			overlayResult = new OverlayResult();
			overlayResult.succeed = result.succeed;
			overlayResult.resultDatasetName = result.dataset;
			overlayResult.message = result.message;
		}
		return overlayResult;
	}

	public static MeasureResult convertMeasureResult(com.torrerio.services.components.commontypes.MeasureResult iMeasureResult) {
		MeasureResult measureResult = null;
		if (iMeasureResult != null) {
			measureResult = new MeasureResult();
			measureResult.area = iMeasureResult.area;
			measureResult.distance = iMeasureResult.distance;
		}
		return measureResult;
	}

	/**
	 * Only the unit is carried over from the measure parameter, through the name-based Units
	 * bridge.
	 */
	public static MeasureParam convertMeasureParameter(com.torrerio.services.components.commontypes.MeasureParameter iParameter) {
		MeasureParam param = null;
		if (iParameter != null) {
			param = new MeasureParam();
			param.expectedUnit = convertUnit(iParameter.unit);
		}
		return param;
	}

	public static Units convertUnit(Unit unit) {
		Units ex_conv = null;
		if (unit != null) {
			ex_conv = (Units) convertEnum(Units.class, unit);
		}
		return ex_conv;
	}
	
	/**
	 * Packs paths into parallel arrays of a NetworkAnalystResult, where index i holds path i in
	 * edges, nodes, pathGuides, weights and, when a route exists, paths. Edge and node ID arrays
	 * are shared by reference, and stops is set to null. Null or empty input gives null.
	 */
	public static NetworkAnalystResult convertPaths(Paths paths) {
		NetworkAnalystResult result = null;
		if(paths != null && paths.size() >0){
			result = new NetworkAnalystResult();
			int resultNum = paths.size();
			result.edges = new int[resultNum][];
			result.nodes = new int[resultNum][];
			result.pathGuides = new PathGuide[resultNum];
			result.stops = null;
			result.weights = new double[resultNum];
			for(int i = 0; i<resultNum;i++){
				Path path = paths.get(i);
				result.edges[i] = path.edgeIDs;
				result.nodes[i] = path.nodeIDs;
				// A path without guide items leaves a null guide at its index; otherwise a new
				// guide holds each item, converted in order.
				if(path.pathGuideItems != null){
					result.pathGuides[i] = new PathGuide();
					int length = path.pathGuideItems.length;
					result.pathGuides[i].items = new PathGuideItem[length];
					for(int j = 0;j<length;j++){
						result.pathGuides[i].items[j] = convertPathGuideItem(path.pathGuideItems[j]);
					}
				}else{
					result.pathGuides[i] = null;
				}
				// The paths array is created only when the first route appears, sized for all
				// results. With three paths and a route only on the second, paths ends as [null,
				// geometry, null]; with no routes at all, paths is never assigned here.
				if(path.route !=null){
					if(result.paths == null){
						result.paths = new Geometry[resultNum];
					}
					result.paths[i] = convertRoute(path.route);
				}else if(result.paths != null){
					result.paths[i] = null;
				}
				result.weights[i] = path.weight;
			}
		}
		return result;
	}

	public static PathGuideItem convertPathGuideItem(com.torrerio.services.components.commontypes.PathGuideItem item) {
		PathGuideItem result = null;
		if(item != null){
			result = new PathGuideItem();
			result.bounds = convertRectangle2D(item.bounds);
			result.directionType = convertDirectionType(item.directionType);
			result.distance = item.distance;
			result.id = item.id;
			result.index = item.index;
			result.isEdge = item.isEdge;
			result.isStop = item.isStop;
			result.length = item.length;
			result.name = item.name;
			result.sideType = convertSideType(item.sideType);
			result.turnAngle = item.turnAngle;
			result.turnType = convertTurnType(item.turnType);
			result.weight = item.weight;
		}
		return result;
	}

	public static DirectionType convertDirectionType(com.torrerio.services.components.commontypes.DirectionType type) {
		DirectionType result = null;
		if(type !=null){
			result = (DirectionType) convertEnum(DirectionType.class, type);
		} 
		return result;
	}

	public static SideType convertSideType(com.torrerio.services.components.commontypes.SideType sideType) {
		SideType result = null;
		if(sideType != null){
			result = (SideType) convertEnum( SideType.class, sideType);
		} 
		return result;
	}

	public static TurnType convertTurnType(com.torrerio.services.components.commontypes.TurnType type) {
		TurnType result = null;
		if(type != null){
			result = (TurnType) convertEnum(TurnType.class, type);
		} 
		return result;
	}

	/**
	 * Turns a route into a Geometry: the points are converted one by one, parts is shared by
	 * reference, and the type is mapped through convertGeometryType, so REGION becomes POLYGON.
	 */
	public static Geometry convertRoute(Route route) {
		Geometry geometry = null;
		if(route != null){
			geometry = new Geometry();
			geometry.parts = route.parts;
			if(route.points != null){
				int length = route.points.length;
				geometry.point2Ds = new Point2D[length];
				for(int i = 0; i<length; i++){
					geometry.point2Ds[i] = convertPoint2D(route.points[i]);
				}
			}
			geometry.id = route.id;
			geometry.feature = convertGeometryType(route.type);
		} 
		return geometry;
	}

	/**
	 * Same packing as convertPaths, applied to TSPPath entries, plus a stops array with one entry
	 * per path.
	 */
	public static NetworkAnalystResult convertTSPPaths(TSPPaths tspPaths) {
		NetworkAnalystResult result = null;
		if(tspPaths != null && tspPaths.size() > 0){
			result = new NetworkAnalystResult();
			int resultNum = tspPaths.size();
			result.edges = new int[resultNum][];
			result.nodes = new int[resultNum][];
			result.pathGuides = new PathGuide[resultNum];
			result.stops = new int[resultNum][];
			result.weights = new double[resultNum];
			for(int i = 0; i<resultNum ; i++){
				TSPPath tspPath = tspPaths.get(i);
				result.edges[i] = tspPath.edgeIDs;
				result.nodes[i] = tspPath.nodeIDs;
				if(tspPath.pathGuideItems != null){
					result.pathGuides[i] = new PathGuide();
					int itemLength = tspPath.pathGuideItems.length;
					result.pathGuides[i].items = new PathGuideItem[itemLength];
					for(int j = 0; j<itemLength; j++){
						result.pathGuides[i].items[j] = convertPathGuideItem(tspPath.pathGuideItems[j]);
					}
				}else{
					result.pathGuides[i] = null;
				}
				if(tspPath.route != null){
					if(result.paths == null){
						result.paths = new Geometry[resultNum];
					}
					result.paths[i] = convertRoute(tspPath.route);
				}
				// Stop indexes are copied element by element into a new array, so the result
				// doesn't share the source array. A null stopIndexes leaves null at that index.
				if(tspPath.stopIndexes != null){
					int indexLength = tspPath.stopIndexes.length;
					result.stops[i] = new int[indexLength];
					for(int j = 0; j < indexLength; j++){
						result.stops[i][j] = tspPath.stopIndexes[j];
					}
				}
				result.weights[i] = tspPath.weight;
			}
		}
		return result;
	}

	/**
	 * Same packing as convertPaths, applied to closest-facility paths; stops are filled from each
	 * path's stopWeights.
	 */
	public static NetworkAnalystResult convertClosestFacilityPaths(ClosestFacilityPaths<?> closestFacilityPaths) {
		NetworkAnalystResult result = null;
		if(closestFacilityPaths != null && closestFacilityPaths.size() > 0){
			result = new NetworkAnalystResult();
			int resultNum = closestFacilityPaths.size();
			result.edges = new int[resultNum][];
			result.nodes = new int[resultNum][];
			result.pathGuides = new PathGuide[resultNum];
			result.stops = new int[resultNum][];
			result.weights = new double[resultNum];
			for(int i = 0;i<resultNum;i++){
				ClosestFacilityPath cfPath = closestFacilityPaths.get(i);
				result.edges[i] = cfPath.edgeIDs;
				result.nodes[i] = cfPath.nodeIDs;
				if(cfPath.pathGuideItems != null){
					result.pathGuides[i] = new PathGuide();
					int guideLength = cfPath.pathGuideItems.length;
					result.pathGuides[i].items = new PathGuideItem[guideLength];
					for(int j = 0; j<guideLength; j++){
						result.pathGuides[i].items[j] = convertPathGuideItem(cfPath.pathGuideItems[j]);
					}
				}else{
					result.pathGuides[i] = null;
				}
				if(cfPath.route != null){
					if(result.paths == null){
						result.paths = new Geometry[resultNum];
					}
					result.paths[i] = convertRoute(cfPath.route);
				}
				if(cfPath.stopWeights != null){
					int weightLength = cfPath.stopWeights.length;
					result.stops[i] = new int[weightLength];
					for(int j = 0; j < weightLength;j ++){
						// Each stop weight is a double cast to int, which truncates toward zero:
						// 2.7 becomes 2 and -1.5 becomes -1.
						result.stops[i][j] = (int)cfPath.stopWeights[j];
					}
				}
				result.weights[i] = cfPath.weight;
			}
		}
		return result;
	}

	/**
	 * Converts service area results into one ServiceAreaResult with parallel arrays, one entry per
	 * area. Null input gives null; an empty list gives a result object on which none of these
	 * arrays is set here.
	 */
	public static ServiceAreaResult convertServiceAreaResult(ServiceAreaResults<com.torrerio.services.components.commontypes.ServiceAreaResult> serviceAreaResults) {
		ServiceAreaResult result = null;
		if(serviceAreaResults !=null){
			result = new ServiceAreaResult();
			int resultNum = serviceAreaResults.size();
			if(resultNum >0){
				result.weights = null;
				result.areaRegions = new Geometry[resultNum];
				result.edges = new int[resultNum][];
				result.nodes = new int[resultNum][];
				// weights 没有对应，不传递
				for(int i =0 ;i<resultNum; i++){
					result.areaRegions[i] = convertGeometry(serviceAreaResults.get(i).serviceRegion);
					result.edges[i] = serviceAreaResults.get(i).edgeIDs;
					result.nodes[i] = serviceAreaResults.get(i).nodeIDs;
					// Only the first route of an area is kept. An area with no routes leaves null
					// in paths, which is created when the first area that has a route appears.
					if(serviceAreaResults.get(i).routes != null 
							&& serviceAreaResults.get(i).routes.length >0 ){
						if(result.paths == null){
							result.paths = new Geometry[resultNum];
						}
						result.paths[i] = convertGeometry(serviceAreaResults.get(i).routes[0]);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Name-based enum bridge for the statistic mode; null or no match gives null.
	 */
	public static StatisticMode convertStatisticMode(com.torrerio.services.components.commontypes.StatisticMode statisticMode) {
		StatisticMode statisticMode_conv = null;
		if (statisticMode != null) {
			statisticMode_conv = (StatisticMode)convertEnum( StatisticMode.class, statisticMode);
		}
		return statisticMode_conv;
	}


	/**
	 * Copies interpolation settings: the bounds are converted, the search mode goes through the
	 * explicit convertSearchMode mapping, and the count, resolution and radius pass through
	 * unchanged.
	 */
	public static InterpolationParameter convertInterpolationParameter(com.torrerio.services.components.commontypes.InterpolationParameter parameter) {
		InterpolationParameter parameter_conv = null;
		if (parameter != null) {
			parameter_conv = new InterpolationParameter();
			parameter_conv.bounds = convertRectangle2D(parameter.bounds);
			// 插值算法固定映射为IDW
			parameter_conv.interpolationAlgorithmType = InterpolationAlgorithmType.IDW;
			parameter_conv.expectedCount = parameter.expectedCount;
			parameter_conv.resolution = parameter.resolution;
			parameter_conv.searchMode = convertSearchMode(parameter.searchMode);
			parameter_conv.searchRadius = parameter.searchRadius;
		}
		return parameter_conv;
	}

	/**
	 * Maps search modes one by one, since the source names contain underscores
	 * (KDTREE_FIXED_COUNT) where the target names don't (KDTREEFIXEDCOUNT). equals is called on
	 * the constants, so a null argument fails every test; null or any unlisted mode returns null.
	 */
	public static SearchMode convertSearchMode(com.torrerio.services.components.commontypes.SearchMode searchMode1) {
		if (com.torrerio.services.components.commontypes.SearchMode.KDTREE_FIXED_COUNT.equals(searchMode1)) {
			return SearchMode.KDTREEFIXEDCOUNT;
		} else if (com.torrerio.services.components.commontypes.SearchMode.KDTREE_FIXED_RADIUS.equals(searchMode1)) {
			return SearchMode.KDTREEFIXEDRADIUS;
		} else if (com.torrerio.services.components.commontypes.SearchMode.NONE.equals(searchMode1)) {
			return SearchMode.NONE;
		} else if (com.torrerio.services.components.commontypes.SearchMode.QUADTREE.equals(searchMode1)) {
			return SearchMode.QUADTREE;
		}
		return null;
	}

	/**
	 * Maps pixel formats explicitly. Several names change: UBIT1 becomes BIT1, RGB becomes BIT24,
	 * UBIT4 becomes BIT4 and UBIT8 becomes BIT8. A null or unlisted format gives null.
	 */
	public static PixelFormat convertPixelFormat(com.torrerio.services.components.commontypes.PixelFormat pixelFormat) {
		PixelFormat pixelFormat_conv = null;
		if (com.torrerio.services.components.commontypes.PixelFormat.BIT16.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT16;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.BIT32.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT32;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.BIT64.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT64;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.DOUBLE.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.DOUBLE;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.SINGLE.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.SINGLE;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.UBIT1.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT1;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.RGB.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT24;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.UBIT32.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT32;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.UBIT4.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT4;
		} else if (com.torrerio.services.components.commontypes.PixelFormat.UBIT8.equals(pixelFormat)) {
			pixelFormat_conv = PixelFormat.BIT8;
		}
		return pixelFormat_conv;
	}

}
