/*
 * Translates geometries, styles, text styles, projected coordinate systems, thematic map
 * definitions, layers, and field and join metadata between the service model and the engine model.
 * Geometry going to the engine passes through getUGOGeometry, which picks a builder by type tag
 * and Java class. Geometry coming back passes through getGeometry, which flattens every part into
 * one points array plus a parts array holding each part's point count. The style converters
 * getStyle, getUGOStyle and setStyle, together with the text style pair, are reused by the
 * geometry, theme and layer converters, so their guards shape all of those results. The only
 * static state is a resource bundle and a logger, but a few set* methods also write back into
 * their source: setThemeRange raises a non-positive precision to 0.1, and setThemeGridRange clears
 * reverseColor after applying it.
 */
package com.torrerio.services.providers.util;

import com.google.common.base.Stopwatch;
import com.torrerio.analyst.spatialanalyst.BufferRadiusUnit;
import com.torrerio.data.BoundingBox;
import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoDatum;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoPrimeMeridian;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoSpatialRefType;
import com.torrerio.data.GeoSpheroid;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.GeoText;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Size2D;
import com.torrerio.data.TextAlignment;
import com.torrerio.data.TextPart;
import com.torrerio.data.TextStyle;
import com.torrerio.mapping.FieldValuesDisplayFilter;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.GraphAxesTextDisplayMode;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.LabelMatrix;
import com.torrerio.mapping.LabelMatrixImageCell;
import com.torrerio.mapping.LabelMatrixSymbolCell;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerChart;
import com.torrerio.mapping.LayerSetting;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingType;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.mapping.MixedTextStyle;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGraphTextFormat;
import com.torrerio.mapping.ThemeGraphType;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.components.commontypes.AlongLineDirection;
import com.torrerio.services.components.commontypes.BoundingBox3D;
import com.torrerio.services.components.commontypes.CodeInfo;
import com.torrerio.services.components.commontypes.ColorSpaceType;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.FieldValuesDisplayMode;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GraphTextFormat;
import com.torrerio.services.components.commontypes.GridType;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.components.commontypes.LabelImageCell;
import com.torrerio.services.components.commontypes.LabelMatrixCell;
import com.torrerio.services.components.commontypes.LabelMixedTextStyle;
import com.torrerio.services.components.commontypes.LabelOverLengthMode;
import com.torrerio.services.components.commontypes.LabelSymbolCell;
import com.torrerio.services.components.commontypes.LabelThemeCell;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.RangeInfo;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.RangeType;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeGridRangeItem;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.ThemeLabelItem;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCChartLayer;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.text.ExtendedMessageFormat;
import org.slf4j.cal10n.LocLogger;

/**
 * Static converters between the service-side commontypes objects and the com.torrerio.data and
 * com.torrerio.mapping objects, in both directions. The private constructor keeps the class from
 * being instantiated. Most get* methods build a new object, while the set* methods write into a
 * target object the caller supplies. The set* methods mostly change a target field only when the
 * source value is present or positive, so a source that leaves a field empty keeps whatever the
 * target already holds.
 */
public final class CommontypesConversion {
	/**
	 * Message bundle keyed by this class's name. It supplies the localized text for every
	 * IllegalArgumentException thrown here and for the debug and warning log lines, and it also
	 * backs the logger below.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.CommontypesConversion");
	/**
	 * Localized logger built on the bundle above. It records the timing of the slower EPSG lookup
	 * in getPrjCoordSys, the failures that toGeoCoordSys raises and getUGOPrjCoordSys swallows,
	 * layers without a theme or dataset, and the exceptions that setThemeLabel catches.
	 */
	private static LocLogger logger = LogUtil.getLocLogger(CommontypesConversion.class, resourceManager);

	private CommontypesConversion() {
		// utility class
	}

	/**
	 * Null input returns an engine GeoStyle with its own defaults instead of null. The copy goes
	 * through setStyle, so a source field that fails setStyle's guards, such as a negative
	 * lineWidth or a null line colour, leaves the new style's default in place rather than the
	 * source value.
	 */
	public static GeoStyle getUGOStyle(Style style) {
		GeoStyle geoStyle = new GeoStyle();

		if (style == null) {
			return geoStyle;
		}

		setStyle(style, geoStyle);

		return geoStyle;
	}

	/**
	 * Null input returns a fresh service Style with its defaults, so callers never receive null.
	 * Colours pass through ColorUtil.from and every other field is copied directly, except marker
	 * size and gradient mode, which follow their own rules below.
	 */
	public static Style getStyle(GeoStyle geoStyle) {
		Style style = new Style();

		if (geoStyle == null) {
			return style;
		}

		style.lineColor = ColorUtil.from(geoStyle.getLineColor());
		style.markerAngle = geoStyle.getMarkerAngle();
		// A non-square marker keeps both sides: a 4 by 6 engine marker sets markerWidth 4 and
		// markerHeight 6 and leaves markerSize untouched. Tool.equal is the equality test, so
		// sides it judges equal fall through to the single-size branch.
		if (geoStyle.getMarkerSize().getWidth() > 0 && geoStyle.getMarkerSize().getHeight() > 0 && !Tool.equal(geoStyle.getMarkerSize().getWidth(), geoStyle.getMarkerSize().getHeight())) {
			style.markerWidth = geoStyle.getMarkerSize().getWidth();
			style.markerHeight = geoStyle.getMarkerSize().getHeight();
		} else if (geoStyle.getMarkerSize().getWidth() >= 0) {
			// Square or partly unset markers collapse to one size, the larger side. A 5 by 5
			// marker gives markerSize 5. A 0 by 7 marker also reaches here, because the first test
			// needs both sides positive, and gives 7. A negative width skips both branches and
			// leaves markerSize at its default.
			style.markerSize = Math.max(geoStyle.getMarkerSize().getHeight(), geoStyle.getMarkerSize().getWidth());
		}
		style.markerSymbolID = geoStyle.getMarkerSymbolID();
		style.lineSymbolID = geoStyle.getLineSymbolID();
		style.lineWidth = geoStyle.getLineWidth();
		style.fillBackColor = ColorUtil.from(geoStyle.getFillBackColor());
		style.fillBackOpaque = geoStyle.getFillBackOpaque();
		style.fillForeColor = ColorUtil.from(geoStyle.getFillForeColor());
		style.fillSymbolID = geoStyle.getFillSymbolID();

		style.fillGradientAngle = geoStyle.getFillGradientAngle();
		style.fillGradientOffsetRatioX = geoStyle.getFillGradientOffsetRatioX();
		style.fillGradientOffsetRatioY = geoStyle.getFillGradientOffsetRatioY();
		// The gradient mode is matched by constant name. Any exception is caught and mapped to
		// NONE, so this field never makes the conversion fail. That covers a name with no service
		// counterpart, and a null engine mode whose name() call throws NullPointerException.
		try {
			style.fillGradientMode = FillGradientMode.valueOf(FillGradientMode.class, geoStyle.getFillGradientMode().name());
		} catch (Exception e) {
			style.fillGradientMode = FillGradientMode.NONE;
		}

		style.fillOpaqueRate = geoStyle.getFillOpaqueRate();
		return style;
	}

	/**
	 * Null input yields a default engine TextStyle. Alignment is parsed by constant name, and
	 * colours are rebuilt as java.awt.Color with red, green, blue and alpha. The remaining flags
	 * and numbers are copied as they are; only colours, alignment and the two font sizes are
	 * guarded.
	 */
	public static TextStyle getUGOTextStyle(com.torrerio.services.components.commontypes.TextStyle textStyle) {
		TextStyle textStyle2 = new TextStyle();
		if (textStyle != null) {
			if (textStyle.align != null) {
				textStyle2.setAlignment((TextAlignment) TextAlignment.parse(TextAlignment.class, textStyle.align.name()));
			}
			if (textStyle.backColor != null) {
				textStyle2.setBackColor(new Color(textStyle.backColor.getRed(), textStyle.backColor.getGreen(), textStyle.backColor.getBlue(), textStyle.backColor.getAlpha()));
			}
			textStyle2.setBackOpaque(textStyle.backOpaque);
			textStyle2.setBold(textStyle.bold);
			// A font height or width of 0 or below is treated as unset, so the engine's default
			// size stays and negative sizes are never written through this method.
			if (textStyle.fontHeight > 0) {
				textStyle2.setFontHeight(textStyle.fontHeight);
			}
			textStyle2.setFontName(textStyle.fontName);
			textStyle2.setFontScale(textStyle.fontScale);
			if (textStyle.fontWidth > 0) {
				textStyle2.setFontWidth(textStyle.fontWidth);
			}
			if (textStyle.foreColor != null) {
				textStyle2.setForeColor(new Color(textStyle.foreColor.getRed(), textStyle.foreColor.getGreen(), textStyle.foreColor.getBlue(), textStyle.foreColor.getAlpha()));
			}
			textStyle2.setItalic(textStyle.italic);
			textStyle2.setItalicAngle(textStyle.italicAngle);
			textStyle2.setOpaqueRate(textStyle.opaqueRate);
			textStyle2.setOutline(textStyle.outline);
			textStyle2.setRotation(textStyle.rotation);
			textStyle2.setShadow(textStyle.shadow);
			textStyle2.setSizeFixed(textStyle.sizeFixed);
			textStyle2.setStrikeout(textStyle.strikeout);
			textStyle2.setUnderline(textStyle.underline);
			textStyle2.setWeight(textStyle.fontWeight);
		}

		return textStyle2;

	}

	/**
	 * Reverse of getUGOTextStyle for a non-null engine style. Alignment, background colour and
	 * foreground colour are read without null checks, so the engine style must carry all three.
	 * Null input returns a default service TextStyle.
	 */
	public static com.torrerio.services.components.commontypes.TextStyle getTextStyle(TextStyle textStyle) {
		com.torrerio.services.components.commontypes.TextStyle textStyle2 = new com.torrerio.services.components.commontypes.TextStyle();
		if (textStyle != null) {
			// The service alignment is looked up by the engine constant's name with Enum.valueOf,
			// which throws IllegalArgumentException if that name is absent from the service enum.
			textStyle2.align = com.torrerio.services.components.commontypes.TextAlignment.valueOf(com.torrerio.services.components.commontypes.TextAlignment.class, textStyle.getAlignment().name());

			Color backcolor = textStyle.getBackColor();
			textStyle2.backColor = new com.torrerio.services.components.commontypes.Color(backcolor.getRed(), backcolor.getGreen(), backcolor.getBlue(), backcolor.getAlpha());

			textStyle2.bold = textStyle.getBold();

			Color foreColor = textStyle.getForeColor();
			textStyle2.foreColor = new com.torrerio.services.components.commontypes.Color(foreColor.getRed(), foreColor.getGreen(), foreColor.getBlue(), foreColor.getAlpha());

			textStyle2.sizeFixed = textStyle.isSizeFixed();
			textStyle2.fontScale = textStyle.getFontScale();
			textStyle2.fontHeight = textStyle.getFontHeight();
			textStyle2.fontName = textStyle.getFontName();
			textStyle2.fontWidth = textStyle.getFontWidth();
			textStyle2.italic = textStyle.getItalic();
			textStyle2.outline = textStyle.getOutline();
			textStyle2.rotation = textStyle.getRotation();
			textStyle2.shadow = textStyle.getShadow();
			textStyle2.strikeout = textStyle.getStrikeout();
			textStyle2.backOpaque = textStyle.getBackOpaque();
			textStyle2.underline = textStyle.getUnderline();
			textStyle2.fontWeight = textStyle.getWeight();
			textStyle2.opaqueRate = textStyle.getOpaqueRate();
		}

		return textStyle2;
	}

	/**
	 * Entry point for service-to-engine geometry. Branch order matters: POINT is taken first, then
	 * LINEM routes, TEXT, the CAD shapes and then any Geometry3D. Only the rest is split into
	 * parts and built as a line, a region, or a shape guessed from its point count.
	 */
	public static com.torrerio.data.Geometry getUGOGeometry(com.torrerio.services.components.commontypes.Geometry geometry) {
		// Ordinary geometries need at least one point, but CAD shapes and routes pass this check
		// even without points. Example: a LINE with an empty points array returns null, while a
		// GeoCircle with no points continues to toCadGeometry, which builds it from its centre and
		// radius.
		if (null == geometry || ((null == geometry.points || geometry.points.length < 1) && !com.torrerio.services.components.commontypes.Geometry.isGeometryCAD(geometry) && !(geometry instanceof Route))) {
			return null;
		}

		com.torrerio.data.Geometry ugoGeometry = null;

		// Only the first point is used; any further points of a POINT geometry are ignored. The
		// service id is copied onto the new GeoPoint.
		if (GeometryType.POINT.equals(geometry.type)) {
			ugoGeometry = new com.torrerio.data.GeoPoint(geometry.points[0].x, geometry.points[0].y);
			ugoGeometry.setID(geometry.id);
			return ugoGeometry;
		} else if (GeometryType.LINEM.equals(geometry.type) && geometry instanceof Route) {
			// A LINEM tag leads here only when the object really is a Route. A LINEM geometry of
			// another class falls through to the later branches and ends in the point-count guess.
			Route route = (Route) geometry;
			return toGeoLineM(route);
		} else if (GeometryType.TEXT.equals(geometry.type)) {
			return toGeoText(geometry);
		} else if (com.torrerio.services.components.commontypes.Geometry.isGeometryCAD(geometry)) {
			return toCadGeometry(geometry);
		} else if (geometry instanceof Geometry3D) {
			// Tested after the CAD check, so a 3D geometry is converted here only when
			// isGeometryCAD rejects it. Service models, being Geometry3D objects, reach
			// toGeometry3D through this branch.
			return toGeometry3D((Geometry3D) geometry);
		} else {
			// The parts array decides the split (see splitToPoint2Ds). The line and region
			// branches below add the split parts in order and copy the service id.
			List<Point2Ds> list = splitToPoint2Ds(geometry);
			if (GeometryType.LINE.equals(geometry.type)) {
				GeoLine geoLine = new GeoLine();
				for (Point2Ds p2ds : list) {
					geoLine.addPart(p2ds);
				}
				geoLine.setID(geometry.id);
				return geoLine;
			} else if (GeometryType.REGION.equals(geometry.type)) {
				GeoRegion geoRegion = new GeoRegion();
				for (Point2Ds p2ds : list) {
					geoRegion.addPart(p2ds);
				}
				geoRegion.setID(geometry.id);
				return geoRegion;
			} else if (GeometryType.GEOMODEL.equals(geometry.type) && geometry instanceof GeoModel) {
				com.torrerio.data.GeoModel geoModel = new com.torrerio.data.GeoModel();
				copyGeoModel(geoModel, (GeoModel) geometry);
				return geoModel;
			} else {
				// Untagged or unrecognised 2D types are guessed from the raw point count: 1 point
				// gives a GeoPoint, 2 give a GeoLine, and 3 or more give a GeoRegion. Example: a
				// geometry with a null type and 4 points comes back as a one-part GeoRegion.
				if (geometry.points.length == 1) {
					ugoGeometry = new GeoPoint(geometry.points[0].x, geometry.points[0].y);
				} else if (geometry.points.length == 2) {
					ugoGeometry = new GeoLine();
					for (Point2Ds p2ds : list) {
						((GeoLine) ugoGeometry).addPart(p2ds);
					}
				} else {
					ugoGeometry = new GeoRegion();
					for (Point2Ds p2ds : list) {
						((GeoRegion) ugoGeometry).addPart(p2ds);
					}
				}
				ugoGeometry.setID(geometry.id);
				return ugoGeometry;
			}
		}
	}

	/**
	 * 获取编辑后的 Geometry
	 *
	 * @param ugoGeometry
	 * @param geometry
	 * @return
	 */
	public static com.torrerio.data.Geometry getUGOGeometryForEdit(com.torrerio.data.Geometry ugoGeometry, com.torrerio.services.components.commontypes.Geometry geometry) {
		// When both sides are models, the existing engine model is updated in place and returned.
		// Engine state that copyGeoModel does not touch survives the edit, and a negative service
		// id keeps the model's current ID. Any other pairing ignores ugoGeometry and builds a new
		// engine geometry through getUGOGeometry.
		if (geometry instanceof GeoModel && ugoGeometry instanceof com.torrerio.data.GeoModel) {
			com.torrerio.data.GeoModel geoModel = (com.torrerio.data.GeoModel) ugoGeometry;
			copyGeoModel(geoModel, (GeoModel) geometry);
			return geoModel;
		}

		return getUGOGeometry(geometry);
	}

	/**
	 * Each branch needs both the type tag and the matching service class. A tag whose object is of
	 * another class, such as CIRCLE on a GeoArc, matches no branch and returns null. Angles, axes,
	 * radii and rotation pass through unchanged, and the id is copied onto every shape built.
	 */
	private static com.torrerio.data.Geometry toCadGeometry(com.torrerio.services.components.commontypes.Geometry geometry) {
		com.torrerio.data.Geometry ugoGeometry = null;
		if (GeometryType.ARC.equals(geometry.type) && geometry instanceof GeoArc) {
			GeoArc geoArc = (GeoArc) geometry;
			Point2D pt = new Point2D(geoArc.center.x, geoArc.center.y);
			// An arc is rebuilt from its centre, radius, start angle and sweep angle, in that
			// constructor order.
			com.torrerio.data.GeoArc geoArc1 = new com.torrerio.data.GeoArc(pt, geoArc.radius, geoArc.startAngle, geoArc.sweepAngle);
			geoArc1.setID(geoArc.id);
			ugoGeometry = geoArc1;
		} else if (GeometryType.BSPLINE.equals(geometry.type) && geometry instanceof GeoBSpline) {
			GeoBSpline geoBSpline = (GeoBSpline) geometry;
			// Control points go through getUGOPoint2Ds, which keeps their order and count;
			// B-splines, cardinal splines and curves are all rebuilt this way.
			Point2Ds p2Ds = getUGOPoint2Ds(geoBSpline.controlPoints);
			com.torrerio.data.GeoBSpline geoBSpline1 = new com.torrerio.data.GeoBSpline(p2Ds);
			geoBSpline1.setID(geoBSpline.id);
			ugoGeometry = geoBSpline1;
		} else if (GeometryType.CARDINAL.equals(geometry.type) && geometry instanceof GeoCardinal) {
			GeoCardinal geoCardinal = (GeoCardinal) geometry;
			Point2Ds p2Ds = getUGOPoint2Ds(geoCardinal.controlPoints);
			com.torrerio.data.GeoCardinal geoCardinal1 = new com.torrerio.data.GeoCardinal(p2Ds);
			geoCardinal1.setID(geoCardinal.id);
			ugoGeometry = geoCardinal1;
		} else if (GeometryType.CHORD.equals(geometry.type) && geometry instanceof GeoChord) {
			GeoChord geoChord = (GeoChord) geometry;
			Point2D pt = new Point2D(geoChord.center.x, geoChord.center.y);
			// The chord, ellipse, elliptic arc and pie constructors take the semimajor axis before
			// the semiminor axis, then the angles, with rotation last.
			com.torrerio.data.GeoChord geoChord1 = new com.torrerio.data.GeoChord(pt, geoChord.semimajorAxis, geoChord.semiminorAxis, geoChord.startAngle, geoChord.sweepAngle, geoChord.rotation);
			geoChord1.setID(geoChord.id);
			ugoGeometry = geoChord1;
		} else if (GeometryType.CIRCLE.equals(geometry.type) && geometry instanceof GeoCircle) {
			GeoCircle geoCircle = (GeoCircle) geometry;
			Point2D pt = new Point2D(geoCircle.center.x, geoCircle.center.y);
			com.torrerio.data.GeoCircle geoCircle1 = new com.torrerio.data.GeoCircle(pt, geoCircle.radius);
			geoCircle1.setID(geoCircle.id);
			ugoGeometry = geoCircle1;
		} else if (GeometryType.CURVE.equals(geometry.type) && geometry instanceof GeoCurve) {
			GeoCurve geoCurve = (GeoCurve) geometry;
			Point2Ds p2Ds = getUGOPoint2Ds(geoCurve.controlPoints);
			com.torrerio.data.GeoCurve geoCurve1 = new com.torrerio.data.GeoCurve(p2Ds);
			geoCurve1.setID(geoCurve.id);
			ugoGeometry = geoCurve1;
		} else if (GeometryType.ELLIPSE.equals(geometry.type) && geometry instanceof GeoEllipse) {
			GeoEllipse geoEllipse = (GeoEllipse) geometry;
			Point2D pt = new Point2D(geoEllipse.center.x, geoEllipse.center.y);
			com.torrerio.data.GeoEllipse geoEllipse1 = new com.torrerio.data.GeoEllipse(pt, geoEllipse.semimajorAxis, geoEllipse.semiminorAxis, geoEllipse.rotation);
			geoEllipse1.setID(geoEllipse.id);
			ugoGeometry = geoEllipse1;
		} else if (GeometryType.ELLIPTICARC.equals(geometry.type) && geometry instanceof GeoEllipticArc) {
			GeoEllipticArc geoEllipticArc = (GeoEllipticArc) geometry;
			Point2D pt = new Point2D(geoEllipticArc.center.x, geoEllipticArc.center.y);
			com.torrerio.data.GeoEllipticArc geoEllipticArc1 = new com.torrerio.data.GeoEllipticArc(pt, geoEllipticArc.semimajorAxis, geoEllipticArc.semiminorAxis, geoEllipticArc.startAngle, geoEllipticArc.sweepAngle,
					geoEllipticArc.rotation);
			geoEllipticArc1.setID(geoEllipticArc.id);
			ugoGeometry = geoEllipticArc1;
		} else if (GeometryType.PIE.equals(geometry.type) && geometry instanceof GeoPie) {
			GeoPie geoPie = (GeoPie) geometry;
			Point2D pt = new Point2D(geoPie.center.x, geoPie.center.y);
			com.torrerio.data.GeoPie geoPie1 = new com.torrerio.data.GeoPie(pt, geoPie.semimajorAxis, geoPie.semiminorAxis, geoPie.startAngle, geoPie.sweepAngle, geoPie.rotation);
			geoPie1.setID(geoPie.id);
			ugoGeometry = geoPie1;
		} else if (GeometryType.RECTANGLE.equals(geometry.type) && geometry instanceof GeoRectangle) {
			GeoRectangle geoRectangle = (GeoRectangle) geometry;
			Point2D pt = new Point2D(geoRectangle.center.x, geoRectangle.center.y);
			// Rectangles are built from centre, width, height and rotation. The round rectangle
			// below adds the two corner radii between height and rotation.
			com.torrerio.data.GeoRectangle geoRectangle1 = new com.torrerio.data.GeoRectangle(pt, geoRectangle.width, geoRectangle.height, geoRectangle.rotation);
			geoRectangle1.setID(geoRectangle.id);
			ugoGeometry = geoRectangle1;
		} else if (GeometryType.ROUNDRECTANGLE.equals(geometry.type) && geometry instanceof GeoRoundRectangle) {
			GeoRoundRectangle geoRoundRectangle = (GeoRoundRectangle) geometry;
			Point2D pt = new Point2D(geoRoundRectangle.center.x, geoRoundRectangle.center.y);
			com.torrerio.data.GeoRoundRectangle geoRoundRectangle1 = new com.torrerio.data.GeoRoundRectangle(pt, geoRoundRectangle.width, geoRoundRectangle.height, geoRoundRectangle.radiusX, geoRoundRectangle.radiusY,
					geoRoundRectangle.rotation);
			geoRoundRectangle1.setID(geoRoundRectangle.id);
			ugoGeometry = geoRoundRectangle1;
		}

		return ugoGeometry;


	}

