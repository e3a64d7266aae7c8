/*
 * Builds a realspace provider over a local cache config file. init reads
 * LocalRealspaceProviderSetting, registers a tile source chosen by the file's extension, and then
 * calls setupCache. setupCache picks the data reader, layer name, dataType and scene infos. When
 * clip regions are given, it uses a clipped copy of the config, kept in a clipRegions folder keyed
 * by the regions' hash, instead of the original. tileset, fileOperater, cacheRealspaceDataReader,
 * sceneInfos and layer3d belong to AbstractCacheRealspaceProvider.
 */
package com.torrerio.services.providers;

import com.torrerio.data.processing.TerrainCacheInfo;
import com.torrerio.data.processing.TerrainCacheType;
import com.torrerio.realspace.threeddesigner.CacheProcessor3D;
import com.torrerio.realspace.threeddesigner.ClipParameter;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.DefaultFileOperater;
import com.torrerio.services.providers.util.DynamicLocalRealspaceDataReaderImpl;
import com.torrerio.services.providers.util.LocalDynamicTinUnionRealspaceDataReaderImpl;
import com.torrerio.services.providers.util.LocalImageRealspaceDataReaderImpl;
import com.torrerio.services.providers.util.LocalRealspaceDataReaderImpl;
import com.torrerio.services.providers.util.LocalTinRealspaceDataReaderImpl;
import com.torrerio.services.tilesource.OSGBTileSourceInfo;
import com.torrerio.services.tilesource.RealspaceImageTileSourceInfo;
import com.torrerio.services.tilesource.TerrainTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.UUID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class LocalRealspaceProvider extends AbstractCacheRealspaceProvider {

    @Override
    protected void init(ProviderContext context) {
        LocalRealspaceProviderSetting tempsetting = context
                .getConfig(LocalRealspaceProviderSetting.class);
        if (tempsetting == null) {
            throw new IllegalArgumentException("The tempsetting argument cannot be null");
        }
        providerContext = context;
        cacheKey = tempsetting.getCacheKey();
        TileSourceInfo info = null;
        // Only .scp, .sct and .sci3d register a tile source. Any other extension leaves tileset
        // unset, but setupCache still runs.
        if (tempsetting.getConfigFile().endsWith(".scp")) {
            info = new OSGBTileSourceInfo(tempsetting.getConfigFile());
        } else if (tempsetting.getConfigFile().endsWith(".sct")) {
            info = new TerrainTileSourceInfo(tempsetting.getConfigFile());
        } else if (tempsetting.getConfigFile().endsWith(".sci3d")) {
            info = new RealspaceImageTileSourceInfo(tempsetting.getConfigFile());
        }
        if (info != null) {
            // The info is stored under a fresh UUID key, then fetched back for this provider, and
            // the tileset with the empty name is taken.
            TileSourceContainer.getInstance().put(UUID.uuid(), info);
            tileset = TileSourceContainer.getInstance()
                    .get(info, this)
                    .getTileset("");
        }

        setupCache(tempsetting.getConfigFile(), tempsetting.getClipRegion(),
                tempsetting.getScenesPath());
    }

    private void setupCache(String cacheFilePath, GeoRegion3D[] clipRegion, String scenePath) {
        String configFile = cacheFilePath;
        fileOperater = new DefaultFileOperater();
        // this.configFile starts as the original path and is swapped for the clip config when
        // regions exist, while cacheFilePath keeps the original.
        this.configFile = configFile;
        String fileName = null;
        if (clipRegion != null) {
            // Objects.hash of a single int gives 31 plus that int, so the key depends only on
            // Arrays.hashCode of the regions, and equal region arrays share one clip folder.
            int clipRegionHashCode = Objects.hash(Arrays.hashCode(clipRegion));
            ArrayList<com.torrerio.data.Geometry> geometries = convertGeometries(clipRegion);
            String clipConfigFile = getClipConfigPath(configFile, clipRegionHashCode);
            ClipParameter clipParameter = new ClipParameter();
            // An existing clip.scp is reused without clipping again. Otherwise clipConfigFile must
            // report success, or the regions are rejected.
            if (!new File(clipConfigFile).exists()
                    && !CacheProcessor3D.clipConfigFile(clipConfigFile, configFile, geometries,
                            clipParameter)) {
                throw new IllegalArgumentException("clip regions illegal");
            }
            this.configFile = clipConfigFile;
            fileName = fileOperater.getFileName(this.configFile);
            // The layer name is the file name before its last dot, so "city.scp" gives "city". A
            // name without a dot makes substring throw.
            layerName = fileName.substring(0, fileName.lastIndexOf("."));
            // Clipped data always gets the dynamic reader, built from the clip config, the
            // original config and the geometries, whatever the original extension.
            cacheRealspaceDataReader = new DynamicLocalRealspaceDataReaderImpl(layerName,
                    this.configFile, cacheFilePath, geometries);
        } else {
            fileName = fileOperater.getFileName(this.configFile);
            layerName = fileName.substring(0, fileName.lastIndexOf("."));
            // The union reader is used only when the terrain info loads and reports MULTITIN. A
            // failed load or any other type falls back to the single TIN reader.
            if (fileName.endsWith("sct")) {
                TerrainCacheInfo tempInfo = new TerrainCacheInfo();
                boolean flag = tempInfo.load(cacheFilePath);
                if (flag) {
                    if (tempInfo.getType()
                            .equals(TerrainCacheType.MULTITIN)) {
                        cacheRealspaceDataReader = new LocalDynamicTinUnionRealspaceDataReaderImpl(
                                layerName, this.configFile);
                    } else {
                        cacheRealspaceDataReader = new LocalTinRealspaceDataReaderImpl(layerName,
                                this.configFile);
                    }
                } else {
                    cacheRealspaceDataReader = new LocalTinRealspaceDataReaderImpl(layerName,
                            this.configFile);
                }
            } else if (fileName.endsWith("sci3d")) {
                cacheRealspaceDataReader = new LocalImageRealspaceDataReaderImpl(layerName,
                        this.configFile);
            } else {
                cacheRealspaceDataReader = new LocalRealspaceDataReaderImpl(layerName,
                        this.configFile);
            }
        }
        // This is the text after the last dot, and it picks dataType below. With clipping the file
        // is clip.scp, so the type is always OSGB.
        String typeName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        sceneInfos = new ArrayList<>();
        // When a scene path is set, its bytes are read through the chosen reader, decoded with the
        // platform charset and parsed into sceneInfos, replacing the default scene built below.
        boolean isSetScene = StringUtils.isNotEmpty(scenePath);
        if (isSetScene) {
            String jsonData = null;
            jsonData = new String(cacheRealspaceDataReader.getFileBytesByPath(scenePath));
            sceneInfos = getSceneInfoFromJson(jsonData);
        }
        if (typeName.equals("scp")) {
            dataType = RealspaceDataType.OSGB;
            if (!isSetScene) {
                sceneInfos.add(initSceneInfo(this.configFile));
            }
        } else if (typeName.equals("sct")) {
            dataType = RealspaceDataType.DEM;
            if (!isSetScene) {
                sceneInfos.add(initSceneInfoForDEM(this.configFile));
                // layer3d goes to the reader only when no scene path was set, after the default
                // scene info has been built.
                cacheRealspaceDataReader.setLayer(layer3d);
            }
        } else {
            dataType = RealspaceDataType.IMG;
            if (!isSetScene) {
                sceneInfos.add(initSceneInfoForIMG(this.configFile));
                cacheRealspaceDataReader.setLayer(layer3d);
            }
        }
    }

    /**
     * Creates <parent>/clipRegions/clip<hash>/ if it is missing and returns the absolute path of
     * clip.scp inside it. For example, parent /data and hash 42 give
     * /data/clipRegions/clip42/clip.scp, and a negative hash gives a folder such as clip-17. The
     * file itself is not created here.
     */
    private String getClipConfigPath(String configFile, int hashcode) {
        File file = new File(configFile);
        String fileparent = file.getParent() + '/' + "clipRegions" + '/';
        File dirs = new File(fileparent);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File dir = new File(fileparent + "clip" + hashcode);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + '/' + "clip.scp";

    }

    /**
     * Rejects a null or empty array, and any element CommontypesConversion cannot convert, so the
     * result has one geometry per input, in the same order.
     */
    private ArrayList<com.torrerio.data.Geometry> convertGeometries(Geometry[] geometries) {
        if (geometries == null) {
            throw new IllegalArgumentException("geometries can not be null");
        }
        if (geometries.length == 0) {
            throw new IllegalArgumentException("geometries can not be empty");
        }
        ArrayList<com.torrerio.data.Geometry> UGOGeometries = new ArrayList<>();
        for (int i = 0; i < geometries.length; i++) {
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometries[i]);
            if (ugoGeometry == null) {
                throw new IllegalArgumentException("ModelBuilder3D.convert.geometries.illegalElement");
            }
            UGOGeometries.add(ugoGeometry);
        }
        return UGOGeometries;
    }
}
