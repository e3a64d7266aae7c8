/*
 * Serves map tiles from one read-only SQLite tile database whose path comes from the provider
 * setting. Metadata loads lazily when the base class asks for supported map names. loadMetadata
 * opens the connection, then either builds a Web Mercator zoom-level pyramid from the stored
 * zoom_level values or reads explicit bounds, scales, resolutions, origin, CRS and tile size from
 * the metadata table. Those fields feed initDefaultMapParameter and the resolution, scale and
 * origin getters, while getTileImage looks tiles up by level or by resolution and falls back to a
 * blank image. refresh clears the loaded flag and calls init again, and dispose closes the
 * connection and releases the shared tile source.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SMTilesLayer;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.RefreshableTilesetProvider;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

/**
 * MBTiles sqlite 数据源的地图提供者。
 */
public class SMTilesMapProvider extends LocalTileProviderBase implements RefreshableTilesetProvider {

    /**
     * 本地化资源管理类
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.MBTilesMapProvider");

    /**
     * 本地化日志
     */
    private static final LocLogger logger = LogUtil.getLocLogger(SMTilesMapProvider.class, resourceManager);

    /**
     *支持的地图名称
     */
    private List<String> supportedMapNames;

    /**
     * 地图范围
     */
    private Rectangle2D bounds;

    /**
     * 原点
     */
    private Point2D origin;


    /**
     * 切图方式
     */
    private String axisDirection = "";

    /**
     * 数据源坐标系
     */
    private int crsWkid;

    /**
     *比例尺
     */
    private double[] scales;

    /**
     * 分辨率
     */
    private double[] resolutions;

    /**
     * 和sqlite数据库的连接
     */
    private Connection connection = null;

    /**
     * 是否已初始化
     */
    private Boolean initialized = false;

    /**
     * 地图是否根据zoom_level取值。
     */
    private Boolean useZoomLevels = false;

    /**
     * Database file resolved through Tool.getApplicationPath; loadMetadata sets it before calling
     * openConnection, which dereferences it.
     */
    private File file = null;


    boolean sourceReady = false;

    /**
     * Shared tile source obtained from TileSourceContainer for the file's parent directory and
     * registered against this provider; dispose hands it back through remove.
     */
    private TileSource<?> tileSource;

    /**
     * 使用指定的 MapProviderSetting 初始化一个新的实例。
     * @param setting 指定的地图数据提供者配置。
     */
    public SMTilesMapProvider(SMTilesMapProviderSetting setting) {
        super(setting);
    }

    /**
     * 使用默认构造函数创建实例。
     */
    public SMTilesMapProvider() {
        super();
    }




    private void loadMetadata() {
        SMTilesMapProviderSetting setting = (SMTilesMapProviderSetting) this.getMapProviderSetting();
        // filePath must be set on the setting, since trim is called on it directly.
        String pxpName = setting.getFilePath().trim();

        // Keyed by the parent directory of the path as written, not the application-resolved path
        // used for the file below.
        tileSource = TileSourceContainer.getInstance().get(new SMTilesTileSourceInfo(new File(pxpName).getParent()), this);

        file = new File(Tool.getApplicationPath(pxpName));
        // The SQLite driver is loaded before openConnection asks DriverManager for a connection.
        SQLiteUtil.loadSQLite();
        openConnection();

        // If no connection could be opened nothing is set, initialized stays false and
        // supportedMapNames stays null.
        if (connection != null) {
            String mapName = readMetadata("name");
            supportedMapNames = new ArrayList<String>();
            supportedMapNames.add(mapName);
            // A missing key reads as "", so an absent "compatible" entry or any value
            // Boolean.valueOf accepts, such as "TRUE", takes the zoom-level path; "false" or "no"
            // falls through to the explicit metadata below.
            if (readMetadata("compatible").isEmpty() || Boolean.valueOf(readMetadata("compatible"))) {
                loadDefaultMetadata();
                return;
            }

            // A value of "RightUp" makes getTileImage flip the Y index.
            axisDirection = readMetadata("axis_positive_direction");
            // Expects "minx,miny,maxx,maxy"; a missing key yields a single empty part, and
            // parseDouble then throws NumberFormatException.
            String[] boundArray = readMetadata("bounds").split(",");
            double minx = Double.parseDouble(boundArray[0]);
            double miny = Double.parseDouble(boundArray[1]);
            double maxx = Double.parseDouble(boundArray[2]);
            double maxy = Double.parseDouble(boundArray[3]);
            bounds = new Rectangle2D(minx, miny, maxx, maxy);

            // Scales and resolutions are parsed and sorted independently, so their indexes are not
            // paired by any stored link.
            scales = parseScales(readMetadata("scales").split(","));
            resolutions = parseResolutions(readMetadata("resolutions").split(","));
            String[] originArray = readMetadata("axis_origin").split(",");
            double x = Double.parseDouble(originArray[0]);
            double y = Double.parseDouble(originArray[1]);
            origin = new Point2D(x, y);
            crsWkid = Integer.parseInt(readMetadata("crs_wkid"));
            tilePixWidth = Integer.parseInt(readMetadata("tile_width"));
            tilePixHeight = Integer.parseInt(readMetadata("tile_height"));
            // Set only after every parse succeeds, so an exception leaves it false and the next
            // initSupportedMapNames call loads again.
            initialized = true;
        }

    }