	/**
	 * POINT3D is handled first, from the first point alone. Everything else is split into 3D parts
	 * and built as a line, a region, a model, or a shape guessed from the point count, mirroring
	 * getUGOGeometry.
	 */
	private static com.torrerio.data.Geometry3D toGeometry3D(Geometry3D geometry3D) {
		if (GeometryType.POINT3D.equals(geometry3D.type)) {
			double z = 0;
			// A point given as a plain 2D point gets z 0, so service point (1, 2) becomes engine
			// point (1, 2, 0).
			if (geometry3D.points[0] instanceof Point3D) {
				z = ((Point3D) geometry3D.points[0]).z;
			}
			GeoPoint3D geoPoint3D = new GeoPoint3D(geometry3D.points[0].x, geometry3D.points[0].y, z);
			return geoPoint3D;
		} else {
			// Parts are split with the same layout as the 2D path; see splitToPoint3Ds.
			List<Point3Ds> list = splitToPoint3Ds(geometry3D);
			com.torrerio.data.Geometry3D geometry = null;
			if (GeometryType.LINE3D.equals(geometry3D.type)) {
				GeoLine3D geoLine3D = new GeoLine3D();
				for (int i = 0; i < list.size(); i++) {
					geoLine3D.addPart(list.get(i));
				}
				geoLine3D.setID(geometry3D.id);
				return geoLine3D;
			} else if (GeometryType.REGION3D.equals(geometry3D.type)) {
				GeoRegion3D geoRegion3D = new GeoRegion3D();
				for (int i = 0; i < list.size(); i++) {
					geoRegion3D.addPart(list.get(i));
				}
				geoRegion3D.setID(geometry3D.id);
				return geoRegion3D;
			} else if (GeometryType.GEOMODEL.equals(geometry3D.type) && geometry3D instanceof GeoModel) {
				// A new engine model is filled by copyGeoModel. The service model's bounding box
				// must be set, because toBoundingBox3D reads its corners.
				com.torrerio.data.GeoModel geoModel = new com.torrerio.data.GeoModel();
				copyGeoModel(geoModel, (GeoModel) geometry3D);
				return geoModel;
			} else {
				// Same point-count guess as the 2D path: 1 point gives a GeoPoint3D, 2 give a
				// GeoLine3D, and 3 or more give a GeoRegion3D.
				if (geometry3D.points.length == 1) {
					double z = 0;
					if (geometry3D.points[0] instanceof Point3D) {
						z = ((Point3D) geometry3D.points[0]).z;
					}
					geometry = new GeoPoint3D(geometry3D.points[0].x, geometry3D.points[0].y, z);
				} else if (geometry3D.points.length == 2) {
					geometry = new GeoLine3D();
					for (int i = 0; i < list.size(); i++) {
						((GeoLine3D) geometry).addPart(list.get(i));
					}
				} else {
					geometry = new GeoRegion3D();
					for (int i = 0; i < list.size(); i++) {
						((GeoRegion3D) geometry).addPart(list.get(i));
					}
				}

				if (geometry != null) {
					geometry.setID(geometry3D.id);
				}

				return geometry;
			}

		}


	}

	/**
	 * Copies a service model onto an engine model; a null argument on either side makes it a
	 * no-op. Rotations, scales and the bounding box are always overwritten. Name, position and id
	 * are written only when the source supplies them, so otherwise the engine model keeps its own
	 * values.
	 */
	private static void copyGeoModel(com.torrerio.data.GeoModel geoModel, GeoModel geometry) {
		if (geoModel == null || geometry == null) {
			return;
		}
		// A null name keeps whatever name the engine model already has.
		if (geometry.name != null) {
			geoModel.setName(geometry.name);
		}

		geoModel.setRotationX(geometry.rotationX);
		geoModel.setRotationY(geometry.rotationY);
		geoModel.setRotationZ(geometry.rotationZ);

		geoModel.setScaleX(geometry.scaleX);
		geoModel.setScaleY(geometry.scaleY);
		geoModel.setScaleZ(geometry.scaleZ);

		// The bounding box is converted without a null check, so a service model reaching here
		// must carry a bounding box with both corners set.
		geoModel.setBoundingBox(toBoundingBox3D(geometry.boundingBox));

		if (geometry.position != null) {
			geoModel.setPosition(new com.torrerio.data.Point3D(geometry.position.x, geometry.position.y, geometry.position.z));
		}
		// Only non-negative ids are written. A negative id leaves the engine model's ID unchanged,
		// which getUGOGeometryForEdit relies on when editing an existing model.
		if (geometry.id >= 0) {
			geoModel.setID(geometry.id);
		}
	}

	/**
	 * 分割成二维Point2Ds
	 *
	 * @param geometry
	 * @return
	 */
	private static List<Point2Ds> splitToPoint2Ds(com.torrerio.services.components.commontypes.Geometry geometry) {
		List<Point2Ds> list = new ArrayList<Point2Ds>();
		// With no parts array, or one with fewer than two entries, all points form a single part.
		// Example: parts null and parts {5}, each with 5 points, both give one Point2Ds of 5
		// points.
		if (geometry.parts == null || geometry.parts.length < 2) {
			Point2Ds point2Ds = new Point2Ds();
			for (int j = 0; j < geometry.points.length; j++) {
				com.torrerio.services.components.commontypes.Point2D tempPoint2D = geometry.points[j];
				if (tempPoint2D != null) {
					Point2D p2D = new Point2D(tempPoint2D.x, tempPoint2D.y);
					point2Ds.add(p2D);
				}
			}
			list.add(point2Ds);
		} else {
			// totalCount is the offset of the current part in the flat points array. Example:
			// parts {3, 2} with 5 points gives [p0, p1, p2] and [p3, p4]. The counts must not add
			// up to more than points.length, or the index runs past the end of the array and
			// throws.
			int totalCount = 0;
			for (int i = 0; i < geometry.parts.length; i++) {
				int count = geometry.parts[i];
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < count; j++) {
					com.torrerio.services.components.commontypes.Point2D tempPoint2D = geometry.points[totalCount + j];
					// Null points are dropped, so a part can end up shorter than its declared
					// count while the next part still starts at its declared offset.
					if (tempPoint2D != null) {
						point2Ds.add(new Point2D(tempPoint2D.x, tempPoint2D.y));
					}
				}
				list.add(point2Ds);
				totalCount += count;
			}
		}

