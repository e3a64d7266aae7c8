/*
 * Serves plotting data from symbol libraries and SML files. Initialization checks licensing,
 * resolves the configured library file paths, registers them with SymbolLibManager and copies each
 * library's icon directory to an output folder. It then places an "SmlFile/" directory next to the
 * first accepted library path and caches each parsable file's header by file name. getSymbolLib
 * and getGraphicObject turn library data into component types. The SML methods save, read, delete
 * and page files in that directory, checking that each resolved path stays inside it.
 * smlFileDirectory and smlInfoCache are set only at the end of initialize, so the SML methods need
 * the setting constructor or setProviderContext to run first.
 */
package com.torrerio.services.providers;

import com.torrerio.License;
import com.torrerio.ProductType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SubSymbol;
import com.torrerio.data.SurroundLineType;
import com.torrerio.data.Toolkit;
import com.torrerio.plot.SymbolInfo;
import com.torrerio.plot.SymbolLibManager;
import com.torrerio.plot.SymbolLibrary;
import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.GraphicObjectCell;
import com.torrerio.services.components.commontypes.GraphicObjectType;
import com.torrerio.services.components.commontypes.SMLInfo;
import com.torrerio.services.components.commontypes.SymbolLib;
import com.torrerio.services.components.commontypes.SymbolLibNode;
import com.torrerio.services.components.commontypes.SymbolNodeType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.PlotProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.UGCPlotProviderResource;
import com.torrerio.services.providers.util.ColorUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UTF8;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

import static com.torrerio.services.providers.resource.UGCPlotProviderResource.PARAMINPUT_NULL;
import static com.torrerio.services.providers.resource.UGCPlotProviderResource.SETPROVIDERCONTEXT_CONFIG_NULL;
import static com.torrerio.services.providers.resource.UGCPlotProviderResource.SMLFILEEXIST;
import static com.torrerio.services.providers.resource.UGCPlotProviderResource.SMLFILENAMEISNULL;
import static com.torrerio.services.providers.resource.UGCPlotProviderResource.SMLFILENOTEXIST;
import static com.torrerio.services.providers.resource.UGCPlotProviderResource.SMLFILENOTFOUND;
import static com.torrerio.services.providers.resource.UGCPlotProviderResource.STARTINDEXLARGERCOUNTORCOUNTISZERO;

/**
 * Per-instance state is filled by initialize; with the no-argument constructor everything except
 * the two lists and the flag stays unset until setProviderContext is called.
 */
public class UGCPlotProvider implements Disposable, PlotProvider, ProviderContextAware {
    private final static ResourceManager resourceManager = new ResourceManager(UGCPlotProviderResource.class);
    /**
     * Log messages are localized through the same resourceManager that builds the exception texts.
     */
    private final static LocLogger logger = com.torrerio.services.util.LogUtil.getLocLogger(UGCPlotProvider.class,
            resourceManager);
    /**
     * IDs of the libraries that loaded, in configuration order, with the -1 placeholders removed;
     * null before initialize.
     */
    private int[] symbolLibIDs;
    /**
     * Normalized paths that point to an existing regular file, kept even when registering that
     * library returns -1.
     */
    private List<String> symbolLibPaths = new ArrayList<String>();
    /**
     * Icon directories beside each loaded library, named after the library: "/data/libs/a.sym"
     * with library name "Base" gives "/data/libs/Base".
     */
    private List<String> symbolLibDirPaths = new ArrayList<String>();
    /**
     * Folder ending in "SymbolIcon/" that receives the copied icons; copySymbolIcons sets it to ""
     * if a copy fails.
     */
    private String symbolIconOutputPath;
    /**
     * URL prefix ending in "SymbolIcon/" that getSymbolLib hands to clients as rootSymbolIconUrl.
     */
    private String symbolIconOutputSite;
    /**
     * Ends with "/", so every SML path built below as directory + "/" + name has a doubled
     * separator, which File reduces to one.
     */
    private String smlFileDirectory;
    /**
     * Keys keep the ".sml" extension; each value's SMLFileName is the same name without the text
     * after the last dot.
     */
    private Map<String, SMLInfo> smlInfoCache;
    /**
     * Nothing here assigns false; if it were false, initialize would record paths but register no
     * libraries, leave symbolLibIDs empty and skip the icon setup.
     */
    private boolean loadSymbolLibs = true;

    /*
     * 标绘类默认构造函数
     */
    public UGCPlotProvider() {
    }


    /*
     * 标绘提供者的参数构造函数
     */
    public UGCPlotProvider(UGCPlotProviderSetting providerSetting) {
        // Throws IllegalArgumentException for a null setting or when no configured path points to
        // an existing file, after the license checks have run.
        initialize(providerSetting);
    }

    /*
     * 获取标绘库的ID列表
     */
    public int[] getSymbolLibIDs() {
        // Returns the field itself, so a caller that writes into the array changes this provider's
        // list; null before initialization.
        return symbolLibIDs;
    }

