/*
 * Serves attribute, tile and texture bytes for a 3D cache described by a config file, with every
 * request path resolved against that file's folder. init reads the config once and opens a tile
 * storage connection when the config's extensions carry one. It builds field definitions from an
 * indexData.dat XML file or, when that file is absent, from attribute.json, where it also records
 * the store type, dataType and tile URLs. getDataByPath picks a branch from the request's relative
 * path, fields and extraTiles, using the state left by init and setClipRegions, so init must run
 * first.
 */
package com.torrerio.services.providers.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.FieldDefine;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.CacheProcessTools;
import com.torrerio.realspace.threeddesigner.CacheProcessor3D;
import com.torrerio.realspace.threeddesigner.ClipParameter;
import com.torrerio.realspace.threeddesigner.S3mInfo;
import com.torrerio.services.components.commontypes.AttributeJson;
import com.torrerio.services.components.commontypes.LayerInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.S3MBFieldInfo;
import com.torrerio.services.util.XMLTool;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;
import com.torrerio.tilestorage.TileStorageType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class which can get data item from static source packet.
 */
@SuppressWarnings("unused")
public class SCPRealspaceDataReader extends GeneralStaticRealspaceDataReader {
    /**
     * Holds a single EverythingAllowed check, which accepts any file and path.
     */
    private final SufficAllowed[] sufficChecks = new SufficAllowed[] { new EverythingAllowed() };
    /**
     * Field layout handed to Toolkit.extractAttributeValue; null after a failed attribute.json
     * parse.
     */
    private ArrayList<FieldDefine> fieldDefines;
    /**
     * URLs taken from the config's tiles array, filled only on the attribute.json branch of init.
     */
    private ArrayList<String> tileUrls;
    /**
     * True when the config's s3m:StoreType extension is SingleFile; changes how .attribute paths
     * are built.
     */
    private boolean singleFile;
    /**
     * When it is an empty string, extraTiles requests are answered one tile at a time.
     */
    private String dataType;
    /**
     * Set only when the config extensions hold a TileStorageConnection XML; when set, single tile
     * requests read from storage instead of files.
     */
    private TileStorageManager tileStorageManager;
    /**
     * Filled by setClipRegions; when non-empty, file tiles that fail the intersection test return
     * no data.
     */
    private ArrayList<Geometry> clipRegions;
    /**
     * Loaded from the config path in init and passed to the clip intersection test.
     */
    private S3mInfo s3mInfo;

