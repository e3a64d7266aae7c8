package com.torrerio.services.utility;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 缓存配置 ICache.xml：缓存策略类及其参数，以及每幅地图（或缺省）的预缓存设置。
 *
 * <pre>
 * &lt;cache&gt;
 *   &lt;cacheStrategy class="com.torrerio.services.utility.CacheStrategy" params=""/&gt;
 *   &lt;cacheMapSetting picCellWidth="256" picCellHeight="256" imageFormat="png" defaultScaleLevels="4"
 *       defaultScaleProportion="2"/&gt;
 *   &lt;cacheMapSetting mapName="World" customCacheScales="0.0000001,0.000001" .../&gt;
 * &lt;/cache&gt;
 * </pre>
 *
 * A cacheMapSetting without mapName is the default one.
 */
public class CacheSetting {

    public String cacheStrategyClass = "com.torrerio.services.utility.CacheStrategy";

    public String cacheStrategyParams = "";

    public CacheMapSetting defaultCacheMapSetting = new CacheMapSetting();

    /**
     * 按地图名给出的预缓存设置
     */
    public HashMap cacheMapSettings = new HashMap();

    /**
     * Reads the file; null when it is missing or unreadable.
     */
    public static CacheSetting parse(String fileName) {
        // A missing path or a directory gives null, the same as a parse failure.
        if (fileName == null || !new File(fileName).isFile()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE is rejected, so a file with one gives null. A parser that does not know
            // this feature also ends in null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new File(fileName));
            CacheSetting setting = new CacheSetting();
            NodeList strategies = document.getElementsByTagName("cacheStrategy");
            // Only the first cacheStrategy counts. An empty class keeps the default, but params is
            // always replaced and is empty when absent.
            if (strategies.getLength() > 0) {
                Element strategy = (Element) strategies.item(0);
                if (strategy.getAttribute("class").length() > 0) {
                    setting.cacheStrategyClass = strategy.getAttribute("class");
                }
                setting.cacheStrategyParams = strategy.getAttribute("params");
            }
            NodeList maps = document.getElementsByTagName("cacheMapSetting");
            // A later setting with the same map name, or a second one without a name, replaces the
            // earlier one.
            for (int i = 0; i < maps.getLength(); i++) {
                Element element = (Element) maps.item(i);
                CacheMapSetting mapSetting = new CacheMapSetting();
                // An absent or blank attribute keeps the CacheMapSetting default. A malformed
                // number throws, and the whole file gives null.
                mapSetting.picCellWidth = intOf(element, "picCellWidth", mapSetting.picCellWidth);
                mapSetting.picCellHeight = intOf(element, "picCellHeight", mapSetting.picCellHeight);
                mapSetting.imageFormat = element.getAttribute("imageFormat").length() > 0
                        ? element.getAttribute("imageFormat") : mapSetting.imageFormat;
                mapSetting.compression = intOf(element, "compression", mapSetting.compression);
                mapSetting.defaultScale = doubleOf(element, "defaultScale", mapSetting.defaultScale);
                mapSetting.defaultScaleLevels = intOf(element, "defaultScaleLevels", mapSetting.defaultScaleLevels);
                mapSetting.defaultScaleProportion = doubleOf(element, "defaultScaleProportion",
                        mapSetting.defaultScaleProportion);
                // E.g. "0.0000001, 0.000001" gives two scales. A trailing comma is dropped by
                // split, but an empty item as in "1,,2" fails the whole file.
                String scales = element.getAttribute("customCacheScales").trim();
                if (scales.length() > 0) {
                    String[] parts = scales.split(",");
                    mapSetting.customCacheScales = new double[parts.length];
                    for (int j = 0; j < parts.length; j++) {
                        mapSetting.customCacheScales[j] = Double.parseDouble(parts[j].trim());
                    }
                }
                if (element.getAttribute("mapName").length() > 0) {
                    setting.cacheMapSettings.put(element.getAttribute("mapName"), mapSetting);
                } else {
                    setting.defaultCacheMapSetting = mapSetting;
                }
            }
            return setting;
        } catch (Exception e) {
            // Any parse or number error discards the whole file, never only part of it.
            return null;
        }
    }

    /**
     * Surrounding spaces are ignored, and blank means absent.
     */
    private static int intOf(Element element, String name, int defaultValue) {
        String value = element.getAttribute(name).trim();
        return value.length() == 0 ? defaultValue : Integer.parseInt(value);
    }

    private static double doubleOf(Element element, String name, double defaultValue) {
        String value = element.getAttribute(name).trim();
        return value.length() == 0 ? defaultValue : Double.parseDouble(value);
    }

    /**
     * 一幅地图的预缓存设置：图片大小、格式、压缩率，以及要缓存的比例尺（全幅比例尺按 defaultScaleProportion
     * 逐级放大 defaultScaleLevels 级，再并入 customCacheScales）。
     */
    public static class CacheMapSetting {

        /**
         * Defaults for a setting whose attributes are absent or blank.
         */
        public int picCellWidth = 256;

        public int picCellHeight = 256;

        public String imageFormat = "png";

        public int compression;

        /**
         * 全幅比例尺；不大于 0 时向地图服务取
         */
        public double defaultScale;

        public int defaultScaleLevels = 4;

        public double defaultScaleProportion = 2;

        /**
         * Empty, not null, when the file gives no custom scales.
         */
        public double[] customCacheScales = new double[0];
    }
}