    /*
     * 获取符号库
     *
     * @param libID 符号库的ID
     */
    public SymbolLib getSymbolLib(int libID) {
        // An unknown ID or a null library yields an empty SymbolLib with default field values
        // rather than null.
        SymbolLib symbolLib = new SymbolLib();
        if (SymbolLibManager.isSymbolLibraryExist(libID)) {
            SymbolLibrary libManager = SymbolLibManager.getSymbolLibrary(libID);
            if (libManager != null) {
                symbolLib.libID = libManager.getLibId();
                symbolLib.symbolCount = libManager.getSymbolCount();
                symbolLib.symbolLibName = libManager.getSymbolLibName();
                symbolLib.classFication = libManager.getClassFication();
                symbolLib.createTime = libManager.getCreateTime();
                symbolLib.creator = libManager.getCreator();
                symbolLib.modifyTime = libManager.getModifyTime();
                symbolLib.version = libManager.getVersion();
                // The same site prefix is given for every library, not one per library.
                symbolLib.rootSymbolIconUrl = symbolIconOutputSite;
                symbolLib.dotCount = libManager.getSymbolDotCount();
                symbolLib.algoCount = libManager.getSymbolAlgoCount();
                SymbolInfo rootNode = libManager.getRootNode();
                if (rootNode != null) {
                    symbolLib.rootSymbolLibNode = new SymbolLibNode();
                    symbolLib.rootSymbolLibNode.libID = rootNode.getSymbolLibId();
                    symbolLib.rootSymbolLibNode.symbolCode = rootNode.getSymbolCode();
                    symbolLib.rootSymbolLibNode.symbolName = rootNode.getSymbolName();
                    // Node and object types are mapped by constant name, so each library enum
                    // constant needs a same-named constant in the component enum or valueOf throws
                    // IllegalArgumentException.
                    symbolLib.rootSymbolLibNode.symbolNodeType = SymbolNodeType.valueOf(rootNode.getInfoNodeType().name());
                    symbolLib.rootSymbolLibNode.symbolType = GraphicObjectType.valueOf(rootNode.getGraphicObjectType().name());
                    symbolLib.rootSymbolLibNode.childNodeCount = rootNode.getChildSymbolCount();
                    symbolLib.rootSymbolLibNode.childNodes = new ArrayList<SymbolLibNode>();
                    // Each child goes through toSymbolLibNode, which recurses, so the whole symbol
                    // tree is copied depth first.
                    for (int i = 0; i < symbolLib.rootSymbolLibNode.childNodeCount; i++) {
                        symbolLib.rootSymbolLibNode.childNodes.add(toSymbolLibNode(rootNode.getChildSymbol(i)));
                    }
                }
            }
        }
        return symbolLib;
    }

    /*
     * 获取图形对象
     *
     * @param 获取图形对象得参数信息
     */
    public GeoGraphicObject getGraphicObject(GetGraphicObjectParameter getGOParameters) {
        com.torrerio.data.GeoGraphicObject graphicObject = null;
        GeoGraphicObject geoGraphicObject = null;
        // The license is checked before any use of the request, so an unlicensed call fails even
        // with bad parameters.
        checkPlotLicense();
        graphicObject = new com.torrerio.data.GeoGraphicObject();
        graphicObject.setLibID(getGOParameters.libID);
        graphicObject.setCode(getGOParameters.code);
        // When the library and code give a symbol type value of 0, the call returns an empty
        // component object and skips points and conversion.
        if (0 == graphicObject.getSymbolType().value()) {
            geoGraphicObject = new GeoGraphicObject();
            return geoGraphicObject;
        }
        // Request points are 2D; z is fixed at 0.0 for each one.
        Point3Ds inputPoints = new Point3Ds();
        if (getGOParameters.inputPoints != null) {
            for (int i = 0, len = getGOParameters.inputPoints.length; i < len; i++) {
                inputPoints.add(new com.torrerio.data.Point3D(getGOParameters.inputPoints[i].x, getGOParameters.inputPoints[i].y, 0.0));
            }
        } else {
            // A null point array still gives the object one position, at the origin.
            inputPoints.add(new com.torrerio.data.Point3D(0, 0, 0));
        }
        graphicObject.setPositionPoints(inputPoints);
        graphicObject.setSymbolRank(getGOParameters.symbolRank);
        graphicObject.setNegativeImage(getGOParameters.negativeImage);
        // The single request value is passed as both constructor arguments.
        graphicObject.setSurroundLineType(new SurroundLineType(getGOParameters.surroundLineType, getGOParameters.surroundLineType));
        if (getGOParameters.subSymbols != null) {
            for (int i = 0; i < getGOParameters.subSymbols.length; i++) {
                // Every sub symbol is built with the request's libID, and array index i becomes
                // sub symbol slot i.
                graphicObject.setSubSymbols(i, new SubSymbol(getGOParameters.libID, getGOParameters.subSymbols[i]));
            }
        }
        // An empty array is ignored, leaving the object's own scale values.
        if (getGOParameters.scaleValues != null && getGOParameters.scaleValues.length != 0) {
            graphicObject.setScaleValues(getGOParameters.scaleValues);
        }
        // 计算新的比例点
        if (getGOParameters.scalePoints != null && getGOParameters.scalePoints.length != 0)
            if (getGOParameters.newScalePointIndex < getGOParameters.scalePoints.length) {
                int len = getGOParameters.scalePoints.length;
                Point3Ds scalePoints = new Point3Ds();
                for (int i = 0; i < len; i++) {
                    scalePoints.add(new com.torrerio.data.Point3D(getGOParameters.scalePoints[i].x, getGOParameters.scalePoints[i].y, 0.0));
                }
                // The supplied scale points are set first so computeScalePoint works from them
                // when it moves the one at newScalePointIndex.
                graphicObject.setScalePoints(scalePoints);
                graphicObject.computeScalePoint(new Point2D(getGOParameters.newScalePoint.x, getGOParameters.newScalePoint.y), getGOParameters.newScalePointIndex);
            }

        GeoGraphicObject result = null;
        result = toGeoGraphicObject(graphicObject);
        return result;
    }

