/*
 * Serves one glyph range file in PBF form for a named font stack. The bytes are read once in the
 * constructor and held as a byte array. When the map component reports MBStyle support, the
 * component is asked for the bytes first and the "default" stack file is the fallback. Otherwise
 * the bytes come from a file under the font directory, again falling back to the "default" stack
 * when the file is absent or resolves outside that directory. Any IOException leaves the bytes
 * null, which isResourceExist reports as a missing resource.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.PBFEncoder;
import com.torrerio.services.rest.encoders.StreamEncoder;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Reference;

public class SDFFontsResource extends SimpleResource {
    private MappingUtil mappingUtil = new MappingUtil(this);
    private File fontFile;
    private byte[] fontBytes;
    private Map mapComponent;
    private String mapName;
    /**
     * Shared by every instance; getSupportedEncoders hands out this same list object.
     */
    private static final List<Encoder> encoders = Lists.newArrayList(new Encoder[] { new PBFEncoder(), new StreamEncoder() });
    private static final String pbfExtension = ".pbf";
    private static final String fontDirName = "font";
    private static final String defaultFontName = "default";

    public SDFFontsResource(Context context, Request request, Response response) {
        super(context, request, response);
        String mapName = this.mappingUtil.getMapName(request);
        // A null or empty map name becomes "", so the component lookup below gets a non-null
        // string.
        if (StringUtils.isEmpty(mapName)) {
            this.mapName = "";
        } else {
            this.mapName = mapName.trim();
        }
        this.mapComponent = this.mappingUtil.getMapComponent(this.mapName);
        String rangeName = getRangeName(request);
        String fontstackName = getFontStackName(request);

        try {
            if (this.mapComponent != null && this.mapComponent.support(mapName, MapCapability.MBStyle)) {
                this.fontBytes = this.mapComponent.getMVTFonts(mapName, fontstackName, rangeName);
                // A null from the component means it has no glyphs for this stack and range, so
                // the default stack's file for the same range is tried instead.
                if (this.fontBytes == null) {
                    this.fontBytes = readFontFile(getFontFile(defaultFontName, rangeName));
                }
            } else {
                this.fontFile = getFontFile(fontstackName, rangeName);
                // Example: a fontstack of "../x" builds a path whose canonical form leaves the
                // font directory, so the default stack is used instead.
                if (!this.fontFile.exists() || !isInFontDir(this.fontFile)) {
                    this.fontFile = getFontFile(defaultFontName, rangeName);
                }
                this.fontBytes = readFontFile(this.fontFile);
            }
        } catch (IOException e) {
            // A missing or unreadable file, including the default one, ends here; the null makes
            // isResourceExist return false.
            this.fontBytes = null;
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test, and the
     * trailing separator keeps a sibling such as "fontX" from matching "font".
     */
    private static boolean isInFontDir(File file) throws IOException {
        String base = new File(Tool.getIserverHome() + fontDirName).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private static byte[] readFontFile(File file) throws IOException {
        // A second containment check, so even the default-stack path is read only if it lies under
        // the font directory.
        if (!isInFontDir(file)) {
            throw new FileNotFoundException(file.getPath());
        }
        return FileUtils.readFileToByteArray(file);
    }

    /**
     * Builds home + "font" + separator + stack + separator + range + ".pbf"; for example, stack
     * "Arial" and range "0-255" give .../font/Arial/0-255.pbf. The home value is joined directly
     * to "font", so it has to end with a separator.
     */
    private static File getFontFile(String fontstackName, String rangeName) {
        StringBuilder path = new StringBuilder();
        String iserverHome = Tool.getIserverHome();
        path.append(iserverHome).append(fontDirName);
        path.append(File.separator);
        path.append(fontstackName);
        path.append(File.separator).append(rangeName).append(pbfExtension);
        return new File(path.toString());
    }

    private String getFontStackName(Request request) {
        String fontstackName = (String) request.getAttributes().get("fontstack");
        // The stack name arrives URL-encoded in the path; for example, "Open%20Sans" becomes "Open
        // Sans".
        fontstackName = Reference.decode(fontstackName, CharacterSet.UTF_8);
        return fontstackName;
    }

    private String getRangeName(Request request) {
        String rangeName = (String) request.getAttributes().get("range");
        // Only the last extension is dropped: "0-255.pbf" becomes "0-255", and a name without a
        // dot is kept as is.
        if (rangeName.indexOf('.') != -1)
            rangeName = rangeName.substring(0, rangeName.lastIndexOf('.'));
        return rangeName;
    }

    @Override
    public Object getResourceContent() {
        // Lets clients cache preflight results for 10800 seconds, which is three hours.
        getResponse().setAccessControlMaxAge(10800);
        return this.fontBytes;
    }

    @Override
    public boolean isResourceExist() {
        return this.fontBytes != null;
    }

    @Override
    public List<Encoder> getSupportedEncoders() {
        return encoders;
    }

}