    /**
     * 读取正确的按层级切的mbtiles数据源信息。
     */
    private void loadDefaultMetadata() {
        // Switches getTileImage to lookups by zoom level instead of by resolution.
        useZoomLevels = true;
        List<Integer> zoomlevelList = new ArrayList<Integer>();

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Levels come back ascending, and that order fixes the index order of the arrays built
            // below.
            preparedStatement =
                    connection.prepareStatement("SELECT DISTINCT zoom_level FROM tiles ORDER BY zoom_level");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                zoomlevelList.add(resultSet.getInt("zoom_level"));
            }
        } catch (SQLException e) {
            // After a query failure the method continues with whatever levels were read, possibly
            // none.
            logger.error(resourceManager.getMessage("SELECT_SQLITE_EXCEPTION"), e);
        } finally {
            SQLiteUtil.closeQuietly(resultSet, preparedStatement);

        }


        // Both arrays share indexes: each scale is computed from the resolution of the same zoom
        // level at 96 DPI in meters.
        resolutions = new double[zoomlevelList.size()];
        scales = new double[zoomlevelList.size()];
        for (int i = 0; i < zoomlevelList.size(); i++) {
            resolutions[i] = MBTilesUtil.getResolution(zoomlevelList.get(i));
            scales[i] = TileTool.resolutionToScale(resolutions[i], 96, Unit.METER);
        }
        axisDirection = "RightUp";

        // Stored bounds are taken as WGS 1984 longitude and latitude and projected to Web
        // Mercator; without them the full Web Mercator square of ±20037508.34 m is used.
        if (!readMetadata("bounds").isEmpty()) {
            String[] boundArray = readMetadata("bounds").split(",");
            double minx = Double.parseDouble(boundArray[0]);
            double miny = Double.parseDouble(boundArray[1]);
            double maxx = Double.parseDouble(boundArray[2]);
            double maxy = Double.parseDouble(boundArray[3]);
            this.bounds = CoordinateConversionTool.convert(new Rectangle2D(minx, miny, maxx, maxy), PrjCoordSysConversionTool.getWGS1984(), PrjCoordSysConversionTool.getWebMercator());
        } else {
            this.bounds = new Rectangle2D(-20037508.34, -20037508.34, 20037508.34, 20037508.34);
        }

        origin = MBTilesUtil.getOrigin();
        // Fixed EPSG 3857 and 256-pixel tiles go with the Web Mercator pyramid derived above.
        crsWkid = 3857;
        tilePixWidth = 256;
        tilePixHeight = 256;
        initialized = true;
    }

    /**
     *  读取mbtiles数据升信息。
     *
     * @param key 数据源中行的key名称
     * @return 数据源行的value值。
     */
    private String readMetadata(String key) {
        // Returns "" when there is no connection, so callers can call isEmpty or split on the
        // result.
        String value = "";
        if (connection != null) {
            value = MBTilesUtil.getMetadata(connection, key);
        }
        return value;
    }

    /**
     * 分辨率的数组从大到小排序，比例尺从小到大排序，因此需要返回正确的分辨率数组，以免计算出现异常。
     *
     * @param resolutionArray 分辨率数组
     * @return 正确的分辨率数组
     */
    private double[] parseResolutions(String[] resolutionArray) {
        // Any blank or non-numeric entry makes parseDouble throw NumberFormatException.
        double[] result = new double[resolutionArray.length];
        for (int i = 0; i < resolutionArray.length; i++) {
            result[i] = Double.parseDouble(resolutionArray[i]);
        }
        //对resolutions从大到小排序
        TileTool.lower(result);
        return result;
    }

    /**
     * 解析比例尺数组，必要时将比例尺分母转换为比例尺。
     *
     * @param scalesArray 比例尺数组
     * @return 从小到大排序的比例尺数组。
     */
    private double[] parseScales(String[] scalesArray) {
        // flag stays true only when no value lies strictly between 0 and 1, and only then are the
        // values taken as denominators. Example: "1000,2000" becomes 0.001 and 0.0005, sorted to
        // [0.0005, 0.001]; "0.001,0.0005" is kept and sorted the same way. A value of 0 would
        // become Infinity.
        boolean flag = true;
        double[] result = new double[scalesArray.length];
        double scaleTemp;
        for (int i = 0; i < scalesArray.length; i++) {
            scaleTemp = Double.parseDouble(scalesArray[i]);
            if (flag && scaleTemp < 1 && scaleTemp > 0) {
                flag = false;
            }
            result[i] = scaleTemp;
        }
        //没有任何值在 (0, 1) 之间时，视为比例尺分母，取倒数。
        for (int i = 0; flag && i < result.length; i++) {
            result[i] = 1.0d / result[i];
        }
        // Ascending order puts the smallest scale at index 0.
        Arrays.sort(result);
        return result;
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.providers.LocalTileProviderBase#initSupportedMapNames()
     */
    @Override
    protected List<String> initSupportedMapNames() {
        // Loads on the first call and again after a failed load or a refresh.
        if (!initialized) {
            loadMetadata();
        }
        return supportedMapNames;
    }


    /* (non-Javadoc)
     * @see com.torrerio.services.providers.LocalTileProviderBase#initDefaultMapParameter()
     */
    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        // Depends on initSupportedMapNames having filled supportedMapNames and the metadata fields
        // first.
        Map<String, MapParameter> result = new HashMap<String, MapParameter>();
        boolean cacheEnabled = true;
        for (String mapName : supportedMapNames) {
            MapParameter mapParam = new MapParameter();
            Style backStyle = new Style();
            backStyle.fillGradientMode = FillGradientMode.NONE;
            // A CRS code of zero or below is described as a non-earth plane measured in meters.
            if (crsWkid <= 0) {
                PrjCoordSys prjCoordSys = new PrjCoordSys();
                prjCoordSys.name = "Plane coordinate system---m";
                prjCoordSys.coordUnit = Unit.METER;
                prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
                mapParam.prjCoordSys = prjCoordSys;
            } else {
                mapParam.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(crsWkid);
            }
            mapParam.backgroundStyle = backStyle;
            mapParam.name = mapName;
            mapParam.coordUnit = mapParam.prjCoordSys.coordUnit;
            // The viewer is sized to a single tile.
            mapParam.viewer = new Rectangle(0, 0, tilePixHeight, tilePixWidth);
            mapParam.bounds = this.bounds;
            mapParam.center = mapParam.bounds.center();
            Point2D center = mapParam.center;
            // Ground size of one tile at the first stored resolution, used for both axes. Example:
            // resolution 10 and 256 px give 2560, so the view bounds span center ±1280 in x and y.
            double width = resolutions[0] * tilePixWidth;
            mapParam.visibleScalesEnabled = true;
            mapParam.visibleScales = getSupportScales(mapName);
            // Initial scale is the first entry of the copied scale array.
            mapParam.scale = mapParam.visibleScales[0];
            mapParam.viewBounds = new Rectangle2D(center.x - width / 2, center.y - width / 2, center.x + width / 2,
                    center.y + width / 2);
            mapParam.customEntireBoundsEnabled = false;
            mapParam.description = "";
            mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            mapParam.returnType = ReturnType.BINARY;
            // This flag on the map parameter is separate from the cacheEnabled() override below,
            // which returns false.
            mapParam.cacheEnabled = cacheEnabled;

            mapParam.layers = new ArrayList<>();
            SMTilesLayer layer = new SMTilesLayer();

            layer.name = mapParam.name;
            layer.caption = mapName;
            // The layer gets its own rectangle object built from the map bounds.
            layer.bounds = new Rectangle2D(mapParam.bounds);
            layer.description = "MBTiles layer";
            layer.visible = true;

            mapParam.layers.add(layer);
            result.put(mapParam.name, mapParam);
        }

        return result;
    }

    /**
     * 根据瓦片ID从sqlite中获取指定的瓦片图片。
     */
    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileImageParameter) {

        // In zoom-level mode or with a RightUp axis, the level is derived from the requested
        // resolution and CRS code, and Y is shifted for that level.
        int y = tileImageParameter.y;
        // Stays 0 outside those cases, where the lookup below goes by resolution and does not read
        // it.
        int level = 0;
        if (useZoomLevels || axisDirection.equalsIgnoreCase("RightUp")) {
            level = MBTilesUtil.getLevel(tileImageParameter.resolution, String.valueOf(crsWkid));
            double displaceResult = MBTilesUtil.displaceY(level, tileImageParameter.y);
            y = (int) displaceResult;
        }

        byte[] imageData = null;
        if (connection != null) {
            if (useZoomLevels) {
                imageData = MBTilesUtil.getTileByLevel(connection, level, tileImageParameter.x, y, false).tileData;
            } else {
                imageData = MBTilesUtil.getTile(connection, tileImageParameter.resolution, tileImageParameter.x, y, false).tileData;
            }
        }

        // A null or empty result gives a blank image of the tile size with the requested
        // transparency instead of an error.
        if (imageData != null && imageData.length != 0) {
            return imageData;
        }

        imageData = TileTool.getBlankImageByte(null, tilePixWidth, tilePixHeight, tileImageParameter.outputOption.transparent);

        return imageData;
    }

    /**
     * 连接sqlite。
     *
     * @return Connection sqlite
     */
    private Connection openConnection() {
        try {
            // An open connection is reused, and a closed one is reopened read-only.
            if (connection == null || connection.isClosed()) {
                SQLiteConfig config = new SQLiteConfig();
                config.setReadOnly(true);
                if (!new File(file.getAbsolutePath()).exists()) {
                    // This IllegalArgumentException is not caught by the SQLException handler, so
                    // it propagates out of loadMetadata.
                    throw new IllegalArgumentException(resourceManager.getMessage("MBTILES_FILE__NOT_EXIST", file.getAbsolutePath()));
                }
                connection = DriverManager.getConnection("jdbc:sqlite:/" + file.getAbsolutePath(), config.toProperties());
            } else {
                return connection;
            }

        } catch (SQLException e) {
            // After logging, the existing connection, possibly null, is returned, and loadMetadata
            // then skips loading.
            logger.error(resourceManager.getMessage("GET_CONNECTION_FAILED"), e);
        }
        return connection;

    }

    /* (non-Javadoc)
     * @see com.torrerio.services.providers.LocalTileProviderBase#getOrigin(java.lang.String)
     */
    @Override
    protected Point2D getOrigin(String mapName) {
        // The same origin is returned for every map name; it is null until metadata has loaded.
        return this.origin;
    }


    /* (non-Javadoc)
     * @see com.torrerio.services.providers.LocalTileProviderBase#getSupportResolutions(java.lang.String)
     */
    @Override
    public double[] getSupportResolutions(String mapName) {
        // Returns a copy so callers cannot change the stored array.
        return resolutions.clone();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.providers.LocalTileProviderBase#getSupportScales(java.lang.String)
     */
    @Override
    public double[] getSupportScales(String mapName) {
        return scales.clone();
    }

    /* (non-Javadoc)
     * @see com.torrerio.services.providers.LocalTileProviderBase#getSupportImageFormat(java.lang.String)
     */
    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        // The same two formats are reported whatever the stored tiles contain.
        return new OutputFormat[]{OutputFormat.PNG, OutputFormat.WEBP};
    }


    @Override
    public void dispose() {
        // The field keeps the closed connection, which openConnection replaces because isClosed
        // then returns true.
        SQLiteUtil.close(connection);
        if (tileSource != null) {
            TileSourceContainer.getInstance().remove(tileSource, this);
        }
    }


    @Override
    protected boolean isResolutionEquals(double d1, double d2) {
        // Two resolutions count as equal when MBTilesUtil formats them to the same string, so tiny
        // floating-point differences can match.
        return StringUtils.equals(MBTilesUtil.getResolutionString(d1), MBTilesUtil.getResolutionString(d2));
    }


    @Override
    protected boolean cacheEnabled() {
        // Caching in the base class is turned off for this provider.
        return false;
    }


    @Override
    public boolean support(String mapName, MapCapability mapCapability) {
        // Only the MapImage capability is reported as supported.
        if (MapCapability.MapImage.equals(mapCapability)) {
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // Clearing the flag makes initSupportedMapNames read the metadata again when init runs,
        // reusing the connection if it is still open.
        initialized = false;
        init(getMapProviderSetting());
    }

}