    /*
     * 保存图形对象为SML文件
     *
     * @param smlValue: sml文本信息
     * @param smlFileName: sml文件名
     * @param isOverWrite: 是否覆盖已有同名SML文件
     */
    public boolean saveAsSMLFile(String smlValue, String smlFileName, Boolean isOverWrite) {
        boolean saveSuccess = false;

        checkPlotLicense();

        // The name is decoded before the extension test; "plan" becomes "plan.sml", while any name
        // already containing ".sml" is left as it is.
        smlFileName = UTF8.decodeUrl(smlFileName);
        if (smlFileName.indexOf(".sml") == -1) {
            smlFileName += ".sml";
        }
        String fileName = smlFileDirectory + "/" + smlFileName;
        File file = new File(fileName);
        // The canonical-path check turns away names such as "../x.sml" that resolve outside the
        // SML directory; it returns false without logging.
        if (!isInSMLFileDirectory(file)) {
            return saveSuccess;
        }
        // isOverWrite is a Boolean, so null here throws NullPointerException when the file already
        // exists.
        if (file.exists() && !isOverWrite) {
            logger.info(resourceManager.getMessage(UGCPlotProviderResource.SAVESMLFILE_FAILED,
                    SMLFILEEXIST));
            return saveSuccess;
        } else if (file.exists() && isOverWrite && parseSMLInfo(smlValue) != null) {
            // The old file and its cache entry are removed only when the new content parses, so
            // an overwrite whose JSON fails to parse keeps the old file.
            deleteSMLFile(smlFileName);
        }
        // A null parse result means the text is not valid JSON after decoding; nothing is written
        // then, for new files as well as overwrites.
        SMLInfo smlinfo = parseSMLInfo(smlValue);
        if (smlinfo == null) {
            return saveSuccess;
        }

        try (
                FileOutputStream fileout = new FileOutputStream(fileName)
        ) {
            // The text is stored as its UTF-8 bytes exactly as received, while the cached info
            // comes from the decoded form.
            fileout.write(smlValue.getBytes("utf-8"));
            fileout.flush();
            fileout.close();

            // "plan.sml" is cached under key "plan.sml" with SMLFileName "plan", the same form
            // loadSMLFiles uses.
            smlinfo.SMLFileName = smlFileName.substring(0, smlFileName.lastIndexOf("."));
            smlInfoCache.put(smlFileName, smlinfo);
            saveSuccess = true;
        } catch (FileNotFoundException e) {
            logger.info(e.getMessage(), e);
        } catch (IOException e) {
            logger.info(e.getMessage(), e);
        }

        return saveSuccess;
    }

    /*
     * 获取SML文件内容
     *
     * @param smlFileName: sml文件名
     */
    public String getSMLFileContent(String smlFileName) {
        String result = "";
        String fileCotent = "";

        checkPlotLicense();
        smlFileName = UTF8.decodeUrl(smlFileName);
        // An empty decoded name is rejected before any path is built.
        if (smlFileName.isEmpty()) {
            throw new IllegalArgumentException(resourceManager.getMessage(SMLFILENAMEISNULL.name(), smlFileName));
        }
        // Unlike saveAsSMLFile, a name that starts with ".sml" also gets the extension, so ".sml"
        // becomes ".sml.sml".
        if (smlFileName.indexOf(".sml") <= 0) {
            smlFileName += ".sml";
        }
        String fileName = smlFileDirectory + "/" + smlFileName;
        File file = new File(fileName);
        // A missing file and one that resolves outside the SML directory both raise the same
        // IllegalArgumentException, carrying the full path.
        if (!file.exists() || !isInSMLFileDirectory(file)) {
            throw new IllegalArgumentException(resourceManager.getMessage(SMLFILENOTFOUND.name(), fileName));
        }
        try(FileInputStream fis = new FileInputStream(fileName);
                InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(inputStreamReader)) {
            String str = null;
            StringBuffer buffer = new StringBuffer();
            // readLine drops line endings, so the lines are joined with no separator: "a\nb" comes
            // back as "ab".
            while ((str = br.readLine()) != null) {
                buffer.append(str);
            }
            fis.close();
            inputStreamReader.close();
            br.close();
            fileCotent = buffer.toString();
            // The returned text is decoded with UTF8.decodeUrl, the same step parseSMLInfo applies
            // before parsing.
            result = UTF8.decodeUrl(fileCotent);
        } catch (FileNotFoundException e1) {
            // Read failures are logged and the method returns "".
            logger.info(e1.getMessage(), e1);
        } catch (UnsupportedEncodingException e2) {
            logger.info(e2.getMessage(), e2);

        } catch (IOException e3) {
            logger.info(e3.getMessage(), e3);
        }
        return result;
    }

