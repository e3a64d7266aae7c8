/*
 * Serves one GeoPackage file as maps. All feature tables become sub-layers of a single queryable
 * map named after the file, and each tile table becomes its own tile map. initSupportedMapNames
 * opens the file and builds a JDBC data store and query helper over the package's data source. It
 * also fills the per-map tables (parameters, resolutions, tile entries) and a per-table coordinate
 * system map that later calls read. Queries are accepted only on the feature map and all go
 * through queryFeatures, which pages results across tables. Image calls are accepted only on tile
 * maps, whose tiles are read at the zoom level whose pixel size matches the requested resolution.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.AxisPositiveDirection;
import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.GeoPackageMapLayer;
import com.torrerio.services.components.commontypes.GeoPackageSubLayer;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.providers.resource.GPKGResource;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsMapProviderTools;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geopkg.FeatureEntry;
import org.geotools.geopkg.GeoPackage;
import org.geotools.geopkg.GeoPkgDialect;
import org.geotools.geopkg.TileEntry;
import org.geotools.geopkg.TileMatrix;
import org.geotools.geopkg.TileReader;
import org.geotools.jdbc.JDBCDataStore;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.slf4j.cal10n.LocLogger;

public class GeoPackageMapProvider extends LocalTileProviderBase {

    /**
     * File name up to its last dot, for example "city" for "city.gpkg"; it names the feature map
     * and follows "@" in every sub-layer name.
     */
    private String baseName;

    private GeoPackage geoPackage;

    /**
     * Set in openGeoPackage; getResource, applyDefaultExpectCount, getOrigin, parseAxisDirection
     * and createDefaultCoordSys all read it, so they need the package opened first.
     */
    private GeoPackageMapProviderSetting setting;
    
    /**
     * Coordinate system of the feature map; query geometries and bounds arrive in it and are
     * converted to each table's own system, and results are requested in it.
     */
    private com.torrerio.services.components.commontypes.PrjCoordSys prjCoordSys;

    private JDBCDataStore dataStore;
    
    private GeoToolsQueryHelper queryHelper;
    
    /**
     * RIGHTUP makes getTileImage flip the requested tile row before reading.
     */
    private AxisPositiveDirection axisDirection;

    /**
     * Static, so every instance shares it; it supplies the localized messages for exceptions and
     * log lines.
     */
    private static TypedResourceManager<GPKGResource> resourceManager = new TypedResourceManager<GPKGResource>(GPKGResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(GeoPackageMapProvider.class, resourceManager);

    /**
     * Screen resolution used for every resolution-to-scale conversion here.
     */
    private static final double screenDpi = 96;
    /**
     * Fallback page size when neither the request nor the setting gives a positive count.
     */
    private static final int defaultExpectCount = 1000;
    
    /**
     * Keyed by bare table name, without the "@" suffix, and filled from each table's SRID.
     */
    private Map<String, com.torrerio.services.components.commontypes.PrjCoordSys> featureCoordSysByTable;

    /**
     * Holds the feature map and every tile map by name; initDefaultMapParameter returns this same
     * map object.
     */
    private Map<String, MapParameter> mapParameters;

    /**
     * For each tile map, the x pixel size of each tile matrix in the order the tile entry lists
     * them; index 0 sets the map's starting scale and view.
     */
    private Map<String, double[]> resolutionsByMap;

    /**
     * Whether a name is a key here is what isTileMap tests, and that decides which operations a
     * map allows.
     */
    private Map<String, TileEntry> tileEntriesByMap;


    /**
     * All fields stay null until initSupportedMapNames runs openGeoPackage.
     */
    public GeoPackageMapProvider() {
    }


    public GeoPackageMapProvider(GeoPackageMapProviderSetting providerSetting) {
        super(providerSetting);
    }

    /**
     * 打开GeoPackage文件
     */
    private void openGeoPackage() {
        GeoPackageMapProviderSetting providerSetting = (GeoPackageMapProviderSetting) getMapProviderSetting();
        // Missing settings or a blank path stop opening with a GeoPackageException before any file
        // is touched.
        if (providerSetting == null || StringUtils.isBlank(providerSetting.getFilePath())) {
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_INIT_SETTINGNULL));
        }
        // The setting must be stored before createDefaultCoordSys and parseAxisDirection run,
        // because both read it.
        this.setting = providerSetting;
        this.prjCoordSys = this.createDefaultCoordSys();
        File geoPackageFile = new File(setting.getFilePath());

        try {
            geoPackage = new GeoPackage(geoPackageFile);
            // The data store is wired to the package's own data source with the GeoPackage SQL
            // dialect, so the query helper can read feature tables through JDBC.
            dataStore = new JDBCDataStore();
            dataStore.setFeatureFactory(CommonFactoryFinder.getFeatureFactory(null));
            dataStore.setDataSource(geoPackage.getDataSource());
            GeoPkgDialect dialect = new GeoPkgDialect(dataStore);
            dataStore.setSQLDialect(dialect);
            queryHelper = new GeoToolsQueryHelper(dataStore);
            // The file name must contain a dot; "city.gpkg" gives "city".
            baseName = geoPackageFile.getName().substring(0, geoPackageFile.getName().lastIndexOf("."));
            // An unknown axis direction in the setting throws here and aborts opening.
            this.axisDirection = this.parseAxisDirection();
            featureCoordSysByTable = new HashMap<>();
            mapParameters = new HashMap<>();
            resolutionsByMap = new HashMap<>();
            tileEntriesByMap = new HashMap<>();
            List<FeatureEntry> features;
            // A failure while listing feature tables or tile tables counts as having none of that
            // kind, so the other kind can still be served.
            try {
                features = geoPackage.features();
            } catch (IOException e) {
                features = new ArrayList<>();
            }
            List<TileEntry> tiles;
            try {
                tiles = geoPackage.tiles();
            } catch (IOException e) {
                tiles = new ArrayList<>();
            }
            
            // Feature maps are registered before tile maps so that registerTileMaps can see the
            // feature map's name and avoid overwriting it.
            if (features.size() > 0) {
                registerFeatureMaps(features);
            }
            if (tiles.size() > 0) {
                registerTileMaps(tiles);
            }
        } catch (IOException e) {
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_INIT_FAILED, e.getMessage()), e);
        }

    }

    /**
     * Turns each tile table into its own map with one layer, a fixed scale list taken from its
     * tile matrices, and binary output.
     */
    private void registerTileMaps(List<TileEntry> tiles) {
        for (TileEntry entry : tiles) {
            String name = entry.getTableName();
            // A tile table named like the file (ignoring case) is renamed only when that exact
            // name is already the feature map's key; for example, a tile table "city" in
            // "city.gpkg" that also has feature tables becomes "city_map".
            if (StringUtils.equalsIgnoreCase(name, baseName) && mapParameters.keySet().contains(name)) {
                name = name + "_map";
            }

            tileEntriesByMap.put(name, entry);
            MapParameter tilesetmp = new MapParameter(name);

            Style background = new Style();
            background.fillGradientMode = FillGradientMode.NONE;
            tilesetmp.backgroundStyle = background;

            PrjCoordSys prjCoordsys = null;
            // A non-positive SRID gets a plane metre system instead of a looked-up one.
            if (entry.getSrid() <= 0) {
                prjCoordsys = new PrjCoordSys();
                prjCoordsys.name = "Plane coordinate system---m";
                prjCoordsys.coordUnit = Unit.METER;
                prjCoordsys.type = PrjCoordSysType.PCS_NON_EARTH;
                tilesetmp.prjCoordSys = prjCoordsys;
            } else {
                prjCoordsys = PrjCoordSysConversionTool.getPrjCoordSys(entry.getSrid());
            }

            tilesetmp.prjCoordSys = prjCoordsys;
            tilesetmp.coordUnit = tilesetmp.prjCoordSys.coordUnit;
            // The viewer is one tile in pixels.
            tilesetmp.viewer = new Rectangle(0, 0, tilePixWidth, tilePixHeight);
            tilesetmp.bounds = GeoToolsCommontypesConversion.getBounds(entry.getBounds(), tilesetmp.prjCoordSys);
            tilesetmp.center = tilesetmp.bounds.center();

            // X and y pixel sizes are compared as strings formatted by MBTilesUtil, so sizes that
            // format alike count as square pixels; a real difference aborts opening.
            List<TileMatrix> tileMatricies = entry.getTileMatricies();
            double[] resolutions = new double[tileMatricies.size()];
            for (int i = 0; i < tileMatricies.size(); i++) {
                if (!StringUtils.equals(MBTilesUtil.getResolutionString(tileMatricies.get(i).getXPixelSize()),
                        MBTilesUtil.getResolutionString(tileMatricies.get(i).getYPixelSize()))) {
                    throw new GeoPackageException(
                            resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_INIT_FAILED, "different XPixel YPixel"));
                } else {
                    resolutions[i] = tileMatricies.get(i).getXPixelSize();
                }
            }
            resolutionsByMap.put(name, resolutions);
            tilesetmp.visibleScalesEnabled = true;
            // Scales follow the matrix order, and the map starts at the first listed matrix.
            tilesetmp.visibleScales = toScales(resolutions, tilesetmp.coordUnit);
            tilesetmp.scale = tilesetmp.visibleScales[0];
            Point2D center = tilesetmp.center;
            // The starting view is a square one tile wide at the first resolution, centred on the
            // bounds; for example, resolution 10 with a 256-pixel tile gives 2560 units, from
            // center.x - 1280 to center.x + 1280 (and the same on y).
            double width = (resolutions[0]) * tilePixWidth;
            tilesetmp.viewBounds = new Rectangle2D(center.x - width / 2, center.y - width / 2, center.x + width / 2, center.y + width / 2);
            tilesetmp.customEntireBoundsEnabled = false;

            tilesetmp.description = "";
            tilesetmp.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            tilesetmp.returnType = ReturnType.BINARY;

            tilesetmp.cacheEnabled = true;

            // The single layer shares the map's name and bounds.
            tilesetmp.layers = new ArrayList<>();
            GeoPackageMapLayer layer = new GeoPackageMapLayer();
            layer.name = tilesetmp.name;
            layer.caption = layer.name;
            layer.bounds = new Rectangle2D(tilesetmp.bounds);
            layer.description = "GeoPackage layer";
            layer.visible = true;
            tilesetmp.layers.add(layer);
            this.mapParameters.put(tilesetmp.name, tilesetmp);
        }
    }
    
    /**
     * Gathers all feature tables into one map keyed by baseName, each table as a sub-layer with a
     * default grey style.
     */
    private void registerFeatureMaps(List<FeatureEntry> features) throws IOException {
        List<Rectangle2D> bounds = new ArrayList<>();
        LayerCollection subLayers = new LayerCollection();
        for (FeatureEntry entry : features) {
            GeoPackageSubLayer layer = new GeoPackageSubLayer();
            // For example, table "roads" in "city.gpkg" gives "roads@city"; queryFeatures splits
            // on "@" to get the table name back.
            layer.name = entry.getTableName() + "@" + this.baseName;
            // Table bounds come from the data store and are converted with the provider's
            // coordinate system.
            layer.bounds = GeoToolsCommontypesConversion.getBounds(dataStore.getFeatureSource(entry.getTableName()).getBounds(), prjCoordSys);
            bounds.add(layer.bounds);
            featureCoordSysByTable.put(entry.getTableName(), PrjCoordSysConversionTool.getPrjCoordSys(entry.getSrid()));
            Style style = new Style();
            style.markerSize = 0.5291666666666667; // equals 2 Pixels in 96DPI
            // Default styling is the same for every sub-layer: thin grey outlines with a light
            // grey fill.
            style.lineWidth = 0.2;
            style.lineColor = new Color(java.awt.Color.GRAY.getRed(), java.awt.Color.GRAY.getGreen(), java.awt.Color.GRAY.getBlue());
            style.fillForeColor = new Color(java.awt.Color.LIGHT_GRAY.getRed(), java.awt.Color.LIGHT_GRAY.getGreen(), java.awt.Color.LIGHT_GRAY.getBlue());
            layer.style = style ;
            subLayers.add(layer);
        }
        
        MapParameter param = new MapParameter(this.baseName);
        // Caching is turned off for this map, which is drawn from vector data rather than stored
        // tiles.
        param.cacheEnabled = false;
        param.prjCoordSys = prjCoordSys;
        param.coordUnit = param.prjCoordSys.coordUnit;
        param.visibleScalesEnabled = false;
        param.viewer = new Rectangle(0, 0, 256, 256);
        // Map bounds are the union of all table bounds; the caller only gets here with at least
        // one table.
        param.bounds = this.unionBounds(bounds);
        param.center = param.bounds.center();

        com.torrerio.services.components.commontypes.Point2D center = param.center;
        // The view is a square as wide as the bounds, centred on them, so its height ignores the
        // bounds' own height.
        double width = param.bounds.width();
        param.viewBounds = new Rectangle2D(center.x - width / 2, center.y - width / 2, center.x + width / 2,
                center.y + width / 2);

        // Scale comes from view width over 256 pixels at 96 DPI; for example, a 25600 m wide view
        // gives 100 m per pixel.
        param.scale = TileTool.resolutionToScale(param.viewBounds.width() / param.viewer.getWidth(), screenDpi, param.coordUnit);

        // returnImage false lets getMapImage pass this map through to the base class instead of
        // rejecting it.
        param.returnImage = false ;
        
        GeoPackageMapLayer geoPackageMapLayer = new GeoPackageMapLayer(this.baseName);
        geoPackageMapLayer.bounds = param.bounds;
        geoPackageMapLayer.caption = geoPackageMapLayer.name;
        geoPackageMapLayer.visible = true;
        
        geoPackageMapLayer.subLayers = subLayers;
        param.layers = new ArrayList<>(1);
        param.layers.add(geoPackageMapLayer);
        
        mapParameters.put(this.baseName, param);
    }
    
    /**
     * Merges the table bounds into one rectangle through Rectangle2D.union.
     */
    private Rectangle2D unionBounds(List<Rectangle2D> bounds) {
        return Rectangle2D.union(bounds.toArray(new Rectangle2D[bounds.size()]));
    }

    /**
     * Each null check lets dispose run after opening failed partway or never ran; it releases the
     * helper, then the data store, then the package.
     */
    @Override
    public void dispose() {
        if (queryHelper != null){
            queryHelper.dispose();
        }
        if (dataStore != null) {
            dataStore.dispose();
        }
        if (geoPackage != null) {
            geoPackage.close();
        }
    }

    /**
     * Returns the stored object itself, so changes made by a caller show up in later calls.
     */
    public MapParameter getMapParameter(String mapName) {
        return this.mapParameters.get(mapName);
    }

    public void clearCache(String mapName, Rectangle2D bounds) {
        throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED, "clearCache"));
    }


    /**
     * Only feature-map requests that ask for an image are rejected; tile maps, and requests with
     * returnImage false, go to the base class.
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        if (mapParameter.returnImage && !isTileMap(mapParameter.name)) {
            throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED, "getMapImage"));
        }
        return super.getMapImage(mapParameter, imageOutputOption);
    }

    /**
     * Only marker symbols are produced; any other resource type gives an empty string.
     */
    public String getResource(String mapName, ResourceParameter resourceParam) {
        if (!ResourceType.SYMBOLMARKER.equals(resourceParam.type)) {
            return "";
        }
        String url = "";
        // The file path is built from the map name, the type, a hash of width and height, the
        // style's hash and the format, so requests with the same size and style reuse one file.
        String path = String.format("resources/%s/%s/%d_%d.%s",
                mapName,
                resourceParam.type.toString(),
                new HashCodeBuilder().append(resourceParam.width).append(resourceParam.height).hashCode(),
                resourceParam.style.hashCode(),
                resourceParam.outputOption.format.toString());
        String outputSite = setting.getOutputSite();
        // Adds a trailing slash so the site and path join into one URL.
        if (!outputSite.endsWith("/")) {
            outputSite += "/";
        }

        url = String.format("%s%s", outputSite, path);
        File file = new File(Tool.getOutputPath(setting.getOutputPath()), path);
        // An existing file is returned as is, without redrawing.
        if (file.exists() && file.isFile()) {
            return url;
        } else {
            // If the folder cannot be created, the result is an empty string.
            if (!file.getParentFile().exists()) {
                try {
                    FileUtils.forceMkdir(file.getParentFile());
                } catch (IOException e) {
                    return "";
                }
            }
        }

        // The marker is a black filled oval covering the whole image, whatever the requested
        // style.
        BufferedImage buffimg = new BufferedImage(resourceParam.width, resourceParam.height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = buffimg.getGraphics();
        graphics.setColor(java.awt.Color.BLACK);
        graphics.fillOval(0, 0, resourceParam.width, resourceParam.height);

        try {
            // A write failure is only logged, and the URL is still returned.
            ImageIO.write(buffimg, resourceParam.outputOption.format.toString(), file);
        } catch (IOException e) {
            logger.error(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_GETRESOURCE_FAILED, e.getMessage()));
        }

        return url;
    }

    /**
     * Distance measuring is not offered by this provider.
     */
    public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParam) {
        throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED, "measureDistance"));
    }

    /**
     * Area measuring is not offered by this provider.
     */
    public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParam) {
        throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED, "measureArea"));
    }

    /**
     * A positive distance makes queryFeatures buffer the geometry and use intersection.
     */
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance, QueryParameterSet  queryFeatureParam) {
        checkQueryable(mapName);
        return queryFeatures(geometry, distance, null, queryFeatureParam, null);
    }

    /**
     * Distance 0 with a mode given means the geometry is only converted, not buffered.
     */
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode, QueryParameterSet queryFeatureParam) {
        checkQueryable(mapName);
        return queryFeatures(geometry, 0, null, queryFeatureParam, spatialQueryMode);
    }

    /**
     * The bounds are converted to each table's system inside queryFeatures.
     */
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryFeatureParam) {
        checkQueryable(mapName);
        return queryFeatures(null, 0, bounds, queryFeatureParam, null);
    }

    /**
     * No geometry or bounds is passed, so only the parameter set filters the features.
     */
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryFeatureParam) {
        checkQueryable(mapName);
        return queryFeatures(null, 0, null, queryFeatureParam, null);
    }

    /**
     * Pages over tables in order, starting at startRecord and collecting up to expectCount
     * features. For example, with startRecord 5, expectCount 10 and tables of 3, 8 and 20
     * features: the first table only reduces the offset to 2, the second gives features 2 to 7 (6
     * of them, leaving 4), and the third gives features 0 to 3 and ends the page. The result has
     * currentCount 10 and totalCount 31.
     */
    private QueryResult queryFeatures(Geometry geometry, double distance, Rectangle2D bounds, QueryParameterSet queryFeatureParam, SpatialQueryMode spatialQueryMode) {
        // The default count is applied before standardize so a missing count is filled first.
        applyDefaultExpectCount(queryFeatureParam);
        queryFeatureParam.standardize();
        QueryResult queryResult = new QueryResult();
        QueryOption queryOption = queryFeatureParam.queryOption;
        int offset = queryFeatureParam.startRecord;
        int expectCount = queryFeatureParam.expectCount, totalCount = 0, currentCount = 0;
        // Stays true while the page still has room.
        boolean harfway = true;
        List<Recordset> recordsets = new ArrayList<Recordset>();
        for (QueryParameter queryParamater : queryFeatureParam.queryParams) {
            // Once the page is full, later tables are queried only when a total count is wanted;
            // they add to totalCount but give no recordset.
            if (!harfway && queryFeatureParam.ignoreTotalCount) {
                break;
            }
            try {
                Recordset currentRecordset = new Recordset();
                currentRecordset.datasetName = queryParamater.name;
                // 如果是子图层，取到真的layerName
                String layerName = queryParamater.name.split("@")[0];
                // Field descriptions are read only when attributes are requested.
                if (!queryOption.equals(QueryOption.GEOMETRY)) {
                    GeoToolsMapProviderTools.fillRecordset(currentRecordset, queryHelper.getFieldInfos(layerName, queryParamater.fields));
                }
                BoundsWithPrjCoordSys bwps = null;
                // Bounds are converted from the provider's system to the table's own system.
                if (bounds != null){
                    Rectangle2D tableBounds = CoordinateConversionTool.convert(bounds, this.prjCoordSys, featureCoordSysByTable.get(layerName));
                    bwps = new BoundsWithPrjCoordSys(tableBounds, featureCoordSysByTable.get(layerName));
                }
                Geometry queryGeometry = geometry;
                SpatialQueryMode queryMode = spatialQueryMode;
                // With a spatial mode, the geometry is converted as given. With no mode and a
                // positive distance, it is buffered in the provider's units, converted, and
                // queried by intersection. Otherwise it is passed unchanged.
                if (geometry != null){
                    if (spatialQueryMode != null){
                        queryGeometry = CoordinateConversionTool.convert(geometry, this.prjCoordSys, featureCoordSysByTable.get(layerName));
                    } else if (distance > 0){
                        queryGeometry = CoordinateConversionTool.convert(GeoPackageGeometryConversion.getGeometry( 
                                GeoPackageGeometryConversion.getJtsGeometry(geometry).buffer(distance)), this.prjCoordSys, featureCoordSysByTable.get(layerName));
                        queryMode = SpatialQueryMode.INTERSECT;
                    }
                }
                List<Feature> features = queryHelper.getFeature(
                        queryParamater, bwps, queryGeometry, queryMode, queryOption, prjCoordSys, 0, -1).features;
                // Counts every table that is reached, whether or not its features land on the
                // page.
                totalCount += features.size();
                if (harfway) {
                    // The whole table falls before the requested start, so it is skipped and only
                    // shrinks the offset; a table the start reaches gives a recordset, empty when
                    // nothing of it is on the page (one per queried layer, as the engine's provider).
                    if (offset > features.size()) {
                        offset -= features.size();
                    } else {
                        // For example, with offset 2, 8 features and 10 wanted, 6 are taken and 4
                        // are still wanted.
                        if (expectCount >= features.size() - offset) { // 已查到expectCount个
                            expectCount = expectCount - (features.size() - offset);
                            currentRecordset.features = features.subList(offset, features.size()).toArray(
                                    new Feature[features.size() - offset]);
                        } else {
                            // The page fills inside this table, so later tables give no
                            // recordsets.
                            currentRecordset.features = features.subList(offset, offset + expectCount).toArray(new Feature[expectCount]);
                            harfway = false;
                        }
                        offset = 0;
                        currentCount += currentRecordset.features.length;
                        recordsets.add(currentRecordset);
                    }
                }
            } catch (IOException e) {
                logger.error(e.getMessage());
            } catch (MismatchedDimensionException e) {
                logger.error(e.getMessage());
            } catch (FactoryException e) {
                logger.error(e.getMessage());
            } 
        }
        queryResult.currentCount = currentCount;
        queryResult.recordsets = recordsets.toArray(new Recordset[recordsets.size()]);
        queryResult.totalCount = totalCount;

        return queryResult;
    }

    /**
     * Default parameters cannot be replaced; they come only from the file.
     */
    public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
        throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED,
                "setDefaultMapParameter"));
    }

    /**
     * Returns the same stored object as getMapParameter.
     */
    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        return getMapParameter(mapName);
    }

    /**
     * Only tile maps can be viewed whole.
     */
    @Override
    public MapImage viewEntire(String targetPrjCoordSys, MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        if (!isTileMap(mapParameter.name)) {
            throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_MAP_NOTSUPPORTED,
                    mapParameter.name, "viewEntire"));
        }
        return super.viewEntire(targetPrjCoordSys, mapParameter, imageOutputOption);
    }

    /**
     * Only tile maps can give an overview.
     */
    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        if (!isTileMap(mapParameter.name)) {
            throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_MAP_NOTSUPPORTED,
                    mapParameter.name, "getOverview"));
        }
        return super.getOverview(mapParameter, imageOutputOption);
    }

    /**
     * Requires a positive distance. Fetches up to 100000 features with attributes and geometry
     * within the buffered geometry, starting from the first record. handleQueryResult then gets
     * the caller's expectCount and query option.
     */
    public QueryResult findNearest(String mapName, Geometry geometry, double distance, QueryParameterSet queryParam) {
        checkQueryable(mapName);
        if (distance <= 0){
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_FINDNEAREST_ILLMAXDISTANCE));
        }
        applyDefaultExpectCount(queryParam);
        int expectCount = queryParam.expectCount;
        // The candidate search settings go into a new set built from the caller's, so the caller's
        // own options stay as given.
        QueryParameterSet queryParam0 = new QueryParameterSet(queryParam);
        queryParam0.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
        queryParam0.startRecord = 0;
        queryParam0.expectCount = 100000;
        queryParam0.ignoreTotalCount = true;
        QueryResult result = queryFeatures(geometry, distance, null, queryParam0, null);
        return GeoToolsMapProviderTools.handleQueryResult(result, geometry, expectCount, queryParam.queryOption);
    }

    /**
     * Tile maps support only MapImage. The feature map supports the listed query, grid, vector
     * tile and symbol capabilities, but not MapImage. Any other capability is false for both.
     */
    @Override
    public boolean support(String mapName, MapCapability capability) {
        boolean tiled = false ;
        if (isTileMap(mapName)){
            tiled = true ;
        } 
        if (MapCapability.UTFGrid.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.VectorTile.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.BoundsQuery.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.DistanceQuery.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.FindNearest.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.SpatialQuery.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.SqlQuery.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.KeywordsQuery.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.Symbol.equals(capability)) {
            return !tiled;
        }
        if (MapCapability.MapImage.equals(capability)) {
            return tiled;
        }
        return false;
    }
    
    /**
     * A positive request count is kept; otherwise the setting's count is used if positive, else
     * 1000. For example, request 0 with setting 50 gives 50.
     */
    private void applyDefaultExpectCount(QueryParameterSet queryFeatureParam) {
        if (queryFeatureParam.expectCount <= 0) {
            queryFeatureParam.expectCount = setting.getQueryExpectCount() <= 0 ? defaultExpectCount
                    : setting.getQueryExpectCount();
        }
    }
    
    /**
     * Only the feature map passes, since the name must be registered and not a tile map; a file
     * without feature tables accepts no query.
     */
    private void checkQueryable(String mapName) {
        if (StringUtils.isBlank(mapName) || !mapParameters.keySet().contains(mapName)) {
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_QUERY_WRONGMAPNAME));
        }
        if (isTileMap(mapName)) {
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_MAP_NOTSUPPORTED, mapName, "query"));
        }
    }

    /**
     * Tile size comes from the matrix matching the resolution, or the default tile size when none
     * matches, together with this map's origin and resolution list.
     */
    protected byte[] outputImage(MapParameter param, ImageOutputOption option, double resolution) {
        TileMatrix matrix = findTileMatrix(tileEntriesByMap.get(param.name), resolution);
        if (matrix == null) {
            return outputImage(param, option, resolution, getOrigin(param.name), tilePixWidth, tilePixHeight,
                    resolutionsByMap.get(param.name));
        } else {
            return outputImage(param, option, resolution, getOrigin(param.name), matrix.getTileWidth(), matrix.getTileHeight(),
                    resolutionsByMap.get(param.name));
        }
    }

    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileParam) {
        TileEntry entry = tileEntriesByMap.get(tileParam.mapName);
        // A resolution with no matching matrix gives a blank tile instead of an error.
        int zoomLevel = getZoomLevel(entry, tileParam.resolution);
        if (zoomLevel < 0) {
            return TileTool.getBlankImageByte("", tilePixWidth, tilePixHeight, tileParam.outputOption.transparent);
        }
        TileReader reader = null;
        byte[] tileData = null;
        try {
            int tileY = tileParam.y;
            // For RIGHTUP, row y is read as -(y + 1); for example, row 0 becomes -1 and row 3
            // becomes -4.
            if (axisDirection.equals(AxisPositiveDirection.RIGHTUP)) {
                tileY = -(tileY + 1);
            }
            // The reader is limited to a single tile at that zoom, column and row.
            reader = geoPackage.reader(entry, zoomLevel, zoomLevel, tileParam.x, tileParam.x, tileY, tileY);
            if (reader == null) {
                return TileTool.getBlankImageByte("", tilePixWidth, tilePixHeight, tileParam.outputOption.transparent);
            }
            if (reader.hasNext()) {
                tileData = reader.next().getData();
            } 
            // A missing or empty tile gives a blank image in the requested transparency.
            return ArrayUtils.isEmpty(tileData) ? TileTool.getBlankImageByte("", tilePixWidth, tilePixHeight, tileParam.outputOption.transparent)
                    : tileData;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return tileData;
    }


    /**
     * Null for the feature map, which has no fixed resolutions.
     */
    public double[] getSupportResolutions(String mapName) {
        return this.resolutionsByMap.get(mapName);
    }

    /**
     * Opening the package happens here, so this call must come before any other call that reads
     * the provider's tables; the names are the feature map plus each tile map.
     */
    protected List<String> initSupportedMapNames() {
        openGeoPackage();
        List<String> mapnames = new ArrayList<String>();
        mapnames.addAll(mapParameters.keySet());
        return mapnames;
    }

    /**
     * Returns the live map, not a copy.
     */
    protected Map<String, MapParameter> initDefaultMapParameter() {
        return mapParameters;
    }

    /**
     * The same three formats are offered for any map name.
     */
    public OutputFormat[] getSupportImageFormat(String mapName) {
        return new OutputFormat[] { OutputFormat.PNG, OutputFormat.JPG, OutputFormat.WEBP };
    }

    /**
     * Valid only for tile maps. A setting such as "-180,90" gives (-180, 90) when its comma is at
     * index 1 or later. A number that fails to parse is logged, and the origin falls back to the
     * tile entry's top-left corner (minX, maxY).
     */
    protected Point2D getOrigin(String mapName) {
        if (!isTileMap(mapName)) {
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource
                    .GEOPACKAGEMAPPROVIDER_GETORIGIN_FAILED));
        }
        if (StringUtils.isNotBlank(setting.getOriginalPoint()) && setting.getOriginalPoint().indexOf(",") >= 1) {
            String[] strs = setting.getOriginalPoint().split(",");
            try {
                return new Point2D(Double.parseDouble(strs[0]), Double.parseDouble(strs[1]));
            } catch (NumberFormatException e) {
                logger.warn(e.getMessage());
            }
        }
        TileEntry entry = tileEntriesByMap.get(mapName);
        return new Point2D(entry.getBounds().getMinX(), entry.getBounds().getMaxY());
    }

    /**
     * Reports that this provider keeps no cache of its own.
     */
    protected boolean cacheEnabled() {
        return false;
    }

    /**
     * Two resolutions match when MBTilesUtil formats them to the same string, the same rule used
     * for the pixel size check when opening.
     */
    @Override
    protected boolean isResolutionEquals(double resolution1, double resolution2) {
        return StringUtils.equals(MBTilesUtil.getResolutionString(resolution1), MBTilesUtil.getResolutionString(resolution2));
    }

    /**
     * Returns -1 when no matrix matches, which getTileImage turns into a blank tile.
     */
    private int getZoomLevel(TileEntry entry, double resolution) {
        TileMatrix tileMatrix = findTileMatrix(entry, resolution);
        if (tileMatrix == null) {
            return -1;
        }
        return tileMatrix.getZoomLevel();
    }
    
    /**
     * Returns the first matrix whose x pixel size matches, or null when none does.
     */
    private TileMatrix findTileMatrix(TileEntry entry, double resolution) {
        for (TileMatrix tileMatrix : entry.getTileMatricies()) {
            if (isResolutionEquals(resolution, tileMatrix.getXPixelSize())) {
                return tileMatrix;
            }
        }
        return null;
    }

    /**
     * Converts each resolution to a scale at 96 DPI, keeping the same order.
     */
    private double[] toScales(double[] origins, Unit unit) {
        double[] scales = new double[origins.length];
        for (int i = 0; i < origins.length; i++) {
            scales[i] = TileTool.resolutionToScale(origins[i], screenDpi, unit);
        }
        return scales;
    }
    
    private boolean isTileMap(String mapName) {
        if (tileEntriesByMap.containsKey(mapName)){
            return true;
        }
        return false;
    }
    
    /**
     * A blank setting means RIGHTDOWN. Values are upper-cased before matching, so "rightup" is
     * accepted; an unknown value throws.
     */
    private AxisPositiveDirection parseAxisDirection() {
        if (StringUtils.isBlank(setting.getAxisPositiveDirection())){
            return AxisPositiveDirection.RIGHTDOWN;
        }
        if (!EnumUtils.isValidEnum(AxisPositiveDirection.class, setting.getAxisPositiveDirection().toUpperCase())){
            throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_AXISPOSITIVEDIRECTION_ILLEGAL));
        }
        return EnumUtils.getEnum(AxisPositiveDirection.class, setting.getAxisPositiveDirection().toUpperCase());
    }

    /**
     * A non-positive code in the setting gives a plane metre system; any other code is looked up.
     */
    private PrjCoordSys createDefaultCoordSys() {
        if (setting.getDefaultMapPrjCoordSys() <= 0) {
            PrjCoordSys defaultCoordSys = new PrjCoordSys();
            defaultCoordSys.name = "Plane coordinate system---m";
            defaultCoordSys.coordUnit = Unit.METER;
            defaultCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
            return defaultCoordSys;
        }
        return PrjCoordSysConversionTool.getPrjCoordSys(setting.getDefaultMapPrjCoordSys());
    }

    /**
     * Vector styles are not offered by this provider.
     */
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
        throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED, "getVectorStyle"));
    }

    /**
     * Same as the other overload: vector styles are not offered.
     */
    public VectorStyle getVectorStyle(VectorStyleParameter param) {
        throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEMAPPROVIDER_NOTSUPPORTED, "getVectorStyle"));
    }
}
