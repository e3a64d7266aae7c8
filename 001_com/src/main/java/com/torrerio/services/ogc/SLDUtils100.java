/*
 * Reads SLD 1.0.0 styling documents into JAXB objects and turns their first rule or rule set into
 * the application's Style and ThemeRange values. Every public entry point parses the stream into a
 * DOM with external entities turned off and reads the root version attribute. It rejects 1.1.0
 * with IllegalArgumentException and unmarshals 1.0.0 into net.opengis.sld.v_1_0_0 types.
 * Multi-rule FeatureTypeStyles get the text of an ogc:PropertyName node written into their feature
 * type name, and buildThemeRange later reads that name back as the range expression. So
 * getStyleFromUserStyleElement expects a UserStyleElement that has passed through
 * getUserStyleElement or the layer and style list methods. The symbolizer builders convert CSS
 * parameters with java.awt.Color.decode and pass sizes through Tool.getGeoSize with the caller's
 * scale.
 */
package com.torrerio.services.ogc;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.RangeMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.opengis.filter.v_1_0_0.BinaryComparisonOpType;
import net.opengis.filter.v_1_0_0.BinaryLogicOpType;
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

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SLDUtils100 {
    /**
     * Shared by all calls. It is used only to look up the message text, by the OGCResource key
     * name, for the exception thrown on version 1.1.0 documents.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGCResource"); 

    /**
     * <p>
     * 功能函数：获取给定的SLD文件的类型,传入参数为SLD文件
     * </p>
     * <p>
     * 异  常：读取或解析SLD文件出错时抛出IllegalArgumentException; SLD版本为1.1.0时也抛出IllegalArgumentException
     * </p>
     * 
     * @param p_StreamSLD
     * @return 如果xml文档看起来是合法的xml文档,但却不是合法的SLD样式文件,则返回null
     */
    public static SymbolizerType getSymbolizerType(InputStream p_StreamSLD) {

        Object localObject;
        Document localDocument = null;

        try {
            localDocument = parseDocument(p_StreamSLD);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
        // Any version other than 1.0.0 or 1.1.0 skips both branches, and the method returns null.
        String version = getVersion(localDocument);
        SymbolizerType localSymbolizerType = null;
        // 如果是SLD100
        if ("1.0.0".equals(version)) {
            localObject = null;
            try {
                // Picks the first FeatureTypeStyle found in layer order; null means no layer holds
                // a UserStyle that has a FeatureTypeStyle.
                localObject = getFirstFeatureTypeStyle(localDocument, "net.opengis.sld.v_1_0_0");
             } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(),e);
            }
            if (localObject == null) {
                return null;
            }
            // Only the first rule is examined, so later rules, as in a theme with several ranges,
            // do not change the result.
            if (((FeatureTypeStyleElement) localObject).getRule().size() < 1) {
                return null;

            } else {

                RuleElement localRuleElement = ((RuleElement) ((FeatureTypeStyleElement) localObject).getRule().get(0));

                if (localRuleElement.getSymbolizer().size() < 1) {
                    return null;
                }
                // 有可能同时是，一个图元和一个text
                for (int m = 0; m < localRuleElement.getSymbolizer().size(); m++) {
                    if (!(((JAXBElement) localRuleElement.getSymbolizer().get(m)).getValue() instanceof TextSymbolizer)) {

                        localSymbolizerType =
                                (SymbolizerType) ((JAXBElement) localRuleElement.getSymbolizer().get(0)).getValue(); // 注意，只取了一个symbolizer

                    }
                }
            }
        } else if ("1.1.0".equals(version)) {
            // Version 1.1.0 is detected but not read, so callers get an IllegalArgumentException
            // carrying the resource message.
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return localSymbolizerType;
    }

    /**
     * <p>
     * 功能函数：获取sld样式文件中的第一个UserStyleElement对象
     * </p>
     * <p>
     * 异  常：读取或解析SLD文件出错时抛出IllegalArgumentException; 未找到UserStyleElement时返回一个空的UserStyleElement
     * </p>
     * 
     * @param p_StreamSLD
     * @return UserStyleElement 对象
     */
    public static UserStyleElement getUserStyleElement(InputStream p_StreamSLD) {

        // Returned unchanged when no UserStyle is found or the version is unknown, so callers get
        // an empty element rather than null in those cases.
        UserStyleElement localUserStyleElement = new UserStyleElement();
        Document localDocument = null;
        try {
            localDocument = parseDocument(p_StreamSLD);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
        String version = getVersion(localDocument);
        if ("1.0.0".equals(version)) {
            Object localObject = null;
            StyledLayerDescriptorElement localStyledLayerDescriptorElement = null;
            NamedLayerElement localNamedLayerElement = null;
                 NamedStyleElement localNamedStyleElement = null;
                 UserStyleElement localUserStyleElement_1 = null;
                 UserLayerElement localUserLayerElement = null;
            try {
                     // A new JAXBContext is built for the 1.0.0 SLD package on every call.
                     // Unmarshalling straight from the DOM relies on the namespace-aware parse
                     // done in parseDocument.
                     JAXBContext  jaxbContext =JAXBContext.newInstance("net.opengis.sld.v_1_0_0");
                     Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                     localObject = jaxbUnmarshaller.unmarshal(localDocument, StyledLayerDescriptorElement.class);
            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(),e);
            }
            // unmarshal with a declared type returns a JAXBElement wrapper, so the SLD root object
            // is taken from getValue().
            localStyledLayerDescriptorElement = (StyledLayerDescriptorElement) ((JAXBElement) localObject).getValue();

            // Layers are scanned in document order. The first NamedLayer holding a UserStyle wins,
            // but the first UserLayer ends the scan even when it has no UserStyle, so a NamedLayer
            // after it is never looked at.
            for (int i = 0; i < localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().size(); i++) {
                if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(i) instanceof NamedLayerElement) {
                    localNamedLayerElement = (NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(i);
                    for (int j = 0; j < localNamedLayerElement.getNamedStyleOrUserStyle().size(); j++) {
                        if (localNamedLayerElement.getNamedStyleOrUserStyle().get(j) instanceof UserStyleElement) {
                            localUserStyleElement_1 = (UserStyleElement) localNamedLayerElement.getNamedStyleOrUserStyle().get(j);
                            // Only a first FeatureTypeStyle with more than one rule gets a name,
                            // and buildThemeRange will later turn it into a ThemeRange. The name
                            // is the text of the first ogc:PropertyName in the whole document,
                            // which need not lie inside this style, and may be null.
                            if (((UserStyleElement) localUserStyleElement_1).getFeatureTypeStyle().size() > 0 && ((FeatureTypeStyleElement) ((UserStyleElement) localUserStyleElement_1).getFeatureTypeStyle().get(0)).getRule().size() > 1 ) {
                                String featureTypName = getPropertyName(localDocument);
                                ((FeatureTypeStyleElement) ((UserStyleElement) localUserStyleElement_1).getFeatureTypeStyle().get(0)).setFeatureTypeName(featureTypName);
                            }     
                        
                            // The first UserStyle of a NamedLayer is returned even when its
                            // FeatureTypeStyle list is empty.
                            return localUserStyleElement_1;
                        }
                    }
                }
               // 有可能是UserLayer，取其第一个UserStyle返回；若没有UserStyle，则返回空的UserStyleElement
                if(localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(i) instanceof UserLayerElement){ 
                    localUserLayerElement =   (UserLayerElement)localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(i);
                    if(localUserLayerElement.getUserStyle().size() > 0){
                        // Only the first UserStyle of a UserLayer is considered, and it replaces
                        // the empty default element.
                        localUserStyleElement = (UserStyleElement) localUserLayerElement.getUserStyle().get(0);
                        if(localUserStyleElement.getFeatureTypeStyle().size() > 0 &&  ((FeatureTypeStyleElement) localUserStyleElement.getFeatureTypeStyle().get(0)).getRule().size() > 1 ){
                            String featureTypName = getPropertyName(localDocument);
                            (( FeatureTypeStyleElement) localUserStyleElement.getFeatureTypeStyle().get(0)).setFeatureTypeName(featureTypName);
                        }
                    }
                    return localUserStyleElement;
                }
            }
        } else if ("1.1.0".equals(version)) {
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        // Reached when the SLD has no layers, when its NamedLayers hold no UserStyle, or when the
        // version is neither 1.0.0 nor 1.1.0.
        return localUserStyleElement;

    }

    /**
     * <p>
     * 功能函数：从UserStyleElement对象中获取Style 或 ThemeRange 注意：目前没有对Combinator做任何验证判断
     * </p>
     * <p>
     * 异  常：如果UserStyleElement中没有可用的样式,返回一个空的new Object(),其可以被instanceof 判断
     * </p>
     * 
     * @param p_UserStyleElement
     * @param p_Scale
     * @return
     */
    public static Object getStyleFromUserStyleElement(UserStyleElement p_UserStyleElement, double p_Scale) {
        Object localObject = new Object();// 注意，UserStyleElement中可以有多个featureTypeStyle,此处只取第一个
        List localList = p_UserStyleElement.getFeatureTypeStyle();
        RuleElement localRuleElement = null;
        FeatureTypeStyleElement localFeatureTypeStyleElement = null;
        SymbolizerType localSymbolizerType = null;
        if (localList.size() > 0) {
            // 获取FeatureTypeStyle
            localFeatureTypeStyleElement = (FeatureTypeStyleElement) p_UserStyleElement.getFeatureTypeStyle().get(0);// 依旧只取第一个
            // A FeatureTypeStyle with two or more rules is read as a ThemeRange with one item per
            // rule. A single rule gives a single Style, and zero rules leave the plain Object.
            if (localFeatureTypeStyleElement.getRule().size() > 1) {// 如果存在多个规则(因为只有一个属性,不涉及Combinator)
                localObject = buildThemeRange(localFeatureTypeStyleElement, p_Scale);
            } else {// 如果只有一个规则
                if (localFeatureTypeStyleElement.getRule().size() > 0) {// 保险起见，判断是否存在规则
                    localRuleElement = (RuleElement) localFeatureTypeStyleElement.getRule().get(0);// 得到第一个规则
                    // Every symbolizer of the single rule is visited. Each point, line or polygon
                    // symbolizer replaces the previous result, so the last such symbolizer wins,
                    // and TextSymbolizers are skipped. For example, a rule with a
                    // PolygonSymbolizer followed by a LineSymbolizer yields the line style.
                    for (int j = 0; j < localRuleElement.getSymbolizer().size(); j++) {
                        localSymbolizerType = (SymbolizerType) ((JAXBElement) localRuleElement.getSymbolizer().get(j)).getValue();
                        if (localSymbolizerType instanceof PointSymbolizer) {
                            localObject = buildPointStyle(localSymbolizerType, p_Scale);
                        } else if (localSymbolizerType instanceof LineSymbolizer) {
                            localObject = buildLineStyle(localSymbolizerType, p_Scale);
                        } else if (localSymbolizerType instanceof PolygonSymbolizer) {
                            localObject = buildPolygonStyle(localSymbolizerType, p_Scale);
                        }
                    }
                }
            }
        }
        return localObject;
    }
    
    // 获取第一个ogc:PropertyName节点内容
    private static String getPropertyName( Document localDocument){     
        // Matches the literal qualified name "ogc:PropertyName", so a filter written with another
        // prefix is not found. A document with no such node, or one whose first such node is
        // empty, gives null.
        NodeList names = localDocument.getElementsByTagName("ogc:PropertyName");
        if (names.item(0) == null || names.item(0).getFirstChild() == null) {
            return null;
        }
        return names.item(0).getFirstChild().getNodeValue();
    }

    // 功能函数：创建ThemeRange对象
    private static ThemeRange buildThemeRange(FeatureTypeStyleElement p_FeatureTypeStyleElement, double p_Scale) {
        // Builds one ThemeRangeItem per rule, in rule order. Each item takes its bounds from the
        // rule's comparison filters and its style from the rule's first symbolizer.
        ThemeRange localThemeRange = new ThemeRange();
        List localRuleList = p_FeatureTypeStyleElement.getRule();
        RuleElement localRuleElement = null;
        BinaryComparisonOpType localBinaryComparisonOpType = null;

        // The feature type name holds the property name written by getUserStyleElement or by the
        // layer and style list methods. For an element that never went through them, it keeps
        // whatever value was unmarshalled from the SLD.
        localThemeRange.rangeExpression = p_FeatureTypeStyleElement.getFeatureTypeName();
        // 根据规则的多少来判断分段数量
        localThemeRange.rangeParameter = localRuleList.size();
        localThemeRange.items = new ThemeRangeItem[localRuleList.size()];
        // 暂时为自定义模式
        localThemeRange.rangeMode = RangeMode.CUSTOMINTERVAL;

        for (int m = 0; m < localRuleList.size(); m++) {

            // 获取Filter的元素
            List localList_Filter = getComparisonOps((RuleElement) localRuleList.get(m));
            // 获得段值：大于等于一个值，小于一个值,如果不是制定的属性,按默认原则处理,注意:强相关
            // <ogc:PropertyIsGreaterThanOrEqualTo>
            ThemeRangeItem localThemeRangeItem = new ThemeRangeItem();
            // Each entry is cast to BinaryComparisonOpType, so every comparison must be a binary
            // one. The literal is read from the second expression, which assumes PropertyName
            // comes first and Literal second. A rule filtered by PropertyIsGreaterThanOrEqualTo 10
            // and PropertyIsLessThan 20 gives an item with start 10.0 and end 20.0.
            for (int n = 0; n < localList_Filter.size(); n++) {
                JAXBElement localJAXBElement = (JAXBElement) localList_Filter.get(n);
                localBinaryComparisonOpType = (BinaryComparisonOpType) localJAXBElement.getValue();

                // Operators are matched by their full qualified name in the OGC namespace. Any
                // other comparison, such as PropertyIsGreaterThan, leaves start and end untouched.
                if (localJAXBElement.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsGreaterThanOrEqualTo")) {
                    // The literal text must parse as a double; otherwise Double.valueOf throws
                    // NumberFormatException out of this method.
                    localThemeRangeItem.start = Double.valueOf((String) ((LiteralType) ((JAXBElement) localBinaryComparisonOpType.getExpression().get(1)).getValue()).getContent().get(0));
                }

                if (localJAXBElement.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsLessThan")) {
                    localThemeRangeItem.end = Double.valueOf((String) ((LiteralType) ((JAXBElement) localBinaryComparisonOpType.getExpression().get(1)).getValue()).getContent().get(0));
                }

                // A less-than-or-equal bound goes into the same end field as a strict less-than,
                // so the item does not tell the two apart.
                if (localJAXBElement.getName().toString().equals("{http://www.opengis.net/ogc}PropertyIsLessThanOrEqualTo")) {

                    localThemeRangeItem.end = Double.valueOf((String) ((LiteralType) ((JAXBElement) localBinaryComparisonOpType.getExpression().get(1)).getValue()).getContent().get(0));
                }
            }
            // 获得子风格
            Style localStyle = new Style();
            localRuleElement = (RuleElement) localRuleList.get(m);
            // Only the first symbolizer of each rule is used, and a rule with no symbolizers
            // throws IndexOutOfBoundsException here. A symbolizer that is not a point, line or
            // polygon leaves the new Style with its defaults.
            SymbolizerType localSymbolizerType = (SymbolizerType) ((JAXBElement) localRuleElement.getSymbolizer().get(0)).getValue();
            if (localSymbolizerType instanceof PointSymbolizer) {
                localStyle = buildPointStyle(localSymbolizerType, p_Scale);
            } else if (localSymbolizerType instanceof LineSymbolizer) {
                localStyle = buildLineStyle(localSymbolizerType, p_Scale);
            } else if (localSymbolizerType instanceof PolygonSymbolizer) {
                localStyle = buildPolygonStyle(localSymbolizerType, p_Scale);
            }
            // 规则名称作为子项标题
            localThemeRangeItem.caption = ((RuleElement) localRuleElement).getName();
            // 填充Rule所对应的样式
            localThemeRangeItem.style = localStyle;
            // Every item starts visible. Its caption is the rule name, which may be null.
            localThemeRangeItem.visible = true;
            localThemeRange.items[m] = localThemeRangeItem;

        }
        return localThemeRange;
    }

    // 功能函数：根据SLD获取样式，点的样式
    private static Style buildPointStyle(SymbolizerType p_SymbolizerType, double p_Scale) {
        Style localStyle = new Style();

        PointSymbolizer localPointSymbolizer = (PointSymbolizer) p_SymbolizerType;
        GraphicElement localGraphicElement = localPointSymbolizer.getGraphic();

        // Kept when no Size literal is present, and then still passed through Tool.getGeoSize as
        // -1.0.
        String localMarkerSizeString = "-1";// 预设错误值

        if (localGraphicElement != null && isNotNull(localGraphicElement.getSize())) {
            List list = localGraphicElement.getSize().getContent();
            JAXBElement localJAXBElement = null;
            for (int i = 0; i < list.size(); i++) {
                // Size content is mixed. Plain String entries, the text between elements, are
                // skipped, and every other entry is treated as a JAXBElement wrapping a
                // LiteralType. When several literals are present, the last non-empty one wins; a
                // Size of 6 gives the text "6".
                if (!(list.get(i) instanceof String)) {
                    localJAXBElement = (JAXBElement) list.get(i);
                    if (((LiteralType) localJAXBElement.getValue()).getContent().size() > 0) {
                        localMarkerSizeString = (String) ((LiteralType) localJAXBElement.getValue()).getContent().get(0);
                    }
                }
            }
        }
        int R = 0;
        int G = 0;
        int B = 0;

        Color localColor = null;

        if (localGraphicElement != null && isNotNull(localGraphicElement.getExternalGraphicOrMark()) && localGraphicElement.getExternalGraphicOrMark().size() > 0
                && localGraphicElement.getExternalGraphicOrMark().get(0) instanceof MarkElement) {
            // Only a MarkElement in first place is read. An ExternalGraphic there leaves the
            // colour unset.
            MarkElement localMarkElement = (MarkElement) localGraphicElement.getExternalGraphicOrMark().get(0);

            if (isNotNull(localMarkElement.getFill())) {
                int count = localMarkElement.getFill().getCssParameter().size();
                if (count < 2) {
                    // int count为css参数元素个数,如果小于2个的话,先用系统默认颜色,若存在fill参数则会被覆盖
                    R = 128;
                    G = 128;
                    B = 128;
                    localColor = new com.torrerio.services.components.commontypes.Color(R, G, B);
                }
                // A parameter named fill overrides the grey default. With two or more parameters
                // and none named fill, the colour stays null. The value goes through
                // java.awt.Color.decode, so "#FF8000" gives red 255, green 128 and blue 0, and
                // text that is not a number throws NumberFormatException.
                for (int i = 0; i < count; i++) {
                    if (((CssParameterElement) localMarkElement.getFill().getCssParameter().get(i)).getName().equals("fill")) {
                        java.awt.Color tempColor =
                                java.awt.Color.decode((String) ((CssParameterElement) localMarkElement.getFill().getCssParameter().get(i)).getContent().get(0));
                        // 此处注意，规范中ExternalGraphicOrMark为0或1个,当前不考虑图片图标情况
                        localColor = new com.torrerio.services.components.commontypes.Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue());
                    }
                }
            }
        }
        // 注意，style有很多属性没有被赋值,为默认值,点目前只用到了下面的俩属性
        localStyle.lineColor = localColor;
        // Double.valueOf throws NumberFormatException if the Size literal is not numeric. The
        // parsed value is passed with p_Scale to Tool.getGeoSize.
        localStyle.markerSize = Tool.getGeoSize(Double.valueOf(localMarkerSizeString), p_Scale);

        return localStyle;
    }

    // 功能函数：根据SLD获取样式，线的样式
    private static Style buildLineStyle(SymbolizerType p_SymbolizerType, double p_Scale) {
        Style localStyle = new Style();
        LineSymbolizer localLineSymbolizer = (LineSymbolizer) p_SymbolizerType;

        int R = 0;
        int G = 0;
        int B = 0;

        Color localColor = null;
        String localFillForeColorOpacity = null;

        // A stroke with fewer than three CSS parameters starts black with a width text of "1", and
        // the parameters scanned below override these defaults. With no stroke at all, nothing is
        // defaulted and the colour stays null.
        if (isNotNull(localLineSymbolizer.getStroke()) && localLineSymbolizer.getStroke().getCssParameter().size() < 3) {
            // 参数不足时先使用默认值
            R = 0;
            G = 0;
            B = 0;
            localColor = new com.torrerio.services.components.commontypes.Color(R, G, B);

            String string_opacity = "1";
            localFillForeColorOpacity = string_opacity;
            localStyle.lineColor = localColor;
        }

        if (isNotNull(localLineSymbolizer.getStroke())) {
            List localCssParameterElementList = localLineSymbolizer.getStroke().getCssParameter();
            // The stroke parameter sets the colour through java.awt.Color.decode, and stroke-width
            // sets the width text held in localFillForeColorOpacity. Other parameters, such as
            // stroke-opacity, are ignored, and if a name repeats, the last one wins.
            for (int i = 0; i < localCssParameterElementList.size(); i++) {
                if (((CssParameterElement) localLineSymbolizer.getStroke().getCssParameter().get(i)).getName().equals("stroke")) {
                    java.awt.Color tempColor =
                            java.awt.Color.decode((String) ((CssParameterElement) localLineSymbolizer.getStroke().getCssParameter().get(i)).getContent().get(0));
                    localColor = new com.torrerio.services.components.commontypes.Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue());
                }
                if (((CssParameterElement) localLineSymbolizer.getStroke().getCssParameter().get(i)).getName().equals("stroke-width")) {
                    localFillForeColorOpacity = (String) ((CssParameterElement) localLineSymbolizer.getStroke().getCssParameter().get(i)).getContent().get(0);
                }
            }
        }

        localStyle.lineColor = localColor;
        // The width is 0.01 when no width text was set, which happens when the stroke is missing
        // or has three or more parameters but no stroke-width. Otherwise the text, for example
        // "2", is parsed and passed with p_Scale to Tool.getGeoSize.
        localStyle.lineWidth = localFillForeColorOpacity == null ? 0.01 : Tool.getGeoSize(Double.valueOf(localFillForeColorOpacity).doubleValue(), p_Scale);
        return localStyle;
    }

    // 功能函数：根据SLD获取样式，区域的样式
    private static Style buildPolygonStyle(SymbolizerType p_SymbolizerType, double p_Scale) {
        Style localStyle = new Style();
        PolygonSymbolizer localPolygonSymbolizer = (PolygonSymbolizer) p_SymbolizerType;

        List localCssParameterElementList1 = null;
        List localCssParameterElementList2 = null;

        // Fill and stroke are both optional in a PolygonSymbolizer. A missing one leaves its list
        // null and skips both its default and its scan below.
        if (localPolygonSymbolizer.getFill() != null)
            localCssParameterElementList1 = localPolygonSymbolizer.getFill().getCssParameter();
        if (localPolygonSymbolizer.getStroke() != null)
            localCssParameterElementList2 = localPolygonSymbolizer.getStroke().getCssParameter();
        int R = 0;
        int G = 0;
        int B = 0;

        Color localColor_fill = null;
        String string_opacity = null;
        Color localColor_stroke = null;
        String string_stroke = null;

        // A fill with fewer than two parameters starts grey at full opacity. A missing fill leaves
        // fillForeColor null and the opacity at the default of 100.
        if (localCssParameterElementList1 != null && localCssParameterElementList1.size() < 2) {
            // fill参数不足时先使用默认值
            R = 128;
            G = 128;
            B = 128;
            localColor_fill = new com.torrerio.services.components.commontypes.Color(R, G, B);

            string_opacity = "1";
        }

        if (isNotNull(localCssParameterElementList1)) {
            for (int i = 0; i < localCssParameterElementList1.size(); i++) {
                if (((CssParameterElement) localCssParameterElementList1.get(i)).getName().equals("fill")) {
                    java.awt.Color tempColor = java.awt.Color.decode((String) ((CssParameterElement) localCssParameterElementList1.get(i)).getContent().get(0));
                    localColor_fill = new com.torrerio.services.components.commontypes.Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue());
                }
                // Only an explicit fill-opacity parameter sets fillBackOpaque; the grey default
                // does not.
                if (((CssParameterElement) localCssParameterElementList1.get(i)).getName().equals("fill-opacity")) {
                    string_opacity = (String) ((CssParameterElement) localCssParameterElementList1.get(i)).getContent().get(0);
                    localStyle.fillBackOpaque = true;
                }
            }
        }

        // A stroke with fewer than three parameters starts black with width text "1". With three
        // or more parameters and no stroke-width, the width falls back to 0.01 below.
        if (isNotNull(localCssParameterElementList2) && localCssParameterElementList2.size() < 3) {
            // stroke参数不足时先使用默认值
            R = 0;
            G = 0;
            B = 0;
            localColor_stroke = new com.torrerio.services.components.commontypes.Color(R, G, B);
            string_stroke = "1";

        }

        if (isNotNull(localCssParameterElementList2)) {
            for (int i = 0; i < localCssParameterElementList2.size(); i++) {
                if (((CssParameterElement) localCssParameterElementList2.get(i)).getName().equals("stroke")) {

                    java.awt.Color localColor = java.awt.Color.decode((String) ((CssParameterElement) localCssParameterElementList2.get(i)).getContent().get(0));
                    localColor_stroke = new com.torrerio.services.components.commontypes.Color(localColor.getRed(), localColor.getGreen(), localColor.getBlue());

                }
                if (((CssParameterElement) localCssParameterElementList2.get(i)).getName().equals("stroke-width")) {

                    string_stroke = (String) ((CssParameterElement) localCssParameterElementList2.get(i)).getContent().get(0);
                }
            }
        }

        localStyle.fillForeColor = localColor_fill;
        localStyle.lineColor = localColor_stroke;
        localStyle.lineWidth = string_stroke == null ? 0.01 : Tool.getGeoSize(Double.valueOf(string_stroke).doubleValue(), p_Scale);
        // The opacity fraction becomes a whole percentage by truncation, so "0.75" gives 75 and
        // the default "1" gives 100. Non-numeric text throws NumberFormatException.
        localStyle.fillOpaqueRate = (string_opacity == null ? 100 : (int) (Double.valueOf(string_opacity).doubleValue() * 100D));

        return localStyle;
    }

    private static String getVersion(Document p_Document) {
        // The document's root element must carry a version attribute. A root without a version
        // attribute makes getNamedItem return null. That case throws NullPointerException, which
        // callers do not wrap.
        return p_Document.getDocumentElement().getAttributes().getNamedItem("version").getNodeValue();
    }

    private static boolean isNotNull(Object p_Object) {
        return p_Object != null;
    }

    // 获取规则过滤条件中的比较操作列表; 没有过滤条件时返回空列表
    private static List getComparisonOps(RuleElement p_RuleElement) {
        // Callers get this fresh empty list for a rule without a filter, so their loops run zero
        // times.
        List localList = new ArrayList();
        if (p_RuleElement.getFilter() == null) {
            return localList;
        }
        // A logic operator is cast to BinaryLogicOpType, and its child list is returned as the
        // getter gives it. Callers cast every child to a binary comparison, so nested logic or
        // spatial operators are not expected inside the And or Or.
        if (p_RuleElement.getFilter().getLogicOps() != null) {
            return ((BinaryLogicOpType) p_RuleElement.getFilter().getLogicOps().getValue()).getComparisonOpsOrSpatialOpsOrLogicOps();
        }
        // A filter with a single comparison is wrapped in a one-element list, so callers handle
        // both filter shapes the same way. A filter holding only a spatial operator gives an empty
        // list.
        if (p_RuleElement.getFilter().getComparisonOps() != null) {
            localList.add(p_RuleElement.getFilter().getComparisonOps());
        }
        return localList;
    }

    /**
     * 功能函数：获取StyledLayerDescriptorElement中第一个可用的FeatureTypeStyle
     */
    private static Object getFirstFeatureTypeStyle(Document p_Document, String p_String_Context) throws JAXBException {

        // The whole document is unmarshalled on each call with a new context, and the result is
        // not kept between calls.
        JAXBContext jaxbContext = JAXBContext.newInstance(p_String_Context);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        JAXBElement localJAXBElement = (JAXBElement) jaxbUnmarshaller.unmarshal(p_Document, StyledLayerDescriptorElement.class);

        StyledLayerDescriptorElement localStyledLayerDescriptorElement = (StyledLayerDescriptorElement) localJAXBElement.getValue();

        NamedLayerElement localNamedLayerElement = null;
        NamedStyleElement localNamedStyleElement = null;
        UserStyleElement localUserStyleElement = null;
        UserLayerElement localUserLayerElement = null;

        // Layers are visited in document order. For a NamedLayer every UserStyle is tried in turn,
        // while for a UserLayer only its first UserStyle is tried. Unlike getUserStyleElement, a
        // layer with nothing usable does not stop the scan, so the search goes on to later layers.
        for (int j = 0; j < localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().size(); j++) {
            //some or more layers, but here only get first layer
            if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j) instanceof NamedLayerElement) {
                localNamedLayerElement = (NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j);
                for (int i = 0; i < localNamedLayerElement.getNamedStyleOrUserStyle().size(); i++) {
                    if (localNamedLayerElement.getNamedStyleOrUserStyle().get(i) instanceof UserStyleElement) {
                        localUserStyleElement = (UserStyleElement) localNamedLayerElement.getNamedStyleOrUserStyle().get(i);
                        if (localUserStyleElement.getFeatureTypeStyle().size() > 0) {
                            return localUserStyleElement.getFeatureTypeStyle().get(0);
                        }
                    }
                }
            }
            if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j) instanceof UserLayerElement) {
                localUserLayerElement = (UserLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j);
                if (localUserLayerElement.getUserStyle().size() > 0) {
                    localUserStyleElement = (UserStyleElement) localUserLayerElement.getUserStyle().get(0);
                    if (localUserStyleElement.getFeatureTypeStyle().size() > 0) {
                        return localUserStyleElement.getFeatureTypeStyle().get(0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unmarshals the document and writes each multi-rule FeatureTypeStyle's property name into its
     * feature type name. It then returns the layer list of the unmarshalled root, which holds
     * NamedLayerElement and UserLayerElement objects.
     */
    private static List<Object> applyPropertyNamesAndGetLayers(Document p_Document, String p_String_Context) throws JAXBException {       
        // The node list comes from the same DOM that is unmarshalled, so its document order
        // matches the order in which layers, styles and FeatureTypeStyles are walked below. The
        // match on the qualified name requires the document to use the ogc prefix.
        NodeList localNodeList = p_Document.getElementsByTagName("ogc:PropertyName");
        int count = 0; // 当前所用ogc:PropertyName节点的索引
        JAXBContext jaxbContext = JAXBContext.newInstance(p_String_Context);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        JAXBElement localJAXBElement = (JAXBElement) jaxbUnmarshaller.unmarshal(p_Document, StyledLayerDescriptorElement.class);
        StyledLayerDescriptorElement localStyledLayerDescriptorElement = (StyledLayerDescriptorElement) localJAXBElement.getValue();

        for (int j = 0; j < localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().size(); j++) {
            // some or more layers
            if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j) instanceof NamedLayerElement) {
                List localList = ((NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getNamedStyleOrUserStyle();
                for (int i = 0; i < localList.size(); i++) {
                    if (localList.get(i) instanceof UserStyleElement) {
                        UserStyleElement localUserStyelElement = (UserStyleElement) localList.get(i);
                        List localFeatureTypeStyleList = localUserStyelElement.getFeatureTypeStyle();

                        for (int m = 0; m < localFeatureTypeStyleList.size(); m++) {
                            if (((FeatureTypeStyleElement) localFeatureTypeStyleList.get(m)).getRule().size() > 1 && localNodeList.item(count) != null) {
                                // Matches multi-rule FeatureTypeStyles to ogc:PropertyName nodes
                                // by document order. count is the index of the first PropertyName
                                // that belongs to the current FeatureTypeStyle. After each
                                // FeatureTypeStyle it skips every PropertyName in its filters, so the next
                                // multi-rule style reads its own first node. For example, a style
                                // with 3 rules, each filtered by two comparisons on one property,
                                // uses node 0 and then moves count to 6. Once count runs past the
                                // last node, the feature type name stays as unmarshalled.
                                String featureTypName = localNodeList.item(count).getFirstChild().getNodeValue();
                                ((FeatureTypeStyleElement) ((UserStyleElement) ((NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getNamedStyleOrUserStyle().get(i)).getFeatureTypeStyle().get(m)).setFeatureTypeName(featureTypName);
                            }
                            // The step comes from countPropertyNames and covers only this
                            // FeatureTypeStyle, whatever its number of rules. The count must
                            // follow the same layout as the PropertyName nodes in the DOM, or
                            // later names will be taken from the wrong style.
                            count = count + countPropertyNames((FeatureTypeStyleElement) localFeatureTypeStyleList.get(m));
                        }

                    }
                }

            }
            // UserLayers use the same naming and counting over every UserStyle they hold and share
            // the same count, so names keep document order across both layer kinds.
            if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j) instanceof UserLayerElement) {
                UserLayerElement temp = (UserLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j);
                temp.getUserStyle();
                for (int i = 0; i < temp.getUserStyle().size(); i++) {
                    for (int m = 0; m < ((UserStyleElement) temp.getUserStyle().get(i)).getFeatureTypeStyle().size(); m++) {
                        if (((FeatureTypeStyleElement) ((UserStyleElement) temp.getUserStyle().get(i)).getFeatureTypeStyle().get(m)).getRule().size() > 1 && localNodeList.item(count) != null) {
                            String featureTypName = localNodeList.item(count).getFirstChild().getNodeValue();
                            ((FeatureTypeStyleElement) ((UserStyleElement) ((UserLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getUserStyle().get(i)).getFeatureTypeStyle().get(m)).setFeatureTypeName(featureTypName);
                        }
                        count = count + countPropertyNames((FeatureTypeStyleElement) ((UserStyleElement) temp.getUserStyle().get(i)).getFeatureTypeStyle().get(m));
                    }
                }
            }

        }
        // 返回解析出来的该SLD中的所有层,有可能是NamedLayerElement或者 UserLayerElement
        return localStyledLayerDescriptorElement.getNamedLayerOrUserLayer();
    }

    // 统计UserStyleElement的所有过滤条件中PropertyName的个数
    private static int countPropertyNames(UserStyleElement p_UserStyleElement) {
        // Sums the per-FeatureTypeStyle counts, giving the total that the walks above add to count
        // across all FeatureTypeStyles of one UserStyle.
        int count = 0;
        List localFeatureTypeStyleElement_List = p_UserStyleElement.getFeatureTypeStyle();

        for (int m = 0; m < p_UserStyleElement.getFeatureTypeStyle().size(); m++) {
            count = count + countPropertyNames((FeatureTypeStyleElement) localFeatureTypeStyleElement_List.get(m));
        }
        return count;
    }

    // 统计FeatureTypeStyleElement的所有过滤条件中PropertyName的个数
    private static int countPropertyNames(FeatureTypeStyleElement p_FeatureTypeStyleElement) {
        // Counts PropertyName expressions in every rule's comparisons, including those of
        // single-rule styles, which get no name but whose nodes still hold positions in the DOM
        // list. A rule filtered by PropertyIsGreaterThanOrEqualTo pop 10 and PropertyIsLessThan
        // pop 20 adds 2, and the literals add nothing.
        int count = 0;
        for (int p = 0; p < p_FeatureTypeStyleElement.getRule().size(); p++) {
            List localList_Filter = getComparisonOps((RuleElement) p_FeatureTypeStyleElement.getRule().get(p));
            for (int q = 0; q < localList_Filter.size(); q++) {
                List localList_expression = ((BinaryComparisonOpType) ((JAXBElement) localList_Filter.get(q)).getValue()).getExpression();
                for (int k = 0; k < localList_expression.size(); k++) {
                    // Each expression is a JAXBElement, and only PropertyNameType values are
                    // counted, so a comparison between two properties adds 2.
                    if (((JAXBElement) localList_expression.get(k)).getValue() instanceof PropertyNameType) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * <p>
     * 功能函数：获取所提供的Sld中所有的layers,包括其中的namedLayer和UserLayer
     * </p>
     * <p>
     * 异 常: 当前所支持的Sld版本，其中可能存在的NamedLayerElement和UserLayer也可能为空
     * </p>
     * 
     * @return
     */
    public static List<Object> getNamedLayerUserLayerList(InputStream p_StreamSLD) {
        List localList = null;
        // Parses with the same namespace-aware settings, external entities off, as parseDocument,
        // and wraps any setup or parse failure in IllegalArgumentException.
        DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        localDocumentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder localDocumentBuilder = null;
        Document localDocument = null;
        try {
            // 禁止解析外部实体
            localDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            localDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            localDocumentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            localDocumentBuilder = localDocumentBuilderFactory.newDocumentBuilder();
            localDocument = localDocumentBuilder.parse(p_StreamSLD);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
        // Returns null, not an empty list, when the version is neither 1.0.0 nor 1.1.0.
        String version = getVersion(localDocument);
        if ("1.0.0".equals(version)) {
            // 以下部分从1.0.0版本解析而来
            try {
                localList = applyPropertyNamesAndGetLayers(localDocument, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(),e);
            }
        } else if ("1.1.0".equals(version)) {
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return localList;
    }

    /**
     * <p>
     * 功能函数：获取Sld中所有的样式
     * </p>
     */
    public static List<Object> getAllStyle(InputStream p_StreamSLD) {
        List localList = new ArrayList();
        // parseDocument already reports parse and setup failures as IllegalArgumentException. For
        // a version other than 1.0.0 or 1.1.0, the empty list created above is returned.
        Document localDocument = parseDocument(p_StreamSLD);

        String version = getVersion(localDocument);
        if ("1.0.0".equals(version)) {
            // 以下部分从1.0.0版本解析而来
            try {
                localList = collectAllStyles(localDocument, "net.opengis.sld.v_1_0_0");
            } catch (JAXBException e) {
                throw new IllegalArgumentException(e.getMessage(),e);
            }
        } else if ("1.1.0".equals(version)) {
            throw new IllegalArgumentException(resourceManager.getMessage(OGCResource.INVALIDMAXFEATURES_NEGATIVE.name()));
        }
        return localList;
    }

    /**
     * Walks the layers in the same way as applyPropertyNamesAndGetLayers, naming multi-rule
     * FeatureTypeStyles from the ogc:PropertyName nodes in document order. It gathers the styles
     * into one list in layer order.
     */
    private static List<Object> collectAllStyles(Document p_Document, String p_String_Context) throws JAXBException {
        NodeList localNodeList = p_Document.getElementsByTagName("ogc:PropertyName");
        int count = 0;
        List localList = new ArrayList();
        JAXBContext jaxbContext = JAXBContext.newInstance(p_String_Context);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        JAXBElement localJAXBElement = (JAXBElement) jaxbUnmarshaller.unmarshal(p_Document, StyledLayerDescriptorElement.class);
        StyledLayerDescriptorElement localStyledLayerDescriptorElement = (StyledLayerDescriptorElement) localJAXBElement.getValue();

        for (int j = 0; j < localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().size(); j++) {
            // some or more layers
            if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j) instanceof NamedLayerElement) {
                List localList_NamedStyleOrUserStyle = ((NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getNamedStyleOrUserStyle();
                for (int i = 0; i < localList_NamedStyleOrUserStyle.size(); i++) {
                    // NamedStyleElements are added once each and do not move count.
                    if (localList_NamedStyleOrUserStyle.get(i) instanceof NamedStyleElement) {
                        localList.add((NamedStyleElement) localList_NamedStyleOrUserStyle.get(i));
                    }
                    if (localList_NamedStyleOrUserStyle.get(i) instanceof UserStyleElement) {
                        UserStyleElement localUserStyleElement = (UserStyleElement) localList_NamedStyleOrUserStyle.get(i);
                        List localList_FeatureTypeStyleElement = localUserStyleElement.getFeatureTypeStyle();
                        // The UserStyleElement is added inside the FeatureTypeStyle loop, so it
                        // appears once per FeatureTypeStyle it holds. Two FeatureTypeStyles put
                        // the same element in the list twice, and a UserStyle with none is not
                        // added.
                        for (int m = 0; m < localList_FeatureTypeStyleElement.size(); m++) {
                            if (((FeatureTypeStyleElement) localList_FeatureTypeStyleElement.get(m)).getRule().size() > 1 && localNodeList.item(count) != null) {
                                String featureTypName = localNodeList.item(count).getFirstChild().getNodeValue();
                                ((FeatureTypeStyleElement) ((UserStyleElement) ((NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getNamedStyleOrUserStyle().get(i)).getFeatureTypeStyle().get(m)).setFeatureTypeName(featureTypName);
                            }
                            count = count + countPropertyNames((FeatureTypeStyleElement) localList_FeatureTypeStyleElement.get(m));
                            localUserStyleElement = (UserStyleElement) ((NamedLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getNamedStyleOrUserStyle().get(i);
                            localList.add(localUserStyleElement);
                        }
                    }
                }
            }
            if (localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j) instanceof UserLayerElement) {
                UserLayerElement temp = (UserLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j);
                temp.getUserStyle();
                // UserLayers follow the same pattern: every UserStyle is added once per
                // FeatureTypeStyle it holds, and count advances across them in document order.
                for (int i = 0; i < temp.getUserStyle().size(); i++) {
                    List localList_FeatureTypeStyleElement = ((UserStyleElement) temp.getUserStyle().get(i)).getFeatureTypeStyle();
                    for (int m = 0; m < localList_FeatureTypeStyleElement.size(); m++) {
                        if (((FeatureTypeStyleElement) localList_FeatureTypeStyleElement.get(m)).getRule().size() > 1 && localNodeList.item(count) != null) {
                            String featureTypName = localNodeList.item(count).getFirstChild().getNodeValue();
                            ((FeatureTypeStyleElement) ((UserStyleElement) ((UserLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getUserStyle().get(i)).getFeatureTypeStyle().get(m)).setFeatureTypeName(featureTypName);
                        }
                        count = count + countPropertyNames((FeatureTypeStyleElement) localList_FeatureTypeStyleElement.get(m));
                        localList.add((UserStyleElement) ((UserLayerElement) localStyledLayerDescriptorElement.getNamedLayerOrUserLayer().get(j)).getUserStyle().get(i));
                    }
                }
            }
        }
        return localList;
    }
    
    /**
     * Builds a new namespace-aware parser on each call, which JAXB needs in order to unmarshal the
     * SLD and OGC elements from the DOM.
     */
    private static Document  parseDocument(InputStream p_StreamSLD) {
        DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        localDocumentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder localDocumentBuilder = null;
        Document localDocument = null;
        try {
            // 禁止解析外部实体
            localDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            localDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            localDocumentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            localDocumentBuilder = localDocumentBuilderFactory.newDocumentBuilder();
            // setFeature throws ParserConfigurationException when the parser lacks a feature. The
            // catch turns that, and any SAXException or IOException from parse, into
            // IllegalArgumentException with the cause attached.
            localDocument = localDocumentBuilder.parse(p_StreamSLD);
            return localDocument;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }
    }
}