    /*
     * 删除一个SML文件
     *
     * @param smlFileName: sml文件名
     */
    public Boolean deleteSMLFile(String smlFileName) {
        Boolean result = false;
        smlFileName = UTF8.decodeUrl(smlFileName);
        // Same extension rule as getSMLFileContent, so the cache key formed here matches the ones
        // written by save and load.
        if (smlFileName.indexOf(".sml") <= 0) {
            smlFileName += ".sml";
        }
        String fileName = smlFileDirectory + "/" + smlFileName;
        File file = new File(fileName);
        // The path must be an existing non-directory inside the SML directory; once these checks
        // pass the result is true and the cache entry is removed.
        if (!file.isDirectory() && file.exists() && isInSMLFileDirectory(file)) {
            file.delete();
            smlInfoCache.remove(smlFileName);
            result = true;
        } else {
            // The full path is logged at debug level when nothing is deleted.
            logger.debug(fileName, fileName);
        }
        return result;
    }

    /*
     * 获取SML文件的二进制数据
     *
     * @param smlFileName: sml文件名
     */
    public byte[] getSMLFileBinary(String smlFileName) {
        // Returns null when the file is missing, lies outside the SML directory or cannot be read;
        // the bytes are raw, with no decoding.
        byte[] result = null;
        smlFileName = UTF8.decodeUrl(smlFileName);
        if (smlFileName.indexOf(".sml") <= 0) {
            smlFileName += ".sml";
        }
        String fileName = smlFileDirectory + "/" + smlFileName;
        File file = new File(fileName);
        try {
            if (file.exists() && isInSMLFileDirectory(file)) {
                try(FileInputStream inputStream = new FileInputStream(fileName)) {
                    result = org.apache.commons.io.IOUtils.toByteArray(inputStream);
                }
            }
        } catch (FileNotFoundException e1) {
            logger.info(e1.getMessage(), e1);
        } catch (IOException e2) {
            logger.info(e2.getMessage(), e2);
        }
        return result;
    }

