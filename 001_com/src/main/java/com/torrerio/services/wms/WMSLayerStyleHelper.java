/*
 * Reads SLD 1.0.0 user styles, from style files configured per dataset geometry type and from SLD
 * bodies sent with WMS requests, turns them into style or theme objects, and puts those onto the
 * map's layers. setWMSLayerStyleInfo fills a WMSLayer's style list. The first time it sees a
 * dataset type, it loads that type's style elements, caches them, and stores their parsed styles
 * by name in styleCache. When a request names no layers, setWMSMapLayerInfo derives layer and
 * style names from its SLD body. setMapParameterStyleInfo then merges styles from the body with
 * that result and applies them in the request's style order. The nested SLDBodyParse does the SLD
 * parsing, and getPredefinedStyle looks names up in styleCache for both the parser and the apply
 * step.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.ogc.SLDUtils100;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.opengis.sld.v_1_0_0.NamedLayerElement;
import net.opengis.sld.v_1_0_0.NamedStyleElement;
import net.opengis.sld.v_1_0_0.UserLayerElement;
import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class WMSLayerStyleHelper {

    /**
     * Log and error texts are looked up by key in the resource bundle named here, through one
     * shared ResourceManager.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGCResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(WMSLayerStyleHelper.class);

    private SLDConfig sldConfig;

    /**
     * Keyed by dataset type. An entry is added only when that type produced at least one style
     * element, so a type with no style files is checked again on every call.
     */
    private Map<DatasetType, UserStyleElement[]> styleElementCache = new ConcurrentHashMap<DatasetType, UserStyleElement[]>();// 缓存一下不需要每次都进行解析

    /**
     * Maps a style name to the object SLDUtils100 produced for it, which is a Style or a Theme.
     * Only loadStyles fills it; getPredefinedStyle and uniqueStyleName read it.
     */
    private Map<String, Object> styleCache = new ConcurrentHashMap<String, Object>();
    /**
     * Name of the synthetic first entry in each layer's style list. applyStyleToLayers treats a
     * request style with this name as "leave the layer unchanged", which is why loadStyles renames
     * user styles that use it.
     */
    private static final String defaultStyleName = "Default Style";//ogc默认样式不能使用

    /**
     * sldConfig may be null; setWMSLayerStyleInfo then returns without touching any layer.
     */
    public WMSLayerStyleHelper(SLDConfig sldConfig) {
        styleElementCache.clear();
        styleCache.clear();
        this.sldConfig = sldConfig;
    }

    /**
     * Returns the names of named layers in the body that have at least one resolvable style. The
     * fixed 1.0 is used only as the dpi for user styles converted during this name pass.
     */
    protected String[] getWMSMapLayerInfo(String sldBody) {
        SLDBodyParse sldBodyParse = new SLDBodyParse(sldBody, this);

        List<String> layerNames = sldBodyParse.getLayerNames(1.0);
        return layerNames.toArray(new String[layerNames.size()]);
    }

    /**
     * Returns without setting layerStyles when the dataset info or its type is missing, when there
     * is no sldConfig, or when no style files exist for the type. On a cache miss, style elements
     * are fetched only for vector layers and for theme layers that have a theme. Example: two
     * loaded elements give layerStyles a length of 3, with the default entry at index 0.
     */
    protected void setWMSLayerStyleInfo(WMSLayer tempWmsLayerInfo, UGCLayer ugcLayer, double dpi) {
        if (ugcLayer.datasetInfo == null || ugcLayer.datasetInfo.type == null) {
            return;
        }
        if (sldConfig == null) {
            return;
        }
        DatasetType datasetType = ugcLayer.datasetInfo.type;
        //获取和数据类型相关的UserStyleElement
        UserStyleElement[] userStyleElements = null;
        // On a cache hit, layers of the same type receive the same element objects, because the
        // arraycopy below copies references.
        if (styleElementCache.get(datasetType) != null) {
            userStyleElements = styleElementCache.get(datasetType);
        } else {
           
            if (ugcLayer instanceof UGCVectorLayer) {
                userStyleElements = getStyleElements(datasetType);
            }
            if (ugcLayer instanceof UGCThemeLayer && ((UGCThemeLayer) ugcLayer).theme != null) {
                userStyleElements = getStyleElements(datasetType);
            }
            if (userStyleElements == null || userStyleElements.length == 0) {
                //没有预定义的样式文件
                return;
            }   //从样式文件中解析出style信息
            // loadStyles runs before the put, so the cached elements already carry their final,
            // possibly renamed, names.
            loadStyles(userStyleElements, dpi);
            styleElementCache.put(datasetType, userStyleElements);
        }
        if (userStyleElements == null || userStyleElements.length == 0) {
            return;
        }
        // One extra slot holds the synthetic default entry, which is marked as the default.
        tempWmsLayerInfo.layerStyles = new UserStyleElement[userStyleElements.length + 1];
        tempWmsLayerInfo.layerStyles[0] = new UserStyleElement();
        tempWmsLayerInfo.layerStyles[0].setName(defaultStyleName);
        tempWmsLayerInfo.layerStyles[0].setTitle(defaultStyleName);
        tempWmsLayerInfo.layerStyles[0].setAbstract("Default Style defined on SuperMap GIS Server");
        tempWmsLayerInfo.layerStyles[0].setIsDefault(true);
        System.arraycopy(userStyleElements, 0, tempWmsLayerInfo.layerStyles, 1, userStyleElements.length);
    }

    /**
     * Gives every element a name, generating one if it is empty or renaming it if it equals the
     * default name, and writes that name back into the element. Each element is then converted at
     * the given dpi. A conversion that throws or returns null is logged, and the element stays in
     * the array with no styleCache entry. A later element with the same name replaces the earlier
     * cache entry.
     */
    private void loadStyles(UserStyleElement[] userStyleElements, double dpi) {
        for (int i = 0; i < userStyleElements.length; i++) {
            UserStyleElement userStyleElement = userStyleElements[i];
            String name = userStyleElement.getName();
            if (StringUtils.isEmpty(name)) {
                name = makeUniqueName("UserStyle");
            }
            if (defaultStyleName.equals(name)) {
                name = uniqueStyleName(defaultStyleName);
            }
            userStyleElement.setName(name);
            Object style = null;
            try {
                style = SLDUtils100.getStyleFromUserStyleElement(userStyleElement, dpi);
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage("WMSLayerStyleHelper.getStylePreDefined.exception", name, e.getMessage()));
                continue;
            }
            if (style == null) {
                logger.warn(resourceManager.getMessage("WMSLayerStyleHelper.getStylePreDefined.return.null", name));
            } else {
                this.styleCache.put(name, style);
            }
        }
    }

    /**
     * Tries the name plus a counter that counts down from styleCache.size()-1 to 0, and returns
     * the first name not already a key. Example: with 3 cached styles it tries "Default Style2",
     * then "Default Style1", then "Default Style0". With an empty cache the loop never runs and it
     * falls back to makeUniqueName.
     */
    private String uniqueStyleName(String originalStyleName) {
        for (int i = styleCache.size() - 1; i > -1; i--) {
            String name = originalStyleName + i;
            if (!styleCache.containsKey(name))
                return name;
        }
        return makeUniqueName(originalStyleName);
    }

    /**
     * Only POINT, LINE, REGION and TEXT have style file lists. Any other type, or a null or empty
     * list, gives an empty array, which makes setWMSLayerStyleInfo return early.
     */
    private UserStyleElement[] getStyleElements(DatasetType datasetType) {
        if (DatasetType.POINT.equals(datasetType) && sldConfig.pointStyles != null && sldConfig.pointStyles.length > 0) {
            return loadUserStyleElements(sldConfig.pointStyles);
        }
        if (DatasetType.LINE.equals(datasetType) && sldConfig.lineStyles != null && sldConfig.lineStyles.length > 0) {
            return loadUserStyleElements(sldConfig.lineStyles);
        }
        if (DatasetType.REGION.equals(datasetType) && sldConfig.polygonStyles != null && sldConfig.polygonStyles.length > 0) {
            return loadUserStyleElements(sldConfig.polygonStyles);
        }
        if (DatasetType.TEXT.equals(datasetType) && sldConfig.textStyles != null && sldConfig.textStyles.length > 0) {
            return loadUserStyleElements(sldConfig.textStyles);
        }

        return new UserStyleElement[0];
    }

    /**
     * Each path is resolved through Tool.getApplicationPath and read as one SLD user style. A
     * missing file, or a file that throws a runtime exception, is logged and skipped. An element
     * without a name is dropped, and a missing title is filled with the name. Results keep the
     * order of the file list.
     */
    private static UserStyleElement[] loadUserStyleElements(String[] styleFiles) {
        if (styleFiles == null || styleFiles.length == 0)
            return new UserStyleElement[0];
        List<UserStyleElement> elements = new ArrayList<UserStyleElement>();
        for (String filename : styleFiles) {
            try {
                filename = Tool.getApplicationPath(filename);
                UserStyleElement userStyleElement = null;
                userStyleElement = SLDUtils100.getUserStyleElement(new FileInputStream(filename));
                if (userStyleElement != null) {
                    if (StringUtils.isEmpty(userStyleElement.getName())) {
                        logger.debug("sld file +" + filename + " is invalid. please check it has a valid name.");
                    } else {
                        if (StringUtils.isEmpty(userStyleElement.getTitle())) {
                            userStyleElement.setTitle(userStyleElement.getName());
                        }
                        elements.add(userStyleElement);
                    }
                }
            } catch (FileNotFoundException e) {
                logger.warn(e.getMessage());
            } catch (RuntimeException e) {
                logger.warn(e.getMessage());
            }
        }
        return elements.toArray(new UserStyleElement[elements.size()]);
    }

    //返回uniquName - 样式对象的Map
    protected Map<String, Object> setWMSMapLayerInfo(WMSMapParameter wmsMapParam, double dpi) {
        // Acts only when the request names no layers and has an SLD body; otherwise it returns an
        // empty map and leaves wmsMapParam unchanged. Otherwise it overwrites layers with the SLD
        // layer names and styles with one generated key per layer, so styles[i] is the key for
        // layers[i]'s style in the returned map.
        if (wmsMapParam.layers != null && wmsMapParam.layers.length != 0) {//客户端指定了要展示哪些图层
            return new HashMap<String, Object>();
        }
        if (StringUtils.isEmpty(wmsMapParam.sldBody)) {
            return new HashMap<String, Object>();
        }
        SLDBodyParse sldBodyParse = new SLDBodyParse(wmsMapParam.sldBody, this);
        // Name mode stores a style only for layers it also adds to the name list, so each name
        // read next has an entry here. Example: a NamedLayer "roads" with a convertible UserStyle
        // gives layers ["roads"], styles ["roads" plus a suffix], and a map from that key to the
        // style.
        Map<String, Object> layerNameStyles = sldBodyParse.getNamedLayerStyles(dpi);

        List<String> layerNames = sldBodyParse.getLayerNames(dpi);
        List<String> styleNames = new ArrayList<String>();

        wmsMapParam.layers = layerNames.toArray(new String[layerNames.size()]);
        Map<String, Object> useStyleNameStylePair = new HashMap<String, Object>();
        for (int i = 0; i < layerNames.size(); i++) {
            String key = makeUniqueName(wmsMapParam.layers[i]);
            styleNames.add(key);
            Object style = layerNameStyles.get(wmsMapParam.layers[i]);
            useStyleNameStylePair.put(key, style);
        }
        wmsMapParam.styles = styleNames.toArray(new String[styleNames.size()]);
        return useStyleNameStylePair;
    }

    /**
     * The suffix is System.identityHashCode of the String object, so it depends on which object is
     * passed, not on its text.
     */
    private String makeUniqueName(String name){
        return name + System.identityHashCode(name);
    }


    /**
     * Does nothing when the request names no layers. Otherwise it starts from styles parsed from
     * the SLD body in full mode, keyed by user style name. It then overlays
     * tempUseStyleNameStylePair, whose entries win on a key clash, and matches styles by the
     * request's style names rather than by layer names.
     */
    protected void setMapParameterStyleInfo(WMSMapParameter wmsMapParam, WMSParameter wmsParam,
                                          Map<String, Object> tempUseStyleNameStylePair, double dpi) throws OGCException {
        SLDBodyParse sldBodyParse = null;
        if (!StringUtils.isEmpty(wmsMapParam.sldBody)) {
            sldBodyParse = new SLDBodyParse(wmsMapParam.sldBody, this);
        }
        if (wmsMapParam.layers != null && wmsMapParam.layers.length != 0) {
            Map<String, Object> layerNamestyles = new HashMap<String, Object>();
            if (sldBodyParse != null) {
                layerNamestyles = sldBodyParse.getLayerStyles(dpi);
            }
            layerNamestyles.putAll(tempUseStyleNameStylePair);
            applyStyleToLayers(wmsMapParam, wmsParam, layerNamestyles, false);
        }
    }


    /**
     * Wraps one SLD body, and each getter parses the whole body again. Name mode keeps only named
     * layers with a non-empty name not seen before. For each, it stores the first style that
     * resolves, keyed by layer name; layers with no resolvable style are left out. Full mode keys
     * styles by user style name from both named and user layers, and skips named-style references
     * and unnamed user styles. styleMap is never cleared, so results build up across calls on one
     * instance.
     */
    static class SLDBodyParse {
        private String sldBody;
        private Map<String, Object> styleMap = new HashMap<String, Object>();//Layername,style .style对象可能是UGC的样式对象也可能是主题对象
        private List<String> layerNames = null;//解析SLDBody过程中发现的layername
        private WMSLayerStyleHelper helper;
        private boolean parsed = false;

        SLDBodyParse(String sldBody, WMSLayerStyleHelper help) {
            this.sldBody = sldBody;
            styleMap.clear();
            layerNames = null;
            helper = help;
            parsed = false;
        }

        Map<String, Object> getLayerStyles(double dpi) {
            parseSld(false, dpi);
            return styleMap;
        }

        /**
         * Parses in name mode, which rebuilds layerNames; full mode never touches that list.
         */
        List<String> getLayerNames(double dpi) {

            if (!parsed) {
                parseSld(true, dpi);
            }
            return layerNames;
        }

        Map<String, Object> getNamedLayerStyles(double dpi) {
            parseSld(true, dpi);
            return styleMap;
        }

        private void parseSld(boolean justLayerNames, double dpi) {
            // String.getBytes() encodes the body with the platform's default charset before it is
            // parsed.
            List<Object> tmpLayers = SLDUtils100.getNamedLayerUserLayerList(new ByteArrayInputStream(sldBody.getBytes()));
            if (justLayerNames) {
                layerNames = new ArrayList<String>();
            }
            for (Object obj : tmpLayers) {
                if (justLayerNames) {
                    if (obj instanceof NamedLayerElement == false) {
                        logger.debug(obj == null ? "get a null layerElement." : "unsupport element type of " + obj.getClass().getName());
                        continue;
                    }
                    NamedLayerElement namedLayer = (NamedLayerElement) obj;
                    String layerName = namedLayer.getName();
                    // A repeated layer name is skipped only if the first occurrence already
                    // resolved a style. Otherwise a later layer with the same name still gets its
                    // turn.
                    if (StringUtils.isEmpty(layerName) || layerNames.contains(layerName)) {
                        continue;
                    }
                    List<Object> styleOrUserStyle = namedLayer.getNamedStyleOrUserStyle();

                    for (Object styleObj : styleOrUserStyle) {
                        if (styleObj instanceof NamedStyleElement) {
                            NamedStyleElement namedStyleElement = (NamedStyleElement) styleObj;
                            String styleName = namedStyleElement.getName();
                            // On a miss, getPredefinedStyle logs a warning and returns null, and
                            // the loop moves on to the layer's next style.
                            Object style = helper.getPredefinedStyle(styleName);

                            if (style != null) {
                                styleMap.put(layerName, style);
                                layerNames.add(layerName);
                                break;
                            }
                        } else if (styleObj instanceof UserStyleElement) {
                            // This conversion is not wrapped in a try, so an exception from it
                            // leaves parseSld and reaches the caller.
                            Object style = SLDUtils100.getStyleFromUserStyleElement((UserStyleElement) styleObj, dpi);
                            if (style != null) {
                                styleMap.put(layerName, style);
                                layerNames.add(layerName);
                                break;
                            }
                        }
                    }
                } else {
                    if (obj instanceof NamedLayerElement) {
                        List<Object> styleOrUserStyle = ((NamedLayerElement) obj).getNamedStyleOrUserStyle();
                        for (Object styleObj : styleOrUserStyle) {
                            if (styleObj instanceof NamedStyleElement) {
                                continue;
                            } else if (styleObj instanceof UserStyleElement) {
                                String name = ((UserStyleElement) styleObj).getName();
                                if (StringUtils.isEmpty(name)) {
                                    continue;
                                }
                                Object style = SLDUtils100.getStyleFromUserStyleElement((UserStyleElement) styleObj, dpi);
                                if (style != null) {
                                    styleMap.put(name, style);
                                }
                            }
                        }
                    } else if (obj instanceof UserLayerElement) {
                        List<UserStyleElement> userStyleElements = (List<UserStyleElement>) (List) ((UserLayerElement) obj).getUserStyle();
                        for (UserStyleElement userStyleElement : userStyleElements) {
                            String name = userStyleElement.getName();
                            if (StringUtils.isEmpty(name)) {
                                continue;
                            }
                            Object style = SLDUtils100.getStyleFromUserStyleElement(userStyleElement, dpi);
                            if (style != null) {
                                // Keyed by style name, so when several layers use the same name,
                                // the last one parsed wins.
                                styleMap.put(name, style);
                            }
                        }
                    }
                }
            }
        }

    }

    //如果不按照图层名来，就只能按照STYLE的顺序
    //如果询问图层名，则通过图层名去找样式
    private void applyStyleToLayers(WMSMapParameter wmsMapParam, WMSParameter wmsParam,
                                    Map<String, Object> layerNamestyles, boolean getByLayerName) throws OGCException {
        // Only the sublayers of the first entry in wmsParam.layers are searched. That entry and
        // its subLayers are read before the empty-styles check.
        LayerCollection layers = wmsParam.layers.get(0).subLayers;
        int styleCount = 0;
        if (wmsMapParam.styles == null || wmsMapParam.styles.length <= 0) {
            return;
        }
        // Layers and styles are paired by index up to the shorter list. Example: with 3 layers and
        // 2 styles, only the first two layers are styled.
        styleCount = wmsMapParam.styles.length;
        if (styleCount > wmsMapParam.layers.length) {
            styleCount = wmsMapParam.layers.length;
        }

        for (int i = 0; i < styleCount; i++) {
            String layerName = wmsMapParam.layers[i];
            // After a style is applied, the scan stops. A replacement layer carries a new name and
            // would no longer match anyway.
            for (int j = 0; j < layers.size(); j++) {
                if (layers.get(j).name.equals(layerName)) {

                    Object style = null;

                    if (defaultStyleName.equals(wmsMapParam.styles[i])) {
                        continue;//用默认的样式
                    } else {
                        if (getByLayerName) {
                            style = layerNamestyles.get(layerName);
                        } else {
                            style = layerNamestyles.get(wmsMapParam.styles[i]);
                        }
                        // If neither map nor styleCache has the style, a non-blank style name
                        // throws OGCException and a blank one leaves the layer unchanged. A layer
                        // name that matches no sublayer is skipped without an error.
                        if (style == null) {
                            style = getPredefinedStyle(wmsMapParam.styles[i]);
                        }
                        if (style != null) {
                            applyStyleToLayer(layers, j, style);
                            break;
                        } else if (StringUtils.isNotBlank(wmsMapParam.styles[i])) {
                            throw new OGCException(resourceManager.getMessage(OGCResource.WMSLayerStyleHelper_getStyleDefined_notExist.name(), wmsMapParam.styles[i]));
                        }
                    }
                }
            }
        }
    }

    /**
     * A vector layer given a Style is changed in place, and given a Theme it is replaced by a new
     * theme layer. A theme layer given a Theme gets that theme and a new name in place, and given
     * a Style it is replaced by a new vector layer. Any other combination leaves the slot
     * untouched.
     */
    private void applyStyleToLayer(LayerCollection layers, int j, Object style) {
        if (layers.get(j) instanceof UGCVectorLayer) {
            if (style instanceof Style) {
                ((UGCVectorLayer) layers.get(j)).style = (Style) style;
            } else if (style instanceof Theme) {
                //只需要主题图层的theme，Bounds，Subs，Name，visual.务必保证名字的唯一性。这里必须换名字。否则不能和原来的图层同时存在
                UGCThemeLayer tempThemeLayer = new UGCThemeLayer();
                // The replacement takes over the source's properties under a new unique name,
                // visible and of type UGC, at the same index.
                tempThemeLayer.ugcLayerType = UGCLayerType.THEME;
                tempThemeLayer.theme = (Theme) style;
                copyLayerProperties(tempThemeLayer, (UGCVectorLayer) layers.get(j));
                layers.set(j, tempThemeLayer);

            }
        } else if (layers.get(j) instanceof UGCThemeLayer) {
            if (style instanceof Theme) {
                UGCThemeLayer tempThemeLayer = (UGCThemeLayer) layers.get(j);
                tempThemeLayer.theme = (Theme) style;
                tempThemeLayer.name = makeUniqueName(tempThemeLayer.name);//一定要换名字，否则不能和原来的图层同时存在。同时也保证了名字的唯一性。
            } else if (style instanceof Style) {
                UGCVectorLayer tempVectorLayer = new UGCVectorLayer();
                tempVectorLayer.ugcLayerType = UGCLayerType.VECTOR;
                tempVectorLayer.style = (Style) style;
                copyLayerProperties(tempVectorLayer, (UGCThemeLayer) layers.get(j));
                layers.set(j, tempVectorLayer);
            }
        }
    }

    /**
     * Returns null for a null or blank name. Otherwise it returns the styleCache entry, or logs a
     * warning and returns null. Only styles loaded through setWMSLayerStyleInfo can be found here.
     */
    private Object getPredefinedStyle(String styleName) {
        if (styleName == null || styleName.trim().length() == 0) {
            return null;
        }
        Object obj = styleCache.get(styleName);
        if (obj == null) {
            logger.warn(resourceManager.getMessage(OGCResource.WMSLayerStyleHelper_getStylePreDefined_notExist.name(), styleName));
        }
        return obj;
    }

    /**
     * Bounds, subLayers, datasetInfo and each non-null join item become new objects built from the
     * source's. Description, filters, scales and the other plain fields are assigned directly.
     * Null entries in joinItems stay null.
     */
    private void copyLayerProperties(UGCLayer dTemp, UGCLayer sTemp) {
        if (sTemp.bounds == null) {
            dTemp.bounds = null;
        } else {
            dTemp.bounds = new Rectangle2D(sTemp.bounds);
        }
        dTemp.description = sTemp.description;
        dTemp.name = makeUniqueName(sTemp.name);    // 这里 同意Theme的图层名和原来的不一样，以保证唯一性
        dTemp.caption = dTemp.name;
        dTemp.queryable = sTemp.queryable;
        if (sTemp.subLayers == null) {
            dTemp.subLayers = null;
        } else {
            dTemp.subLayers = new LayerCollection(sTemp.subLayers);
        }
        // The copy is always visible, whatever the source's visibility, and its caption equals its
        // new name.
        dTemp.visible = true;
        dTemp.completeLineSymbolDisplayed = sTemp.completeLineSymbolDisplayed;
        dTemp.maxScale = sTemp.maxScale;
        dTemp.minScale = sTemp.minScale;
        dTemp.minVisibleGeometrySize = sTemp.minVisibleGeometrySize;
        dTemp.opaqueRate = sTemp.opaqueRate;
        dTemp.symbolScalable = sTemp.symbolScalable;
        dTemp.symbolScale = sTemp.symbolScale;

        dTemp.type = LayerType.UGC;
        if (sTemp.datasetInfo == null) {
            dTemp.datasetInfo = null;
        } else {
            dTemp.datasetInfo = sTemp.datasetInfo.copy();
        }
        dTemp.displayFilter = sTemp.displayFilter;
        dTemp.displayOrderBy = sTemp.displayOrderBy;
        if (sTemp.joinItems == null) {
            dTemp.joinItems = null;
        } else {
            dTemp.joinItems = new JoinItem[sTemp.joinItems.length];
            for (int i = 0; i < sTemp.joinItems.length; i++) {
                if (sTemp.joinItems[i] != null) {
                    dTemp.joinItems[i] = new JoinItem(sTemp.joinItems[i]);
                }
            }
        }
        dTemp.representationField = sTemp.representationField;
    }
}
