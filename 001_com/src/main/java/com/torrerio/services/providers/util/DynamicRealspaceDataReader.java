/*
 * Base for readers that produce realspace data from a workspace on demand. It resolves DatasetInfo
 * entries to workspace datasets, turns a tile's row, column and scale into bounds, converts
 * rectangles into closed polygons, and keeps one opened MapCacheFile per config path. The scene
 * type chooses the projection type that callers get.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.Tile;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.SceneType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.TileTool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public abstract class DynamicRealspaceDataReader extends UGOAbstractRealspaceDataReader {
    protected SceneType scenetype;
    protected Workspace workspace;

    protected static final StorageType DEFAULTSTORAGETYPE = StorageType.Original;
    protected static final int DEFAULTIMAGESAMPLESIZE = 256;
    protected static final int DEFAULTTERRAINSAMPLESIZE = 128;
    protected static final double DEFAULT_DPI = 96;
    /**
     * Shared by all callers of getMapCacheFile; each config path is opened once and the instance
     * is reused.
     */
    private Map<String, MapCacheFile> mapCacheFiles = new HashMap<String, MapCacheFile>();

    public DynamicRealspaceDataReader(Workspace workspace) {
        this.workspace = workspace;
    }

    public void setScenetype(SceneType scenetype) {
        this.scenetype = scenetype;
    }

    /**
     * Search order: a dataset whose name matches, then a vector dataset's child with that name,
     * then a lookup by name in the datasource. Incomplete info throws; a missing workspace or
     * datasource gives null.
     */
    protected Dataset getDataset(com.torrerio.services.components.commontypes.DatasetInfo datasetInfo) {
        if (datasetInfo != null && datasetInfo.dataSourceName != null && datasetInfo.name != null) {
            if (workspace == null) {
                return null;
            }
            Datasource datasource = workspace.getDatasources().get(datasetInfo.dataSourceName);
            if (datasource == null) {
                return null;
            } else {
                for (int i = 0; i < datasource.getDatasets().getCount(); i++) {
                    Dataset dataset = datasource.getDatasets().get(i);
                    if (dataset.getName().equals(datasetInfo.name)) {
                        return dataset;
                    } else if (dataset instanceof DatasetVector) {
                        DatasetVector datasetVector = (DatasetVector) dataset;
                        if (datasetVector.getChildDataset() != null && datasetVector.getChildDataset().getName().equals(datasetInfo.name)) {
                            return ((DatasetVector) dataset).getChildDataset();
                        }
                    }
                }
                return datasource.getDatasets().get(datasetInfo.name);
            }
        } else {
            throw new IllegalArgumentException("datasetInfo not valid");
        }
    }

    /**
     * Converts the scale to a resolution at the given dpi and map unit, then gets a square tile of
     * sampleSize pixels at the index. The bounds are also stored back into dataInfo.bounds.
     */
    protected Rectangle2D getTileBounds(RealspaceDataParam dataInfo, double originX, double originY, Unit mapUnit,
                                        int sampleSize, double dpi) {
        com.torrerio.services.components.commontypes.Point2D origin = new com.torrerio.services.components.commontypes.Point2D(originX, originY);
        dataInfo.bounds = TileTool.getBounds(dataInfo.xIndex, dataInfo.yIndex, TileTool.scaleToResolution(dataInfo.scale, dpi, mapUnit), sampleSize, sampleSize, origin);
        return CommontypesConversion.getUGORectangle2D(dataInfo.bounds);
    }

    /**
     * Builds a closed ring of five points that starts and ends at the bottom-left corner, going
     * through top-left, top-right and bottom-right.
     */
    protected GeoRegion rectangle2DToRegion(Rectangle2D rectangle2D) throws RealspaceException {
        Point2Ds points = new Point2Ds();
        points.add(new com.torrerio.data.Point2D(rectangle2D.getLeft(), rectangle2D.getBottom()));
        points.add(new com.torrerio.data.Point2D(rectangle2D.getLeft(), rectangle2D.getTop()));
        points.add(new com.torrerio.data.Point2D(rectangle2D.getRight(), rectangle2D.getTop()));
        points.add(new com.torrerio.data.Point2D(rectangle2D.getRight(), rectangle2D.getBottom()));
        points.add(new com.torrerio.data.Point2D(rectangle2D.getLeft(), rectangle2D.getBottom()));
        return new GeoRegion(points);
    }

    /**
     * The check is repeated inside the synchronized block because another thread may have opened
     * and stored the same path after the first check.
     */
    protected MapCacheFile getMapCacheFile(String configFilePath) {
        if (mapCacheFiles.containsKey(configFilePath)) {
            return mapCacheFiles.get(configFilePath);
        } else {
            synchronized (mapCacheFiles) {
                if (mapCacheFiles.containsKey(configFilePath)) {
                    return mapCacheFiles.get(configFilePath);
                } else {
                    MapCacheFile mapCacheFile = new MapCacheFile();
                    mapCacheFile.open(configFilePath);
                    mapCacheFiles.put(configFilePath, mapCacheFile);
                    return mapCacheFile;
                }
            }
        }
    }

    /**
     * Only the first tile is used; null is returned when there are no tiles or that tile's data is
     * empty.
     */
    protected RealspaceDataResult readFromCache(MapCacheFile mapCacheFile, RealspaceDataParam realspaceDataParam,
                                                Rectangle2D queryBounds) throws RealspaceException {
        Tile[] tiles = mapCacheFile.getTiles(queryBounds, realspaceDataParam.scale);
        if (ArrayUtils.isNotEmpty(tiles) && ArrayUtils.isNotEmpty(tiles[0].getData())) {
            return getDataResultByByteData(tiles[0].getData(), realspaceDataParam);
        }
        return null;
    }

    /**
     * GLOBE maps to longitude/latitude, every other scene type to a non-earth system, and an unset
     * type to null.
     */
    protected PrjCoordSysType getPrjCoordSysType() {
        if (this.scenetype == null) {
            return null;
        }

        switch (this.scenetype) {
            case GLOBE:
                return PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
            default:
                return PrjCoordSysType.PCS_NON_EARTH;
        }
    }
}