    /*
     * 获取SML文件的信息列表
     *
     * @param startIndex: 开始数
     * @param SMLCount: 记录数
     */
    public List<SMLInfo> getSMLInfos(int startIndex, int SMLCount) {
        List<SMLInfo> result = new ArrayList<SMLInfo>();

        String fileName = smlFileDirectory + "/";
        File file = new File(fileName);
        // A missing SML directory raises IllegalArgumentException, unlike loadSMLFiles, which
        // creates it.
        if (!file.exists()) {
            throw new IllegalArgumentException(resourceManager.getMessage(SMLFILENOTEXIST.name(), fileName));
        }
        // Every directory entry counts toward paging, including subdirectories and non-SML files;
        // File.listFiles gives no ordering guarantee.
        File[] files = file.listFiles();
        int fileCount = files.length;
        if (fileCount == 0)
            return result;
        // These checks run before negative values are reset: with 5 files, (5, 2) and (0, 0)
        // throw, while (-1, 3) passes and becomes (0, 5).
        if (startIndex >= fileCount || SMLCount == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(STARTINDEXLARGERCOUNTORCOUNTISZERO.name(),
                    startIndex, SMLCount, fileCount));
        }
        if (startIndex < 0 || SMLCount < 0) {
            startIndex = 0;
            SMLCount = fileCount;
        }
        // SMLCount is clamped to the file count before endIndex is worked out.
        if (SMLCount > fileCount) {
            SMLCount = fileCount;
        }
        // endIndex is the smaller of start + count and the file count: 5 files, start 3, count 4
        // gives indices 3 and 4.
        int endIndex = (startIndex + SMLCount) < fileCount ? (startIndex + SMLCount) : fileCount;
        for (int i = startIndex; i < endIndex; i++) {
            // A cache miss reads and caches the file; entries that fail to read or parse are
            // skipped, so a page can hold fewer than SMLCount items.
            if (smlInfoCache.get(files[i].getName()) == null) {
                SMLInfo smlInfo = readSMLInfo(files[i].getAbsolutePath());
                if (smlInfo == null)
                    continue;
                smlInfo.SMLFileName = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
                smlInfoCache.put(files[i].getName(), smlInfo);
            }
            result.add(smlInfoCache.get(files[i].getName()));
        }
        return result;
    }

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // The setting must be registered in the context; a null config raises
        // IllegalArgumentException before any initialization.
        UGCPlotProviderSetting config = providerContext.getConfig(UGCPlotProviderSetting.class);
        if (config == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(SETPROVIDERCONTEXT_CONFIG_NULL.name()));
        }
        initialize(config);
    }

    @Override
    public void dispose() {
    }

    /*
     *用标绘信息来初始化标绘类
     */
    private void initialize(UGCPlotProviderSetting providerSetting) {
        // 检测授权
        LicenseChecker.checkLicense();
        // Both license checks run before the setting is examined, so a license failure is reported
        // ahead of a null setting.
        checkPlotLicense();

        if (providerSetting == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(PARAMINPUT_NULL.name(), "providerSetting"));
        }

        String[] arrySymbolLibPaths = providerSetting.getSymbolLibPaths();
        if (arrySymbolLibPaths == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(PARAMINPUT_NULL.name(), "providerSetting.getSymbolLibPaths()"));
        }

        // Parallel to the configured paths and prefilled with -1, so skipped or failed entries
        // keep -1 and are dropped later.
        int[] arrySymbolLibIDs = new int[arrySymbolLibPaths.length];
        for (int i = 0; i < arrySymbolLibIDs.length; i++) {
            arrySymbolLibIDs[i] = -1;
        }
        // index follows the position in the input array; each branch of the loop advances it once
        // while loadSymbolLibs is true.
        int index = 0;
        int vaildSymbolLibCount = 0;

        for (String temp : arrySymbolLibPaths) {
            // normalizePath returns "" for a path that exists neither relative to the application
            // nor as given, and it turns backslashes into slashes.
            String symbolLibPath = normalizePath(temp);
            if (symbolLibPath == null || "".equals(symbolLibPath)) {
                index++;
                continue;
            }
            File symbolLibPathfile = new File(symbolLibPath);
            // Directories are rejected; only existing regular files count as library paths.
            if (!symbolLibPathfile.exists() || symbolLibPathfile.isDirectory()) {
                index++;
                continue;
            }

            symbolLibPaths.add(symbolLibPath);

            if (loadSymbolLibs) {
                int isolatedAddSymbolLibID = -1;
                // Libraries that IsJBSymbolLib accepts are registered only when isMserverLicensed
                // finds a license; otherwise their ID stays -1 but their path stays in
                // symbolLibPaths.
                if (SymbolLibManager.IsJBSymbolLib(symbolLibPath)) {
                    if (isMserverLicensed()) {
                        isolatedAddSymbolLibID = SymbolLibManager.AddSymbolLib(symbolLibPath);
                    }
                } else {
                    isolatedAddSymbolLibID = SymbolLibManager.AddSymbolLib(symbolLibPath);
                }
                arrySymbolLibIDs[index++] = isolatedAddSymbolLibID;

                // The code treats -1 as not loaded; only loaded libraries add an icon directory
                // and count toward the ID array size.
                if (isolatedAddSymbolLibID != -1) {
                    vaildSymbolLibCount++;
                    SymbolLibrary symbolLibrary = SymbolLibManager.getSymbolLibrary(isolatedAddSymbolLibID);
                    String symbolLibName = symbolLibrary.getSymbolLibName();
                    // Relies on the "/" separators from normalizePath: "C:/libs/a.sym" with name
                    // "Base" gives "C:/libs/Base".
                    String dirPath = symbolLibPath.substring(0, symbolLibPath.lastIndexOf("/")) + "/" + symbolLibName;
                    symbolLibDirPaths.add(dirPath);
                }

            }

        }

        // Throws only when no path points to an existing file; libraries that fail to load do not
        // cause this.
        if (symbolLibPaths.isEmpty()) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(PARAMINPUT_NULL.name(), "providerSetting.symbolLibPaths"));
        }

        // A compact array holding only loaded IDs, in configuration order.
        symbolLibIDs = new int[vaildSymbolLibCount];

        if (loadSymbolLibs) {
            int vaildIndex = 0;
            for (int id : arrySymbolLibIDs) {
                if (id == -1)
                    continue;
                symbolLibIDs[vaildIndex++] = id;

            }


            // A blank output path falls back to "./output", resolved through Tool.getOutputPath
            // like a configured one.
            String symbolIconPath = StringUtils.isBlank(providerSetting.getSymbolIconOutputPath()) ?
                    Tool.getOutputPath("./output") : Tool.getOutputPath(providerSetting.getSymbolIconOutputPath());
            symbolIconOutputPath = symbolIconPath.endsWith("/") ? symbolIconPath + "SymbolIcon/" : symbolIconPath + "/SymbolIcon/";

            String iconSite = providerSetting.getSymbolIconOutputSite();
            // 未设置符号图标输出路径时，输出站点应为默认输出
            if (StringUtils.isBlank(providerSetting.getSymbolIconOutputPath())) {
                iconSite = "http://{ip}:{port}/iserver/output/";
            }
            // A site ending in "/output" becomes ".../output/SymbolIcon/", and one ending in
            // "/output/" gives the same.
            symbolIconOutputSite = iconSite.endsWith("/") ? iconSite + "SymbolIcon/" : iconSite + "/SymbolIcon/";

            // Runs after both icon fields are set; its boolean result is ignored, and a failure
            // shows only as an empty symbolIconOutputPath.
            copySymbolIcons();
        }
        // Derived from the first accepted path even if that library failed to load:
        // "/data/libs/a.sym" gives "/data/libs/SmlFile/".
        smlFileDirectory = symbolLibPaths.get(0).substring(0, symbolLibPaths.get(0).lastIndexOf("/")) + "/SmlFile/";
        // A fresh cache replaces any earlier one on each initialize, and it must exist before
        // loadSMLFiles fills it.
        smlInfoCache = new HashMap<String, SMLInfo>();
        loadSMLFiles();
    }

    /*
     * 将符号库目录下的符号图标拷贝到图标输出目录
     */
    private boolean copySymbolIcons() {
        boolean operateResult = true;
        // Each icon directory that exists is copied to the output folder under its own name;
        // missing ones are skipped without logging.
        for (String symbolLibPath : symbolLibDirPaths) {
            File file = null;
            try {
                file = new File(symbolLibPath);
                if (file.exists()) {
                    String outputSymbolIconPath = symbolIconOutputPath.endsWith("/") ? symbolIconOutputPath : symbolIconOutputPath + "/";
                    String symbolLibPathResult = outputSymbolIconPath + file.getName();
                    // FileUtils.copyDirectory creates the target as needed and copies files over
                    // existing ones.
                    FileUtils.copyDirectory(file, new File(symbolLibPathResult));
                }
            } catch (IOException e) {
                // The first IOException stops the loop and returns false; directories copied
                // before it stay in place.
                LogUtil.logException(logger, e);
                symbolIconOutputPath = "";
                operateResult = false;
                return operateResult;
            }

        }
        return operateResult;
    }

    /**
     * 加载sml文件信息
     */
    private void loadSMLFiles() {
        File directory = new File(smlFileDirectory);
        // mkdir creates only the last level; the parent is the folder holding the first library
        // file, which was checked to exist.
        if (!directory.exists()) {
            directory.mkdir();
        }
        File[] files = directory.listFiles();
        // listFiles gives null when the directory could not be created or read; the cache then
        // stays empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Files that cannot be read or parsed are left out of the cache; getSMLInfos retries
            // them on each call.
            SMLInfo smlInfo = readSMLInfo(file.getAbsolutePath());
            if (smlInfo != null) {
                smlInfo.SMLFileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                smlInfoCache.put(file.getName(), smlInfo);
            }
        }

    }

    /**
     * 将符号信息转换为组件符号节点
     */
    private SymbolLibNode toSymbolLibNode(SymbolInfo symbolInfo) {
        SymbolLibNode symbolLibNode = new SymbolLibNode();
        // A null child becomes an empty node rather than null, so childNodes always has
        // childNodeCount entries.
        if (symbolInfo != null) {
            symbolLibNode.libID = symbolInfo.getSymbolLibId();
            symbolLibNode.symbolCode = symbolInfo.getSymbolCode();
            symbolLibNode.symbolName = symbolInfo.getSymbolName();
            symbolLibNode.symbolNodeType = SymbolNodeType.valueOf(symbolInfo.getInfoNodeType().name());
            symbolLibNode.symbolType = GraphicObjectType.valueOf(symbolInfo.getGraphicObjectType().name());
            symbolLibNode.childNodeCount = symbolInfo.getChildSymbolCount();
            symbolLibNode.childNodes = new ArrayList<SymbolLibNode>();
            for (int i = 0; i < symbolLibNode.childNodeCount; i++) {
                symbolLibNode.childNodes.add(toSymbolLibNode(symbolInfo.getChildSymbol(i)));
            }
        }
        return symbolLibNode;
    }

    /**
     * 将工程路径转换为标准路径
     */
    private String normalizePath(String path) {
        if (path != null) {
            // The application-relative form is tried first, then the path as given, made absolute;
            // if neither exists the result is "".
            String tempPath = Tool.getApplicationPath(path);
            String formatPath;
            if (new File(tempPath).exists()) {
                formatPath = tempPath;
            } else {
                File file = new File(path);
                if (file.exists()) {
                    formatPath = file.getAbsolutePath();
                } else {
                    formatPath = "";
                }
            }

            // The regex matches one backslash, so "C:\libs\a.sym" becomes "C:/libs/a.sym"; a null
            // input returns null.
            path = formatPath.replaceAll("\\\\", "/");
        }

        return path;
    }

    /**
     * go转换为组件go
     */
    private GeoGraphicObject toGeoGraphicObject(com.torrerio.data.GeoGraphicObject geoGraphicObject) {
        GeoGraphicObject result = new GeoGraphicObject();
        result.type = GeometryType.GRAPHICOBJECT;
        // Text and shape styles go through CommontypesConversion, and colors through ColorUtil.
        result.textStyle2D = CommontypesConversion.getTextStyle(geoGraphicObject.getTextStyle2D());

        result.surroundLineColor = ColorUtil.from(geoGraphicObject.getSurroundLineColor());
        result.scale2D = new com.torrerio.services.components.commontypes.Point3D(
                geoGraphicObject.getScale2D().getX(),
                geoGraphicObject.getScale2D().getY(),
                geoGraphicObject.getScale2D().getZ());
        result.rotate2D = new com.torrerio.services.components.commontypes.Point3D(geoGraphicObject.getRotate2D().getX(),
                geoGraphicObject.getRotate2D().getY(),
                geoGraphicObject.getRotate2D().getZ());
        result.libID = geoGraphicObject.getLibID();
        result.code = geoGraphicObject.getCode();
        result.symbolType = geoGraphicObject.getSymbolType().value();
        result.symbolName = geoGraphicObject.getSymbolName();
        result.negativeImage = geoGraphicObject.getNegativeImage();
        result.symbolRank = geoGraphicObject.getSymbolRank();
        result.scaleByMap = geoGraphicObject.getScaleByMap();
        result.limitWidthHeight = geoGraphicObject.getLimitWidthHeight();
        result.surroundLineType = geoGraphicObject.getSurroundLineType().value();
        result.surroundLineWidth2D = geoGraphicObject.getSurroundLineWidth2D();
        result.textContent = geoGraphicObject.getTextContent();
        result.annotationPosition = geoGraphicObject.getAnnotationPosition().value();
        result.scaleValues = geoGraphicObject.getScaleValues();
        SubSymbol[] toTransformSubSymbols = geoGraphicObject.getSubSymbols();
        // Only each sub symbol's code is kept; its library ID is not carried into the component
        // object.
        result.subSymbols = new int[toTransformSubSymbols.length];
        for (int i = 0; i < toTransformSubSymbols.length; i++) {
            result.subSymbols[i] = toTransformSubSymbols[i].code;
        }
        result.symbolRanks = geoGraphicObject.getSymbolRanks();
        result.middleMarkExist = geoGraphicObject.getMiddleMarkExist();
        result.algoMaxEditPts = geoGraphicObject.getAlgoMaxEditPts();
        result.algoMinEditPts = geoGraphicObject.getAlgoMinEditPts();
        Rectangle2D unTransformMiddleMarkBounds = geoGraphicObject.getMiddleMarkBounds();
        // The component rectangle is built from the (left, bottom) and (right, top) corners of the
        // data rectangle.
        result.middleMarkBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                new com.torrerio.services.components.commontypes.Point2D(
                        unTransformMiddleMarkBounds.getLeft(), unTransformMiddleMarkBounds.getBottom()),
                new com.torrerio.services.components.commontypes.Point2D(
                        unTransformMiddleMarkBounds.getRight(), unTransformMiddleMarkBounds.getTop()));
        result.symbolIsCanFill = geoGraphicObject.isCanFill();
        com.torrerio.data.GeoGraphicObject[] innerCells = geoGraphicObject.getInnerCells();
        // Each inner cell is converted by toGraphicObjectCell, keeping the original order.
        result.innerCells = new GraphicObjectCell[innerCells.length];
        for (int i = 0; i < innerCells.length; i++) {
            result.innerCells[i] = toGraphicObjectCell(innerCells[i]);
        }
        result.style = CommontypesConversion.getStyle(geoGraphicObject.getStyle());
        Point3Ds unTransfromScalePoints = geoGraphicObject.getScalePoints();
        // Null scale points leave result.scalePoints unset, and a null item leaves a null slot at
        // that index.
        if (unTransfromScalePoints != null) {
            int count = unTransfromScalePoints.getCount();
            result.scalePoints = new com.torrerio.services.components.commontypes.Point2D[count];
            for (int i = 0; i < count; i++) {
                Point3D point3d = unTransfromScalePoints.getItem(i);
                if (point3d != null) {
                    result.scalePoints[i] = new com.torrerio.services.components.commontypes.Point2D(
                            point3d.getX(), point3d.getY());
                }
            }
        }
        result.symbolSize = new com.torrerio.services.components.commontypes.Point2D(
                geoGraphicObject.getSymbolSize().getWidth(),
                geoGraphicObject.getSymbolSize().getHeight());
        result.anchorPoint = new com.torrerio.services.components.commontypes.Point2D(
                geoGraphicObject.getAnchorPoint().getX(),
                geoGraphicObject.getAnchorPoint().getY());
        return result;
    }

    /**
     * 内部单元转换为组件图形对象单元
     */
    private GraphicObjectCell toGraphicObjectCell(com.torrerio.data.GeoGraphicObject geoGraphicObject) {
        GraphicObjectCell graphicObjectCell = new GraphicObjectCell();
        // Inner position points are 2D; null points leave positionPoints unset, and a null item
        // leaves a null slot.
        Point2Ds unTransfromInnerPositionPoints = geoGraphicObject.getInnerPositionPoints();
        if (unTransfromInnerPositionPoints != null) {
            int count = unTransfromInnerPositionPoints.getCount();
            graphicObjectCell.positionPoints = new com.torrerio.services.components.commontypes.Point2D[count];
            for (int i = 0; i < count; i++) {
                Point2D point2d = unTransfromInnerPositionPoints.getItem(i);
                if (point2d != null) {
                    graphicObjectCell.positionPoints[i] = new com.torrerio.services.components.commontypes.Point2D(point2d.getX(), point2d.getY());
                }
            }
        }
        // Type and surround line type are stored as their numeric values, as in
        // toGeoGraphicObject.
        graphicObjectCell.type = geoGraphicObject.getSymbolType().value();
        graphicObjectCell.surroundLineType = geoGraphicObject.getSurroundLineType().value();
        graphicObjectCell.surroundLineFlag = geoGraphicObject.getSurroundLineFlag();
        graphicObjectCell.style = CommontypesConversion.getStyle(geoGraphicObject.getStyle());
        graphicObjectCell.textStyle = CommontypesConversion.getTextStyle(geoGraphicObject.getTextStyle2D());
        graphicObjectCell.textContent = geoGraphicObject.getTextContent();


        graphicObjectCell.polybezierClose = geoGraphicObject.isPolybezierClose();
        graphicObjectCell.lineTypeLimit = geoGraphicObject.getLineTypeLimit();
        graphicObjectCell.lineWidthLimit = geoGraphicObject.getLineWidthLimit();
        graphicObjectCell.lineColorLimit = geoGraphicObject.getLineColorLimit();
        graphicObjectCell.fillLimit = geoGraphicObject.getFillLimit();
        graphicObjectCell.fillColorLimit = geoGraphicObject.getFillColorLimit();
        graphicObjectCell.surroundLineLimit = geoGraphicObject.getSurroundLineLimit();
        graphicObjectCell.fontColorLimit = geoGraphicObject.getFillColorLimit();

        return graphicObjectCell;
    }

    /**
     * 读取Sml信息
     */
    private SMLInfo readSMLInfo(String smlFilePath) {

        // Returns null when the file cannot be opened or read, for example when the path is a
        // directory, or when its text does not parse.
        SMLInfo smlInfo = null;

        try (FileInputStream fis = new FileInputStream(smlFilePath);
             InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
             BufferedReader br = new BufferedReader(inputStreamReader);) {
            String str = null;
            StringBuffer buffer = new StringBuffer();
            while ((str = br.readLine()) != null) {
                buffer.append(str);
            }
            fis.close();
            inputStreamReader.close();
            br.close();
            // Lines are joined without newlines before parsing, which JSON tolerates between
            // tokens.
            smlInfo = parseSMLInfo(buffer.toString());
        } catch (FileNotFoundException fe) {
            logger.info(fe.getMessage(), fe);

        } catch (UnsupportedEncodingException ue) {
            logger.info(ue.getMessage(), ue);

        } catch (IOException ie) {
            logger.info(ie.getMessage(), ie);

        }
        return smlInfo;
    }

    /**
     * 解析Sml信息
     */
    private SMLInfo parseSMLInfo(String smlInfoString) {

        SMLInfo smlInfo = null;
        try {
            // The text is decoded before parsing, so both encoded and plain JSON are accepted as
            // long as decoding leaves valid JSON.
            String smlString = UTF8.decodeUrl(smlInfoString);
            JSONObject infoJson = new JSONObject(smlString);
            // Valid JSON without an "smlInfo" object still yields a non-null SMLInfo with empty
            // fields; only a JSONException gives null.
            smlInfo = new SMLInfo();
            if (infoJson.has("smlInfo")) {
                // getJSONObject throws JSONException when "smlInfo" is not an object, which also
                // ends in null.
                JSONObject json = infoJson.getJSONObject("smlInfo");

                if (json.has("SMLAuthor")) {
                    smlInfo.SMLAuthor = json.getString("SMLAuthor");
                }
                if (json.has("SMLDepat")) {
                    smlInfo.SMLDepat = json.getString("SMLDepat");
                }

                if (json.has("SMLDesc")) {
                    smlInfo.SMLDesc = json.getString("SMLDesc");
                }

                if (json.has("SMLName")) {
                    smlInfo.SMLName = json.getString("SMLName");
                }

                if (json.has("SMLSeclevel")) {
                    smlInfo.SMLSeclevel = json.getString("SMLSeclevel");
                }

                if (json.has("SMLTime")) {
                    smlInfo.SMLTime = json.getString("SMLTime");
                }
            }

        } catch (JSONException e) {
            logger.info(e.getMessage(), e);
        }
        return smlInfo;
    }

    /**
     * 判断文件是否位于SML文件目录下
     */
    private boolean isInSMLFileDirectory(File file) {
        try {
            // The added separator keeps a sibling such as "/data/SmlFile2/x.sml" from matching
            // "/data/SmlFile"; canonical paths resolve ".." and links first.
            String basePath = new File(smlFileDirectory).getCanonicalPath() + File.separator;
            // With base "/data/libs/SmlFile/", a name "../a.sml" resolves to "/data/libs/a.sml"
            // and is rejected; the directory itself does not match either.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            logger.info(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 授权校验
     */
    private void checkPlotLicense() {

        ArrayList<LicenseType> licenseTypes = new ArrayList<LicenseType>();
        licenseTypes.add(LicenseType.ENTERPRISE);
        licenseTypes.add(LicenseType.PROFESSIONAL);
        // LicenseChecker decides whether the PLOT module is allowed for the listed license types;
        // otherwise InvalidLicenseException is thrown.
        if (!LicenseChecker.isAllowed(licenseTypes, LicenseType.PLOT)) {
            throw new InvalidLicenseException(
                    "License check failed. Please make sure that the license has been correctly configured.");
        }
    }

    /**
     * 判断是否具有MSERVER企业版、专业版或试用授权
     */
    private boolean isMserverLicensed() {
        ArrayList<ProductType> checkProducts = new ArrayList<ProductType>();
        checkProducts.add(ProductType.MSERVER_PROFESSIONAL);
        checkProducts.add(ProductType.MSERVER_ENTERPRISE);
        // Trial product types are added after the two editions, so the editions are tried first.
        checkProducts.addAll(Toolkit.getTrialProductTypes());
        boolean isLicensed = false;
        License license = new License();
        for (ProductType productType : checkProducts) {
            // One License object is reused; the first product type for which both connect and
            // verify return 0 ends the search with true.
            if (license.connect(productType) == 0 && license.verify() == 0) {
                isLicensed = true;
                break;
            }
        }
        return isLicensed;
    }

}