    /**
     * Does nothing when layer is null; each early return leaves the fields set so far in place and
     * the rest unset.
     */
    @Override
    public void init() {
        singleFile = false;
        String indexName = "indexData.dat";

        if (layer != null) {

            configPath = layer.dataConfigPath;
            s3mInfo = new S3mInfo();
            s3mInfo.load(configPath);
            // The config's folder anchors indexData.dat, attribute.json and every request path.
            String configFileFolder = (new File(configPath)).getParentFile().getAbsolutePath();

            File indexFile = new File(configFileFolder + "/" + indexName);
            File configFile = new File(configPath);

            String configStrContent = "";
            try {
                configStrContent = FileUtils.readFileToString(configFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An unreadable config leaves fieldDefines, tileUrls and dataType unset, while
                // configPath and s3mInfo are already assigned.
                return;
            }

            JSONObject jsonObject = null;
            // Invalid JSON skips the storage setup and leaves jsonObject null, so the
            // attribute.json branch below ends in its catch.
            if (JSON.isValid(configStrContent)) {
                jsonObject = JSON.parseObject(configStrContent);
                JSONObject extensions = jsonObject.getJSONObject("extensions");
                String storageConnectionXml = extensions.getString("TileStorageConnection");
                if (storageConnectionXml != null && !storageConnectionXml.isEmpty()) {
                    TileStorageConnection tileStorageConnection = new TileStorageConnection();
                    tileStorageConnection.fromXML(storageConnectionXml);
                    // The storage type is forced to MONGOOSG whatever the XML says.
                    tileStorageConnection.setStorageType(TileStorageType.MONGOOSG);
                    tileStorageManager = new TileStorageManager();
                    tileStorageManager.open(tileStorageConnection);
                }
            }

            // Without indexData.dat the field layout comes from attribute.json beside the config;
            // if that file is missing or unreadable init returns with no field definitions.
            if (!indexFile.exists()) { //For S3M models
                File attriFile = new File(configFileFolder + "/attribute.json");

                if (!attriFile.exists()) {
                    return;
                }

                String attriStr = "";
                try {
                    attriStr = FileUtils.readFileToString(attriFile, StandardCharsets.UTF_8);

                } catch (IOException e) {
                    return;
                }

                try {
                    AttributeJson attributeJson = JSON.parseObject(attriStr, AttributeJson.class);
                    // Only the first layer's fields are used; an empty layerInfos array throws
                    // into the catch below.
                    LayerInfo layerInfo = attributeJson.layerInfos[0];
                    ArrayList<FieldDefine> tmptFieldDefines = new ArrayList<>();
                    for (int i = 0; i < layerInfo.fieldInfos.length; i++) {
                        S3MBFieldInfo fieldInfo = layerInfo.fieldInfos[i];
                        FieldDefine fieldDefine = new FieldDefine();
                        fieldDefine.setFieldName(fieldInfo.name);
                        fieldDefine.setFieldLength(fieldInfo.size);
                        FieldType fieldType = null;
                        // Type names not listed leave fieldType null and the field is dropped, so
                        // fieldDefines can hold fewer entries than fieldInfos; geometry fields are
                        // stored as INT32.
                        switch (fieldInfo.type) {
                            case "bool":
                                fieldType = FieldType.BOOLEAN;
                                break;
                            case "int16":
                                fieldType = FieldType.INT16;
                                break;
                            case "int32":
                                fieldType = FieldType.INT32;
                                break;
                            case "float":
                                fieldType = FieldType.SINGLE;
                                break;
                            case "int64":
                                fieldType = FieldType.INT64;
                                break;
                            case "double":
                                fieldType = FieldType.DOUBLE;
                                break;
                            case "text":
                                fieldType = FieldType.TEXT;
                                break;
                            case "ntext":
                                fieldType = FieldType.WTEXT;
                                break;
                            case "wchar":
                                fieldType = FieldType.CHAR;
                                break;
                            case "date":
                                fieldType = FieldType.DATE;
                                break;
                            case "time":
                                fieldType = FieldType.TIME;
                                break;
                            case "timestamp":
                                fieldType = FieldType.DATETIME;
                                break;
                            case "longbinary":
                                fieldType = FieldType.LONGBINARY;
                                break;
                            case "geometry":
                                fieldType = FieldType.INT32;
                                break;
                            default:
                                break;
                        }
                        if (fieldType != null) {
                            fieldDefine.setFieldType(fieldType);
                            tmptFieldDefines.add(fieldDefine);
                        }
                    }
                    fieldDefines = tmptFieldDefines;

                    String configStr = "";
                    try {
                        configStr = FileUtils.readFileToString(new File(configPath), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        return;
                    }
                    // The config is read and parsed a second time here to get the store type from
                    // its extensions.
                    JSONObject s3mInfoJsonObj = JSON.parseObject(configStr);
                    JSONObject extensions = s3mInfoJsonObj.getJSONObject("extensions");
                    String storeType = extensions.getString("s3m:StoreType");
                    // dataType is read from the top-level config, not from extensions; a missing
                    // key leaves it null, which getDataByPath treats like a non-empty type.
                    dataType = jsonObject.getString("dataType");
                    if (storeType != null && storeType.equals("SingleFile")) {
                        singleFile = true;
                    }

                    // Each entry of the tiles array contributes its url in array order; a missing
                    // tiles array throws into the catch.
                    tileUrls = new ArrayList<>();
                    JSONArray tiles = jsonObject.getJSONArray("tiles");
                    for (int i = 0; i < tiles.size(); i++) {
                        JSONObject obj = tiles.getJSONObject(i);
                        String tileName = obj.getString("url");
                        tileUrls.add(tileName);
                    }
                } catch (Exception e) {
                    // Any failure in this branch clears fieldDefines, but tileUrls, dataType and
                    // singleFile keep whatever was set before the failure.
                    fieldDefines = null;

                    return;
                }

                return;
            }

            // With indexData.dat present, field definitions come from its FieldDefines XML
            // element; dataType and tileUrls are not set on this path.
            Document indexDoc = XMLTool.parse(indexFile);
            indexDoc.getDocumentElement().normalize();

            Element element = (Element) indexDoc.getElementsByTagName("FieldDefines").item(0);
            NodeList fieldDefineNodeList = element.getElementsByTagName("FieldDefine");

            ArrayList<FieldDefine> tmptFieldDefines = new ArrayList<>();

            try {
                for (int i = 0; i < fieldDefineNodeList.getLength(); i++) {
                    FieldDefine fieldDefine = new FieldDefine();
                    Element fieldDefineNode = (Element) fieldDefineNodeList.item(i);
                    fieldDefine.setFieldName(fieldDefineNode.getAttribute("Name"));
                    fieldDefine.setFieldLength(Integer.parseInt(fieldDefineNode.getAttribute("Size")));
                    FieldType fieldType = null;
                    // Numeric type codes map to FieldType; unlike the attribute.json branch, an
                    // unknown code still adds the field with a null type.
                    switch (Integer.parseInt(fieldDefineNode.getAttribute("Type"))) {
                        case 1:
                            fieldType = FieldType.BOOLEAN;
                            break;
                        case 2:
                            fieldType = FieldType.BYTE;
                            break;
                        case 3:
                            fieldType = FieldType.INT16;
                            break;
                        case 4:
                            fieldType = FieldType.INT32;
                            break;
                        case 16:
                            fieldType = FieldType.INT64;
                            break;
                        case 6:
                            fieldType = FieldType.SINGLE;
                            break;
                        case 7:
                            fieldType = FieldType.DOUBLE;
                            break;
                        case 127:
                            fieldType = FieldType.WTEXT;
                            break;
                        case 8:
                            fieldType = FieldType.DATE;
                            break;
                        case 22:
                            fieldType = FieldType.TIME;
                            break;
                        case 23:
                            fieldType = FieldType.DATETIME;
                            break;
                        case 10:
                            fieldType = FieldType.TEXT;
                            break;
                        case 18:
                            fieldType = FieldType.CHAR;
                            break;
                        case 11:
                            fieldType = FieldType.LONGBINARY;
                            break;
                        case 129:
                            fieldType = FieldType.JSONB;
                            break;
                        default:
                            break;
                    }
                    fieldDefine.setFieldType(fieldType);
                    tmptFieldDefines.add(fieldDefine);
                }
            } catch (Exception e) {
                fieldDefines = null;
            }

            fieldDefines = tmptFieldDefines;

            return;
        }
    }

    @Override
    public RealspaceDataResult getDataByIndex(RealspaceDataParam param) throws RealspaceException {
        throw new RealspaceException("UnSupported!");
    }

    /**
     * Always true, so requests go through getDataByPath.
     */
    protected boolean supportGetDataByPath(RealspaceDataParam param) {
        return true;
    }

    /**
     * Branches in order: .attribute with fields, raw .scvd file, extraTiles batch, then a single
     * tile from storage or file; any path that leaves the config folder returns a result with null
     * content.
     */
    public RealspaceDataResult getDataByPath(RealspaceDataParam param) {
        RealspaceDataResult result = new RealspaceDataResult();
        File parent = (new File(configPath)).getParentFile();
        // relativePath is resolved against the config folder and must stay inside it.
        File file = new File(parent, param.relativePath);
        if (!isInsideFolder(parent, file)) {
            result.dataContent = null;
            return result;
        }

        // Attribute requests need a non-empty fields list; an .attribute path without fields falls
        // through to the later branches.
        if ((param.fields != null) && (!param.fields.isEmpty()) && param.relativePath.endsWith(".attribute")) {
            String[] fields = param.fields.split(";");

            String path = file.getAbsolutePath();
            if (singleFile) {
                // For config /data/city.scp and relativePath Tile_0.attribute the single-file path
                // becomes /data/city\Tile_0.attribute, with a backslash before the relative part.
                String folderName = (new File(configPath)).getName().replaceAll(".scp", "");
                path = parent.getAbsolutePath().replaceAll("\\\\", "/") + "/" + folderName + "\\" + param.relativePath;
            }
            result.dataContent = Toolkit.extractAttributeValue(path, fieldDefines, fields, layer.cachePassword);

            return result;
        } else if (param.relativePath.endsWith(".scvd")) {
            try {
                // .scvd files are returned as stored, without the cache password; a read failure
                // yields null content.
                result.dataContent = FileUtils.readFileToByteArray(file);
            } catch (IOException e) {
                result.dataContent = null;
            }

            return result;
        }
        // 这里走新缓存接口
        if ((param.extraTiles != null) && (!param.extraTiles.isEmpty())) {
            // With an empty dataType each requested tile is read on its own from the config folder;
            // the reply is a count, one length per tile, then all tile bytes.
            if (dataType != null && dataType.isEmpty()) {
                // Two tiles of 10 and 0 bytes give 4 + 2*4 + 10 = 22 bytes: count 2, lengths 10
                // and 0, then the 10 tile bytes.
                String[] tileList = param.extraTiles.split(";");
                byte[] tileCounts = intToBytes(tileList.length);
                byte[] tileAllBytes = ArrayUtils.EMPTY_BYTE_ARRAY;
                for (int i = 0; i < tileList.length; i++) {
                    File tileFile = new File(parent, tileList[i]);
                    // One tile path outside the folder discards the whole batch.
                    if (!isInsideFolder(parent, tileFile)) {
                        result.dataContent = null;
                        return result;
                    }
                    byte[] tileBytes = Toolkit.extractCacheFile2(tileFile.getAbsolutePath(), layer.cachePassword);
                    // A missing or empty tile still gets a zero length entry, so the lengths stay
                    // aligned with the requested order.
                    if (tileBytes == null || tileBytes.length == 0) {
                        tileBytes = new byte[0];
                    }
                    tileCounts = ArrayUtils.addAll(tileCounts, intToBytes(tileBytes.length));
                    tileAllBytes = ArrayUtils.addAll(tileAllBytes, tileBytes);
                }
                result.dataContent = ArrayUtils.addAll(tileCounts, tileAllBytes);
                return result;
            }

            // Other dataTypes read a batch from a folder named after the config file beside the
            // requested file, e.g. /data/Tiles/city for relativePath Tiles/x.s3mb and config
            // city.scp.
            String folderName = (new File(configPath)).getName().replaceAll(".scp", "");
            String path = file.getParentFile().getAbsolutePath().replaceAll("\\\\", "/") + "/" + folderName;

            String postfix = "";
            // postfix runs from the first dot of relativePath, e.g. .s3mb for Tile_0.s3mb; with no
            // dot, names get no suffix.
            if (param.relativePath.indexOf(".") != -1) {
                postfix = param.relativePath.substring(param.relativePath.indexOf("."));
            }

            String allTextures = "";

            // -1 asks for the whole folder, sent as the folder path with a trailing backslash and
            // no names.
            if (param.extraTiles.equals("-1")) {
                allTextures = path + "\\";
            } else {
                String[] tileNames = param.extraTiles.split(";");
                StringBuilder tileNamesRes = new StringBuilder();
                String tileName = "";
                for (int i = 0; i < tileNames.length; i++) {
                    tileName = tileNames[i];
                    if (!isInsideFolder(new File(path), new File(path, tileName))) {
                        result.dataContent = null;
                        return result;
                    }
                    // Tex names with at least two underscores get the postfix inserted before each
                    // later part: Tex_1_2 with .s3mb becomes Tex#1#2, then Tex_1#2, then
                    // Tex_1.s3mb#2; other names such as Tile_0 become Tile_0.s3mb.
                    if (tileName.startsWith("Tex") && (tileName.split("_").length > 2)) {
                        tileName = tileName.replaceAll("_", "#").replaceFirst("#", "_").replace("#", postfix + "#");
                    } else {
                        tileName = tileName + postfix;
                    }
                    tileNamesRes.append(tileName);
                    tileNamesRes.append(";");
                }
                // The name list keeps a trailing semicolon after its last entry.
                allTextures = path + "\\" + tileNamesRes.toString();
            }

            byte[] tileBytes = Toolkit.extractCacheFiles2(allTextures, layer.cachePassword);
            result.dataContent = tileBytes;
            return result;
        }



        if (tileStorageManager != null) {
            // The storage key drops everything up to the first slash, e.g. root/a/b.s3mb gives
            // a/b.s3mb; a path with no slash is used whole.
            String key = param.relativePath.substring(param.relativePath.indexOf("/") + 1, param.relativePath.length());
            // 这里走新缓存接口
            byte[] tmptdataContent = CacheProcessTools.extractCacheFile(tileStorageManager,0, key);
            result.dataContent = tmptdataContent;
        } else {
            // 这里走新缓存接口
            String path = file.getAbsolutePath();
            // With clip regions set, a tile that CacheProcessor3D.intersect rejects returns null
            // content instead of bytes.
            if (clipRegions != null && clipRegions.size() > 0) {
                if (CacheProcessor3D.intersect(s3mInfo, path, clipRegions, new ClipParameter())) { //裁剪的部分存在要下载范围内的内容
                    result.dataContent = Toolkit.extractCacheFile2(path, layer.cachePassword);
                } else  {
                    result.dataContent = null;
                }
            } else {
                result.dataContent = Toolkit.extractCacheFile2(path, layer.cachePassword);
            }
        }

        return result;
    }

    /**
     * Regions are converted and appended, so repeated calls accumulate; nothing here clears
     * earlier regions.
     */
    public void setClipRegions(ArrayList<com.torrerio.services.components.commontypes.Geometry> clipRegions) {
        if (this.clipRegions == null) {
            this.clipRegions = new ArrayList<>();
        }
        for (int i = 0; i < clipRegions.size(); i++) {
            this.clipRegions.add(CommontypesConversion.getUGOGeometry(clipRegions.get(i)));
        }
    }

    /**
     * Per-file check taking the data file and its relative path; the one implementation here
     * accepts everything.
     */
    private interface SufficAllowed {
        boolean isSufficAllowed(File file, String relativePath);
    }

    private class EverythingAllowed implements SufficAllowed {
        @Override
        public boolean isSufficAllowed(File dataFile, String relativePath) {
            //Do nothing here.

            return true;
        }
    }

    /**
     * Compares canonical paths, so .. segments are resolved before the check, and the added
     * separator keeps a sibling such as /data/city2 from passing as inside /data/city. A null
     * folder means the current directory, and a path that cannot be resolved is rejected.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = (folder == null ? new File("") : folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Little-endian: 258 becomes bytes 02 01 00 00, least significant byte first.
     */
    private byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];

        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value>>8) & 0xFF);
        src[2] = (byte) ((value>>16) & 0xFF);
        src[3] = (byte) ((value>>24) & 0xFF);

        return src;
    }
}
