/*
 * Reads SLD 1.0.0 style documents and turns them into the project's Style, ThemeUnique and
 * ThemeRange objects, or into the unmarshalled JAXB layer and style elements. Each public entry
 * point that takes a stream parses it into a DOM Document and reads the root version attribute. It
 * rejects "1.1.0" with an IllegalArgumentException and, for "1.0.0", unmarshals the document with
 * JAXB from the net.opengis.sld.v_1_0_0 package. Several paths copy the text of ogc:PropertyName
 * elements, found by tag name in document order, into the featureTypeName of FeatureTypeStyles;
 * the theme builders later read that value back as the theme expression. Style conversion
 * dispatches on the symbolizer class, reads colours, opacities and widths from CssParameter lists,
 * and scales sizes through Tool.getGeoSize with the caller's dpi.
 */
package com.torrerio.services.ogc;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.opengis.filter.v_1_0_0.BinaryComparisonOpType;
import net.opengis.filter.v_1_0_0.BinaryLogicOpType;
import net.opengis.filter.v_1_0_0.FilterType;
import net.opengis.filter.v_1_0_0.LiteralType;
import net.opengis.filter.v_1_0_0.PropertyNameType;
import net.opengis.sld.v_1_0_0.CssParameterElement;
import net.opengis.sld.v_1_0_0.FeatureTypeStyleElement;
import net.opengis.sld.v_1_0_0.GraphicElement;
import net.opengis.sld.v_1_0_0.LineSymbolizer;
import net.opengis.sld.v_1_0_0.MarkElement;
import net.opengis.sld.v_1_0_0.NamedLayerElement;
import net.opengis.sld.v_1_0_0.NamedStyleElement;
import net.opengis.sld.v_1_0_0.PointSymbolizer;
import net.opengis.sld.v_1_0_0.PolygonSymbolizer;
import net.opengis.sld.v_1_0_0.RuleElement;
import net.opengis.sld.v_1_0_0.StyledLayerDescriptorElement;
import net.opengis.sld.v_1_0_0.SymbolizerType;
import net.opengis.sld.v_1_0_0.TextSymbolizer;
import net.opengis.sld.v_1_0_0.UserLayerElement;
import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Every member is static and the class keeps no per-call state. Run getUserStyleElement (or
 * getAllStyle) before getStyleFromUserStyleElement when a theme expression is wanted, because the
 * theme builders read the featureTypeName those calls fill in.
 */
public class SLDUtils100 {
    /**
     * Message lookup shared by the entry points, used only to build the text of the exception
     * thrown for version "1.1.0" documents.
     */
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.OGCResource");