		return list;
	}

	/**
	 * Same part layout and null handling as splitToPoint2Ds, but building 3D points; a point that
	 * is not a Point3D gets z 0.
	 */
	private static List<Point3Ds> splitToPoint3Ds(Geometry3D geometry) {
		List<Point3Ds> list = new ArrayList<Point3Ds>();
		if (geometry.parts == null || geometry.parts.length < 2) {
			Point3Ds point2Ds = new Point3Ds();
			for (int j = 0; j < geometry.points.length; j++) {
				com.torrerio.services.components.commontypes.Point2D tempPoint2D = geometry.points[j];
				double z = 0;
				if (tempPoint2D instanceof Point3D) {
					z = ((Point3D) tempPoint2D).z;
				}

				if (tempPoint2D != null) {
					com.torrerio.data.Point3D p2D = new com.torrerio.data.Point3D(tempPoint2D.x, tempPoint2D.y, z);
					point2Ds.add(p2D);
				}

			}
			list.add(point2Ds);
		} else {
			int totalCount = 0;
			for (int i = 0; i < geometry.parts.length; i++) {
				int count = geometry.parts[i];
				Point3Ds point2Ds = new Point3Ds();
				for (int j = 0; j < count; j++) {
					com.torrerio.services.components.commontypes.Point2D tempPoint2D = geometry.points[j + totalCount];

					double z = 0;
					if (tempPoint2D instanceof Point3D) {
						z = ((Point3D) tempPoint2D).z;
					}

					if (tempPoint2D != null) {
						point2Ds.add(new com.torrerio.data.Point3D(tempPoint2D.x, tempPoint2D.y, z));
					}
				}
				list.add(point2Ds);
				totalCount += count;
			}
		}
		return list;
	}

	/**
	 * 转成geotext
	 *
	 * @param geometry
	 * @return
	 */
	private static GeoText toGeoText(com.torrerio.services.components.commontypes.Geometry geometry) {
		// 传入的不是 GeometryText 时使用一个新建的 GeometryText
		GeometryText geometryText = new GeometryText();
		// A GeometryText supplies the texts, rotations and text style; each part's anchor comes
		// from its point's coordinates.
		if (geometry instanceof GeometryText) {
			geometryText = (GeometryText) geometry;
		}
		GeoText geoText = new GeoText();
		// The loop runs over the text geometry's points and builds one TextPart for each point
		// that is not null.
		int len = geometryText.points.length; // 得到顶点数

		for (int i = 0; i < len; i++) {
			// 需要判空,如果有null的点就不复制传入了，否则在getUGOStyle和getUGOGeometry就会报异常
			if (geometry.points[i] != null) {
				TextPart textPart = new TextPart();
				textPart.setAnchorPoint(new Point2D(geometryText.points[i].x, geometryText.points[i].y));
				// Texts and rotations are used only when their arrays cover every point. Example:
				// 3 points with a texts array of length 2 give three parts with no text at all,
				// rather than two texts and one gap.
				if (geometryText.texts != null && geometryText.texts.length >= len) {
					textPart.setText(geometryText.texts[i]);
				}
				if (ArrayUtils.isNotEmpty(geometryText.rotations) && geometryText.rotations.length >= len) {
					textPart.setRotation(geometryText.rotations[i]);
				}
				geoText.addPart(textPart);
			}
		}
		// The id and text style are applied once to the whole GeoText. A null service text style
		// becomes the engine default through getUGOTextStyle.
		geoText.setID(geometry.id);
		geoText.setTextStyle(getUGOTextStyle(geometryText.textStyle));

		return geoText;
	}

	/**
	 * 转成geoLineM
	 *
	 * @param route
	 * @return
	 */
	private static GeoLineM toGeoLineM(Route route) {

		GeoLineM geoLineM = new GeoLineM();

		// Routes use the same part layout as the other geometries: two or more parts split the
		// flat points array by count, otherwise all points form one part. Each point must be a
		// PointWithMeasure, or the cast throws ClassCastException.
		if (route.parts != null && route.parts.length >= 2) {
			int totalCount = 0;
			for (int i = 0; i < route.parts.length; i++) {
				int count = route.parts[i];
				PointMs subGeoPoints = new PointMs();
				for (int j = 0; j < count; j++) {
					PointWithMeasure tempPoint = (PointWithMeasure) route.points[j + totalCount];
					if (tempPoint != null) {
						// Each point's measure becomes the M value of the engine PointM. Null
						// points are skipped without moving the offsets of later parts.
						subGeoPoints.add(new PointM(tempPoint.x, tempPoint.y, tempPoint.measure));
					}
				}
				geoLineM.addPart(subGeoPoints);
				totalCount += count;
			}
		} else {

			PointMs subGeoPoints = new PointMs();

			for (int i = 0; i < route.points.length; i++) {
				PointWithMeasure tempPoint = (PointWithMeasure) route.points[i];
				if (tempPoint != null) {
					subGeoPoints.add(new PointM(tempPoint.x, tempPoint.y, tempPoint.measure));
				}
			}
			geoLineM.addPart(subGeoPoints);
		}
		geoLineM.setID(route.id);
		return geoLineM;
	}

	/**
	 * MILIMETER is mapped explicitly. Every other unit is looked up by the same constant name with
	 * Enum.valueOf, which throws IllegalArgumentException if the name is missing. A null unit
	 * throws NullPointerException at the equals call.
	 */
	public static Unit getUnit(com.torrerio.data.Unit unit) {
		if (unit.equals(com.torrerio.data.Unit.MILIMETER)) {
			return Unit.MILIMETER;
		} else {
			return Unit.valueOf(unit.name());
		}
	}

	/**
	 * Reverse of the method above, using the engine enum's name-based parse for every unit except
	 * MILIMETER; the argument must not be null.
	 */
	public static com.torrerio.data.Unit getUnit(Unit unit) {
		if (unit.equals(Unit.MILIMETER))
			return com.torrerio.data.Unit.MILIMETER;
		else
			return (com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, unit.name());
	}

	/**
	 * The four metric sub-units are mapped explicitly because their engine names have an inner
	 * capital, as in MiliMeter, which the generic rule below cannot produce. The argument must not
	 * be null.
	 */
	public static BufferRadiusUnit getUGOBufferRadiusUnit(com.torrerio.services.components.commontypes.BufferRadiusUnit unit) {
		if (unit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.MILLIMETER)) {
			return BufferRadiusUnit.MiliMeter;
		} else if (unit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.CENTIMETER)) {
			return BufferRadiusUnit.CentiMeter;
		} else if (unit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.DECIMETER)) {
			return BufferRadiusUnit.DeciMeter;
		} else if (unit.equals(com.torrerio.services.components.commontypes.BufferRadiusUnit.KILOMETER)) {
			return BufferRadiusUnit.KiloMeter;
		} else {
			// 首字母必须大写，后面的小写
			String unitName = unit.name().substring(0, 1).concat(unit.name().substring(1).toLowerCase());
			// Example: METER becomes "Meter" before parsing. Any unit whose engine name does not
			// follow this one-capital pattern must be added to the explicit branches above.
			return (BufferRadiusUnit) BufferRadiusUnit.parse(BufferRadiusUnit.class, unitName);
		}
	}

	/**
	 * Null input returns null. Otherwise the service Recordset is built by
	 * QueryHelper.getRecordsetNoDispose, passing 0 for both trailing arguments.
	 */
	public static Recordset getRecordset(com.torrerio.data.Recordset ugoRecordset) {

		if (null == ugoRecordset) {
			return null;
		}
		// 形成新的recordset
		return QueryHelper.getRecordsetNoDispose(ugoRecordset, 0, 0);
	}


	/**
	 * Entry point for engine-to-service geometry; null input returns null. A branch is taken only
	 * when both getType and the Java class match. Line, region, route and 3D types are flattened
	 * by helpers, while CAD shapes are rebuilt inline from their centres, axes, angles and control
	 * points.
	 */
	public static com.torrerio.services.components.commontypes.Geometry getGeometry(com.torrerio.data.Geometry ugoGeometry) {
		if (null == ugoGeometry) {
			return null;
		}
		com.torrerio.services.components.commontypes.Geometry svrGeometry = null;

		com.torrerio.data.GeometryType type = ugoGeometry.getType();
		if (com.torrerio.data.GeometryType.GEOPOINT.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoPoint) {
			com.torrerio.data.GeoPoint ugoPoint = (com.torrerio.data.GeoPoint) ugoGeometry;
			svrGeometry = toPointGeometry(ugoPoint);
		} else if (com.torrerio.data.GeometryType.GEOPOINT3D.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoPoint3D) {
			com.torrerio.data.GeoPoint3D ugoPoint3D = (com.torrerio.data.GeoPoint3D) ugoGeometry;
			svrGeometry = toPoint3DGeometry(ugoPoint3D);
		} else if (com.torrerio.data.GeometryType.GEOLINE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoLine) {
			com.torrerio.data.GeoLine ugoLine = (com.torrerio.data.GeoLine) ugoGeometry;
			svrGeometry = toLineGeometry(ugoLine);
		} else if (com.torrerio.data.GeometryType.GEOLINE3D.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoLine3D) {
			com.torrerio.data.GeoLine3D ugoLine3D = (com.torrerio.data.GeoLine3D) ugoGeometry;
			svrGeometry = toLine3DGeometry(ugoLine3D);
		} else if (com.torrerio.data.GeometryType.GEOLINEM.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoLineM) {
			com.torrerio.data.GeoLineM ugoRoute = (com.torrerio.data.GeoLineM) ugoGeometry;
			svrGeometry = toRouteGeometry(ugoRoute);
		} else if (com.torrerio.data.GeometryType.GEOREGION.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoRegion) {
			com.torrerio.data.GeoRegion ugoRegion = (com.torrerio.data.GeoRegion) ugoGeometry;
			svrGeometry = toGeometryRegion(ugoRegion);
		} else if (com.torrerio.data.GeometryType.GEOREGION3D.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoRegion3D) {
			com.torrerio.data.GeoRegion3D ugoRegion3D = (com.torrerio.data.GeoRegion3D) ugoGeometry;
			svrGeometry = toGeometry3DRegion(ugoRegion3D);
		} else if (com.torrerio.data.GeometryType.GEOTEXT.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoText) {
			com.torrerio.data.GeoText geoText = (com.torrerio.data.GeoText) ugoGeometry;
			svrGeometry = toGeometryText(geoText);
		} else if (com.torrerio.data.GeometryType.GEOARC.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoArc) {
			com.torrerio.data.GeoArc ugoArc = (com.torrerio.data.GeoArc) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoArc.getCenter().getX(), ugoArc.getCenter().getY());
			svrGeometry = new GeoArc(ugoArc.getID(), center, ugoArc.getRadius(), ugoArc.getStartAngle(), ugoArc.getSweepAngle());
		} else if (com.torrerio.data.GeometryType.GEOBSPLINE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoBSpline) {
			com.torrerio.data.GeoBSpline ugoBSpline = (com.torrerio.data.GeoBSpline) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D[] controlPointArray = getPoint2Ds(ugoBSpline.getControlPoints());
			svrGeometry = new GeoBSpline(ugoBSpline.getID(), controlPointArray);
		} else if (com.torrerio.data.GeometryType.GEOCARDINAL.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoCardinal) {
			com.torrerio.data.GeoCardinal ugoCardinal = (com.torrerio.data.GeoCardinal) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D[] controlPointArray = getPoint2Ds(ugoCardinal.getControlPoints());
			svrGeometry = new GeoCardinal(ugoCardinal.getID(), controlPointArray);
		} else if (com.torrerio.data.GeometryType.GEOCHORD.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoChord) {
			com.torrerio.data.GeoChord ugoChord = (com.torrerio.data.GeoChord) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoChord.getCenter().getX(), ugoChord.getCenter().getY());
			svrGeometry = new GeoChord(ugoChord.getID(), center, ugoChord.getSemimajorAxis(), ugoChord.getSemiminorAxis(), ugoChord.getStartAngle(), ugoChord.getSweepAngle(), ugoChord.getRotation());
		} else if (com.torrerio.data.GeometryType.GEOCIRCLE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoCircle) {
			com.torrerio.data.GeoCircle ugoCircle = (com.torrerio.data.GeoCircle) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoCircle.getCenter().getX(), ugoCircle.getCenter().getY());
			svrGeometry = new GeoCircle(ugoCircle.getID(), center, ugoCircle.getRadius());
		} else if (com.torrerio.data.GeometryType.GEOCURVE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoCurve) {
			com.torrerio.data.GeoCurve ugoCurve = (com.torrerio.data.GeoCurve) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D[] controlPointArray = getPoint2Ds(ugoCurve.getControlPoints());
			svrGeometry = new GeoCurve(ugoCurve.getID(), controlPointArray);
		} else if (com.torrerio.data.GeometryType.GEOELLIPSE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoEllipse) {
			com.torrerio.data.GeoEllipse ugoEllipse = (com.torrerio.data.GeoEllipse) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoEllipse.getCenter().getX(), ugoEllipse.getCenter().getY());
			// The service ellipse constructor takes rotation before the two axes, which differs
			// from the engine constructor used in toCadGeometry; keep the argument order in step
			// with each class.
			svrGeometry = new GeoEllipse(ugoEllipse.getID(), center, ugoEllipse.getRotation(), ugoEllipse.getSemimajorAxis(), ugoEllipse.getSemiminorAxis());
		} else if (com.torrerio.data.GeometryType.GEOELLIPTICARC.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoEllipticArc) {
			com.torrerio.data.GeoEllipticArc ugoEllipticArc = (com.torrerio.data.GeoEllipticArc) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoEllipticArc.getCenter().getX(), ugoEllipticArc.getCenter().getY());
			svrGeometry = new GeoEllipticArc(ugoEllipticArc.getID(), center, ugoEllipticArc.getRotation(), ugoEllipticArc.getSemimajorAxis(), ugoEllipticArc.getSemiminorAxis(), ugoEllipticArc.getStartAngle(),
					ugoEllipticArc.getSweepAngle());
		} else if (com.torrerio.data.GeometryType.GEOPIE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoPie) {
			com.torrerio.data.GeoPie ugoPie = (com.torrerio.data.GeoPie) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoPie.getCenter().getX(), ugoPie.getCenter().getY());
			svrGeometry = new GeoPie(ugoPie.getID(), center, ugoPie.getRotation(), ugoPie.getSemimajorAxis(), ugoPie.getSemiminorAxis(), ugoPie.getStartAngle(), ugoPie.getSweepAngle());
		} else if (com.torrerio.data.GeometryType.GEORECTANGLE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoRectangle) {
			com.torrerio.data.GeoRectangle ugoRectangle = (com.torrerio.data.GeoRectangle) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoRectangle.getCenter().getX(), ugoRectangle.getCenter().getY());
			// The service rectangle constructor is called with height before width, and so is the
			// round rectangle's below.
			svrGeometry = new GeoRectangle(ugoRectangle.getID(), center, ugoRectangle.getHeight(), ugoRectangle.getWidth(), ugoRectangle.getRotation());
		} else if (com.torrerio.data.GeometryType.GEOROUNDRECTANGLE.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoRoundRectangle) {
			com.torrerio.data.GeoRoundRectangle ugoRoundRectangle = (com.torrerio.data.GeoRoundRectangle) ugoGeometry;
			com.torrerio.services.components.commontypes.Point2D center = new com.torrerio.services.components.commontypes.Point2D(ugoRoundRectangle.getCenter().getX(), ugoRoundRectangle.getCenter().getY());
			svrGeometry = new GeoRoundRectangle(ugoRoundRectangle.getID(), center, ugoRoundRectangle.getHeight(), ugoRoundRectangle.getWidth(), ugoRoundRectangle.getRadiusX(), ugoRoundRectangle.getRadiusY(),
					ugoRoundRectangle.getRotation());
		} else if (com.torrerio.data.GeometryType.GEOMODEL.equals(type) && ugoGeometry instanceof com.torrerio.data.GeoModel) {
			com.torrerio.data.GeoModel ugoGeoModel = (com.torrerio.data.GeoModel) ugoGeometry;
			svrGeometry = toGeoModelGeometry(ugoGeoModel);
		}

		// Any engine type without a branch above, or a type tag whose object is of an unexpected
		// class, ends here with a localized IllegalArgumentException naming the type.
		if (null == svrGeometry) {
			throw new IllegalArgumentException(resourceManager.getMessage("getGeometry.unsupportedType", ugoGeometry.getType().name()));
		}
		// The style is converted only when the engine geometry has one; otherwise the service
		// geometry keeps its default style field.
		if (ugoGeometry.getStyle() != null) {
			svrGeometry.style = getStyle(ugoGeometry.getStyle());
		}

		return svrGeometry;
	}

	/**
	 * Null input returns null, and order and count are preserved. Every element is dereferenced,
	 * so a null point inside the array throws NullPointerException.
	 */
	public static Point2Ds getUGOPoint2Ds(com.torrerio.services.components.commontypes.Point2D[] point2ds) {
		if (point2ds == null) return null;
		Point2D pt2d[] = new Point2D[point2ds.length];
		for (int i = 0; i < point2ds.length; i++) {
			pt2d[i] = new Point2D(point2ds[i].x, point2ds[i].y);
		}
		return new Point2Ds(pt2d);

	}

	/**
	 * Null-safe single-point conversion: null in, null out.
	 */
	public static com.torrerio.services.components.commontypes.Point2D getPoint2D(Point2D point2D) {
		com.torrerio.services.components.commontypes.Point2D pt2D = null;

		if (point2D != null)
			pt2D = new com.torrerio.services.components.commontypes.Point2D(point2D.getX(), point2D.getY());
		return pt2D;
	}

	/**
	 * Null input returns null. The result has exactly getCount() slots, and a null engine point
	 * leaves its slot null. Indexes therefore line up with the source, unlike the part flatteners,
	 * which drop null points.
	 */
	public static com.torrerio.services.components.commontypes.Point2D[] getPoint2Ds(Point2Ds point2dS) {
		if (null == point2dS) {
			return null;
		}
		com.torrerio.services.components.commontypes.Point2D[] pt2dS = new com.torrerio.services.components.commontypes.Point2D[point2dS.getCount()];
		for (int i = 0; i < point2dS.getCount(); i++) {
			Point2D p2ds = point2dS.getItem(i);
			if (p2ds != null) {
				pt2dS[i] = new com.torrerio.services.components.commontypes.Point2D(p2ds.getX(), p2ds.getY());
			}

		}
		return pt2dS;
	}

	/**
	 * Null-safe conversion of one engine 3D point.
	 */
	public static Point3D getPoint3D(com.torrerio.data.Point3D point3D) {
		Point3D point3D2 = null;
		if (null == point3D) {
			return point3D2;
		}

		point3D2 = new Point3D(point3D.getX(), point3D.getY(), point3D.getZ());

		return point3D2;
	}

	/**
	 * Same contract as getPoint2Ds, for 3D points: null in gives null out, there is one slot per
	 * source point, and null points stay as null slots.
	 */
	public static Point3D[] getPoint3Ds(Point3Ds point3dS) {

		if (null == point3dS) {
			return null;
		}

		Point3D[] point3Ds = new Point3D[point3dS.getCount()];

		for (int i = 0; i < point3dS.getCount(); i++) {
			com.torrerio.data.Point3D point3D = point3dS.getItem(i);
			if (point3D != null) {
				point3Ds[i] = new Point3D(point3D.getX(), point3D.getY(), point3D.getZ());
			}

		}

		return point3Ds;
	}

	/**
	 * 将UGO中的GeoText转为本地可用的GeometryText
	 *
	 * @param geoText UGO用于存储点文本对象的类
	 * @return 本地用于存储点文本对象的类
	 */
	private static com.torrerio.services.components.commontypes.Geometry toGeometryText(com.torrerio.data.GeoText geoText) {
		GeometryText geometryText = new GeometryText();
		geometryText.type = GeometryType.TEXT;
		geometryText.id = geoText.getID();

		// The arrays are sized to the part count, so a null part leaves a null point, a null text
		// and a 0 rotation at its index. Anchor, text and rotation share an index, matching the
		// layout toGeoText reads.
		int count = geoText.getPartCount(); // 获取部件数
		geometryText.points = new com.torrerio.services.components.commontypes.Point2D[count];

		geometryText.texts = new String[count];
		geometryText.rotations = new double[count];

		for (int i = 0; i < count; i++) {
			TextPart textPart = geoText.getPart(i);
			if (textPart != null) {
				geometryText.points[i] = new com.torrerio.services.components.commontypes.Point2D(textPart.getX(), textPart.getY());
				geometryText.texts[i] = textPart.getText();
				geometryText.rotations[i] = textPart.getRotation();
			}
		}
		// The whole GeoText shares one text style, and getTextStyle reads its alignment and both
		// colours without null checks.
		geometryText.textStyle = getTextStyle(geoText.getTextStyle());

		return geometryText;
	}

	/**
	 * 将UGO中的GeoRegion3D转为本地可用的Geometry3D
	 *
	 * @param geoRegion3D
	 * @return
	 */
	private static com.torrerio.services.components.commontypes.Geometry toGeometry3DRegion(com.torrerio.data.GeoRegion3D geoRegion3D) {
		// Flattens an engine 3D region into the service layout: parts[i] holds part i's point
		// count and points holds all points end to end. Rotation, scale and id are copied
		// directly; position is not read here.
		Geometry3D geometry3D = new Geometry3D();
		geometry3D.type = GeometryType.REGION3D;
		geometry3D.rotationX = geoRegion3D.getRotationX();
		geometry3D.rotationY = geoRegion3D.getRotationY();
		geometry3D.rotationZ = geoRegion3D.getRotationZ();
		geometry3D.scaleX = geoRegion3D.getScaleX();
		geometry3D.scaleY = geoRegion3D.getScaleY();
		geometry3D.scaleZ = geoRegion3D.getScaleZ();
		geometry3D.id = geoRegion3D.getID();

		// With no parts, parts and points keep their defaults. Example: parts of 4 and 5 points
		// give parts {4, 5} and a points array of length 9.
		int count = geoRegion3D.getPartCount();
		if (count > 0) {
			geometry3D.parts = new int[count];
			ArrayList<Point3D> list = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				Point3Ds point3ds = geoRegion3D.getPart(i);
				if (point3ds != null) {
					int partCount = point3ds.getCount();
					geometry3D.parts[i] = partCount;
					for (int j = 0; j < partCount; j++) {
						com.torrerio.data.Point3D point3D = point3ds.getItem(j);
						if (point3D != null) {
							list.add(new Point3D(point3D.getX(), point3D.getY(), point3D.getZ()));
						}
					}
				}
			}
			// The points array is allocated only when at least one point was gathered, so an
			// engine region with empty parts gets a parts array but keeps its default points.
			int size = list.size();
			if (size > 0) {
				geometry3D.points = new Point3D[size];
				for (int i = 0; i < size; i++) {

					if (null != list.get(i)) {
						Point3D point = list.get(i);
						geometry3D.points[i] = new Point3D(point.x, point.y, point.z);
					}
				}
			}
		}
		return geometry3D;
	}

	/**
	 * 将UGO-GeoRegion转为本地可用geometry
	 *
	 * @param geoRegion
	 * @return
	 */
	private static com.torrerio.services.components.commontypes.Geometry toGeometryRegion(com.torrerio.data.GeoRegion geoRegion) {
		// 2D counterpart of toGeometry3DRegion. It produces the REGION type, the id, a parts array
		// of per-part counts and a flat points array, skipping null parts and null points.
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.type = GeometryType.REGION;
		geometry.id = geoRegion.getID();

		int count = geoRegion.getPartCount();
		if (count > 0) {
			geometry.parts = new int[count];
			ArrayList<com.torrerio.services.components.commontypes.Point2D> list = new ArrayList<com.torrerio.services.components.commontypes.Point2D>();

			for (int i = 0; i < count; i++) {
				Point2Ds point2ds = geoRegion.getPart(i);
				if (point2ds != null) {
					int partCount = point2ds.getCount();
					geometry.parts[i] = partCount;
					for (int j = 0; j < partCount; j++) {
						com.torrerio.data.Point2D point = point2ds.getItem(j);
						if (point != null) {
							list.add(new com.torrerio.services.components.commontypes.Point2D(point.getX(), point.getY()));
						}
					}
				}
			}

			int size = list.size();
			if (size > 0) {
				geometry.points = new com.torrerio.services.components.commontypes.Point2D[size];
				for (int i = 0; i < size; i++) {

					if (null != list.get(i)) {
						com.torrerio.services.components.commontypes.Point2D point = list.get(i);
						geometry.points[i] = new com.torrerio.services.components.commontypes.Point2D(point.x, point.y);
					}
				}
			}

		}
		return geometry;
	}

	private static com.torrerio.services.components.commontypes.Geometry toRouteGeometry(com.torrerio.data.GeoLineM ugoRoute) {
		// Flattens an engine GeoLineM into a Route and keeps each point's measure. Besides the
		// parts, it carries the line's length and its minimum and maximum measure.
		Route route = new Route();
		route.type = GeometryType.LINEM;
		route.id = ugoRoute.getID();
		// Length and the M range are read from the engine object, not recomputed from the copied
		// points.
		route.length = ugoRoute.getLength();
		route.maxM = ugoRoute.getMaxM();
		route.minM = ugoRoute.getMinM();

		int count = ugoRoute.getPartCount();
		if (count > 0) {
			route.parts = new int[count];
			ArrayList<PointWithMeasure> list = new ArrayList<PointWithMeasure>();
			for (int i = 0; i < count; i++) {
				PointMs pointMs = ugoRoute.getPart(i);
				if (pointMs != null) {
					int partCount = pointMs.getCount();
					route.parts[i] = partCount;
					for (int j = 0; j < partCount; j++) {
						PointM pointM = pointMs.getItem(j);
						if (pointM != null) {
							list.add(new PointWithMeasure(pointM.getX(), pointM.getY(), pointM.getM()));
						}
					}
				}
			}

			int size = list.size();
			if (size > 0) {
				route.points = new PointWithMeasure[size];
				for (int i = 0; i < size; i++) {

					if (null != list.get(i)) {
						PointWithMeasure point = list.get(i);
						route.points[i] = new PointWithMeasure(point.x, point.y, point.measure);
					}
				}
			}

		}
		return route;
	}

	/**
	 * Flattens an engine GeoLine into a LINE geometry with a parts array of per-part counts; only
	 * the id is copied besides the points.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toLineGeometry(com.torrerio.data.GeoLine geoLine) {
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.type = GeometryType.LINE;
		geometry.id = geoLine.getID();
		int count = geoLine.getPartCount();
		if (count > 0) {
			geometry.parts = new int[count];
			ArrayList<com.torrerio.services.components.commontypes.Point2D> list = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				Point2Ds point2ds = geoLine.getPart(i);
				if (point2ds != null) {
					int partCount = point2ds.getCount();
					geometry.parts[i] = partCount;
					for (int j = 0; j < partCount; j++) {
						com.torrerio.data.Point2D point = point2ds.getItem(j);
						if (point != null) {
							list.add(new com.torrerio.services.components.commontypes.Point2D(point.getX(), point.getY()));
						}
					}
				}
			}
			// Unlike the region converters, this sets the points array whenever there is at least
			// one part, even when it ends up empty. toArray fills the pre-sized array in place.
			geometry.points = new com.torrerio.services.components.commontypes.Point2D[list.size()];

			geometry.points = list.toArray(geometry.points);
		}
		return geometry;
	}

	/**
	 * 3D line counterpart of toLineGeometry. copyGeometry3D copies id, rotations, scales and
	 * position first, and then the parts are flattened.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toLine3DGeometry(com.torrerio.data.GeoLine3D geoLine3D) {
		Geometry3D geometry3D = new Geometry3D();
		geometry3D.type = GeometryType.LINE3D;
		copyGeometry3D(geometry3D, geoLine3D);
		int count = geoLine3D.getPartCount();
		if (count > 0) {
			geometry3D.parts = new int[count];
			ArrayList<Point3D> list = new ArrayList<Point3D>();
			for (int i = 0; i < count; i++) {
				Point3Ds point3ds = geoLine3D.getPart(i);
				if (point3ds != null) {
					int partCount = point3ds.getCount();
					geometry3D.parts[i] = partCount;
					for (int j = 0; j < partCount; j++) {
						com.torrerio.data.Point3D point3D = point3ds.getItem(j);
						if (point3D != null) {
							list.add(new Point3D(point3D.getX(), point3D.getY(), point3D.getZ()));
						}
					}
				}
			}
			geometry3D.points = new Point3D[list.size()];
			geometry3D.points = list.toArray(geometry3D.points);
		}
		return geometry3D;
	}

	/**
	 * A point becomes a one-point geometry with parts {1}, so the parts-based readers treat it as
	 * a single part holding one point.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toPointGeometry(com.torrerio.data.GeoPoint ugoPoint) {
		com.torrerio.services.components.commontypes.Point2D pt2D = new com.torrerio.services.components.commontypes.Point2D(ugoPoint.getX(), ugoPoint.getY());
		com.torrerio.services.components.commontypes.Geometry geometry = new com.torrerio.services.components.commontypes.Geometry();
		geometry.points = new com.torrerio.services.components.commontypes.Point2D[1];
		geometry.points[0] = pt2D;
		geometry.type = GeometryType.POINT;
		geometry.id = ugoPoint.getID();
		geometry.parts = new int[1];
		geometry.parts[0] = 1;
		return geometry;
	}

	/**
	 * copyGeometry3D runs before the point is set and also copies position, rotations and scales,
	 * so the engine point must have a position.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toPoint3DGeometry(com.torrerio.data.GeoPoint3D ugoPoint) {
		Point3D point3D = new Point3D(ugoPoint.getX(), ugoPoint.getY(), ugoPoint.getZ());

		Geometry3D geometry = new Geometry3D();
		copyGeometry3D(geometry, ugoPoint);
		geometry.points = new Point3D[1];
		geometry.points[0] = point3D;
		geometry.type = GeometryType.POINT3D;
		geometry.parts = new int[] { 1 };
		return geometry;
	}

	/**
	 * Models carry no points here: only the shared 3D fields from copyGeometry3D, the bounding box
	 * and the name are copied.
	 */
	private static com.torrerio.services.components.commontypes.Geometry toGeoModelGeometry(com.torrerio.data.GeoModel ugoGeoModel) {
		GeoModel geoModel = new GeoModel();
		geoModel.type = GeometryType.GEOMODEL;
		copyGeometry3D(geoModel, ugoGeoModel);

		geoModel.boundingBox = toBoundingBox(ugoGeoModel.getBoundingBox());
		geoModel.name = ugoGeoModel.getName();
		return geoModel;
	}

	/**
	 * Engine-to-service box conversion. Both engine corners must be present, since they are
	 * dereferenced directly.
	 */
	private static BoundingBox3D toBoundingBox(BoundingBox ugoBoundingBox) {
		BoundingBox3D boundingBox = new BoundingBox3D();
		boundingBox.lower = new Point3D(ugoBoundingBox.getLower().getX(), ugoBoundingBox.getLower().getY(), ugoBoundingBox.getLower().getZ());
		boundingBox.upper = new Point3D(ugoBoundingBox.getUpper().getX(), ugoBoundingBox.getUpper().getY(), ugoBoundingBox.getUpper().getZ());

		return boundingBox;
	}

	/**
	 * Shared by every engine-to-service 3D conversion except the region path. The engine position
	 * is read without a null check.
	 */
	private static void copyGeometry3D(Geometry3D geometry, com.torrerio.data.Geometry3D ugoGeometry) {
		geometry.id = ugoGeometry.getID();
		geometry.rotationX = ugoGeometry.getRotationX();
		geometry.rotationY = ugoGeometry.getRotationY();
		geometry.rotationZ = ugoGeometry.getRotationZ();
		geometry.scaleX = ugoGeometry.getScaleX();
		geometry.scaleY = ugoGeometry.getScaleY();
		geometry.scaleZ = ugoGeometry.getScaleZ();

		geometry.position = new Point3D(ugoGeometry.getPosition().getX(), ugoGeometry.getPosition().getY(), ugoGeometry.getPosition().getZ());
	}

	/**
	 * Null input returns null. Each enum is matched by constant name with Enum.valueOf, so an
	 * engine name missing from the service enum throws IllegalArgumentException. The nested
	 * geographic system, prime meridian, datum and spheroid are built only when the engine object
	 * has them.
	 */
	public static PrjCoordSys getPrjCoordSys(com.torrerio.data.PrjCoordSys ugcPrjCoordSys) {
		if (null == ugcPrjCoordSys) {
			return null;
		}
		PrjCoordSys prjCoordSys = new PrjCoordSys();
		prjCoordSys.name = ugcPrjCoordSys.getName();

		if (ugcPrjCoordSys.getDistanceUnit() != null) {
			prjCoordSys.distanceUnit = Unit.valueOf(Unit.class, ugcPrjCoordSys.getDistanceUnit().name());
		}

		if (ugcPrjCoordSys.getCoordUnit() != null) {
			prjCoordSys.coordUnit = Unit.valueOf(Unit.class, ugcPrjCoordSys.getCoordUnit().name());
		}

		if (ugcPrjCoordSys.getProjection() != null) {
			prjCoordSys.projection = new Projection();

			// A projection named "no Projection", in any letter case, is stored as
			// PRJ_NONPROJECTION with that exact spelling, whatever type the engine reports.
			// getName() must not return null here.
			if (ugcPrjCoordSys.getProjection().getName().equalsIgnoreCase("no Projection")) {
				prjCoordSys.projection.type = ProjectionType.PRJ_NONPROJECTION;
				prjCoordSys.projection.name = "no Projection";
			} else {

				prjCoordSys.projection.name = ugcPrjCoordSys.getProjection().getName();
				if (ugcPrjCoordSys.getProjection().getType() != null) {
					prjCoordSys.projection.type = ProjectionType.valueOf(ProjectionType.class, ugcPrjCoordSys.getProjection().getType().name());
				}
			}
		}

		if (ugcPrjCoordSys.getType() != null) {
			prjCoordSys.type = PrjCoordSysType.valueOf(PrjCoordSysType.class, ugcPrjCoordSys.getType().name());
		}

		if (ugcPrjCoordSys.getPrjParameter() != null) {
			prjCoordSys.projectionParam = new PrjParameter();
			prjCoordSys.projectionParam.azimuth = ugcPrjCoordSys.getPrjParameter().getAzimuth();
			prjCoordSys.projectionParam.centralMeridian = ugcPrjCoordSys.getPrjParameter().getCentralMeridian();
			prjCoordSys.projectionParam.centralParallel = ugcPrjCoordSys.getPrjParameter().getCentralParallel();
			prjCoordSys.projectionParam.falseEasting = ugcPrjCoordSys.getPrjParameter().getFalseEasting();
			prjCoordSys.projectionParam.falseNorthing = ugcPrjCoordSys.getPrjParameter().getFalseNorthing();
			prjCoordSys.projectionParam.firstPointLongitude = ugcPrjCoordSys.getPrjParameter().getFirstPointLongitude();

			// The engine's standard parallels 1 and 2 land in firstStandardParallel and
			// secondStandardParallel.
			prjCoordSys.projectionParam.firstStandardParallel = ugcPrjCoordSys.getPrjParameter().getStandardParallel1();
			prjCoordSys.projectionParam.scaleFactor = ugcPrjCoordSys.getPrjParameter().getScaleFactor();
			prjCoordSys.projectionParam.secondPointLongitude = ugcPrjCoordSys.getPrjParameter().getSecondPointLongitude();
			prjCoordSys.projectionParam.secondStandardParallel = ugcPrjCoordSys.getPrjParameter().getStandardParallel2();

		}

		if (ugcPrjCoordSys.getGeoCoordSys() != null) {
			prjCoordSys.coordSystem = new CoordSys();
			prjCoordSys.coordSystem.name = ugcPrjCoordSys.getGeoCoordSys().getName();
			if (ugcPrjCoordSys.getGeoCoordSys().getCoordUnit() != null) {
				prjCoordSys.coordSystem.unit = Unit.valueOf(Unit.class, ugcPrjCoordSys.getGeoCoordSys().getCoordUnit().name());
			}

			if (ugcPrjCoordSys.getGeoCoordSys().getType() != null) {
				prjCoordSys.coordSystem.type = CoordSysType.valueOf(CoordSysType.class, ugcPrjCoordSys.getGeoCoordSys().getType().name());
			}

			if (ugcPrjCoordSys.getGeoCoordSys().getGeoSpatialRefType() != null) {
				prjCoordSys.coordSystem.spatialRefType = SpatialRefType.valueOf(SpatialRefType.class, ugcPrjCoordSys.getGeoCoordSys().getGeoSpatialRefType().name());
			}

			if (ugcPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian() != null) {
				prjCoordSys.coordSystem.primeMeridian = new PrimeMeridian();
				prjCoordSys.coordSystem.primeMeridian.name = ugcPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getName();
				prjCoordSys.coordSystem.primeMeridian.longitudeValue = ugcPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getLongitudeValue();
				if (ugcPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getType() != null) {
					prjCoordSys.coordSystem.primeMeridian.type = PrimeMeridianType.valueOf(PrimeMeridianType.class, ugcPrjCoordSys.getGeoCoordSys().getGeoPrimeMeridian().getType().name());
				}
			}

			if (ugcPrjCoordSys.getGeoCoordSys().getGeoDatum() != null) {
				prjCoordSys.coordSystem.datum = new Datum();
				prjCoordSys.coordSystem.datum.name = ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getName();
				if (ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getType() != null) {
					prjCoordSys.coordSystem.datum.type = DatumType.valueOf(DatumType.class, ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getType().name());
				}

				if (ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid() != null) {
					prjCoordSys.coordSystem.datum.spheroid = new Spheroid();
					prjCoordSys.coordSystem.datum.spheroid.axis = ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis();
					prjCoordSys.coordSystem.datum.spheroid.flatten = ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getFlatten();
					prjCoordSys.coordSystem.datum.spheroid.name = ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getName();
					if (ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getType() != null) {
						prjCoordSys.coordSystem.datum.spheroid.type = SpheroidType.valueOf(SpheroidType.class, ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getType().name());
					}
				}
			}
		}

		// For earth longitude/latitude systems the EPSG code comes from the geographic coordinate
		// system type through PrjCoordSysConversionTool, so coordSystem must have been built
		// above. Every other type asks the engine through toEPSGCode.
		if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.type)) {
			// use coordSysType
			prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prjCoordSys.coordSystem.type);
		} else {
			// use ugo epsgcode
			prjCoordSys.epsgCode = ugcPrjCoordSys.toEPSGCode();

			// When toEPSGCode returns -1000, the code falls back to
			// PrjCoordSysConversionTool.getEpsgCode with the whole converted description. That
			// lookup is timed with a Guava Stopwatch, and its result and elapsed time are logged
			// at debug level.
			if (prjCoordSys.epsgCode == -1000) {
				Stopwatch stopwatch = Stopwatch.createStarted();
				prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(prjCoordSys);
				logger.debug(ExtendedMessageFormat.format("got epsgcode ''{0}'', elapsed: {1}.", prjCoordSys.epsgCode, stopwatch.stop().toString()));
			}
		}

		return prjCoordSys;
	}

	/**
	 * Null input returns null. A positive EPSG code is tried first, and a code that resolves
	 * returns at once without applying any of the other fields. Otherwise the engine system is
	 * assembled field by field, with enums parsed by constant name.
	 */
	public static com.torrerio.data.PrjCoordSys getUGOPrjCoordSys(PrjCoordSys prjCoordSys) {
		com.torrerio.data.PrjCoordSys prjCoordSys2 = null;
		if (prjCoordSys != null) {
			prjCoordSys2 = new com.torrerio.data.PrjCoordSys();

			if (prjCoordSys.epsgCode > 0) {
				boolean isAssignedType = false;
				// Codes from 4001 to 4999 are treated as geographic longitude/latitude systems.
				// Example: 4326 builds a PCS_EARTH_LONGITUDE_LATITUDE system whose geographic type
				// comes from PrjCoordSysConversionTool.getCoordSysType(4326).
				if (prjCoordSys.epsgCode > 4000 && prjCoordSys.epsgCode < 5000) {
					prjCoordSys2 = new com.torrerio.data.PrjCoordSys(com.torrerio.data.PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
					com.torrerio.data.GeoCoordSysType type = (com.torrerio.data.GeoCoordSysType) com.torrerio.data.GeoCoordSysType.parse(com.torrerio.data.GeoCoordSysType.class, PrjCoordSysConversionTool.getCoordSysType(prjCoordSys.epsgCode).value());
					prjCoordSys2.setGeoCoordSys(new GeoCoordSys(type, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE));
					isAssignedType = true;
				} else if (prjCoordSys.epsgCode == 3857) {
					// Code 3857 is built by hand as a user-defined system named WGS 84
					// /Pseudo-Mercator, on WGS 1984, with a sphere Mercator projection, metre
					// units and scale factor 1.0.
					prjCoordSys2 = new com.torrerio.data.PrjCoordSys();
					prjCoordSys2.setName("WGS 84 /Pseudo-Mercator");
					com.torrerio.data.PrjParameter param = new com.torrerio.data.PrjParameter();
					param.setScaleFactor(1.0);
					prjCoordSys2.setPrjParameter(param);
					prjCoordSys2.setType(com.torrerio.data.PrjCoordSysType.PCS_USER_DEFINED);
					prjCoordSys2.setCoordUnit(com.torrerio.data.Unit.METER);
					prjCoordSys2.setDistanceUnit(com.torrerio.data.Unit.METER);
					com.torrerio.data.GeoCoordSysType type = com.torrerio.data.GeoCoordSysType.GCS_WGS_1984;
					prjCoordSys2.setGeoCoordSys(new GeoCoordSys(type, GeoSpatialRefType.SPATIALREF_EARTH_PROJECTION));
					prjCoordSys2.setProjection(new com.torrerio.data.Projection(com.torrerio.data.ProjectionType.PRJ_SPHERE_MERCATOR));
					isAssignedType = true;
				} else {
					// Other codes rely on the engine's fromEPSGCode. When it returns false, the
					// field-by-field path below still runs on the same object.
					isAssignedType = prjCoordSys2.fromEPSGCode(prjCoordSys.epsgCode);
				}

				if (isAssignedType) return prjCoordSys2;
			}

			// Field-by-field path, also reached when the code is 0 or negative. The tests below
			// read prjCoordSys.type without a null check whenever coordSystem, projection or
			// projectionParam is set, so those require a type.
			if (prjCoordSys.type != null) {
				prjCoordSys2.setType((com.torrerio.data.PrjCoordSysType) com.torrerio.data.PrjCoordSysType.parse(com.torrerio.data.PrjCoordSysType.class, prjCoordSys.type.name()));
			}
			if (prjCoordSys.coordUnit != null) {
				prjCoordSys2.setCoordUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.coordUnit.name()));
			}

			if (prjCoordSys.distanceUnit != null) {
				prjCoordSys2.setDistanceUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.distanceUnit.name()));
			}

			// The geographic system is applied only to user-defined and longitude/latitude types.
			// Any exception while building it is caught and logged at debug level, and the engine
			// object keeps its previous geographic system.
			if (prjCoordSys.coordSystem != null && (prjCoordSys.type.equals(PrjCoordSysType.PCS_USER_DEFINED)
					|| prjCoordSys.type.equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE))) {

				try {
					prjCoordSys2.setGeoCoordSys(toGeoCoordSys(prjCoordSys));
				} catch (Exception e) {
					logger.debug(e.getMessage(), e.getCause());
				}

			}

			// A null or empty name keeps the engine's default name.
			if (StringUtils.isNotEmpty(prjCoordSys.name)) {
				prjCoordSys2.setName(prjCoordSys.name);
			}

			// Only user-defined systems get a projection, and only its type is transferred; the
			// service projection name is not used.
			if (prjCoordSys.projection != null && prjCoordSys.type.equals(PrjCoordSysType.PCS_USER_DEFINED)) {
				com.torrerio.data.Projection projection = new com.torrerio.data.Projection();
				if (prjCoordSys.projection.type != null) {
					projection.setType((com.torrerio.data.ProjectionType) com.torrerio.data.ProjectionType.parse(com.torrerio.data.ProjectionType.class, prjCoordSys.projection.type.name()));
				}
				prjCoordSys2.setProjection(projection);
			}

			// Projection parameters are likewise applied only to user-defined systems. The two
			// standard parallels map back to StandardParallel1 and StandardParallel2.
			if (prjCoordSys.projectionParam != null && prjCoordSys.type.equals(PrjCoordSysType.PCS_USER_DEFINED)) {
				com.torrerio.data.PrjParameter prjParameter = new com.torrerio.data.PrjParameter();
				prjParameter.setAzimuth(prjCoordSys.projectionParam.azimuth);
				prjParameter.setCentralMeridian(prjCoordSys.projectionParam.centralMeridian);
				prjParameter.setCentralParallel(prjCoordSys.projectionParam.centralParallel);
				prjParameter.setFalseEasting(prjCoordSys.projectionParam.falseEasting);
				prjParameter.setFalseNorthing(prjCoordSys.projectionParam.falseNorthing);
				prjParameter.setFirstPointLongitude(prjCoordSys.projectionParam.firstPointLongitude);
				prjParameter.setScaleFactor(prjCoordSys.projectionParam.scaleFactor);
				prjParameter.setSecondPointLongitude(prjCoordSys.projectionParam.secondPointLongitude);
				prjParameter.setStandardParallel1(prjCoordSys.projectionParam.firstStandardParallel);
				prjParameter.setStandardParallel2(prjCoordSys.projectionParam.secondStandardParallel);

				prjCoordSys2.setPrjParameter(prjParameter);
			}
		}
		return prjCoordSys2;
	}

	/**
	 * A known geographic type builds the engine system from that type with a longitude/latitude
	 * spatial reference; otherwise a default GeoCoordSys is used. Datum and prime meridian details
	 * are copied only for GCS_USER_DEFINE. Unit and name are applied last, when present.
	 */
	private static com.torrerio.data.GeoCoordSys toGeoCoordSys(PrjCoordSys prjCoordSys) {
		com.torrerio.data.GeoCoordSys geoCoordSys = null;

		if (prjCoordSys.coordSystem.type != null) {
			com.torrerio.data.GeoCoordSysType type = (com.torrerio.data.GeoCoordSysType) com.torrerio.data.GeoCoordSysType.parse(com.torrerio.data.GeoCoordSysType.class, prjCoordSys.coordSystem.type.name());
			geoCoordSys = new GeoCoordSys(type, GeoSpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE);
		} else {
			geoCoordSys = new GeoCoordSys();
		}

		// This test reads coordSystem.type without a null check. A datum with no type therefore
		// raises NullPointerException, which getUGOPrjCoordSys catches and logs.
		if (prjCoordSys.coordSystem.datum != null && prjCoordSys.coordSystem.type.equals(CoordSysType.GCS_USER_DEFINE)) {

			GeoDatum geoDatum = new GeoDatum();
			if (prjCoordSys.coordSystem.datum.type != null) {
				geoDatum.setType((com.torrerio.data.GeoDatumType) com.torrerio.data.GeoDatumType.parse(com.torrerio.data.GeoDatumType.class, prjCoordSys.coordSystem.datum.type.name()));
			}
			// The spheroid is considered only when the service datum type has the same name as the
			// engine's DATUM_USER_DEFINED. The two enums are compared by name because they are
			// different classes.
			if (prjCoordSys.coordSystem.datum.spheroid != null && prjCoordSys.coordSystem.datum.type.name().equals(com.torrerio.data.GeoDatumType.DATUM_USER_DEFINED.name())) {

				GeoSpheroid geoSpheroid = new GeoSpheroid();
				if (prjCoordSys.coordSystem.datum.spheroid.type != null) {
					geoSpheroid.setType((com.torrerio.data.GeoSpheroidType) com.torrerio.data.GeoSpheroidType.parse(com.torrerio.data.GeoSpheroidType.class, prjCoordSys.coordSystem.datum.spheroid.type.name()));
				}

				// Axis, flattening and name are copied, and the spheroid is attached, only for
				// SPHEROID_USER_DEFINED. A predefined spheroid type is parsed but never attached,
				// so the datum gets no explicitly set spheroid.
				if (geoSpheroid.getType() != null && geoSpheroid.getType().equals(com.torrerio.data.GeoSpheroidType.SPHEROID_USER_DEFINED)) {
					geoSpheroid.setAxis(prjCoordSys.coordSystem.datum.spheroid.axis);
					geoSpheroid.setFlatten(prjCoordSys.coordSystem.datum.spheroid.flatten);
					geoSpheroid.setName(prjCoordSys.coordSystem.datum.spheroid.name);
					geoDatum.setGeoSpheroid(geoSpheroid);
				}

			}

			// A blank datum name, including one of whitespace only, keeps the engine datum's
			// default name.
			if (org.apache.commons.lang3.StringUtils.isNotBlank(prjCoordSys.coordSystem.datum.name)) {
				geoDatum.setName(prjCoordSys.coordSystem.datum.name);
			}

			geoCoordSys.setGeoDatum(geoDatum);
		}

		if (prjCoordSys.coordSystem.primeMeridian != null && prjCoordSys.coordSystem.type.equals(CoordSysType.GCS_USER_DEFINE)) {
			GeoPrimeMeridian geoPrimeMeridian = new GeoPrimeMeridian();

			if (prjCoordSys.coordSystem.primeMeridian.type != null) {
				geoPrimeMeridian.setType((com.torrerio.data.GeoPrimeMeridianType) com.torrerio.data.GeoPrimeMeridianType.parse(com.torrerio.data.GeoPrimeMeridianType.class, prjCoordSys.coordSystem.primeMeridian.type.name()));
			}

			// Longitude value and name are copied only for a user-defined prime meridian; a
			// predefined meridian is described by its type alone.
			if (geoPrimeMeridian.getType().equals(com.torrerio.data.GeoPrimeMeridianType.PRIMEMERIDIAN_USER_DEFINED)) {
				geoPrimeMeridian.setLongitudeValue(prjCoordSys.coordSystem.primeMeridian.longitudeValue);
				if (prjCoordSys.coordSystem.primeMeridian.name != null) {
					geoPrimeMeridian.setName(prjCoordSys.coordSystem.primeMeridian.name);
				}
			}

			geoCoordSys.setGeoPrimeMeridian(geoPrimeMeridian);
		}

		// Unit and name are applied after the datum and meridian, and only when present, so
		// otherwise the defaults of the chosen type survive.
		if (prjCoordSys.coordSystem.unit != null) {
			geoCoordSys.setCoordUnit((com.torrerio.data.Unit) com.torrerio.data.Unit.parse(com.torrerio.data.Unit.class, prjCoordSys.coordSystem.unit.name()));
		}

		if (StringUtils.isNotEmpty(prjCoordSys.coordSystem.name)) {
			geoCoordSys.setName(prjCoordSys.coordSystem.name);
		}

		return geoCoordSys;
	}

	/**
	 * Dispatches on the engine theme's class. Null input, or a theme class not listed, matches no
	 * instanceof test and returns null.
	 */
	public static Theme getTheme(com.torrerio.mapping.Theme theme) {

		if (theme instanceof ThemeDotDensity) {
			return getThemeDotDensity((ThemeDotDensity) theme);
		} else if (theme instanceof ThemeCustom) {
			return getThemeCustom((ThemeCustom) theme);
		} else if (theme instanceof ThemeGraduatedSymbol) {
			return getThemeGraduatedSymbol((ThemeGraduatedSymbol) theme);
		} else if (theme instanceof ThemeGraph) {
			return getThemeGraph((ThemeGraph) theme);
		} else if (theme instanceof ThemeGridRange) {
			return getThemeGridRange((ThemeGridRange) theme);
		} else if (theme instanceof ThemeGridUnique) {
			return getThemeGridUnique((ThemeGridUnique) theme);
		} else if (theme instanceof ThemeLabel) {
			return getThemeLabel((ThemeLabel) theme);
		} else if (theme instanceof ThemeRange) {
			return getThemeRange((ThemeRange) theme);
		} else if (theme instanceof ThemeUnique) {
			return getThemeUnique((ThemeUnique) theme);
		}

		return null;
	}

	/**
	 * Copies each style expression only when the engine returns one, so missing expressions keep
	 * the service defaults. The argument must not be null.
	 */
	public static com.torrerio.services.components.commontypes.ThemeCustom getThemeCustom(com.torrerio.mapping.ThemeCustom ugocustom) {
		com.torrerio.services.components.commontypes.ThemeCustom themeCustom = null;
		themeCustom = new com.torrerio.services.components.commontypes.ThemeCustom();

		if (ugocustom.getFillBackColorExpression() != null) {
			themeCustom.fillBackColorExpression = ugocustom.getFillBackColorExpression();
		}

		if (ugocustom.getFillForeColorExpression() != null) {
			themeCustom.fillForeColorExpression = ugocustom.getFillForeColorExpression();
		}

		if (ugocustom.getFillGradientAngleExpression() != null) {
			themeCustom.fillGradientAngleExpression = ugocustom.getFillGradientAngleExpression();
		}

		if (ugocustom.getFillGradientModeExpression() != null) {
			themeCustom.fillGradientModeExpression = ugocustom.getFillGradientModeExpression();
		}

		if (ugocustom.getFillGradientOffsetRatioXExpression() != null) {
			themeCustom.fillGradientOffsetRatioXExpression = ugocustom.getFillGradientOffsetRatioXExpression();
		}

		if (ugocustom.getFillGradientOffsetRatioYExpression() != null) {
			themeCustom.fillGradientOffsetRatioYExpression = ugocustom.getFillGradientOffsetRatioYExpression();
		}

		if (ugocustom.getFillOpaqueRateExpression() != null) {
			themeCustom.fillOpaqueRateExpression = ugocustom.getFillOpaqueRateExpression();
		}

		if (ugocustom.getFillSymbolIDExpression() != null) {
			themeCustom.fillSymbolIDExpression = ugocustom.getFillSymbolIDExpression();
		}

		if (ugocustom.getLineColorExpression() != null) {
			themeCustom.lineColorExpression = ugocustom.getLineColorExpression();
		}

		if (ugocustom.getMarkerAngleExpression() != null) {
			themeCustom.markerAngleExpression = ugocustom.getMarkerAngleExpression();
		}

		if (ugocustom.getMarkerSizeExpression() != null) {
			themeCustom.markerSizeExpression = ugocustom.getMarkerSizeExpression();
		}

		if (ugocustom.getMarkerSymbolIDExpression() != null) {
			themeCustom.markerSymbolIDExpression = ugocustom.getMarkerSymbolIDExpression();
		}

		if (ugocustom.getLineSymbolIDExpression() != null) {
			themeCustom.lineSymbolIDExpression = ugocustom.getLineSymbolIDExpression();
		}

		if (ugocustom.getLineWidthExpression() != null) {
			themeCustom.lineWidthExpression = ugocustom.getLineWidthExpression();
		}
		return themeCustom;
	}

	/**
	 * Converts a label theme, including its label matrix, range items and mixed text style.
	 * flowEnabled is forced to false whatever the engine holds. Nested label themes inside matrix
	 * cells are converted by recursion into this method. The argument must not be null.
	 */
	public static com.torrerio.services.components.commontypes.ThemeLabel getThemeLabel(com.torrerio.mapping.ThemeLabel ugoLabel) {

		com.torrerio.services.components.commontypes.ThemeLabel label = null;

		label = new com.torrerio.services.components.commontypes.ThemeLabel();

		if (ugoLabel.getBackStyle() != null) {
			label.backStyle = getStyle(ugoLabel.getBackStyle());
		}

		LabelBackShape ugoLabelBackShape = ugoLabel.getBackShape();

		if (ugoLabelBackShape != null) {
			label.labelBackShape = com.torrerio.services.components.commontypes.LabelBackShape.valueOf(com.torrerio.services.components.commontypes.LabelBackShape.class, ugoLabelBackShape.name());
		}

		label.alongLine = ugoLabel.isAlongLine();
		label.angleFixed = ugoLabel.isAngleFixed();

		label.flowEnabled = false;

		if (ugoLabel.getAlongLineDirection() != null) {
			label.alongLineDirection = AlongLineDirection.valueOf(ugoLabel.getAlongLineDirection().name());
		}
		if (ugoLabel.getLabels() != null) {
			LabelMatrix matrix = ugoLabel.getLabels();

			// The service matrix is indexed [column][row] to match matrix.get(column, row).
			// Example: 2 columns and 3 rows give matrixCells[2][3].
			label.matrixCells = new LabelMatrixCell[matrix.getColumnCount()][matrix.getRowCount()];

			for (int i = 0; i < matrix.getColumnCount(); i++) {
				for (int j = 0; j < matrix.getRowCount(); j++) {
					// A cell that is not an image cell, a symbol cell or a ThemeLabel leaves its
					// slot null.
					Object labelMatrixCell = matrix.get(i, j);
					if (labelMatrixCell instanceof LabelMatrixImageCell) {
						label.matrixCells[i][j] = toLabelImageCell((LabelMatrixImageCell) labelMatrixCell);
					} else if (labelMatrixCell instanceof LabelMatrixSymbolCell) {
						label.matrixCells[i][j] = toLabelSymbolCell((LabelMatrixSymbolCell) labelMatrixCell);
					} else if (labelMatrixCell instanceof ThemeLabel) {
						LabelThemeCell labelThemeCell = new LabelThemeCell();
						labelThemeCell.themeLabel = getThemeLabel((ThemeLabel) labelMatrixCell);
						label.matrixCells[i][j] = labelThemeCell;
					}
				}
			}
		}
		label.leaderLineDisplayed = ugoLabel.isLeaderLineDisplayed();

		label.overlapAvoided = ugoLabel.isOverlapAvoided();

		// An empty expression keeps the service default instead of storing an empty string.
		String ugolabelExpression = ugoLabel.getLabelExpression();
		if (ugolabelExpression != null && ugolabelExpression.length() > 0)
			label.labelExpression = ugoLabel.getLabelExpression();

		label.labelRepeatInterval = ugoLabel.getLabelRepeatInterval();

		// getStyle returns a default Style for a null engine style, so leaderLineStyle is never
		// null after this call. The same holds for uniformStyle through getTextStyle.
		label.leaderLineStyle = getStyle(ugoLabel.getLeaderLineStyle());

		label.maxTextHeight = ugoLabel.getMaxTextHeight();
		label.maxTextWidth = ugoLabel.getMaxTextWidth();

		label.minTextHeight = ugoLabel.getMinTextHeight();
		label.minTextWidth = ugoLabel.getMinTextWidth();

		// If the engine throws a RuntimeException when the numeric precision is read, the
		// precision is set to 10 instead.
		try {
			label.numericPrecision = ugoLabel.getNumericPrecision();
		} catch (RuntimeException e) {
			label.numericPrecision = 10;
		}

		label.offsetFixed = ugoLabel.isOffsetFixed();
		label.offsetX = ugoLabel.getOffsetX();
		label.offsetY = ugoLabel.getOffsetY();

		// The length is copied before the over-length mode is read, so the NONE case below can
		// override it.
		label.maxLabelLength = ugoLabel.getMaxLabelLength();

		OverLengthLabelMode ugoOverLengthMode = ugoLabel.getOverLengthMode();
		if (ugoOverLengthMode != null) {
			label.labelOverLengthMode = LabelOverLengthMode.valueOf(LabelOverLengthMode.class, ugoOverLengthMode.name());
			// 不处理超长标签时，最大标签长度记为 -1
			if (label.labelOverLengthMode.equals(LabelOverLengthMode.NONE)) {
				label.maxLabelLength = -1;
			}
		}
		label.repeatedLabelAvoided = ugoLabel.isRepeatedLabelAvoided();
		label.repeatIntervalFixed = ugoLabel.isRepeatIntervalFixed();

		label.rangeExpression = ugoLabel.getRangeExpression();
		label.smallGeometryLabeled = ugoLabel.isSmallGeometryLabeled();
		label.uniformStyle = getTextStyle(ugoLabel.getUniformStyle());
		label.uniformMixedStyle = getMixedTextStyle(ugoLabel.getUniformMixedStyle());

		// Items are allocated only when the engine reports at least one; otherwise label.items
		// keeps its default. A null engine item leaves a null slot at its index.
		ThemeLabelItem[] items = null;
		int itemCount = ugoLabel.getCount();
		if (itemCount > 0) {
			items = new ThemeLabelItem[itemCount];
			for (int i = 0; i < itemCount; i++) {
				com.torrerio.mapping.ThemeLabelItem ugoItem = ugoLabel.getItem(i);
				if (ugoItem != null) {
					ThemeLabelItem item = new ThemeLabelItem();
					item.caption = ugoItem.getCaption();
					item.style = getTextStyle(ugoItem.getStyle());
					item.start = ugoItem.getStart();
					item.end = ugoItem.getEnd();
					item.visible = ugoItem.isVisible();
					items[i] = item;
				}
			}
			label.items = items;
		}

		label.memoryData = ugoLabel.getMemoryData();

		return label;
	}

	/**
	 * Symbol cell conversion: the style goes through getStyle, and the symbol ID field name is
	 * copied. copyLabelSymbolCell below is the reverse.
	 */
	private static LabelSymbolCell toLabelSymbolCell(LabelMatrixSymbolCell labelMatrixCell) {
		LabelSymbolCell cell = new LabelSymbolCell();
		cell.style = getStyle(labelMatrixCell.getStyle());
		cell.symbolIDField = labelMatrixCell.getSymbolIDField();
		return cell;
	}

	/**
	 * Writes a service symbol cell into an engine cell; a null service style becomes the engine
	 * default through getUGOStyle.
	 */
	private static void copyLabelSymbolCell(LabelMatrixSymbolCell target, LabelSymbolCell source) {
		target.setStyle(getUGOStyle(source.style));
		target.setSymbolIDField(source.symbolIDField);
	}

	/**
	 * Image cells carry their size, path field, rotation and size-fixed flag; copyLabelImageCell
	 * below writes the same five values back.
	 */
	private static LabelImageCell toLabelImageCell(LabelMatrixImageCell labelMatrixCell) {
		LabelImageCell cell = new LabelImageCell();
		cell.height = labelMatrixCell.getHeight();
		cell.width = labelMatrixCell.getWidth();
		cell.pathField = labelMatrixCell.getPathField();
		cell.rotation = labelMatrixCell.getRotation();
		cell.sizeFixed = labelMatrixCell.isSizeFixed();
		return cell;
	}

	private static void copyLabelImageCell(LabelMatrixImageCell target, LabelImageCell source) {
		target.setHeight(source.height);
		target.setWidth(source.width);
		target.setPathField(source.pathField);
		target.setSizeFixed(source.sizeFixed);
		target.setRotation(source.rotation);
	}

	/**
	 * Null input returns null. The items array always has getCount() slots, possibly zero, and a
	 * null engine item leaves a null slot.
	 */
	public static com.torrerio.services.components.commontypes.ThemeRange getThemeRange(com.torrerio.mapping.ThemeRange ugoRange) {
		if (ugoRange == null) {
			return null;
		}

		com.torrerio.services.components.commontypes.ThemeRange themeRange = new com.torrerio.services.components.commontypes.ThemeRange();
		themeRange.rangeExpression = ugoRange.getRangeExpression();
		themeRange.precision = ugoRange.getPrecision();
		int count = ugoRange.getCount();
		ThemeRangeItem[] items = new ThemeRangeItem[count];
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeRangeItem itm = ugoRange.getItem(i);
			if (itm != null) {
				ThemeRangeItem item = new ThemeRangeItem();
				item.caption = itm.getCaption();
				item.visible = itm.isVisible();
				item.start = itm.getStart();
				item.end = itm.getEnd();

				item.style = getStyle(itm.getStyle());
				items[i] = item;
			}
		}
		themeRange.items = items;
		themeRange.memoryData = ugoRange.getMemoryData();
		return themeRange;
	}

	/**
	 * Same item layout as getThemeRange, with a unique value per item plus a default style. The
	 * argument must not be null.
	 */
	public static com.torrerio.services.components.commontypes.ThemeUnique getThemeUnique(com.torrerio.mapping.ThemeUnique ugoUnique) {
		com.torrerio.services.components.commontypes.ThemeUnique unique = null;
		unique = new com.torrerio.services.components.commontypes.ThemeUnique();
		unique.uniqueExpression = ugoUnique.getUniqueExpression();
		unique.defaultStyle = getStyle(ugoUnique.getDefaultStyle());
		ThemeUniqueItem[] items = null;
		int count = ugoUnique.getCount();
		items = new ThemeUniqueItem[count];

		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeUniqueItem itm = ugoUnique.getItem(i);
			if (itm != null) {
				ThemeUniqueItem item = new ThemeUniqueItem();
				item.caption = itm.getCaption();
				item.visible = itm.isVisible();
				item.unique = itm.getUnique();
				item.style = getStyle(itm.getStyle());
				items[i] = item;
			}
		}

		unique.items = items;
		unique.memoryData = ugoUnique.getMemoryData();
		return unique;
	}

	/**
	 * Copies the expression, dot value, style and memory data; the argument must not be null.
	 */
	public static com.torrerio.services.components.commontypes.ThemeDotDensity getThemeDotDensity(com.torrerio.mapping.ThemeDotDensity ugoDotDensity) {
		com.torrerio.services.components.commontypes.ThemeDotDensity dotDensity = null;
		dotDensity = new com.torrerio.services.components.commontypes.ThemeDotDensity();
		dotDensity.dotExpression = ugoDotDensity.getDotExpression();
		dotDensity.value = ugoDotDensity.getValue();
		dotDensity.style = getStyle(ugoDotDensity.getStyle());
		dotDensity.memoryData = ugoDotDensity.getMemoryData();
		return dotDensity;
	}

	/**
	 * Copies the graduated symbol settings and the positive, negative, zero and leader line
	 * styles. Each style goes through getStyle, so none of them is null. flowEnabled is forced to
	 * false.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraduatedSymbol getThemeGraduatedSymbol(com.torrerio.mapping.ThemeGraduatedSymbol ugoGraduatedSymbol) {
		com.torrerio.services.components.commontypes.ThemeGraduatedSymbol graduatedSymbol = null;

		graduatedSymbol = new com.torrerio.services.components.commontypes.ThemeGraduatedSymbol();
		graduatedSymbol.expression = ugoGraduatedSymbol.getExpression();
		graduatedSymbol.baseValue = ugoGraduatedSymbol.getBaseValue();
		graduatedSymbol.offsetX = ugoGraduatedSymbol.getOffsetX();
		graduatedSymbol.offsetY = ugoGraduatedSymbol.getOffsetY();
		graduatedSymbol.offsetFixed = ugoGraduatedSymbol.isOffsetFixed();

		graduatedSymbol.flowEnabled = false;

		graduatedSymbol.leaderLineDisplayed = ugoGraduatedSymbol.isLeaderLineDisplayed();
		graduatedSymbol.negativeDisplayed = ugoGraduatedSymbol.isNegativeDisplayed();
		graduatedSymbol.zeroDisplayed = ugoGraduatedSymbol.isZeroDisplayed();
		graduatedSymbol.positiveStyle = getStyle(ugoGraduatedSymbol.getPositiveStyle());
		GraduatedMode ugoGraduatedMode = ugoGraduatedSymbol.getGraduatedMode();
		if (ugoGraduatedMode != null) {
			graduatedSymbol.graduatedMode = com.torrerio.services.components.commontypes.GraduatedMode.valueOf(com.torrerio.services.components.commontypes.GraduatedMode.class, ugoGraduatedMode.name());
		}
		graduatedSymbol.leaderLineStyle = getStyle(ugoGraduatedSymbol.getLeaderLineStyle());
		graduatedSymbol.negativeStyle = getStyle(ugoGraduatedSymbol.getNegativeStyle());
		graduatedSymbol.zeroStyle = getStyle(ugoGraduatedSymbol.getZeroStyle());
		graduatedSymbol.memoryData = ugoGraduatedSymbol.getMemoryData();
		return graduatedSymbol;
	}

	/**
	 * Converts a chart theme. Enum fields are matched by name, and only when the engine value is
	 * present. Styles are converted only when present, so a missing axes text style leaves the
	 * service default. flowEnabled is forced to false.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGraph getThemeGraph(com.torrerio.mapping.ThemeGraph ugoGraph) {
		com.torrerio.services.components.commontypes.ThemeGraph graph = null;

		graph = new com.torrerio.services.components.commontypes.ThemeGraph();

		graph.axesColor = ColorUtil.from(ugoGraph.getAxesColor());

		TextStyle ugoAxesTextStyle = ugoGraph.getAxesTextStyle();

		if (ugoAxesTextStyle != null)
			graph.axesTextStyle = getTextStyle(ugoAxesTextStyle);

		graph.barWidth = ugoGraph.getBarWidth();

		GraduatedMode ugoGraduatedMode = ugoGraph.getGraduatedMode();
		if (ugoGraduatedMode != null) {
			graph.graduatedMode = com.torrerio.services.components.commontypes.GraduatedMode.valueOf(com.torrerio.services.components.commontypes.GraduatedMode.class, ugoGraduatedMode.name());
		}
		GraphAxesTextDisplayMode ugoAxesTextDisplayMode = ugoGraph.getAxesTextDisplayMode();
		if (ugoAxesTextDisplayMode != null) {
			graph.graphAxesTextDisplayMode = com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.valueOf(com.torrerio.services.components.commontypes.GraphAxesTextDisplayMode.class, ugoAxesTextDisplayMode.name());
		}

		ThemeGraphTextFormat ugoGraphTextFormat = ugoGraph.getGraphTextFormat();
		if (ugoGraphTextFormat != null) {
			graph.graphTextFormat = GraphTextFormat.valueOf(GraphTextFormat.class, ugoGraphTextFormat.name());
		}

		TextStyle ugoGraphTextStyle = ugoGraph.getGraphTextStyle();
		if (ugoGraphTextStyle != null) {
			graph.graphTextStyle = getTextStyle(ugoGraphTextStyle);
		}

		ThemeGraphType ugoGraphType = ugoGraph.getGraphType();

		if (ugoGraphType != null) {
			graph.graphType = com.torrerio.services.components.commontypes.ThemeGraphType.valueOf(com.torrerio.services.components.commontypes.ThemeGraphType.class, ugoGraphType.name());
		}

		graph.axesDisplayed = ugoGraph.isAxesDisplayed();
		graph.axesGridDisplayed = ugoGraph.isAxesGridDisplayed();
		graph.axesTextDisplayed = ugoGraph.isAxesTextDisplayed();

		graph.flowEnabled = false;

		graph.graphTextDisplayed = ugoGraph.isGraphTextDisplayed();
		graph.leaderLineDisplayed = ugoGraph.isLeaderLineDisplayed();
		graph.negativeDisplayed = ugoGraph.isNegativeDisplayed();

		if (ugoGraph.getLeaderLineStyle() != null)
			graph.leaderLineStyle = getStyle(ugoGraph.getLeaderLineStyle());

		graph.maxGraphSize = ugoGraph.getMaxGraphSize();

		graph.minGraphSize = ugoGraph.getMinGraphSize();

		graph.offsetX = ugoGraph.getOffsetX();
		graph.offsetY = ugoGraph.getOffsetY();
		graph.offsetFixed = ugoGraph.isOffsetFixed();

		graph.overlapAvoided = ugoGraph.isOverlapAvoided();
		graph.graphSizeFixed = ugoGraph.isGraphSizeFixed();

		graph.roseAngle = ugoGraph.getRoseAngle();
		graph.startAngle = ugoGraph.getStartAngle();
		graph.memoryData = ugoGraph.getMemoryData();
		graph.memoryKeys = ugoGraph.getMemoryKeys();

		// With no items the method returns early, and graph.items keeps its default.
		int itemCount = ugoGraph.getCount();
		if (itemCount <= 0) {
			return graph;
		}
		ThemeGraphItem[] items = new ThemeGraphItem[itemCount];
		for (int i = 0; i < itemCount; i++) {
			com.torrerio.mapping.ThemeGraphItem ugoItem = ugoGraph.getItem(i);
			if (ugoItem != null) {
				ThemeGraphItem item = new ThemeGraphItem();
				item.caption = ugoItem.getCaption();
				item.graphExpression = ugoItem.getGraphExpression();
				GeoStyle ugoUniformStyle = ugoItem.getUniformStyle();
				if (ugoUniformStyle != null) {
					item.uniformStyle = getStyle(ugoUniformStyle);
				}

				// Memory values are copied element by element into a new array, so the service
				// item does not share the engine's array.
				double[] getMemoryDoubleValues = ugoItem.getMemoryDoubleValues();
				if (getMemoryDoubleValues != null) {
					item.memoryDoubleValues = new double[getMemoryDoubleValues.length];
					for (int j = 0; j < getMemoryDoubleValues.length; j++) {
						item.memoryDoubleValues[j] = getMemoryDoubleValues[j];
					}
				}
				items[i] = item;
			}
		}
		graph.items = items;
		return graph;
	}

	/**
	 * Each item keeps its caption, visibility, bounds and colour, and a null engine item leaves a
	 * null slot. The range mode is mapped through toRangeMode.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridRange getThemeGridRange(com.torrerio.mapping.ThemeGridRange ugoGridRange) {
		com.torrerio.services.components.commontypes.ThemeGridRange gridRange = new com.torrerio.services.components.commontypes.ThemeGridRange();
		int count = ugoGridRange.getCount();
		ThemeGridRangeItem[] items = new ThemeGridRangeItem[count];
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeGridRangeItem itm = ugoGridRange.getItem(i);
			if (itm != null) {
				ThemeGridRangeItem item = new ThemeGridRangeItem();
				item.caption = itm.getCaption();
				item.visible = itm.isVisible();
				item.start = itm.getStart();
				item.end = itm.getEnd();
				item.color = ColorUtil.from(itm.getColor());
				items[i] = item;
			}
		}
		gridRange.memoryData = ugoGridRange.getMemoryData();
		gridRange.items = items;
		gridRange.rangeMode = toRangeMode(ugoGridRange.getRangeMode());
		gridRange.specialValueTransparent = ugoGridRange.isSpecialValueTransparent();
		return gridRange;
	}

	/**
	 * The engine's image interpolation mode of the same name; null for none.
	 */
	public static com.torrerio.mapping.ImageInterpolationMode getUGOImageInterpolationMode(
			com.torrerio.services.components.commontypes.ImageInterpolationMode mode) {
		if (mode == null) {
			return null;
		}
		// Parsed by constant name, so the engine and service enums must share the same names.
		return (com.torrerio.mapping.ImageInterpolationMode) com.torrerio.data.Enum.parse(
				com.torrerio.mapping.ImageInterpolationMode.class, mode.name());
	}

	/**
	 * The service's image interpolation mode of the same name; null for none.
	 */
	public static com.torrerio.services.components.commontypes.ImageInterpolationMode getUGCImageInterpolationMode(
			com.torrerio.mapping.ImageInterpolationMode mode) {
		if (mode == null) {
			return null;
		}
		// Enum.valueOf throws IllegalArgumentException for a name the service enum lacks.
		return com.torrerio.services.components.commontypes.ImageInterpolationMode.valueOf(mode.name());
	}

	/**
	 * Five modes map one to one; any other engine mode, and null, becomes CUSTOMINTERVAL.
	 */
	private static RangeMode toRangeMode(com.torrerio.mapping.RangeMode ugoRangeMode) {
		RangeMode rangeMode = null;
		if (com.torrerio.mapping.RangeMode.EQUALINTERVAL.equals(ugoRangeMode)) {
			rangeMode = RangeMode.EQUALINTERVAL;
		} else if (com.torrerio.mapping.RangeMode.LOGARITHM.equals(ugoRangeMode)) {
			rangeMode = RangeMode.LOGARITHM;
		} else if (com.torrerio.mapping.RangeMode.QUANTILE.equals(ugoRangeMode)) {
			rangeMode = RangeMode.QUANTILE;
		} else if (com.torrerio.mapping.RangeMode.SQUAREROOT.equals(ugoRangeMode)) {
			rangeMode = RangeMode.SQUAREROOT;
		} else if (com.torrerio.mapping.RangeMode.STDDEVIATION.equals(ugoRangeMode)) {
			rangeMode = RangeMode.STDDEVIATION;
		} else {
			rangeMode = RangeMode.CUSTOMINTERVAL;
		}
		return rangeMode;
	}

	/**
	 * Same item layout as getThemeGridRange, with a unique value per item, plus the default colour
	 * and the special-value transparency flag.
	 */
	public static com.torrerio.services.components.commontypes.ThemeGridUnique getThemeGridUnique(com.torrerio.mapping.ThemeGridUnique ugoGridUnique) {
		com.torrerio.services.components.commontypes.ThemeGridUnique gridUnique = new com.torrerio.services.components.commontypes.ThemeGridUnique();
		int count = ugoGridUnique.getCount();
		ThemeGridUniqueItem[] items = new ThemeGridUniqueItem[count];
		for (int i = 0; i < count; i++) {
			com.torrerio.mapping.ThemeGridUniqueItem itm = ugoGridUnique.getItem(i);
			if (itm != null) {
				ThemeGridUniqueItem item = new ThemeGridUniqueItem();
				item.caption = itm.getCaption();
				item.visible = itm.isVisible();
				item.unique = itm.getUnique();
				item.color = ColorUtil.from(itm.getColor());
				items[i] = item;
			}
		}
		// The default colour goes through ColorUtil.from, like the item colours.
		gridUnique.defaultcolor = ColorUtil.from(ugoGridUnique.getDefaultColor());
		gridUnique.items = items;
		gridUnique.memoryData = ugoGridUnique.getMemoryData();
		gridUnique.specialValueTransparent = ugoGridUnique.isSpecialValueTransparent();
		return gridUnique;
	}

	/**
	 * 设置自定义专题图的共有属性
	 *
	 * @param themeCustom
	 * @param ugoThemeCustom
	 */
	public static void setThemeCustom(com.torrerio.services.components.commontypes.ThemeCustom themeCustom, com.torrerio.mapping.ThemeCustom ugoThemeCustom) {
		if (ugoThemeCustom == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("smThemeCustom.null"));
		}
		// A null service theme is a no-op. Each expression is written only when non-null, so this
		// method can add or replace expressions but never clears one already on the engine theme.
		if (themeCustom != null) {
			// 填充背景色表达式
			if (themeCustom.fillBackColorExpression != null) {
				ugoThemeCustom.setFillBackColorExpression(themeCustom.fillBackColorExpression);
			}
			// 填充前景色表达式
			if (themeCustom.fillForeColorExpression != null) {
				ugoThemeCustom.setFillForeColorExpression(themeCustom.fillForeColorExpression);
			}

			// 渐变方向表达式
			if (themeCustom.fillGradientAngleExpression != null) {
				ugoThemeCustom.setFillGradientAngleExpression(themeCustom.fillGradientAngleExpression);
			}

			// 渐变方式表达式
			if (themeCustom.fillGradientModeExpression != null) {
				ugoThemeCustom.setFillGradientModeExpression(themeCustom.fillGradientModeExpression);
			}

			// 渐变偏移率X表达式
			if (themeCustom.fillGradientOffsetRatioXExpression != null) {
				ugoThemeCustom.setFillGradientOffsetRatioXExpression(themeCustom.fillGradientOffsetRatioXExpression);
			}

			// 渐变偏移率Y表达式
			if (themeCustom.fillGradientOffsetRatioYExpression != null) {
				ugoThemeCustom.setFillGradientOffsetRatioYExpression(themeCustom.fillGradientOffsetRatioYExpression);
			}

			// 填充不透明率表达式
			if (themeCustom.fillOpaqueRateExpression != null) {
				ugoThemeCustom.setFillOpaqueRateExpression(themeCustom.fillOpaqueRateExpression);
			}

			// 填充符号ID表达式
			if (themeCustom.fillSymbolIDExpression != null) {
				ugoThemeCustom.setFillSymbolIDExpression(themeCustom.fillSymbolIDExpression);
			}

			// 线颜色表达式
			if (themeCustom.lineColorExpression != null) {
				ugoThemeCustom.setLineColorExpression(themeCustom.lineColorExpression);
			}

			// 线型符号ID表达式
			if (themeCustom.lineSymbolIDExpression != null) {
				ugoThemeCustom.setLineSymbolIDExpression(themeCustom.lineSymbolIDExpression);
			}

			// 线宽表达式
			if (themeCustom.lineWidthExpression != null) {
				ugoThemeCustom.setLineWidthExpression(themeCustom.lineWidthExpression);
			}

			// 标记角度表达式
			if (themeCustom.markerAngleExpression != null) {
				ugoThemeCustom.setMarkerAngleExpression(themeCustom.markerAngleExpression);
			}

			// 标记大小表达式
			if (themeCustom.markerSizeExpression != null) {
				ugoThemeCustom.setMarkerSizeExpression(themeCustom.markerSizeExpression);
			}

			// 标记符号ID表达式
			if (themeCustom.markerSymbolIDExpression != null) {
				ugoThemeCustom.setMarkerSymbolIDExpression(themeCustom.markerSymbolIDExpression);
			}

		}
	}

	/**
	 * A null engine theme throws before the try block. Every later exception is caught and logged
	 * as a warning, including the method's own IllegalArgumentExceptions for a missing expression
	 * or a rejected item. Callers therefore see no exception, and the engine theme may be left
	 * partly updated.
	 */
	public static void setThemeLabel(com.torrerio.services.components.commontypes.ThemeLabel label, com.torrerio.mapping.ThemeLabel ugoThemeLabel) {

		if (ugoThemeLabel == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.null"));
		}

		try {
			if (label != null) {
				// The back shape is parsed first. A label with a null labelBackShape throws
				// NullPointerException here, which lands in the catch before any field of the
				// engine theme changes.
				LabelBackShape ugoLabelBackShap = (LabelBackShape) LabelBackShape.parse(LabelBackShape.class, label.labelBackShape.name());

				ugoThemeLabel.setAlongLine(label.alongLine);

				ugoThemeLabel.setAngleFixed(label.angleFixed);

				if (label.alongLineDirection != null) {
					ugoThemeLabel.setAlongLineDirection((com.torrerio.mapping.AlongLineDirection) com.torrerio.mapping.AlongLineDirection.parse(com.torrerio.mapping.AlongLineDirection.class, label.alongLineDirection.name()));
				}

				ugoThemeLabel.setBackShape(ugoLabelBackShap);

				if (label.backStyle != null) {
					ugoThemeLabel.setBackStyle(getUGOStyle(label.backStyle));
				}

				ugoThemeLabel.setFlowEnabled(false);

				// An expression is required unless matrix cells are given. With cells and no
				// expression, the null or empty expression is still passed to setLabelExpression.
				if ((label.labelExpression != null && label.labelExpression.length() > 0) || label.matrixCells != null) {
					// 标签表子式不为null
					ugoThemeLabel.setLabelExpression(label.labelExpression);
				} else {
					throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.expression.null"));
				}

				// Range items are rebuilt only when the label reports valid items and has a
				// non-empty range expression. The engine's existing items are cleared first, and
				// then each non-null item is appended in order.
				if (label.isHavingValidItems() && label.rangeExpression != null && label.rangeExpression.length() > 0) {
					ugoThemeLabel.setRangeExpression(label.rangeExpression);

					ThemeLabelItem[] themeLabelItems = label.items;
					if (themeLabelItems != null) {
						int length = themeLabelItems.length;
						if (length > 0) {
							ugoThemeLabel.clear();
							for (int i = 0; i < length; i++) {
								ThemeLabelItem themeLabelItem = themeLabelItems[i];
								if (themeLabelItem != null) {
									com.torrerio.mapping.ThemeLabelItem ugoThemeLabelItem = new com.torrerio.mapping.ThemeLabelItem();

									ugoThemeLabelItem.setVisible(themeLabelItem.visible);
									ugoThemeLabelItem.setStart(themeLabelItem.start);
									ugoThemeLabelItem.setEnd(themeLabelItem.end);
									if (themeLabelItem.caption != null)
										ugoThemeLabelItem.setCaption(themeLabelItem.caption);

									ugoThemeLabelItem.setStyle(getUGOTextStyle(themeLabelItem.style));
									// A rejected append throws, and the outer catch logs it; the
									// items added before it stay on the engine theme.
									if (ugoThemeLabel.addToTail(ugoThemeLabelItem) == false) {
										throw new IllegalArgumentException(resourceManager.getMessage("setThemeLabel.addToTail.false"));

									}
								}
							}
						}
					}
				}

				// Zero or negative sizes and intervals are treated as unset here and below, so the
				// engine keeps its values.
				if (label.labelRepeatInterval > 0)
					ugoThemeLabel.setLabelRepeatInterval(label.labelRepeatInterval);

				ugoThemeLabel.setLeaderLineDisplayed(label.leaderLineDisplayed);

				if (label.leaderLineStyle != null)
					ugoThemeLabel.setLeaderLineStyle(getUGOStyle(label.leaderLineStyle));

				if (label.maxTextHeight > 0)
					ugoThemeLabel.setMaxTextHeight(label.maxTextHeight);

				if (label.maxTextWidth > 0)
					ugoThemeLabel.setMaxTextWidth(label.maxTextWidth);

				if (label.minTextHeight > 0)
					ugoThemeLabel.setMinTextHeight(label.minTextHeight);

				if (label.minTextWidth > 0)
					ugoThemeLabel.setMinTextWidth(label.minTextWidth);

				if (label.maxLabelLength > 0) {
					ugoThemeLabel.setMaxLabelLength(label.maxLabelLength);
				}

				if (label.memoryData != null)
					ugoThemeLabel.setMemoryData(label.memoryData);

				// The engine matrix is sized from the outer length and the first inner row. The
				// service cells must therefore be rectangular with at least one row, laid out
				// [column][row] as getThemeLabel produces them.
				if (label.matrixCells != null) {
					LabelMatrix tempMatrix = new LabelMatrix();
					tempMatrix.setSize(label.matrixCells.length, label.matrixCells[0].length);
					for (int i = 0; i < label.matrixCells.length; i++) {
						for (int j = 0; j < label.matrixCells[0].length; j++) {
							LabelMatrixCell labelMatrixCell = label.matrixCells[i][j];
							if (labelMatrixCell instanceof LabelImageCell) {
								LabelMatrixImageCell cell = new LabelMatrixImageCell();
								copyLabelImageCell(cell, (LabelImageCell) labelMatrixCell);
								tempMatrix.set(i, j, cell);
							} else if (labelMatrixCell instanceof LabelSymbolCell) {
								LabelMatrixSymbolCell cell = new LabelMatrixSymbolCell();
								copyLabelSymbolCell(cell, (LabelSymbolCell) labelMatrixCell);
								tempMatrix.set(i, j, cell);
							} else if (labelMatrixCell instanceof LabelThemeCell) {
								// A nested label theme is filled by a recursive call into a fresh
								// ThemeLabel. A failure inside that call is logged there, and the
								// nested cell is still placed.
								ThemeLabel themeLabel = new ThemeLabel();
								setThemeLabel(((LabelThemeCell) labelMatrixCell).themeLabel, themeLabel);
								tempMatrix.set(i, j, themeLabel);
							}
						}
					}
					ugoThemeLabel.setLabels(tempMatrix);
				}
				// Precision, offset-fixed and overlap flags are written unconditionally, unlike
				// the size fields above.
				ugoThemeLabel.setNumericPrecision(label.numericPrecision);

				ugoThemeLabel.setOffsetFixed(label.offsetFixed);

				ugoThemeLabel.setOverlapAvoided(label.overlapAvoided);

				if (label.offsetX != null && label.offsetX.length() > 0)
					ugoThemeLabel.setOffsetX(label.offsetX);

				if (label.offsetY != null && label.offsetY.length() > 0)
					ugoThemeLabel.setOffsetY(label.offsetY);

				// A missing over-length mode is written as NONE rather than left at the engine's
				// current value.
				if (label.labelOverLengthMode == null) {
					ugoThemeLabel.setOverLengthMode(OverLengthLabelMode.NONE);
				} else {
					ugoThemeLabel.setOverLengthMode((OverLengthLabelMode) com.torrerio.mapping.OverLengthLabelMode.parse(com.torrerio.mapping.OverLengthLabelMode.class, label.labelOverLengthMode.name()));
				}

				// The range expression is written here whenever it is non-null, even without items
				// and even when empty.
				if (label.rangeExpression != null)
					ugoThemeLabel.setRangeExpression(label.rangeExpression);

				ugoThemeLabel.setRepeatedLabelAvoided(label.repeatedLabelAvoided);
				ugoThemeLabel.setRepeatIntervalFixed(label.repeatIntervalFixed);

				ugoThemeLabel.setSmallGeometryLabeled(label.smallGeometryLabeled);

				if (label.uniformStyle != null)
					ugoThemeLabel.setUniformStyle(getUGOTextStyle(label.uniformStyle));
				if (label.uniformMixedStyle != null)
					ugoThemeLabel.setUniformMixedSytle(getUGOMixedTextStyle(label.uniformMixedStyle));
			}
		} catch (Exception ex) {
			String message = Tool.getExceptionMsg(resourceManager.getMessage("setThemeLabel.exception"), ex);
			logger.warn(message, ex.getCause());
		}

	}

	/**
	 * Null input returns null. A null entry in styles becomes a default engine TextStyle through
	 * getUGOTextStyle, so the converted array has the same length and no null entries.
	 */
	public static MixedTextStyle getUGOMixedTextStyle(LabelMixedTextStyle target) {
		if (target == null) {
			return null;
		}
		MixedTextStyle style = new MixedTextStyle();
		if (target.defaultStyle != null) {
			style.setDefaultStyle(getUGOTextStyle(target.defaultStyle));
		}

		style.setSeparatorEnabled(target.separatorEnabled);
		if (target.separator != null) {
			style.setSeparator(target.separator);
		}
		if (target.splitIndexes != null) {
			style.setSplitIndexes(target.splitIndexes);
		}
		if (target.styles != null) {
			TextStyle m_styles[] = new TextStyle[target.styles.length];
			for (int i = 0; i < target.styles.length; i++) {
				m_styles[i] = getUGOTextStyle(target.styles[i]);
			}
			style.setStyles(m_styles);
		}

		return style;

	}


	/**
	 * Null input returns null. Separator and split indexes are taken as the engine returns them.
	 * Each style, including a null one, becomes a service TextStyle through getTextStyle.
	 */
	public static LabelMixedTextStyle getMixedTextStyle(MixedTextStyle style) {
		if (style == null) {
			return null;
		}
		LabelMixedTextStyle target = new LabelMixedTextStyle();
		if (style.getDefaultStyle() != null) {
			target.defaultStyle = getTextStyle(style.getDefaultStyle());
		}

		target.separatorEnabled = style.isSeparatorEnabled();
		target.separator = style.getSeparator();
		target.splitIndexes = style.getSplitIndexes();
		if (style.getStyles() != null) {
			com.torrerio.services.components.commontypes.TextStyle m_styles[] = new com.torrerio.services.components.commontypes.TextStyle[style.getStyles().length];
			for (int i = 0; i < m_styles.length; i++) {
				m_styles[i] = getTextStyle(style.getStyles()[i]);
			}
			target.styles = m_styles;
		}

		return target;
	}


	/**
	 * 设置统计图专题图属性
	 *
	 * @param themeGraph
	 * @param ugoThemeGraph
	 */
	public static void setThemeGraph(com.torrerio.services.components.commontypes.ThemeGraph themeGraph, com.torrerio.mapping.ThemeGraph ugoThemeGraph) {
		if (ugoThemeGraph == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeGraph.null"));
		}
		if (themeGraph != null) {
			// Memory data and keys are applied before the item check, so they take effect even
			// when there are no valid items.
			if (themeGraph.memoryData != null) {
				ugoThemeGraph.setMemoryData(themeGraph.memoryData);
			}

			if (themeGraph.memoryKeys != null && themeGraph.memoryKeys.length > 0) {
				ugoThemeGraph.setMemoryKeys(themeGraph.memoryKeys);
			}

			// Without valid items the method returns here, and none of the offsets, colours,
			// styles or flags below are written.
			if (!themeGraph.isHavingValidItems()) {
				// 没有有效的items
				return;
			}

			int itemsLength = themeGraph.items.length;
			// Existing chart items are cleared before the rebuild, so a failure later in the loop
			// leaves only the items added so far.
			ugoThemeGraph.clear();
			for (int i = 0; i < itemsLength; i++) {
				ThemeGraphItem item = themeGraph.items[i];
				if (item != null) {
					com.torrerio.mapping.ThemeGraphItem ugoItem = new com.torrerio.mapping.ThemeGraphItem();
					// Every item must carry a uniform style; a missing one throws after the engine
					// items have already been cleared.
					if (item.uniformStyle == null) {
						throw new IllegalArgumentException(resourceManager.getMessage("setThemeGraph.item.uniformStyle.null"));
					} else {
						ugoItem.setUniformStyle(getUGOStyle(item.uniformStyle));
					}

					// Memory values take precedence over the expression. An item with neither
					// non-empty values nor a non-empty expression is skipped without an error.
					if (item.memoryDoubleValues != null && item.memoryDoubleValues.length > 0) {
						ugoItem.setMemoryDoubleValues(item.memoryDoubleValues);
					} else {
						if (item.graphExpression == null || item.graphExpression.equals("")) {
							// 无效的表达式
							continue;
						} else {
							ugoItem.setGraphExpression(item.graphExpression);
						}
					}

					if (item.caption != null)
						ugoItem.setCaption(item.caption);

					// add returns -1 for a rejected item, which is turned into an
					// IllegalArgumentException.
					if (ugoThemeGraph.add(ugoItem) == -1) {
						throw new IllegalArgumentException(resourceManager.getMessage("setThemeGraph.item.add.invalid"));
					}
				}
			}

			ugoThemeGraph.setOffsetX(themeGraph.offsetX);
			ugoThemeGraph.setOffsetY(themeGraph.offsetY);
			ugoThemeGraph.setOffsetFixed(themeGraph.offsetFixed);

			com.torrerio.services.components.commontypes.Color color = themeGraph.axesColor;
			if (color != null) {
				ugoThemeGraph.setAxesColor(ColorUtil.toSystemColor(color));
			}

			if (themeGraph.axesTextStyle != null)
				ugoThemeGraph.setAxesTextStyle(getUGOTextStyle(themeGraph.axesTextStyle));

			// A non-positive bar width keeps the engine value, and so do non-positive maximum and
			// minimum graph sizes below.
			if (themeGraph.barWidth > 0)
				ugoThemeGraph.setBarWidth(themeGraph.barWidth);

			if (themeGraph.graduatedMode != null) {
				ugoThemeGraph.setGraduatedMode((GraduatedMode) GraduatedMode.parse(GraduatedMode.class, themeGraph.graduatedMode.name()));
			}

			if (themeGraph.graphAxesTextDisplayMode != null) {
				ugoThemeGraph.setAxesTextDisplayMode((GraphAxesTextDisplayMode) GraphAxesTextDisplayMode.parse(GraphAxesTextDisplayMode.class, themeGraph.graphAxesTextDisplayMode.name()));
			}

			if (themeGraph.graphTextStyle != null)
				ugoThemeGraph.setGraphTextStyle(getUGOTextStyle(themeGraph.graphTextStyle));
			if (themeGraph.graphTextFormat != null) {
				ugoThemeGraph.setGraphTextFormat((ThemeGraphTextFormat) ThemeGraphTextFormat.parse(ThemeGraphTextFormat.class, themeGraph.graphTextFormat.name()));
			}

			if (themeGraph.graphType != null)
				ugoThemeGraph.setGraphType((ThemeGraphType) ThemeGraphType.parse(ThemeGraphType.class, themeGraph.graphType.name()));

			ugoThemeGraph.setAxesDisplayed(themeGraph.axesDisplayed);
			ugoThemeGraph.setAxesGridDisplayed(themeGraph.axesGridDisplayed);
			ugoThemeGraph.setAxesTextDisplayed(themeGraph.axesTextDisplayed);

			// Flow is disabled unconditionally, matching getThemeGraph, which always reports
			// false.
			ugoThemeGraph.setFlowEnabled(false);

			ugoThemeGraph.setGraphTextDisplayed(themeGraph.graphTextDisplayed);

			ugoThemeGraph.setLeaderLineDisplayed(themeGraph.leaderLineDisplayed);
			ugoThemeGraph.setNegativeDisplayed(themeGraph.negativeDisplayed);

			ugoThemeGraph.setOverlapAvoided(themeGraph.overlapAvoided);

			if (themeGraph.leaderLineStyle != null)
				ugoThemeGraph.setLeaderLineStyle(getUGOStyle(themeGraph.leaderLineStyle));

			if (themeGraph.maxGraphSize > 0)
				ugoThemeGraph.setMaxGraphSize(themeGraph.maxGraphSize);

			if (themeGraph.minGraphSize > 0)
				ugoThemeGraph.setMinGraphSize(themeGraph.minGraphSize);

			ugoThemeGraph.setGraphSizeFixed(themeGraph.graphSizeFixed);

			ugoThemeGraph.setRoseAngle(themeGraph.roseAngle);
			ugoThemeGraph.setStartAngle(themeGraph.startAngle);
		}
	}

	/**
	 * 设置分段专题图属性
	 *
	 * @param themeRange
	 * @param ugoThemeRange
	 */
	public static void setThemeRange(com.torrerio.services.components.commontypes.ThemeRange themeRange, com.torrerio.mapping.ThemeRange ugoThemeRange) {

		if (ugoThemeRange == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeRange.null"));
		}
		if (themeRange != null) {

			if (themeRange.memoryData != null) {
				ugoThemeRange.setMemoryData(themeRange.memoryData);
			}

			// A range theme must have a non-empty range expression. Otherwise the method throws,
			// after the memory data has already been applied.
			if (themeRange.rangeExpression != null && themeRange.rangeExpression.length() > 0) {
				ugoThemeRange.setRangeExpression(themeRange.rangeExpression);
			} else {
				// 无范围表达式
				throw new IllegalArgumentException(resourceManager.getMessage("setThemeRange.rangeExpression.null"));
			}

			// A non-positive precision is replaced by 0.1 and written back into the service
			// object, so a precision of 0 or -2 becomes 0.1 on both sides.
			if (themeRange.precision <= 0) {
				themeRange.precision = 0.1;
			}
			ugoThemeRange.setPrecision(themeRange.precision);

			if (themeRange.isHavingValidItems()) {
				boolean sameCount = false;
				int length = themeRange.items.length;
				// When the counts match, existing engine items are edited in place and keep their
				// state for any field copyThemeRangeItem skips. Otherwise all engine items are
				// cleared and new ones appended. Example: 3 source items over 3 engine items are
				// edited in place; 5 source items over 3 clear the list and append 5.
				sameCount = length == ugoThemeRange.getCount();

				if (!sameCount) {
					ugoThemeRange.clear();
				}
				for (int i = 0; i < length; i++) {
					ThemeRangeItem smItem = themeRange.items[i];
					if (smItem != null) {
						if (sameCount) {
							copyThemeRangeItem(smItem, ugoThemeRange.getItem(i));
						} else {

							com.torrerio.mapping.ThemeRangeItem ugoThemeRangeItem = new com.torrerio.mapping.ThemeRangeItem();
							copyThemeRangeItem(smItem, ugoThemeRangeItem);
							// A refused append throws IllegalArgumentException, leaving in place
							// the items appended before it.
							if (!ugoThemeRange.addToTail(ugoThemeRangeItem)) {
								throw new IllegalArgumentException(resourceManager.getMessage("setThemeRange.addToTail.faild"));
							}

						}
					}
				}
			} else {
				// 只更新已有子项的属性
				if (themeRange.items != null && themeRange.items.length > 0) {
					// Only the first min(items, existing count) entries are edited. Extra service
					// items are ignored, and no engine item is added or removed.
					int length = themeRange.items.length;
					int count = ugoThemeRange.getCount();
					if (count > 0) {
						for (int i = 0; i < length && i < count; i++) {
							ThemeRangeItem smItem = themeRange.items[i];
							if (smItem != null) {
								copyThemeRangeItem(smItem, ugoThemeRange.getItem(i));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * An empty caption keeps the engine caption. The service style is written through setStyle
	 * into the GeoStyle that getStyle returns, so setStyle's guards apply. Visibility and both
	 * bounds are always overwritten.
	 */
	private static void copyThemeRangeItem(ThemeRangeItem smItem, com.torrerio.mapping.ThemeRangeItem ugoThemeRangeItem) {
		if (StringUtils.isNotEmpty(smItem.caption)) {
			ugoThemeRangeItem.setCaption(smItem.caption);
		}
		if (smItem.style != null) {
			GeoStyle style = ugoThemeRangeItem.getStyle();
			setStyle(smItem.style, style);
		}
		ugoThemeRangeItem.setVisible(smItem.visible);

		ugoThemeRangeItem.setStart(smItem.start);
		ugoThemeRangeItem.setEnd(smItem.end);
	}

	public static void setThemeUnique(com.torrerio.services.components.commontypes.ThemeUnique themeUnique, com.torrerio.mapping.ThemeUnique ugoThemeUnique) {
		if (ugoThemeUnique == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeUnique.null"));
		}
		if (themeUnique != null) {

			if (themeUnique.memoryData != null) {
				ugoThemeUnique.setMemoryData(themeUnique.memoryData);
			}

			String uniqueExpression = themeUnique.uniqueExpression;
			// A unique theme must have a non-empty expression; otherwise the method throws after
			// the memory data has been set.
			if (uniqueExpression != null && uniqueExpression.length() > 0) {
				ugoThemeUnique.setUniqueExpression(uniqueExpression);
			} else {
				// 无 唯一表达式
				throw new IllegalArgumentException(resourceManager.getMessage("setThemeUnique.themeUnique.expression.null"));
			}

			// The default style is replaced on every call, and a null service style becomes an
			// engine default GeoStyle.
			ugoThemeUnique.setDefaultStyle(getUGOStyle(themeUnique.defaultStyle));

			if (themeUnique.isHavingValidItems()) {
				// 此处只新增，不更改
				int length = themeUnique.items.length;
				// With valid items the engine list is cleared and rebuilt from the non-null
				// service items; without them, existing engine items are left as they are.
				ugoThemeUnique.clear();
				for (int i = 0; i < length; i++) {
					ThemeUniqueItem smItem = themeUnique.items[i];
					if (smItem != null) {
						com.torrerio.mapping.ThemeUniqueItem ugoItem = new com.torrerio.mapping.ThemeUniqueItem();
						if (smItem.caption != null && smItem.caption.length() > 0) {
							ugoItem.setCaption(smItem.caption);
						}
						if (smItem.style != null) {
							ugoItem.setStyle(getUGOStyle(smItem.style));
						}
						ugoItem.setVisible(smItem.visible);
						if (smItem.unique != null) {
							ugoItem.setUnique(smItem.unique);
						}
						// add returns -1 for a rejected item, which is turned into an
						// IllegalArgumentException.
						if (ugoThemeUnique.add(ugoItem) == -1)

							throw new IllegalArgumentException(resourceManager.getMessage("setThemeUnique.addThemeUniqueItem.faild"));
					}
				}
			}
		}
	}

	/**
	 * Unlike the other set* theme methods, a null engine theme is a silent no-op here; both
	 * arguments must be non-null for anything to happen.
	 */
	public static void setThemeDotDensity(com.torrerio.services.components.commontypes.ThemeDotDensity themeDotDensity, com.torrerio.mapping.ThemeDotDensity ugoThemeDotDensity) {
		if (themeDotDensity != null && ugoThemeDotDensity != null) {

			String dotExpression = themeDotDensity.dotExpression;
			if (dotExpression != null && dotExpression.length() != 0) {
				// Memory data is set even when it is null, replacing what the engine theme had.
				ugoThemeDotDensity.setMemoryData(themeDotDensity.memoryData);
				ugoThemeDotDensity.setDotExpression(dotExpression);
				ugoThemeDotDensity.setValue(themeDotDensity.value);

				// The style is merged into the engine theme's existing style through setStyle, not
				// replaced.
				setStyle(themeDotDensity.style, ugoThemeDotDensity.getStyle());
			} else {
				// 无点密度表达式
				throw new IllegalArgumentException(resourceManager.getMessage("setThemeDotDensity.themeDotDensity.dotExpression.null"));
			}
		}
	}

	/**
	 * @param smStyle
	 * @param ugoStyle
	 */
	public static void setStyle(Style smStyle, GeoStyle ugoStyle) {
		// Merges a service style into an existing engine style; a null on either side does
		// nothing. Colours and gradient mode are written only when non-null, fillSymbolID and
		// lineWidth only when non-negative, and the marker rules below decide the size. A sparse
		// source therefore keeps the target's values.
		if (smStyle == null || ugoStyle == null) {
			return;
		}
		if (smStyle.fillBackColor != null) {
			ugoStyle.setFillBackColor(ColorUtil.toSystemColor(smStyle.fillBackColor));
		}

		ugoStyle.setFillBackOpaque(smStyle.fillBackOpaque);

		if (smStyle.fillForeColor != null) {
			ugoStyle.setFillForeColor(ColorUtil.toSystemColor(smStyle.fillForeColor));
		}

		ugoStyle.setFillGradientAngle(smStyle.fillGradientAngle);

		if (smStyle.fillGradientMode != null) {
			ugoStyle.setFillGradientMode((com.torrerio.data.FillGradientMode) com.torrerio.data.FillGradientMode.parse(com.torrerio.data.FillGradientMode.class, smStyle.fillGradientMode.name()));
		}

		ugoStyle.setFillGradientOffsetRatioX(smStyle.fillGradientOffsetRatioX);

		ugoStyle.setFillGradientOffsetRatioY(smStyle.fillGradientOffsetRatioY);

		ugoStyle.setFillOpaqueRate(smStyle.fillOpaqueRate);

		// A negative fill symbol ID keeps the target's current symbol.
		if (smStyle.fillSymbolID >= 0) {
			ugoStyle.setFillSymbolID(smStyle.fillSymbolID);
		}
		if (smStyle.lineColor != null) {
			ugoStyle.setLineColor(ColorUtil.toSystemColor(smStyle.lineColor));
		}

		// The line symbol ID is written without a guard, unlike the fill and marker symbol IDs.
		ugoStyle.setLineSymbolID(smStyle.lineSymbolID);
		if (smStyle.lineWidth >= 0) {
			ugoStyle.setLineWidth(smStyle.lineWidth);
		}
		ugoStyle.setMarkerAngle(smStyle.markerAngle);

		// Distinct positive width and height give a rectangular marker, so width 3 and height 5
		// give 3 by 5. Otherwise markerSize gives a square: width 3, height 3 and markerSize 8
		// give 8 by 8. A negative markerSize in that case leaves the current size.
		if (!Tool.equal(smStyle.markerWidth, smStyle.markerHeight) && smStyle.markerWidth > 0 && smStyle.markerHeight > 0) {
			ugoStyle.setMarkerSize(new Size2D(smStyle.markerWidth, smStyle.markerHeight));
		} else if (smStyle.markerSize >= 0) {
			ugoStyle.setMarkerSize(new Size2D(smStyle.markerSize, smStyle.markerSize));
		}
		// Marker symbol IDs of -1 or more are written; anything below -1 keeps the target's
		// current symbol.
		if (smStyle.markerSymbolID >= -1) {
			ugoStyle.setMarkerSymbolID(smStyle.markerSymbolID);
		}
	}

	public static void setThemeGraduatedSymbol(com.torrerio.services.components.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol, com.torrerio.mapping.ThemeGraduatedSymbol ugoThemeGraduatedSymbol) {
		if (ugoThemeGraduatedSymbol == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("setThemeGraduatedSymbol.null"));
		}

		if (themeGraduatedSymbol != null) {
			if (themeGraduatedSymbol.memoryData != null) {
				ugoThemeGraduatedSymbol.setMemoryData(themeGraduatedSymbol.memoryData);
			}

			String expression = themeGraduatedSymbol.expression;
			// An expression is required; without one the method throws after the memory data has
			// been set.
			if (expression != null && expression.length() > 0) {
				ugoThemeGraduatedSymbol.setExpression(expression);
			} else {
				// 无 分级符号专题图表达式
				throw new IllegalArgumentException(resourceManager.getMessage("setThemeGraduatedSymbol.themeGraduatedSymbol.expression.null"));
			}

			// Flow is disabled unconditionally, matching getThemeGraduatedSymbol.
			ugoThemeGraduatedSymbol.setFlowEnabled(false);

			ugoThemeGraduatedSymbol.setLeaderLineDisplayed(themeGraduatedSymbol.leaderLineDisplayed);
			ugoThemeGraduatedSymbol.setNegativeDisplayed(themeGraduatedSymbol.negativeDisplayed);
			ugoThemeGraduatedSymbol.setOffsetFixed(themeGraduatedSymbol.offsetFixed);
			ugoThemeGraduatedSymbol.setZeroDisplayed(themeGraduatedSymbol.zeroDisplayed);

			if (themeGraduatedSymbol.leaderLineStyle != null) {
				ugoThemeGraduatedSymbol.setLeaderLineStyle(getUGOStyle(themeGraduatedSymbol.leaderLineStyle));
			}

			if (themeGraduatedSymbol.negativeStyle != null) {
				ugoThemeGraduatedSymbol.setNegativeStyle(getUGOStyle(themeGraduatedSymbol.negativeStyle));
			}

			ugoThemeGraduatedSymbol.setOffsetX(themeGraduatedSymbol.offsetX);
			ugoThemeGraduatedSymbol.setOffsetY(themeGraduatedSymbol.offsetY);

			if (themeGraduatedSymbol.positiveStyle != null) {
				ugoThemeGraduatedSymbol.setPositiveStyle(getUGOStyle(themeGraduatedSymbol.positiveStyle));
			}

			// The graduated mode is read without a null check, so the service theme must carry
			// one.
			ugoThemeGraduatedSymbol.setGraduatedMode((GraduatedMode) GraduatedMode.parse(GraduatedMode.class, themeGraduatedSymbol.graduatedMode.name()));

			if (themeGraduatedSymbol.zeroStyle != null) {
				ugoThemeGraduatedSymbol.setZeroStyle(getUGOStyle(themeGraduatedSymbol.zeroStyle));
			}

			// A base value of 0 or below keeps the engine's base value.
			if (themeGraduatedSymbol.baseValue > 0) {
				ugoThemeGraduatedSymbol.setBaseValue(themeGraduatedSymbol.baseValue);
			}
		}
	}

	/**
	 * Null on either side is a no-op. Items must join end to start to be kept, and memory data is
	 * copied into a new map. A requested colour reversal is applied once and then cleared on the
	 * source object, so a second call with the same object does not reverse the colours back.
	 */
	public static void setThemeGridRange(com.torrerio.services.components.commontypes.ThemeGridRange smThemeGridRange, com.torrerio.mapping.ThemeGridRange ugoThemeGridRange) {
		if (smThemeGridRange == null || ugoThemeGridRange == null) {
			return;
		}

		// 分段参数无效或给出了子项时清空原有子项
		if (!(smThemeGridRange.rangeParameter > 0) || !ArrayUtils.isEmpty(smThemeGridRange.items)) {
			// A zero or negative rangeParameter clears the existing engine items even when no new
			// items are given.
			ugoThemeGridRange.clear();
		}
		ThemeGridRangeItem[] smItems = smThemeGridRange.items;

		if (smItems != null && smItems.length != 0) {
			ugoThemeGridRange.clear();
			ThemeGridRangeItem smItem = null;
			com.torrerio.mapping.ThemeGridRangeItem ugoItem = null;
			for (int i = 0; i < smItems.length; i++) {
				smItem = smItems[i];
				if (smItem != null) {
					ugoItem = new com.torrerio.mapping.ThemeGridRangeItem();
					copyThemeGridRangeItem(smItem, ugoItem);
					// 只有与前一子项首尾相接的子项才会加入
					if (ugoThemeGridRange.getCount() == 0 || Tool.equal(ugoThemeGridRange.getItem(ugoThemeGridRange.getCount() - 1).getEnd(), ugoItem.getStart())) {
						// Example: items [0, 10], [10, 20] and [25, 30], in that order, keep the
						// first two and drop the third, because 25 does not equal the previous end
						// 20 under Tool.equal. The first item is always accepted, since the list
						// was just cleared.
						ugoThemeGridRange.addToTail(ugoItem);
					}
				}
			}
		}

		if (smThemeGridRange.memoryData != null) {
			// 复制一份内存数据
			Map myList = new HashMap<>();
			// Only the map itself is copied; its entries are the same objects as in the source,
			// and later additions to the source map do not reach the engine theme. A null source
			// map clears the engine's memory data.
			myList.putAll(smThemeGridRange.memoryData);
			ugoThemeGridRange.setMemoryData(myList);
		} else {
			ugoThemeGridRange.setMemoryData(null);
		}

		// Resetting the flag after reversing makes the reversal a one-shot request.
		if (smThemeGridRange.reverseColor) {
			ugoThemeGridRange.reverseColor();
			smThemeGridRange.reverseColor = false;
		}
		ugoThemeGridRange.setSpecialValueTransparent(smThemeGridRange.specialValueTransparent);
	}

	/**
	 * An empty caption or null colour keeps the engine item's value. End, start and visibility are
	 * always written, end before start.
	 */
	private static void copyThemeGridRangeItem(ThemeGridRangeItem smItem, com.torrerio.mapping.ThemeGridRangeItem ugoItem) {
		if (smItem.caption != null && smItem.caption.length() > 0) {
			ugoItem.setCaption(smItem.caption);
		}
		if (smItem.color != null) {
			ugoItem.setColor(ColorUtil.toSystemColor(smItem.color));
		}
		ugoItem.setEnd(smItem.end);
		ugoItem.setStart(smItem.start);
		ugoItem.setVisible(smItem.visible);
	}


	public static void setThemeGridUnique(com.torrerio.services.components.commontypes.ThemeGridUnique smThemeGridUnique, com.torrerio.mapping.ThemeGridUnique ugoThemeGridUnique) {
		if (smThemeGridUnique == null || ugoThemeGridUnique == null) {
			return;
		}

		// Only a non-empty item array replaces the engine items; a null or empty one leaves them.
		// Caption, unique value, visibility and colour are passed through without guards.
		if (ArrayUtils.isNotEmpty(smThemeGridUnique.items)) {
			ugoThemeGridUnique.clear();
			for (int i = 0, length = smThemeGridUnique.items.length; i < length; i++) {
				ThemeGridUniqueItem smItem = smThemeGridUnique.items[i];
				if (smItem != null) {
					com.torrerio.mapping.ThemeGridUniqueItem ugoItem = new com.torrerio.mapping.ThemeGridUniqueItem();

					ugoItem.setCaption(smItem.caption);
					ugoItem.setUnique(smItem.unique);
					ugoItem.setVisible(smItem.visible);
					ugoItem.setColor(ColorUtil.toSystemColor(smItem.color));
					ugoThemeGridUnique.add(ugoItem);
				}
			}
		}

		// A null default colour keeps the engine's default colour.
		if (smThemeGridUnique.defaultcolor != null) {
			ugoThemeGridUnique.setDefaultColor(ColorUtil.toSystemColor(smThemeGridUnique.defaultcolor));
		}

		ugoThemeGridUnique.setSpecialValueTransparent(smThemeGridUnique.specialValueTransparent);
	}

	/**
	 * Copies left, bottom, right and top, in that order; the argument must not be null.
	 */
	public static Rectangle2D getRectangle2D(com.torrerio.data.Rectangle2D ugoRectangle2D) {
		return new Rectangle2D(ugoRectangle2D.getLeft(), ugoRectangle2D.getBottom(), ugoRectangle2D.getRight(), ugoRectangle2D.getTop());
	}

	/**
	 * Reverse of getRectangle2D, with the same left, bottom, right, top order and no null check.
	 */
	public static com.torrerio.data.Rectangle2D getUGORectangle2D(Rectangle2D svrRectangle2D) {
		return new com.torrerio.data.Rectangle2D(svrRectangle2D.getLeft(), svrRectangle2D.getBottom(), svrRectangle2D.getRight(), svrRectangle2D.getTop());
	}

	/**
	 * Unlike getUGORectangle2D, a null rectangle or one that isValid rejects returns null instead
	 * of a rectangle.
	 */
	public static com.torrerio.data.Rectangle2D toRectangle2D(Rectangle2D bounds) {

		com.torrerio.data.Rectangle2D rect2d = null;
		if (null != bounds && bounds.isValid()) {
			rect2d = new com.torrerio.data.Rectangle2D(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
		}
		return rect2d;
	}

	/**
	 * Copies name, caption, type, default value, maximum length and the required and zero-length
	 * flags. The field type is parsed by name and must be set.
	 */
	public static FieldInfo toFieldInfo(com.torrerio.services.components.commontypes.FieldInfo smFieldInfo) {
		FieldInfo ugoFieldInfo = new FieldInfo();
		ugoFieldInfo.setName(smFieldInfo.name);
		ugoFieldInfo.setCaption(smFieldInfo.caption);
		ugoFieldInfo.setType((FieldType) FieldType.parse(FieldType.class, smFieldInfo.type.name()));
		ugoFieldInfo.setDefaultValue(smFieldInfo.defaultValue);
		ugoFieldInfo.setMaxLength(smFieldInfo.maxLength);
		ugoFieldInfo.setRequired(smFieldInfo.isRequired);
		ugoFieldInfo.setZeroLengthAllowed(smFieldInfo.isZeroLengthAllowed);

		return ugoFieldInfo;
	}

	/**
	 * Picks the service layer class first, then fills the dataset details, then the fields common
	 * to every layer. A chart layer wins over any setting; a setting chooses vector, image or
	 * grid; without a setting, a theme gives a theme layer. A plain UGCLayer is used when nothing
	 * else was chosen, so the result is never null.
	 */
	public static UGCLayer fromUGOLayer(Layer svrUGOLayer) {
		UGCLayer svrLayer = null;
		Dataset dataset = svrUGOLayer.getDataset();
		LayerSetting setting = svrUGOLayer.getAdditionalSetting();

		if (svrUGOLayer instanceof LayerChart) {
			svrLayer = new UGCChartLayer();
		} else if (null != setting) {
			// A setting with a null or unlisted type creates no layer object here; the dataset
			// fallback or the final fallback below then supplies a plain UGCLayer.
			LayerSettingType type = setting.getType();
			if (null != type) {
				if (LayerSettingType.VECTOR.equals(type)) {
					svrLayer = new UGCVectorLayer();
					// A vector layer carries only the setting's style, and only when the setting
					// has one.
					GeoStyle style = ((LayerSettingVector) setting).getStyle();
					if (null != style) {
						((UGCVectorLayer) svrLayer).style = getStyle(style);
					}
				} else if (LayerSettingType.IMAGE.equals(type)) {
					svrLayer = new UGCImageLayer();
					LayerSettingImage svrSettingImage = (LayerSettingImage) setting;
					int contrast = svrSettingImage.getContrast();
					int brightness = svrSettingImage.getBrightness();
					// The colour space is matched by name, and the transparent colour is copied
					// channel by channel including alpha; the setting must supply both.
					ColorSpaceType colorSpaceType = ColorSpaceType.valueOf(ColorSpaceType.class, svrSettingImage.getDisplayColorSpace().name());
					com.torrerio.services.components.commontypes.Color transparentColor = new com.torrerio.services.components.commontypes.Color(svrSettingImage.getTransparentColor().getRed(), svrSettingImage
							.getTransparentColor().getGreen(), svrSettingImage.getTransparentColor().getBlue(),
							svrSettingImage.getTransparentColor().getAlpha());
					((UGCImageLayer) svrLayer).contrast = contrast;
					((UGCImageLayer) svrLayer).brightness = brightness;
					((UGCImageLayer) svrLayer).displayBandIndexes = svrSettingImage.getDisplayBandIndexes();
					((UGCImageLayer) svrLayer).colorSpaceType = colorSpaceType;
					((UGCImageLayer) svrLayer).transparentColor = transparentColor;
					((UGCImageLayer) svrLayer).transparentColorTolerance = svrSettingImage.getTransparentColorTolerance();
					((UGCImageLayer) svrLayer).transparent = svrSettingImage.isTransparent();
				} else if (LayerSettingType.GRID.equals(type)) {
					svrLayer = new UGCGridLayer();
					LayerSettingGrid gridSetting = (LayerSettingGrid) setting;
					double specialValue = gridSetting.getSpecialValue();
					// Grid layers copy the special value and its colour, the colour table, the
					// colour dictionary, brightness, contrast and grid type.
					com.torrerio.services.components.commontypes.Color specialColor = new com.torrerio.services.components.commontypes.Color(gridSetting.getSpecialValueColor().getRed(), gridSetting
							.getSpecialValueColor()
							.getGreen(), gridSetting.getSpecialValueColor().getBlue(), gridSetting.getSpecialValueColor().getAlpha());
					Colors colors = gridSetting.getColorTable();
					if (null != colors && colors.getCount() > 0) {
						((UGCGridLayer) svrLayer).colors = new com.torrerio.services.components.commontypes.Color[colors.getCount()];
						for (int i = 0; i < colors.getCount(); i++) {
							((UGCGridLayer) svrLayer).colors[i] = new com.torrerio.services.components.commontypes.Color(colors.get(i).getRed(), colors.get(i).getGreen(), colors.get(i).getBlue(), colors.get(i).getAlpha());
						}
					}

					// The dictionary maps grid values to colours; keys whose colour comes back
					// null are left out.
					ColorDictionary colorDictionary = gridSetting.getColorDictionary();
					if (colorDictionary != null && colorDictionary.getCount() > 0) {
						((UGCGridLayer) svrLayer).colorDictionary = new HashMap<Double, com.torrerio.services.components.commontypes.Color>();
						double[] doubles = colorDictionary.getKeys();
						for (int i = 0; i < doubles.length; i++) {
							Color color = colorDictionary.getColor(doubles[i]);
							if (color != null)

								((UGCGridLayer) svrLayer).colorDictionary.put(doubles[i], new com.torrerio.services.components.commontypes.Color(color.getRed(),
										color.getGreen(),
										color.getBlue(),
										color.getAlpha()));
						}
					}

					((UGCGridLayer) svrLayer).specialValue = specialValue;
					((UGCGridLayer) svrLayer).specialColor = specialColor;
					((UGCGridLayer) svrLayer).specialValueTransparent = gridSetting.isSpecialValueTransparent();
					((UGCGridLayer) svrLayer).brightness = gridSetting.getBrightness();
					((UGCGridLayer) svrLayer).contrast = gridSetting.getContrast();
					if (null != gridSetting.getType()) {
						((UGCGridLayer) svrLayer).gridType = GridType.valueOf(GridType.class, gridSetting.getType().name());
					}

				}
			}
		} else {
			com.torrerio.mapping.Theme theme = svrUGOLayer.getTheme();

			if (null != theme) {
				svrLayer = new UGCThemeLayer();
				((UGCThemeLayer) svrLayer).theme = getTheme(theme);
			} else {
				logger.debug(resourceManager.getMessage("fromUGOLayer.getLayer.getTheme.null", svrUGOLayer.getName()));
			}
		}

		// A layer with a dataset but no recognised kind becomes a plain UGCLayer, so the dataset
		// details below have an object to fill.
		if (null != dataset && svrLayer == null) {
			svrLayer = new UGCLayer();
		}

		if (null != dataset) {
			svrLayer.bounds = getRectangle2D(svrUGOLayer.getBounds());

			DatasetInfo datasetInfo = new DatasetVectorInfo();
			datasetInfo.name = dataset.getName();
			if (null != dataset.getDatasource()) {
				datasetInfo.dataSourceName = dataset.getDatasource().getAlias();
			}


			Datasets datasets = dataset.getDatasource().getDatasets();

			// A point dataset that is the child of a network dataset is reported as NETWORKPOINT
			// instead of POINT (see getNetworkChildDataset). Other types are matched by name.
			if (dataset.getType().equals(com.torrerio.data.DatasetType.POINT) && getNetworkChildDataset(datasets, dataset.getName()) != null) {
				datasetInfo.type = com.torrerio.services.components.commontypes.DatasetType.NETWORKPOINT;
			} else {
				datasetInfo.type = com.torrerio.services.components.commontypes.DatasetType.valueOf(com.torrerio.services.components.commontypes.DatasetType.class, dataset.getType().name());
			}

			com.torrerio.data.Rectangle2D bounds = dataset.getBounds();
			if (null != bounds) {
				datasetInfo.bounds = getRectangle2D(bounds);
			}
			svrLayer.datasetInfo = datasetInfo;

			// Display filter details are read only for datasets that isVector accepts.
			if (isVector(dataset)) {
				QueryParameter displayFilter = svrUGOLayer.getDisplayFilter();
				if (null != displayFilter) {
					if (!StringUtils.isEmpty(displayFilter.getAttributeFilter())) {
						svrLayer.displayFilter = displayFilter.getAttributeFilter();
					}
					// Only the first order-by entry is kept, trimmed; a blank first entry leaves
					// displayOrderBy unset.
					if (null != displayFilter.getOrderBy() && displayFilter.getOrderBy().length > 0 && !"".equals(displayFilter.getOrderBy()[0].trim())) {
						svrLayer.displayOrderBy = displayFilter.getOrderBy()[0].trim();
					}

					JoinItems joinItems = displayFilter.getJoinItems();

					if (null != joinItems && joinItems.getCount() > 0) {
						int count = joinItems.getCount();
						// Each slot gets a JoinItem even when the engine item is null, so the
						// array has no null entries; a null join type is left unset.
						svrLayer.joinItems = new JoinItem[count];
						for (int i = 0; i < count; i++) {
							svrLayer.joinItems[i] = new JoinItem();
							com.torrerio.data.JoinItem item = joinItems.get(i);
							if (null != item) {
								svrLayer.joinItems[i].foreignTableName = item.getForeignTable();
								svrLayer.joinItems[i].joinFilter = item.getJoinFilter();
								if (item.getJoinType() != null) {
									svrLayer.joinItems[i].joinType = JoinType.valueOf(JoinType.class, item.getJoinType().name());
								}
							}
						}
					}

				}
			}
		} else {
			logger.debug(resourceManager.getMessage("fromUGOLayer.getLayer.getDataset.null", svrUGOLayer.getName()));
		}

		// A layer with neither a dataset nor a recognised kind still gets a plain UGCLayer, so the
		// common fields below can always be set.
		if (svrLayer == null) {
			svrLayer = new UGCLayer();
		}

		svrLayer.name = svrUGOLayer.getName();
		svrLayer.caption = svrUGOLayer.getCaption();
		svrLayer.description = svrUGOLayer.getDescription();
		svrLayer.visible = svrUGOLayer.isVisible();
		// The engine's selectable flag is exposed as queryable.
		svrLayer.queryable = svrUGOLayer.isSelectable();
		svrLayer.opaqueRate = svrUGOLayer.getOpaqueRate();
		svrLayer.representationField = svrUGOLayer.getRepresentationField();
		svrLayer.completeLineSymbolDisplayed = svrUGOLayer.isCompleteLineSymbolDisplayed();

		svrLayer.maxScale = svrUGOLayer.getMaxVisibleScale();
		svrLayer.minScale = svrUGOLayer.getMinVisibleScale();
		svrLayer.symbolScalable = svrUGOLayer.isSymbolScalable();
		svrLayer.minVisibleGeometrySize = svrUGOLayer.getMinVisibleGeometrySize();
		svrLayer.symbolScale = svrUGOLayer.getSymbolScale();
		svrLayer.opaqueRate = svrUGOLayer.getOpaqueRate();
		FieldValuesDisplayFilter fieldValuesDisplayFilter = svrUGOLayer.getFieldValuesDisplayFilter();
		if (fieldValuesDisplayFilter != null) {
			svrLayer.fieldValuesDisplayFilter = new com.torrerio.services.components.commontypes.FieldValuesDisplayFilter();
			svrLayer.fieldValuesDisplayFilter.fieldName = fieldValuesDisplayFilter.getFieldName();
			// A null display mode stays null. The values array is cloned, so the service filter
			// does not share the engine's array.
			svrLayer.fieldValuesDisplayFilter.fieldValuesDisplayMode = fieldValuesDisplayFilter.getDisplayMode() == null ? null : FieldValuesDisplayMode.valueOf(fieldValuesDisplayFilter.getDisplayMode().name());
			long[] values = fieldValuesDisplayFilter.getValues();
			svrLayer.fieldValuesDisplayFilter.values = values == null ? null : values.clone();
		}
		return svrLayer;
	}

	/**
	 * Finds the network that a point dataset belongs to, by its name. Example: a point dataset
	 * named Roads_Node, not itself listed in datasets, leads to Roads. If Roads is a NETWORK
	 * DatasetVector, its child dataset is returned; otherwise the method returns null.
	 */
	private static Dataset getNetworkChildDataset(Datasets datasets, String datasetName) {

		if (null != datasets && null != datasetName && !datasets.contains(datasetName)) {
			// The last "_Node" is the one cut off, so A_Node_Node gives the parent name A_Node.
			int index = datasetName.lastIndexOf("_Node");
			if (-1 != index) {
				String parentNetPointName = datasetName.substring(0, index);
				Dataset parentDataset = datasets.get(parentNetPointName);
				if (null != parentDataset) {
					if (DatasetType.NETWORK.equals(parentDataset.getType())) {
						if (parentDataset instanceof DatasetVector) {
							DatasetVector vector = (DatasetVector) parentDataset;
							return vector.getChildDataset();
						}
					}
				}
			}
		}
		return null;
	}


	/**
	 * Null-safe wrapper around getTheme: null in gives null out, as does an unsupported theme
	 * class.
	 */
	public static Theme fromUGOTheme(com.torrerio.mapping.Theme ugoTheme) {
		Theme svrTheme = null;
		if (null != ugoTheme) {
			svrTheme = getTheme(ugoTheme);
		}
		return svrTheme;
	}

	public static com.torrerio.services.components.commontypes.FieldInfo fromUGOFieldInfo(FieldInfo ugoFieldInfo) {
		com.torrerio.services.components.commontypes.FieldInfo smFieldInfo = new com.torrerio.services.components.commontypes.FieldInfo();
		smFieldInfo.name = ugoFieldInfo.getName();
		smFieldInfo.caption = ugoFieldInfo.getCaption();
		smFieldInfo.type = com.torrerio.services.components.commontypes.FieldType.valueOf(com.torrerio.services.components.commontypes.FieldType.class, ugoFieldInfo.getType().name());
		smFieldInfo.defaultValue = ugoFieldInfo.getDefaultValue();
		smFieldInfo.maxLength = ugoFieldInfo.getMaxLength();
		smFieldInfo.isRequired = ugoFieldInfo.isRequired();
		smFieldInfo.isZeroLengthAllowed = ugoFieldInfo.isZeroLengthAllowed();
		// The system-field flag is only read in this direction; toFieldInfo does not write it
		// back.
		smFieldInfo.isSystemField = ugoFieldInfo.isSystemField();
		return smFieldInfo;
	}

	/**
	 * Null or empty input returns null, not an empty array. Each slot gets a JoinItem even when
	 * the engine item is null.
	 */
	public static JoinItem[] fromUGOJoinItems(JoinItems ugoJoinItems) {
		JoinItem[] items = null;
		if (null != ugoJoinItems && ugoJoinItems.getCount() > 0) {
			int count = ugoJoinItems.getCount();
			items = new JoinItem[count];
			for (int i = 0; i < count; i++) {
				items[i] = new JoinItem();
				com.torrerio.data.JoinItem item = ugoJoinItems.get(i);
				if (null != item) {
					items[i].foreignTableName = item.getForeignTable();
					items[i].joinFilter = item.getJoinFilter();
					if (item.getJoinType() != null)
						items[i].joinType = JoinType.valueOf(JoinType.class, item.getJoinType().name());
				}
			}
		}
		return items;
	}

	/**
	 * Longitude/latitude systems return 4326 without conversion, and null returns 0. Any other
	 * system is converted with getUGOPrjCoordSys, and the engine is asked for its EPSG code.
	 */
	public static int getSRSCode(PrjCoordSys prjCoordSys) {
		if (null != prjCoordSys && prjCoordSys.type != null && PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.type)) {
			return 4326;
		} else if (null == prjCoordSys) {
			return 0;
		} else {
			com.torrerio.data.PrjCoordSys ugoPrjCoordSys = getUGOPrjCoordSys(prjCoordSys);
			return ugoPrjCoordSys.toEPSGCode();
		}
	}

	/**
	 * Null input returns null. Server, database, driver, name, credentials and type are copied;
	 * the engine type must not be null, since name() is called on it.
	 */
	public static WorkspaceConnectionInfo getWorkspaceConnectionInfo(com.torrerio.data.WorkspaceConnectionInfo ugoWorkspaceConnectionInfo) {
		WorkspaceConnectionInfo workspaceConnectionInfo = null;
		if (null != ugoWorkspaceConnectionInfo) {
			workspaceConnectionInfo = new WorkspaceConnectionInfo();
			workspaceConnectionInfo.server = ugoWorkspaceConnectionInfo.getServer();
			workspaceConnectionInfo.database = ugoWorkspaceConnectionInfo.getDatabase();
			workspaceConnectionInfo.driver = ugoWorkspaceConnectionInfo.getDriver();
			workspaceConnectionInfo.name = ugoWorkspaceConnectionInfo.getName();
			workspaceConnectionInfo.password = ugoWorkspaceConnectionInfo.getPassword();
			workspaceConnectionInfo.username = ugoWorkspaceConnectionInfo.getUser();
			workspaceConnectionInfo.type = ugoWorkspaceConnectionInfo.getType().name();
			if (workspaceConnectionInfo.type != null) {
				// Locale.ENGLISH keeps the upper-casing independent of the default locale, since
				// some locales map letters such as i differently.
				workspaceConnectionInfo.type = workspaceConnectionInfo.type.toUpperCase(Locale.ENGLISH);
			}
		}
		return workspaceConnectionInfo;
	}

	public static OverlapDisplayedOptions fromUGOOverlapDisplayedOptions(MapOverlapDisplayedOptions ugoOptions) {

		OverlapDisplayedOptions options = null;

		if (null != ugoOptions) {

			options = new OverlapDisplayedOptions();

			options.allowPointOverlap = ugoOptions.getAllowPointOverlap();
			options.allowPointWithTextDisplay = ugoOptions.getAllowPointWithTextDisplay();
			options.allowTextAndPointOverlap = ugoOptions.getAllowTextAndPointOverlap();
			options.allowTextOverlap = ugoOptions.getAllowTextOverlap();
			options.allowThemeGraduatedSymbolOverlap = ugoOptions.getAllowThemeGraduatedSymbolOverlap();
			options.allowThemeGraphOverlap = ugoOptions.getAllowThemeGraphOverlap();

			// The overlapped space size is split into a horizontal value (width) and a vertical
			// value (height); the engine must supply the size.
			options.horizontalOverlappedSpaceSize = ugoOptions.getOverlappedSpaceSize().getWidth();
			options.verticalOverlappedSpaceSize = ugoOptions.getOverlappedSpaceSize().getHeight();

		}
		return options;
	}

	/**
	 * Reverse of fromUGOOverlapDisplayedOptions: null in gives null out, and the two space sizes
	 * are joined into one Size2D.
	 */
	public static MapOverlapDisplayedOptions getUGOOverlapDisplayedOptions(OverlapDisplayedOptions ovDisplayedOptions) {
		MapOverlapDisplayedOptions options = null;
		if (null != ovDisplayedOptions) {
			options = new MapOverlapDisplayedOptions();

			options.setAllowPointOverlap(ovDisplayedOptions.allowPointOverlap);
			options.setAllowPointWithTextDisplay(ovDisplayedOptions.allowPointWithTextDisplay);
			options.setAllowTextAndPointOverlap(ovDisplayedOptions.allowTextAndPointOverlap);
			options.setAllowTextOverlap(ovDisplayedOptions.allowTextOverlap);
			options.setAllowThemeGraduatedSymbolOverlap(ovDisplayedOptions.allowThemeGraduatedSymbolOverlap);
			options.setAllowThemeGraphOverlap(ovDisplayedOptions.allowThemeGraphOverlap);

			options.setOverlappedSpaceSize(new Size2D(ovDisplayedOptions.horizontalOverlappedSpaceSize, ovDisplayedOptions.verticalOverlappedSpaceSize));

		}
		return options;
	}

	/**
	 * Service-to-engine box conversion; the box and both of its corners must be non-null.
	 */
	private static BoundingBox toBoundingBox3D(BoundingBox3D svrBoundingBox) {
		BoundingBox ugoBoundingBox = new BoundingBox();
		ugoBoundingBox.setLower(new com.torrerio.data.Point3D(svrBoundingBox.lower.x, svrBoundingBox.lower.y, svrBoundingBox.lower.z));
		ugoBoundingBox.setUpper(new com.torrerio.data.Point3D(svrBoundingBox.upper.x, svrBoundingBox.upper.y, svrBoundingBox.upper.z));

		return ugoBoundingBox;
	}

	/**
	 * Point, line, region, text, network, LINEM, CAD and tabular datasets count as vector, and
	 * every other type returns false. fromUGOLayer uses this to decide whether to read the display
	 * filter.
	 */
	public static boolean isVector(Dataset dataset) {
		boolean isVector = false;
		DatasetType datasetType = dataset.getType();
		if (DatasetType.POINT.equals(datasetType) || DatasetType.LINE.equals(datasetType) || DatasetType.REGION.equals(datasetType) || DatasetType.TEXT.equals(datasetType) || DatasetType.NETWORK.equals(datasetType)
				|| DatasetType.LINEM.equals(datasetType) || DatasetType.CAD.equals(datasetType) || DatasetType.TABULAR.equals(datasetType)) {
			isVector = true;
		}
		return isVector;
	}

	/**
	 * Null or empty input returns an empty array, never null. Each code keeps its value type,
	 * matched by name, and its value as text.
	 */
	public static CodeInfo[] getCodeInfo(com.torrerio.data.CodeInfo[] codeInfos) {
		if (ArrayUtils.isEmpty(codeInfos)) {
			return new CodeInfo[0];
		}
		List<CodeInfo> result = new ArrayList<CodeInfo>();
		// A SimpleDateFormat is created on each call because instances are not thread-safe;
		// sharing one across calls would need synchronization.
		SimpleDateFormat dataTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (com.torrerio.data.CodeInfo codeInfo : codeInfos) {
			com.torrerio.services.components.commontypes.CodeInfo back = new CodeInfo();
			back.valueType = com.torrerio.services.components.commontypes.FieldType.valueOf(com.torrerio.services.components.commontypes.FieldType.class, codeInfo.getValueType().name());
			String stringValue = codeInfo.getString();
			// Date-time codes are formatted from getDateTime() with the year-month-day
			// hour:minute:second pattern instead of using getString().
			if (back.valueType == com.torrerio.services.components.commontypes.FieldType.DATETIME) {
				stringValue = dataTimeFormat.format(codeInfo.getDateTime());
			}
			back.value = stringValue;
			result.add(back);
		}
		return result.toArray(new CodeInfo[result.size()]);
	}

	/**
	 * Null or empty input returns an empty array. Each range keeps its type and value type,
	 * matched by name, with the minimum and maximum rendered as strings.
	 */
	public static RangeInfo[] getRangeInfo(com.torrerio.data.RangeInfo[] rangeInfos) {
		if (ArrayUtils.isEmpty(rangeInfos)) {
			return new RangeInfo[0];
		}
		List<RangeInfo> result = new ArrayList<RangeInfo>();
		SimpleDateFormat dataTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (com.torrerio.data.RangeInfo rangeInfo : rangeInfos) {
			RangeInfo back = new RangeInfo();
			back.type = RangeType.valueOf(RangeType.class, rangeInfo.getType().name());
			back.valueType = com.torrerio.services.components.commontypes.FieldType.valueOf(com.torrerio.services.components.commontypes.FieldType.class, rangeInfo.getValueType().name());
			// Numbers are rendered with String.valueOf. For date-time ranges, elements 0 and 1 of
			// getDateTime() replace them as the minimum and maximum.
			String minString = String.valueOf(rangeInfo.getMinValue());
			String maxString = String.valueOf(rangeInfo.getMaxValue());
			if (back.valueType == com.torrerio.services.components.commontypes.FieldType.DATETIME) {
				minString = dataTimeFormat.format(rangeInfo.getDateTime()[0]);
				maxString = dataTimeFormat.format(rangeInfo.getDateTime()[1]);
			}
			back.min = minString;
			back.max = maxString;
			result.add(back);
		}
		return result.toArray(new RangeInfo[result.size()]);
	}

}
