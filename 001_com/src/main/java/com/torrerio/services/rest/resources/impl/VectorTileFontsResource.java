/*
 * Returns protobuf glyph data for a vector tile font stack and glyph range. When both path values
 * are set, it first asks the map component for the glyphs. If that yields nothing, or the map
 * throws NotSupportedException, it falls back to a file in the default font folder under the
 * server home. That file is read only if its canonical path stays inside that folder. Without both
 * a font stack and a range, it returns a plain Object for the vectortileFonts.ftl template.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 矢量切片服务的字体资源类。
 */
public class VectorTileFontsResource extends VectorTileResourceBase {
    private static final String defaultFontName = "default";
    private static final String pbfExtension = ".pbf";
    private static final String fontDirName = "font";
    private String fontStack;
    private String range;

    /**
     * 矢量服务资源构造函数。
     */
    public VectorTileFontsResource(InterfaceContext interfaceContext, Map map, String mapName, String fontstack, String range) {
        super(interfaceContext, map, mapName);
        this.fontStack = fontstack;
        this.range = range;
    }

    /**
     * This constructor leaves fontStack and range null, so getMaps always answers with the bare
     * Object.
     */
    public VectorTileFontsResource(InterfaceContext interfaceContext, Map map, String mapName) {
        super(interfaceContext, map, mapName);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "vectortileFonts.ftl")
    public Object getMaps(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        if (StringUtils.isNotBlank(fontStack) && StringUtils.isNotBlank(range)) {
           return doGetResourceContent(request, response);
        }
        return new Object();
    }

    @Override
    protected Object doGetResourceContent(HttpServletRequest request, HttpServletResponse response) {
        // 字体缓存设置为3h
        response.addHeader(HttpHeaders.CACHE_CONTROL, "max-age=10800");
        try {
            byte[] data = this.map.getMVTFonts(mapName, fontStack, range);
            // A null or zero-length result counts as no data, so the default font file is tried; a
            // non-empty array is returned as it is.
            return ArrayUtils.isEmpty(data) ? getMapComponents() : data;
        } catch (NotSupportedException notSupportedException) {
            logger.warn(notSupportedException.getMessage());
            return getMapComponents();
        }
    }

    private byte[] getMapComponents() {
        try {
           // For a range of "0-255", this resolves to the home path followed by
           // font/default/0-255.pbf.
           File fontFile = getFontFile(defaultFontName, range);
           // If the resolved file lies outside font/default, for example because the range
           // contains "..", an empty array is returned and nothing is read.
           if (!isInFontDirectory(fontFile, defaultFontName)) {
               return ArrayUtils.EMPTY_BYTE_ARRAY;
           }
           return FileUtils.readFileToByteArray(fontFile);
        } catch (IOException e) {
           logger.warn(e.getMessage());
           return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
    }

    private boolean isInFontDirectory(File file, String fontName) throws IOException {
        StringBuilder dir = new StringBuilder();
        dir.append(Tool.getIserverHome()).append(fontDirName).append("/").append(fontName);
        File baseDir = new File(dir.toString()).getCanonicalFile();
        // Both paths are made canonical first, so ".." parts and links are resolved.
        // Path.startsWith compares whole name elements, so a sibling folder such as default2 does
        // not count as being inside default.
        return file.getCanonicalFile().toPath().startsWith(baseDir.toPath());
    }

    private File getFontFile(String fontName, String rangeName) {
        StringBuilder file = new StringBuilder();
        file.append(Tool.getIserverHome()).append(fontDirName);
        file.append("/").append(fontName).append("/").append(rangeName).append(pbfExtension);
        return new File(file.toString());
    }

}