    /**
     * 解析SLD，获取第一个规则中的符号化器类型（存在非文本符号化器时取第一个符号化器）
     */
    public static SymbolizerType getSymbolizerType(InputStream styleSLD) {
        // ------------------------解析样式：开始------------------------
        Document doc = null;
        // Parse failures, including those parseDocument has already wrapped, surface as
        // IllegalArgumentException carrying the cause's message.
        try {
            doc = parseDocument(styleSLD);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // A root element without a version attribute makes getNamedItem return null, and the
        // chained getNodeValue then throws NullPointerException.
        String ver = SLDUtils100.getVersion(doc);
        // Stays null for any version other than "1.0.0" and "1.1.0", so such documents yield null
        // rather than an exception.
        SymbolizerType type = null;
        if ("1.0.0".equals(ver)) {
            FeatureTypeStyleElement fts = null;
            try {
                // findFeatureTypeStyle walks the layers in order and returns the first
                // FeatureTypeStyle of the first qualifying UserStyle; null means no layer supplied
                // one.
                fts = (FeatureTypeStyleElement)SLDUtils100.findFeatureTypeStyle(doc, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            if (fts == null) {
                return null;
            }
            // An empty FeatureTypeStyle, or a first rule with no symbolizers, also yields null.
            if (fts.getRule().size() < 1) {
                return null;
            }
            RuleElement r = fts.getRule().get(0);
            if (r.getSymbolizer().size() < 1) {
                return null;
            }
            // Every non-text entry assigns the symbolizer at index 0. The result is therefore that
            // first element whenever at least one entry is not a TextSymbolizer, and null when all
            // entries are text. Example: [Text, Point] returns the TextSymbolizer at index 0.
            for (int i = 0; i < r.getSymbolizer().size(); i++) {
                if (!(((JAXBElement<?>)r.getSymbolizer().get(i)).getValue() instanceof TextSymbolizer)) {
                    type = (SymbolizerType)((JAXBElement<?>)r.getSymbolizer().get(0)).getValue();
                }
            }
        } else if ("1.1.0".equals(ver)) {
            // Version "1.1.0" documents are not converted; the message text comes from the shared
            // resource manager.
            throw new IllegalArgumentException(resources.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return type;
    }

    /**
     * 获取UserStyle
     * 将styleSLD的XML解析出UserStyleElement
     */
    public static UserStyleElement getUserStyleElement(InputStream styleSLD) {
        // This new, empty element is the fallback result in three cases: no matching layer is
        // found, the version is unrecognised, or a UserLayer has no UserStyle.
        UserStyleElement usElement = new UserStyleElement();
        // ------------------------解析样式：开始------------------------
        Document doc = null;
        try {
            doc = parseDocument(styleSLD);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        String ver = SLDUtils100.getVersion(doc);
        if ("1.0.0".equals(ver)) {
            StyledLayerDescriptorElement slde = null;
            NamedLayerElement nle = null;
            UserLayerElement ule = null;
            JAXBContext jaxbContext = null;
            try {
                // A JAXBContext is built on every call; creation failures become
                // IllegalArgumentException, just like parse failures.
                jaxbContext = JAXBContext.newInstance("net.opengis.sld.v_1_0_0");

            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            Unmarshaller unmarshaller = null;
            try {
                unmarshaller = jaxbContext.createUnmarshaller();
                // 获取XML根元素
                JAXBElement<StyledLayerDescriptorElement> rootElement = (unmarshaller.unmarshal(doc,
                        StyledLayerDescriptorElement.class));
                // 获取根元素对应的根对象
                slde = rootElement.getValue();

                // Layers are scanned in document order and the first UserStyle found wins; a
                // NamedLayer holding only NamedStyles lets the scan continue to the next layer.
                for (int i = 0; i < slde.getNamedLayerOrUserLayer().size(); i++) {
                    if (slde.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                        nle = (NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i);
                        for (int j = 0; j < nle.getNamedStyleOrUserStyle().size(); j++) {
                            if (nle.getNamedStyleOrUserStyle().get(j) instanceof UserStyleElement) {
                                usElement = (UserStyleElement)nle.getNamedStyleOrUserStyle().get(j);
                                // The feature type name is overwritten only for a first
                                // FeatureTypeStyle with two or more rules, which is the case
                                // getStyleFromUserStyleElement hands to toTheme.
                                if (usElement.getFeatureTypeStyle().size() > 0) {
                                    if (usElement.getFeatureTypeStyle().get(0).getRule().size() > 1) {
                                        // The name is the first ogc:PropertyName text in the whole
                                        // document, not necessarily one inside this style; with
                                        // none, featureTypeName becomes null.
                                        String featureTypeName = getFirstPropertyName(doc);
                                        usElement.getFeatureTypeStyle().get(0).setFeatureTypeName(featureTypeName);
                                    }
                                }
                                return usElement;
                            }
                        }
                    }
                    // A UserLayer ends the scan at once, even when it has no UserStyle; in that
                    // case the empty fallback element is returned.
                    if (slde.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement) {
                        ule = (UserLayerElement)slde.getNamedLayerOrUserLayer().get(i);
                        if (ule.getUserStyle().size() > 0) {
                            usElement = ule.getUserStyle().get(0);
                            if (usElement.getFeatureTypeStyle().size() > 0) {
                                if (usElement.getFeatureTypeStyle().get(0).getRule().size() > 1) {
                                    String featureTypeName = getFirstPropertyName(doc);
                                    usElement.getFeatureTypeStyle().get(0).setFeatureTypeName(featureTypeName);
                                }
                            }
                        }
                        return usElement;
                    }
                }

            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else if ("1.1.0".equals(ver)) {
            throw new IllegalArgumentException(resources.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        // Reached for a "1.0.0" document that has no UserLayer and no NamedLayer holding a
        // UserStyle, or for an unrecognised version.
        return usElement;
    }

    /**
     * 将
     * styleSLD的XML解析出UserStyleElement转换成Style/ThemeUnique/ThemeRange
     */
    public static Object getStyleFromUserStyleElement(UserStyleElement usElement, double dpi) {
        // A plain Object is returned when nothing converts: no FeatureTypeStyle, no rules, a
        // single filtered rule whose operator name is blank, or no point, line or polygon
        // symbolizer. Callers must check the runtime type.
        Object style = new Object();
        List<FeatureTypeStyleElement> ftsElementList = usElement.getFeatureTypeStyle();
        FeatureTypeStyleElement fts = null;
        if (!ftsElementList.isEmpty()) {
            fts = usElement.getFeatureTypeStyle().get(0);
            // Two or more rules always become a theme, and toTheme chooses unique or range from
            // the filter operators.
            if (fts.getRule().size() > 1) {
                style = toTheme(fts, dpi);
            } else if (!fts.getRule().isEmpty()) {
                RuleElement r = fts.getRule().get(0);
                FilterType filter = r.getFilter();
                if (filter == null) {
                    // All symbolizers are converted in order and each recognised one replaces the
                    // previous result. The last point, line or polygon symbolizer therefore
                    // decides the style, and text symbolizers are ignored.
                    for (int i = 0; i < r.getSymbolizer().size(); i++) {
                        SymbolizerType type = (SymbolizerType)((JAXBElement<?>)r.getSymbolizer().get(i)).getValue();
                        if (type instanceof PointSymbolizer) {
                            style = toPointStyle(type, dpi);
                        } else if (type instanceof LineSymbolizer) {
                            style = toLineStyle(type, dpi);
                        } else if (type instanceof PolygonSymbolizer) {
                            style = toPolygonStyle(type, dpi);
                        }
                    }
                } else {
                    // For a logic filter this is the name of its first operand, so
                    // And(PropertyIsEqualTo, ...) also counts as equality here.
                    String opName = getFilterOperatorName(filter);
                    if (StringUtils.isBlank(opName)) {
                        return style;
                    }
                    // A single-rule style with an equality filter becomes a one-item unique theme.
                    // Any other operator is treated as a range.
                    if ("{http://www.opengis.net/ogc}PropertyIsEqualTo".equals(opName)) {
                        // The expression passed on is the featureTypeName. getUserStyleElement and
                        // getAllStyle set it from a PropertyName only for multi-rule styles, so
                        // for this single rule it is whatever was unmarshalled.
                        style = toThemeUnique(fts.getFeatureTypeName(), fts.getRule(), dpi);
                    } else {
                        style = toThemeRange(fts.getFeatureTypeName(), fts.getRule(), dpi);
                    }
                }
            }
        }
        return style;
    }

    private static String getFilterOperatorName(FilterType filter) {
        String opName = null;
        if (filter == null) {
            return opName;
        }
        if (filter.getComparisonOps() != null) {
            opName = filter.getComparisonOps().getName().toString();
        } else if (filter.getLogicOps() != null) {
            // The logic operator's value is cast to BinaryLogicOpType and only its first operand's
            // name is returned. Example: And(PropertyIsGreaterThanOrEqualTo, PropertyIsLessThan)
            // gives the GreaterThanOrEqualTo name.
            opName = ((JAXBElement<?>)((BinaryLogicOpType)filter.getLogicOps().getValue()).getOps().get(0)).getName().toString();
        }
        return opName;
    }

    /**
     * 获取ftsElement中所有rule的filter的类型，若filter类型不都为equal，则返回RangeTheme,否则为UniqueTheme
     */
    private static Theme toTheme(FeatureTypeStyleElement ftsElement, double dpi) {
        // 0 means every rule uses PropertyIsEqualTo; 1 means at least one rule does not.
        int type = 0;
        List<RuleElement> ftsElementList = ftsElement.getRule();
        String name = ftsElement.getFeatureTypeName();
        // 遍历判断filter是否为{http://www.opengis.net/ogc}PropertyIsEqualTo，所有properyIsEqualTo为uniqueTheme
        for (RuleElement rule : ftsElementList) {
            // A rule without a filter yields null here and so forces a range theme. Example: rules
            // filtered by =A and =B plus one unfiltered rule produce a ThemeRange.
            String opName = getFilterOperatorName(rule.getFilter());
            if (!"{http://www.opengis.net/ogc}PropertyIsEqualTo".equals(opName)) {
                type = 1;
                break;
            }
        }
        if (type != 0) {
            return toThemeRange(name, ftsElementList, dpi);
        }
        return toThemeUnique(name, ftsElementList, dpi);
    }

    private static String getFirstPropertyName(Document doc) {
        // This returns null when no prefixed ogc:PropertyName element with a text child exists. The
        // match is on the literal qualified tag name, so another namespace prefix is not found.
        NodeList names = doc.getElementsByTagName("ogc:PropertyName");
        if (names.item(0) == null || names.item(0).getFirstChild() == null) {
            return null;
        }
        return names.item(0).getFirstChild().getNodeValue();
    }

    /**
     * 将ftsElement中的rule转换成ThemeRange
     */
    private static ThemeRange toThemeRange(String name, List<RuleElement> ftsElementList, double dpi) {
        // Each rule becomes one item at the same index, so items and rules stay aligned one to
        // one.
        ThemeRange themeRange = new ThemeRange();
        JAXBElement<?> jaxbElement = null;
        List<JAXBElement<?>> jaxbElementList = null;
        BinaryComparisonOpType operatorType = null;
        List componentList = null;
        // The expression is the FeatureTypeStyle's featureTypeName, which the parsing entry points
        // fill with a PropertyName text.
        themeRange.rangeExpression = name;
        // rangeParameter holds the rule count, the same number as the length of the items array.
        themeRange.rangeParameter = ftsElementList.size();
        themeRange.items = new ThemeRangeItem[ftsElementList.size()];
        themeRange.rangeMode = RangeMode.CUSTOMINTERVAL;
        for (int i = 0; i < ftsElementList.size(); i++) {
            RuleElement rule = ftsElementList.get(i);

            // The comparisons come from the rule's logic operator, such as And, or from its single
            // comparison; a rule without a filter has none.
            FilterType filter = rule.getFilter();
            // A new empty list for each rule keeps an unfiltered rule from reusing the previous
            // rule's comparisons; such a rule gets an item with default bounds.
            jaxbElementList = new ArrayList<JAXBElement<?>>();
            if (filter != null && filter.getLogicOps() != null) {
                jaxbElementList = ((BinaryLogicOpType)filter.getLogicOps().getValue()).getOps();
            } else if (filter != null && filter.getComparisonOps() != null) {
                jaxbElementList.add(filter.getComparisonOps());
            }
            ThemeRangeItem themeRangeItem = new ThemeRangeItem();
            // Each comparison is cast to BinaryComparisonOpType, and its second expression is read
            // as a Literal whose first content entry is a numeric string, so filters are expected
            // as PropertyName followed by Literal. Example: And(PropertyIsGreaterThanOrEqualTo 10,
            // PropertyIsLessThan 20) gives start 10.0 and end 20.0.
            for (int j = 0; j < jaxbElementList.size(); ++j) {
                jaxbElement = (JAXBElement<?>)jaxbElementList.get(j);
                operatorType = (BinaryComparisonOpType)jaxbElement.getValue();
                //获取起始值
                if (jaxbElement.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsGreaterThanOrEqualTo")) {
                    componentList = ((LiteralType)((JAXBElement<?>)operatorType.getExpression().get(1)).getValue()).getContent();
                    // A non-numeric literal makes Double.valueOf throw NumberFormatException,
                    // which is not caught here.
                    themeRangeItem.start = Double.valueOf((String)componentList.get(0)).doubleValue();
                }
                //获取终止值
                if (jaxbElement.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsLessThan")) {
                    componentList = ((LiteralType)((JAXBElement<?>)operatorType.getExpression().get(1)).getValue()).getContent();
                    themeRangeItem.end = Double.valueOf((String)componentList.get(0)).doubleValue();
                }
                // PropertyIsLessThan and PropertyIsLessThanOrEqualTo both set end, so the item
                // does not record whether the upper bound is inclusive; when both appear, the
                // later operand wins.
                if (jaxbElement.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsLessThanOrEqualTo")) {
                    componentList = ((LiteralType)((JAXBElement<?>)operatorType.getExpression().get(1)).getValue()).getContent();
                    themeRangeItem.end = Double.valueOf((String)componentList.get(0)).doubleValue();
                }
            }
            //获取Rule节点对应的Theme显示风格
            Style style = toStyle((JAXBElement)rule.getSymbolizer().get(0), dpi);
            // The caption is the rule name, and every item starts visible.
            themeRangeItem.caption = rule.getName();
            themeRangeItem.style = style;
            themeRangeItem.visible = true;
            themeRange.items[i] = themeRangeItem;
        }
        return themeRange;
    }

    /**
     * 将ftsElement中的rule转换成ThemeUnique
     */
    private static ThemeUnique toThemeUnique(String name, List<RuleElement> ftsElementList, double dpi) {
        // Items are collected in a list because one rule can contribute several, one per
        // comparison under a logic operator.
        ThemeUnique themeUnique = new ThemeUnique();
        themeUnique.uniqueExpression = name;
        List componentList = Lists.newArrayList();
        for (RuleElement rule : ftsElementList) {
            String caption = rule.getName();
            // The filter is dereferenced without a null check. Both callers only pass rules whose
            // filter produced an equality operator name, so a filter is present.
            FilterType filterType = rule.getFilter();
            Style style = toStyle((JAXBElement)rule.getSymbolizer().get(0), dpi);
            if (filterType.getLogicOps() != null) {
                List<JAXBElement<?>> jaxbElementList = ((BinaryLogicOpType)filterType.getLogicOps().getValue()).getOps();

                // Every operand under the logic operator becomes its own item sharing this rule's
                // caption and style. Example: Or(=A, =B) yields two items, with unique values A
                // and B.
                for (JAXBElement jaxbElement : jaxbElementList) {
                    BinaryComparisonOpType operatorType = (BinaryComparisonOpType)jaxbElement.getValue();
                    componentList.add(toThemeUniqueItem(caption, style, operatorType));
                }
            } else if (filterType.getComparisonOps() != null) {
                BinaryComparisonOpType operatorType = (BinaryComparisonOpType)filterType.getComparisonOps().getValue();
                componentList.add(toThemeUniqueItem(caption, style, operatorType));
            }
        }
        // Items keep rule order, then operand order within a rule; a filter with neither kind of
        // operator adds nothing.
        themeUnique.items = ((ThemeUniqueItem[])componentList.toArray(new ThemeUniqueItem[componentList.size()]));
        return themeUnique;
    }

    /**
     * Builds one visible unique item whose value is the first content entry of the comparison's
     * second expression, read as a Literal; PropertyIsEqualTo(name, 'A') gives the unique value
     * 'A'. Items built from the same rule share one caption and one Style instance.
     */
    private static ThemeUniqueItem toThemeUniqueItem(String caption, Style style, BinaryComparisonOpType operatorType) {
        ThemeUniqueItem uniqueItem = new ThemeUniqueItem();
        List componentList = ((LiteralType)((JAXBElement<?>)operatorType.getExpression().get(1)).getValue()).getContent();
        uniqueItem.unique = String.valueOf((String)componentList.get(0));
        uniqueItem.caption = caption;
        uniqueItem.style = style;
        uniqueItem.visible = true;
        return uniqueItem;
    }

    /**
     * 获取不同symbol的style
     */
    private static Style toStyle(JAXBElement<? extends SymbolizerType> symbolizerTypeElement, double dpi) {
        SymbolizerType type = (SymbolizerType)symbolizerTypeElement.getValue();
        // Symbolizers other than point, line or polygon, such as text, yield this empty Style.
        Style style = new Style();
        if (type instanceof PointSymbolizer) {
            style = toPointStyle(type, dpi);
        } else if (type instanceof LineSymbolizer) {
            style = toLineStyle(type, dpi);
        } else if (type instanceof PolygonSymbolizer) {
            style = toPolygonStyle(type, dpi);
        }
        return style;
    }

    /**
     * 获取GeoPoint的style
     */
    private static Style toPointStyle(SymbolizerType type, double dpi) {
        Style style = new Style();
        PointSymbolizer pointSymbol = (PointSymbolizer)type;
        GraphicElement ge = pointSymbol.getGraphic();
        // "-1" is the size used when the graphic has no size literal, and it is still passed
        // through Tool.getGeoSize.
        String size = "-1";
        if ((ge != null) && (isNotNull(ge.getSize()))) {
            List cssParamList = ge.getSize().getContent();
            // The size content can mix plain strings with JAXB elements. Only the elements are
            // read, each cast to a Literal, and the last non-empty literal wins.
            for (int i = 0; i < cssParamList.size(); i++) {
                if (!(cssParamList.get(i) instanceof String)) {
                    JAXBElement<?> elemnt = (JAXBElement)cssParamList.get(i);
                    if (((LiteralType)elemnt.getValue()).getContent().size() > 0) {
                        size = (String)((LiteralType)elemnt.getValue()).getContent().get(0);
                        if (size != null) {
                            size = size.trim();
                        }
                    }
                }
            }
        }
        String color256 = null;
        String alpha = null;
        Color foreD = null;
        if ((ge != null) && (isNotNull(ge.getExternalGraphicOrMark())) && !ge.getExternalGraphicOrMark().isEmpty()
                && (ge.getExternalGraphicOrMark().get(0) instanceof MarkElement)) {
            // Only a mark in first place is read. An ExternalGraphic in first place leaves the
            // colour unset.
            MarkElement ex = (MarkElement)ge.getExternalGraphicOrMark().get(0);

            if (isNotNull(ex.getFill())) {
                int cssParamSize = ex.getFill().getCssParameter().size();
                // Fewer than two fill parameters start from mid-grey, which a "fill" entry then
                // replaces; with two or more parameters and no "fill", the colour stays null.
                if (cssParamSize < 2) {
                    foreD = new Color(128, 128, 128);
                }
                for (int i = 0; i < cssParamSize; i++) {
                    if (ex.getFill().getCssParameter().get(i).getName().equals("fill")) {
                        color256 = (String)ex.getFill().getCssParameter().get(i).getContent().get(0);
                        if (color256 != null) {
                            color256 = color256.trim();
                            // java.awt.Color.decode accepts forms such as "#FF8000" or "0xFF8000";
                            // "#FF8000" gives red 255, green 128 and blue 0. A malformed value
                            // throws NumberFormatException.
                            java.awt.Color awtColor = java.awt.Color.decode(color256);
                            foreD = new Color(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                        }
                    }
                    if (ex.getFill().getCssParameter().get(i).getName().equals("fill-opacity")) {
                        alpha = (String)ex.getFill().getCssParameter().get(i).getContent().get(0);
                    }
                }
            }
        }
        // The point's mark fill colour is stored as the style's lineColor.
        style.lineColor = foreD;
        if (style.lineColor != null) {
            // Opacity scales from 0..1 to 0..255 with truncation, so "0.5" becomes 127; a missing
            // opacity means 255. The alpha is applied only when a colour exists.
            style.lineColor.setAlpha(alpha != null ? (int)(Double.valueOf(alpha).doubleValue() * 255.0D) : 255);
        }

        // The size string, trimmed or the "-1" default, is converted to a double and scaled with
        // the caller's dpi.
        style.markerSize = Tool.getGeoSize(Double.valueOf(size).doubleValue(), dpi);
        return style;
    }

    /**
     * 获取GeoLine的style
     */
    private static Style toLineStyle(SymbolizerType type, double dpi) {
        Style style = new Style();
        LineSymbolizer lineSymbol = (LineSymbolizer)type;
        String color256 = null;
        String alpha = null;
        Color foreD = null;
        String width = null;
        // A stroke with fewer than three parameters starts as black with width "1", and the listed
        // parameters then override these defaults.
        if (isNotNull(lineSymbol.getStroke()) && lineSymbol.getStroke().getCssParameter().size() < 3) {
            foreD = new Color(0, 0, 0);
            width = "1";
            style.lineColor = foreD;
        }
        if (isNotNull((lineSymbol.getStroke()))) {
            List<CssParameterElement> cssParamList = lineSymbol.getStroke().getCssParameter();
            int cssParamSize = cssParamList.size();
            // Each recognised name overwrites any earlier value, so a repeated parameter keeps its
            // last value.
            for (int i = 0; i < cssParamSize; i++) {
                if (lineSymbol.getStroke().getCssParameter().get(i).getName().equals("stroke")) {
                    color256 = (String)lineSymbol.getStroke().getCssParameter().get(i).getContent().get(0);
                    if (color256 != null) {
                        color256 = color256.trim();
                        java.awt.Color awtColor = java.awt.Color.decode(color256);
                        foreD = new Color(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                    }
                }
                if (lineSymbol.getStroke().getCssParameter().get(i).getName().equals("stroke-opacity")) {
                    alpha = (String)lineSymbol.getStroke().getCssParameter().get(i).getContent().get(0);
                }
                if (lineSymbol.getStroke().getCssParameter().get(i).getName().equals("stroke-width")) {
                    width = (String)lineSymbol.getStroke().getCssParameter().get(i).getContent().get(0);
                    if (width != null) {
                        width = width.trim();
                    }
                }
            }

        }

        // This replaces the earlier default assignment with the final colour. It is null when
        // there is no stroke, or when there are three or more parameters and none is "stroke".
        style.lineColor = foreD;
        if (style.lineColor != null) {
            style.lineColor.setAlpha(alpha != null ? (int)(Double.valueOf(alpha).doubleValue() * 255.0D) : 255);
        }
        // Without a stroke, or with no width found, the width is 0.01; otherwise the width string
        // is scaled by dpi through Tool.getGeoSize.
        style.lineWidth = (width != null ? Tool.getGeoSize(Double.valueOf(width).doubleValue(), dpi) : 0.01D);
        return style;
    }

    /**
     * 获取GeoPolygon的style
     */
    private static Style toPolygonStyle(SymbolizerType type, double dpi) {
        Style style = new Style();
        PolygonSymbolizer polygonSymbol = (PolygonSymbolizer)type;
        String color256 = null;
        String fillOpa = null;
        String outLineColor = null;
        String lineWidth = null;
        String outLineOpa = null;
        Color foreD = null;
        Color lineColor = null;
        List<CssParameterElement> cssParamList = null;
        List<CssParameterElement> cssParamListStroke = null;
        // Fill and stroke may each be absent; a null list skips both its defaults and its loop.
        if (polygonSymbol.getFill() != null) {
            cssParamList = polygonSymbol.getFill().getCssParameter();
        }
        if (polygonSymbol.getStroke() != null) {
            cssParamListStroke = polygonSymbol.getStroke().getCssParameter();
        }
        // A fill with fewer than two parameters defaults to mid-grey at opacity "1".
        if (cssParamList != null && cssParamList.size() < 2) {
            foreD = new Color(128, 128, 128);
            fillOpa = "1";
        }
        if (isNotNull(cssParamList)) {
            int cssParamSize = cssParamList.size();
            for (int i = 0; i < cssParamSize; i++) {
                if (cssParamList.get(i).getName().equals("fill")) {
                    color256 = (String)cssParamList.get(i).getContent().get(0);
                    if (color256 != null) {
                        color256 = color256.trim();
                        java.awt.Color awtColor = java.awt.Color.decode(color256);
                        foreD = new Color(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                    }
                }
                if (cssParamList.get(i).getName().equals("fill-opacity")) {
                    fillOpa = (String)cssParamList.get(i).getContent().get(0);
                    if (fillOpa != null) {
                        fillOpa = fillOpa.trim();
                    }
                    // fillBackOpaque is set only when a fill-opacity parameter is present,
                    // whatever its value.
                    style.fillBackOpaque = true;
                }
            }
        }
        // A stroke with fewer than three parameters defaults to a black outline of width "1".
        if ((isNotNull(cssParamListStroke)) && cssParamListStroke.size() < 3) {
            lineColor = new Color(0, 0, 0);
            lineWidth = "1";
        }
        if (isNotNull(cssParamListStroke)) {
            int cssParamSizeStroke = cssParamListStroke.size();
            for (int i = 0; i < cssParamSizeStroke; i++) {
                if (cssParamListStroke.get(i).getName().equals("stroke")) {
                    outLineColor = (String)cssParamListStroke.get(i).getContent().get(0);
                    if (outLineColor != null) {
                        outLineColor = outLineColor.trim();
                        java.awt.Color awtColor = java.awt.Color.decode(outLineColor);
                        lineColor = new Color(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                    }
                }
                if (cssParamListStroke.get(i).getName().equals("stroke-opacity")) {
                    outLineOpa = (String)cssParamListStroke.get(i).getContent().get(0);
                }
                if (cssParamListStroke.get(i).getName().equals("stroke-width")) {
                    lineWidth = (String)cssParamListStroke.get(i).getContent().get(0);
                    if (lineWidth != null) {
                        lineWidth = lineWidth.trim();
                    }
                }
            }
        }

        // Example: fill "#00FF00" with fill-opacity "0.4" gives colour 0,255,0 with alpha 102 and
        // fillOpaqueRate 40.
        style.fillForeColor = foreD;
        if (style.fillForeColor != null) {
            style.fillForeColor.setAlpha(fillOpa != null ? (int)(Double.valueOf(fillOpa).doubleValue() * 255.0D) : 255);
        }

        style.lineColor = lineColor;
        if (style.lineColor != null) {
            style.lineColor.setAlpha(outLineOpa != null ? (int)(Double.valueOf(outLineOpa).doubleValue() * 255.0D) : 255);
        }

        // As for lines, a missing width falls back to 0.01, and otherwise the width is scaled by
        // dpi.
        style.lineWidth = (lineWidth != null ? Tool.getGeoSize(Double.valueOf(lineWidth).doubleValue(), dpi) : 0.01D);

        // fillOpaqueRate is a 0..100 percentage truncated to int, and it is 100 when no
        // fill-opacity was read.
        style.fillOpaqueRate = ((int)(fillOpa != null ? Double.valueOf(fillOpa).doubleValue() * 100.0D : 100.0D));
        return style;
    }

    /**
     * 获取版本
     */
    private static String getVersion(Document doc) {
        // The version is read from the root element, so a comment or processing instruction
        // before it does not matter.
        return doc.getDocumentElement().getAttributes().getNamedItem("version").getNodeValue();
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * 从SLD的XML中获取第一个含有 FeatureTypeStyle 的 UserStyle 的第一个
     * net.opengis.sld.v_1_0_0.FeatureTypeStyleElement
     */
    private static Object findFeatureTypeStyle(Document doc, String contextPackage) throws JAXBException {
        // A new JAXBContext and unmarshaller are created on each call, and the whole document is
        // unmarshalled again here.
        JAXBContext jaxbContext = JAXBContext.newInstance(contextPackage);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        JAXBElement<StyledLayerDescriptorElement> rootElement = (unmarshaller.unmarshal(doc,
                StyledLayerDescriptorElement.class));
        StyledLayerDescriptorElement slde = rootElement.getValue();
        NamedLayerElement nle = null;
        UserLayerElement ule = null;
        UserStyleElement use = null;

        // Named layers are searched across all of their UserStyles for one with a
        // FeatureTypeStyle, but a UserLayer has only its first UserStyle checked. When nothing
        // qualifies, the loop moves to the next layer.
        for (int i = 0; i < slde.getNamedLayerOrUserLayer().size(); i++) {
            if (slde.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                nle = (NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i);
                for (int j = 0; j < nle.getNamedStyleOrUserStyle().size(); j++) {
                    if (nle.getNamedStyleOrUserStyle().get(j) instanceof UserStyleElement) {
                        use = (UserStyleElement)nle.getNamedStyleOrUserStyle().get(j);
                        if (use.getFeatureTypeStyle().size() > 0) {
                            return use.getFeatureTypeStyle().get(0);
                        }
                    }
                }
            }
            if (slde.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement) {
                ule = (UserLayerElement)slde.getNamedLayerOrUserLayer().get(i);
                if (ule.getUserStyle().size() > 0) {
                    use = ule.getUserStyle().get(0);
                    if (use.getFeatureTypeStyle().size() > 0) {
                        return use.getFeatureTypeStyle().get(0);
                    }
                }
            }
        }
        // Null when no layer supplies a FeatureTypeStyle, and getSymbolizerType then returns null.
        return null;
    }

    /**
     * Sets each FeatureTypeStyle's featureTypeName from the ogc:PropertyName elements and returns
     * the descriptor's layer list with those names applied. Unlike collectStyles, any
     * FeatureTypeStyle with at least one rule gets a name.
     */
    private static List<Object> applyPropertyNames(Document doc, String contextPackage) throws JAXBException {
        // Matched on the literal tag "ogc:PropertyName" in document order; count indexes into this
        // list.
        NodeList list = doc.getElementsByTagName("ogc:PropertyName");
        int count = 0;
        JAXBContext jaxbContext = JAXBContext.newInstance(contextPackage);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        JAXBElement<StyledLayerDescriptorElement> rootElement = (unmarshaller.unmarshal(doc,
                StyledLayerDescriptorElement.class));
        StyledLayerDescriptorElement slde = rootElement.getValue();

        for (int i = 0; i < slde.getNamedLayerOrUserLayer().size(); i++) {
            if (slde.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                List<Object> UserorNameStyleElementList = ((NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle();
                for (int j = 0; j < UserorNameStyleElementList.size(); j++) {
                    if (UserorNameStyleElementList.get(j) instanceof UserStyleElement) {
                        UserStyleElement use = (UserStyleElement)UserorNameStyleElementList.get(j);
                        List<FeatureTypeStyleElement> ftse = use.getFeatureTypeStyle();
                        for (int k = 0; k < ftse.size(); k++) {
                            // A style is renamed only while the list still has an entry at count;
                            // past the end, names stay as unmarshalled.
                            if ((ftse.get(k).getRule().size() > 0) && (list.item(count) != null)) {
                                String name = list.item(count).getFirstChild().getNodeValue();
                                ((UserStyleElement)((NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle().get(j)).getFeatureTypeStyle().get(k).setFeatureTypeName(name);
                            }
                            // count advances by the PropertyName operands of this
                            // FeatureTypeStyle, so it stays aligned with the document-order
                            // NodeList.
                            count += countPropertyNames(ftse.get(k));
                        }
                    }
                }
            }
            // The same walk for UserLayers, across every UserStyle, keeping the shared count so it
            // continues to follow document order.
            if (slde.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement) {
                UserLayerElement ule = (UserLayerElement)slde.getNamedLayerOrUserLayer().get(i);
                List<UserStyleElement> UserStyleElementList = ule.getUserStyle();
                for (int j = 0; j < ule.getUserStyle().size(); j++) {
                    for (int k = 0; k < ule.getUserStyle().get(j).getFeatureTypeStyle().size(); k++) {
                        if ((ule.getUserStyle().get(j).getFeatureTypeStyle().get(k).getRule().size() > 0) && (list.item(count) != null)) {
                            String name = list.item(count).getFirstChild().getNodeValue();
                            ((UserLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getUserStyle().get(j).getFeatureTypeStyle().get(k).setFeatureTypeName(name);
                        }
                        count += countPropertyNames(ule.getUserStyle().get(j).getFeatureTypeStyle().get(k));
                    }
                }
            }
        }
        // The returned list is the unmarshalled descriptor's own layer list, holding
        // NamedLayerElement and UserLayerElement objects.
        return slde.getNamedLayerOrUserLayer();
    }

    /**
     * This counts PropertyName operands across every rule of the FeatureTypeStyle. Only filters
     * made of binary comparisons, or one level of logic over them, are supported.
     */
    private static int countPropertyNames(FeatureTypeStyleElement fts) {
        int sum = 0;
        for (int q = 0; q < fts.getRule().size(); q++) {
            FilterType filterType = fts.getRule().get(q).getFilter();
            // Rules without a filter add nothing.
            if (filterType != null) {
                if (filterType.getLogicOps() != null) {
                    // Each operand of a logic operator is cast to BinaryComparisonOpType. Example:
                    // a rule with And(PropertyIsGreaterThanOrEqualTo, PropertyIsLessThan), each
                    // comparing a PropertyName to a Literal, adds 2.
                    for (int z = 0; z < ((BinaryLogicOpType)filterType.getLogicOps().getValue()).getOps().size(); z++) {
                        BinaryComparisonOpType operatorType = (BinaryComparisonOpType)((JAXBElement)((BinaryLogicOpType)filterType.getLogicOps().getValue()).getOps().get(z)).getValue();

                        sum += countPropertyNameOperands(operatorType);
                    }
                } else if (filterType.getComparisonOps() != null) {
                    BinaryComparisonOpType oprType = (BinaryComparisonOpType)filterType.getComparisonOps().getValue();
                    sum += countPropertyNameOperands(oprType);
                }
            }
        }
        return sum;
    }

    /**
     * Counts the expressions of one comparison whose value is a PropertyNameType.
     * PropertyIsEqualTo(PropertyName, Literal) gives 1, and a comparison between two PropertyNames
     * gives 2.
     */
    private static int countPropertyNameOperands(BinaryComparisonOpType oprType) {
        int sum = 0;
        List<? extends JAXBElement<?>> oprTypeList = oprType.getExpression();
        for (int l = 0; l < oprTypeList.size(); l++) {
            if (((JAXBElement)oprTypeList.get(l)).getValue() instanceof PropertyNameType) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Parses the stream and, for SLD 1.0.0, returns the descriptor's layer list after
     * applyPropertyNames has named each FeatureTypeStyle. Version "1.1.0" throws
     * IllegalArgumentException, and any other version returns null.
     */
    public static List<Object> getNamedLayerUserLayerList(InputStream styleSLD) {
        List<Object> slde = null;
        Document doc = null;
        try {
            // Parsed with XMLTool.parse directly, the same call parseDocument makes, with failures
            // wrapped as IllegalArgumentException.
            doc = XMLTool.parse(styleSLD, true);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        String ver = SLDUtils100.getVersion(doc);
        if ("1.0.0".equals(ver)) {
            try {
                slde = applyPropertyNames(doc, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else if ("1.1.0".equals(ver)) {
            throw new IllegalArgumentException(resources.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return slde;
    }

    /**
     * 获取所有的 NamedStyle、UserStyleElement
     */
    public static List<Object> getAllStyle(InputStream styleSLD) {
        // This empty list is returned for any version other than "1.0.0" and "1.1.0".
        List<Object> slde = new ArrayList();
        // parseDocument already wraps parse failures in IllegalArgumentException, so no checked
        // exception escapes here.
        Document doc = parseDocument(styleSLD);
        String ver = SLDUtils100.getVersion(doc);

        if ("1.0.0".equals(ver)) {
            try {
                slde = collectStyles(doc, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else if ("1.1.0".equals(ver)) {
            throw new IllegalArgumentException(resources.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return slde;
    }

    /**
     * Collects NamedStyles and UserStyles from all layers in layer order, naming multi-rule
     * FeatureTypeStyles from ogc:PropertyName texts along the way.
     */
    private static List<Object> collectStyles(Document doc, String contextPackage) throws JAXBException {
        NodeList rules = doc.getElementsByTagName("ogc:PropertyName");
        int propertyIndex = 0;
        List<Object> allStyles = new ArrayList();
        JAXBContext jaxbContext = JAXBContext.newInstance(contextPackage);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        JAXBElement<StyledLayerDescriptorElement> rootElement = unmarshaller.unmarshal(doc, StyledLayerDescriptorElement.class);
        StyledLayerDescriptorElement slde = rootElement.getValue();
        for (int i = 0; i < slde.getNamedLayerOrUserLayer().size(); i++) {
            // NamedStyles are added as they are, while UserStyles are added from inside the
            // FeatureTypeStyle loop after that FeatureTypeStyle's name is set.
            if ((slde.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement)) {
                List<Object> UserorNameStyleElementList = ((NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle();
                for (int j = 0; j < UserorNameStyleElementList.size(); j++) {
                    if ((UserorNameStyleElementList.get(j) instanceof NamedStyleElement)) {
                        allStyles.add((NamedStyleElement)UserorNameStyleElementList.get(j));
                    }
                    if ((UserorNameStyleElementList.get(j) instanceof UserStyleElement)) {
                        UserStyleElement use = (UserStyleElement)UserorNameStyleElementList.get(j);
                        List<FeatureTypeStyleElement> ftse = use.getFeatureTypeStyle();
                        for (int k = 0; k < ftse.size(); k++) {
                            // Only FeatureTypeStyles with two or more rules are renamed, the same
                            // threshold getUserStyleElement and getStyleFromUserStyleElement use
                            // for themes.
                            if ((ftse.get(k).getRule().size() > 1) && (rules.item(propertyIndex) != null)) {
                                // The name is read from the propertyIndex-th ogc:PropertyName in
                                // document order.
                                String name = rules.item(propertyIndex).getFirstChild().getNodeValue();
                                FeatureTypeStyleElement featureTypeStyleElement = ((UserStyleElement)((NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle().get(j)).getFeatureTypeStyle().get(k);
                                featureTypeStyleElement.setFeatureTypeName(name);
                            }
                            // propertyIndex is advanced by the PropertyName operands of every
                            // FeatureTypeStyle, so the next multi-rule FeatureTypeStyle reads the
                            // first name that comes after this one's filters. Example: two rules
                            // with one PropertyName each advance the index from 0 to 2.
                            propertyIndex += countPropertyNames(ftse.get(k));
                            use = (UserStyleElement)((NamedLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getNamedStyleOrUserStyle().get(j);
                            allStyles.add(use);
                        }
                    }
                }
            }
            // UserLayers follow the same pattern for every UserStyle, sharing propertyIndex with
            // the NamedLayers so the index keeps following document order.
            if ((slde.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement)) {
                UserLayerElement ule = (UserLayerElement)slde.getNamedLayerOrUserLayer().get(i);
                List<UserStyleElement> UserStyleElementList = ule.getUserStyle();
                for (int j = 0; j < ule.getUserStyle().size(); j++) {
                    List<FeatureTypeStyleElement> ftse = ule.getUserStyle().get(j).getFeatureTypeStyle();
                    for (int k = 0; k < ftse.size(); k++) {
                        if ((ftse.get(k).getRule().size() > 1) && (rules.item(propertyIndex) != null)) {
                            // When there are fewer ogc:PropertyName elements than multi-rule
                            // FeatureTypeStyles need, the feature type name stays as
                            // unmarshalled, as in applyPropertyNames.
                            String name = rules.item(propertyIndex).getFirstChild().getNodeValue();
                            FeatureTypeStyleElement featureTypeStyleElement = ((UserLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getUserStyle().get(j).getFeatureTypeStyle().get(k);
                            featureTypeStyleElement.setFeatureTypeName(name);
                        }
                        propertyIndex += countPropertyNames(ftse.get(k));
                        allStyles.add(((UserLayerElement)slde.getNamedLayerOrUserLayer().get(i)).getUserStyle().get(j));
                    }
                }
            }
        }
        return allStyles;
    }

    /**
     * Any parse failure, checked or unchecked, is rethrown as IllegalArgumentException carrying
     * the cause's message.
     */
    private static Document parseDocument(InputStream styleSLD) {
        Document doc = null;
        try {
            doc = XMLTool.parse(styleSLD, true);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return doc;
    }
}
