/*
 * Serves map images for REST-backed tile services by stitching fixed-size tiles into one picture
 * per request. Subclasses supply the metadata, supported map names, default map parameters, tile
 * origin, supported resolutions and one input stream per tile. The setting constructor or
 * setProviderContext runs init once to call these hooks, and public map calls then check the
 * initialized flag. getMapImage fits the request to the map and asks the cache helper for an
 * output file name. If that file is missing, outputImage works out the covered tile grid, fetches
 * tiles on a shared pool through an ehcache tile cache, and writes the drawn ARGB image as PNG.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * The thread pool and the tile-cache user counter are static, so every provider instance shares
 * them. The cache manager, cache reference, settings and map lists belong to each instance.
 */
public abstract class AbstractRestMapProvider implements Disposable, MapProvider , ProviderContextAware {
    //  QUESTION_MARK:"?"
    public static final String QUESTION_MARK = "?";
    //LINK_MARK:"&"
    public static final String LINK_MARK = "&";
    // URL_ENCODE:"UTF-8"
    public static final String URL_ENCODE = "UTF-8";
    // RESOLUTION_PRECESION:1e-6
    public static final double RESOLUTION_PRECESION = 1E-6;
    // resourceManager:"com.torrerio.services.providers.ARMPResource"
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.ARMPResource");
    protected static final LocLogger logger = LogUtil.getLocLogger(AbstractRestMapProvider.class);

    // cachekey:"TileCache"
    protected static final String CACHEKEY = "TileCache";
    // Providers holding the shared tile cache; the last one disposed takes it out of the manager.
    private static int tileCacheUsers = 0;
    /**
     * Tile size in pixels. getTileIndex and getTileBounds multiply these by a resolution to get a
     * tile's size in map units, and every tile request asks for a viewer of exactly this size.
     */
    public int tileCols = 256;
    public int tileRows = 256;
    protected int defaultDPI = 96;

    private JsonConverter jsonConverter = new JsonConverter();

    /**
     * Set to true only as the last step of init, so a failure in any hook or check leaves every
     * guarded call throwing IllegalStateException.
     */
    private boolean initialized = false;
    /**
     * Keyed by map name. outputImage reads a map's full bounds from here to drop tiles that fall
     * outside the map.
     */
    private Map<String, MapParameter> defaultMapParameters;
    private List<String> supportedMapNames;
    private ImageCacheHelper cacheHelper;
    private MapProviderSetting mapProviderSetting;

    /**
     * One pool for every provider instance. At most 20 tiles are fetched and drawn at once across
     * all providers; further tasks wait in its queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(20);

    //tileImageEnabled:true
    private boolean tileImageEnabled = true;

    //The file cache that stores tile maps locally
    private CacheManager cacheManager;
    /**
     * Found by name in the cache manager, so providers on the same manager share the same tiles.
     * Keys are tile file names without their directory part.
     */
    private   Cache tileCache;

    @Override
    public void setProviderContext(ProviderContext providerContext){
        // A context without a MapProviderSetting is only logged. The provider stays uninitialized,
        // so later map calls fail in checkInitialized.
        MapProviderSetting config = providerContext.getConfig(MapProviderSetting.class);
        if (config != null) {
            init(config);
        } else {
            logger.error(ARMPResource.INVALID_CONFIG_TYPE);
        }
    }

    private void checkInitialized()
    {
        if (!initialized)
        {
            throw new IllegalStateException(resourceManager.getMessage(ARMPResource.NOT_INITED));
        }
    }

    public AbstractRestMapProvider(MapProviderSetting setting) {
        init(setting);
    }

    /**
     * Leaves the provider uninitialized; setProviderContext must run before any map call succeeds.
     */
    public AbstractRestMapProvider() {

    }

    private void init(MapProviderSetting setting)
    {
        // The subclass check runs before anything is stored, so a setting it rejects by throwing
        // leaves no state behind.
        checkSetting(setting);
        this.mapProviderSetting = setting;
        if(setting instanceof AbstractRestMapProviderSetting){
            // Only the REST-specific setting type carries this switch; any other setting type
            // keeps tile images enabled.
            if (!((AbstractRestMapProviderSetting) setting).isUseTileImage()) {
                tileImageEnabled=false;
            }
        }
        initTileCache();
        loadMetaData();
        // init default map parameters
        Map<String, MapParameter> defaultMps = initDefaultMapParameter();
        if ( defaultMps== null)
        {
            throw new IllegalStateException(resourceManager.getMessage(
                            ARMPResource.ABSTRACTRESTMAPPROVIDER_INIT_INITMAPSTATUS_FAILED,
                            this.getClass().toString()));
        }
        // The entries are copied into a new map, so later changes to the map the subclass returned
        // do not reach this provider.
        this.defaultMapParameters = new HashMap<String, MapParameter>();
        this.defaultMapParameters.putAll(defaultMps);

        // init supported map names
        List<String> mapNames = this.initSupportedMapNames();
        if (mapNames ==null)
        {
            throw new IllegalStateException(resourceManager.getMessage(
                            ARMPResource.ABSTRACTRESTMAPPROVIDER_INIT_INITMAPLIST_FAILED,
                            this.getClass().toString()));
        }
        this.supportedMapNames = new ArrayList<String>();
        this.supportedMapNames.addAll(mapNames);
        // Requires the setting's output path and output site, and throws IllegalArgumentException
        // if either is null.
        initCacheHelper(setting);
        this.initialized = true;
    }

    @SuppressWarnings("deprecation")
    private void initTileCache(){
        // The counter is static and guarded by the class lock. tileCache is still null on a fresh
        // instance, so each provider is counted once, even if init runs on it again.
        synchronized (AbstractRestMapProvider.class) {
            if (tileCache == null) {
                tileCacheUsers++;
            }
        }
        // Use ehcache.xml from the classpath if present, otherwise the default CacheManager
        URL url = Thread.currentThread().getContextClassLoader().getResource("ehcache.xml");
        if(url!=null){
            // Either branch yields a manager in which getCache looks the cache up by name, so
            // providers using the same manager share one registered cache.
            cacheManager = CacheManager.create(url);
        }
        else{
            cacheManager =CacheManager.getInstance();
        }
        tileCache = cacheManager.getCache("TileCache");
        // Only when no cache of that name is registered yet is one built and added; otherwise the
        // registered cache is reused.
        if(null == tileCache){
            // Create a Cache specifying its configuration.
            tileCache = new Cache("TileCache", 10, true, true, 0, 0);

            CacheConfiguration cacheConfiguration = tileCache.getCacheConfiguration();
            cacheConfiguration.setName("TileCache");
            cacheConfiguration.setMaxElementsInMemory(10);
            cacheConfiguration.setMaxElementsOnDisk(100000);
            cacheConfiguration.setEternal(true);
            cacheConfiguration.setOverflowToDisk(true);
            cacheConfiguration.setDiskPersistent(false);
            cacheConfiguration.setDiskExpiryThreadIntervalSeconds(300);
            cacheConfiguration.setMemoryStoreEvictionPolicy("LFU");

            cacheManager.addCache(tileCache);
        }

    }

    /**
     * Called once in init, after the tile cache is ready and before the default parameters and map
     * names are asked for. Its boolean result is not checked.
     */
    protected abstract boolean loadMetaData();

    /**
     * Must not return null, or init throws. The names are copied and define which maps
     * getMapImage, checkMapParameter and getDefaultMapParameter accept.
     */
    protected abstract List<String> initSupportedMapNames();

    /**
     * Runs first in init, before any state is set; throwing here stops initialization.
     */
    protected abstract void checkSetting(MapProviderSetting setting);

    /**
     * Returns a copy, so callers can change it without altering the stored defaults. A null name
     * throws, while a name outside the supported list gives null.
     */
    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        if (mapName== null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                            ARMPResource.NULL_MAPPARAMETER));
        }
        if (!supportedMapNames.contains(mapName))
        {
            return null;
        }
        MapParameter parameter = defaultMapParameters.get(mapName);
        return new MapParameter(parameter);

    }

    /**
     * Must not return null, or init throws. The returned entries are copied into this provider's
     * own map.
     */
    protected abstract Map<String, MapParameter> initDefaultMapParameter();

    /**
     * Widens the view bounds along one axis around mp.center so that they match the viewer's
     * aspect ratio, using the larger units-per-pixel ratio. Example: view bounds 1000 by 500 in a
     * 500 by 500 viewer give ratios 2 and 1, so the height becomes 2 × 500 = 1000 and y spans
     * center ± 500. Changes mp in place and returns true.
     */
    protected boolean rectifyViewBoundsAndViewer(MapParameter mp)
    {
        double widthRatio =mp.viewBounds.width() / mp.viewer.getWidth();
        double heightRatio =mp.viewBounds.height() / mp.viewer.getHeight();
        if (widthRatio > heightRatio) {
            double height = widthRatio * mp.viewer.getHeight();
            mp.viewBounds.leftBottom.y = mp.center.y - height / 2;
            mp.viewBounds.rightTop.y = mp.center.y + height / 2;
        } else {
            double wid = heightRatio * mp.viewer.getWidth();
            mp.viewBounds.leftBottom.x = mp.center.x -wid / 2;
            mp.viewBounds.rightTop.x = mp.center.x + wid / 2;
        }
        return true;
    }

    /**
     * Renders the image for a request, or reuses an existing file, and describes it as a MapImage.
     * Throws if the provider is not initialized or the map name is unknown.
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption op) {
        checkInitialized();
        // Works on a checked copy, so rectifying and rebuilding layers below never touch the
        // caller's parameter.
        MapParameter mp = checkMapParameter(mapParameter);
        String mapName = mapParameter.name;
        if (!supportedMapNames.contains(mapName))
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                            ARMPResource.MAP_NOTEXIST, mapName));
        }

        MapParameter dmp = getDefaultMapParameter(mapName);

        ImageOutputOption mergedOption = normalizeOutputOption(op);
        mp.rectify(dmp, mapParameter.rectifyType);

        // calculate resolution
        int viewWidth = mp.viewer.getWidth();
        double droppedViewBoundsWidth = mp.viewBounds.width();
        double resolution = (droppedViewBoundsWidth / viewWidth);

        // create the MapImage object
        MapImage image = new MapImage();
        image.mapParam = mp;

        // create the image file
        String imageName = getCacheHelper().getImageFileName(mp, mergedOption);
        File imageFile = new File(imageName);

        if(!imageFile.exists()){
            // If rendering leaves no file, the URL or path below still names it, and BINARY
            // requests fail in getMapImageData with ServiceRuntimeException.
            outputImage(mp, mergedOption, resolution, imageName);
        }

        // FILEURI yields the absolute local path, and any other non-null type yields a URL from
        // the cache helper. A null type leaves imageUrl unset.
        if (mapParameter.returnType != null)
        {
            if (mapParameter.returnType.equals(ReturnType.FILEURI))
            {
                image.imageUrl = imageFile.getAbsolutePath();
            }
            else
            {
                image.imageUrl = getCacheHelper().pathToUrl(imageName);
            }
        }
        // set image data ,image url
        if ( ReturnType.BINARY.equals(mp.returnType))
        {
            image.imageData = getMapImageData(imageName);
            image.lastModified = System.currentTimeMillis();
            image.imageUrl = null;

        }

        // Layers are rebuilt from the caller's list as copies, skipping null entries.
        image.mapParam.layers = new ArrayList<Layer>();
        if (mapParameter.layers != null)
        {
            for (int i = 0; i < mapParameter.layers.size(); i++)
            {
                Layer layer = mapParameter.layers.get(i);
                if(layer != null){
                    image.mapParam.layers.add(layer.copy());
                }
            }
        }
        return image;
    }

    /*
    * Output an image by the given parameters
    * */
    protected void outputImage(MapParameter mp, ImageOutputOption mergedOption,
                               double resolution, String outputName) {
        // Returning early keeps an existing output file untouched when this method is called on
        // its own.
        if (new File(outputName).exists())
        {
            return;
        }

        // Tiles are requested at a resolution the service supports. When the requested one is not
        // in the list, floorResolution picks a lower supported one, and each tile is then scaled
        // to the requested resolution when drawn.
        double exeResolution = resolution;
        if (!isResolutionSupported(resolution))
        {
            exeResolution = floorResolution(resolution);
        }

        String mapName = mp.name;
        MapParameter defaultParam = this.defaultMapParameters.get(mapName);
        Point2D origin = getTileOrigin();
        Point2D leftTopPos = new Point2D(mp.viewBounds.getLeft(),
                mp.viewBounds.getTop());
        Point2D rightTopPos = new Point2D(mp.viewBounds.getRight(),
                mp.viewBounds.getTop());
        Point2D rightBottomPos = new Point2D(mp.viewBounds.getRight(),
                mp.viewBounds.getBottom());

        // Three corners fix the grid. Columns run from the top-left tile to the top-right tile,
        // and rows run from the top row down to the bottom-right tile's row.
        TileIndex startTileIndex = getTileIndex(leftTopPos, exeResolution, origin);
        TileIndex endTileIndex = getTileIndex(rightTopPos, exeResolution, origin);
        TileIndex bottomTileIndex = getTileIndex(rightBottomPos, exeResolution,
                origin);

        List<TileIndex> tileIndexs = new ArrayList<TileIndex>();
        for (int column = startTileIndex.colIndex; column <= endTileIndex.colIndex; column++)
        {
            for (int row = endTileIndex.rowIndex; row <= bottomTileIndex.rowIndex; row++)
            {
                TileIndex tileIndex = new TileIndex();

                tileIndex.colIndex = column;
                tileIndex.rowIndex = row;

                // Tiles that do not overlap the map's default bounds are skipped. Edges that only
                // touch count as outside, since intersect requires positive width and height.
                if (isTileInBounds(tileIndex, exeResolution, defaultParam.bounds))
                {
                    tileIndexs.add(tileIndex);
                }

            }
        }

        // Sized to the kept tiles, so await returns once every submitted task has counted down,
        // whether it drew or failed. With no tiles it returns at once, and a fully transparent
        // image is saved.
        CountDownLatch countDownLatch = new CountDownLatch(tileIndexs.size());
        // ARGB keeps the parts not covered by any tile transparent.
        BufferedImage image = new BufferedImage(mp.viewer.getWidth(),
                mp.viewer.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = image.getGraphics();
        List<Future<?>> futures = new ArrayList<Future<?>>();
        for (TileIndex tileIndex : tileIndexs)
        {
            // Each tile gets its own parameter copy with a tileCols by tileRows viewer and the
            // tile's own bounds, so its file name and request describe only that tile.
            MapParameter tileParam = new MapParameter(mp);
            tileParam.viewer = new Rectangle(0, 0, tileCols, tileRows);
            tileParam.viewBounds = getTileBounds(exeResolution, tileIndex.colIndex, tileIndex.rowIndex, getTileOrigin());
            tileParam.rectifyType = RectifyType.BYVIEWBOUNDS;
            tileParam.rectify(defaultParam, RectifyType.BYVIEWBOUNDS);
            tileParam.center = tileParam.viewBounds.center();
            tileParam.cacheEnabled= true;

            String tileName = cacheHelper.getImageFileName(tileParam, mergedOption);
           // The task receives both resolutions: exeResolution locates the tile in the service's
           // grid, and resolution places and scales it in the output image.
           OutputTileImageThread thread = new OutputTileImageThread(tileParam, mergedOption, tileIndex.colIndex, tileIndex.rowIndex, exeResolution,  tileName,  countDownLatch,
                    resolution, graphics, mp);
            futures.add(threadPool.submit(thread));
        }
        try
        {
            countDownLatch.await();
        }
        catch (InterruptedException e)
        {
            logger.warn(e.getMessage(),e);
        }

        // The merged image is saved only when every tile has counted down and none failed; an
        // interrupted wait or a failed tile leaves no file, so a later call builds it again.
        if (countDownLatch.getCount() == 0 && allTilesRendered(futures))
        {
            outputImageToFile(outputName, image);
        }
    }

    /**
     * Waits on each future in turn and returns false at the first task that threw, logging its
     * cause; an interrupt also yields false. The tasks return no value, so get only surfaces
     * failures.
     */
    private boolean allTilesRendered(List<Future<?>> futures)
    {
        try
        {
            for (Future<?> future : futures)
            {
                future.get();
            }
            return true;
        }
        catch (ExecutionException e)
        {
            logger.warn(e.getMessage(), e.getCause());
        }
        catch (InterruptedException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return false;
    }


    /**
     * Sorts the array returned by getSupportResolutions in place and returns the largest value
     * below the request. With [1, 2, 4, 8] and 3, the loop keeps 1, then 2, and stops at 4, giving
     * 2. A request below the smallest value yields that smallest value, and one above all values
     * yields the largest.
     */
    private double floorResolution(double resolution)
    {
        double[] scales = getSupportResolutions();
        Arrays.sort(scales);
        double exeScale = scales[0];
        for (double s : scales)
        {
            if (s >= resolution)
            {
                break;
            }
            exeScale = s;
        }
        return exeScale;
    }

    /**
     * A null or empty list means any resolution is accepted. Otherwise a value within
     * RESOLUTION_PRECESION of the request must be present.
     */
    protected boolean isResolutionSupported(double resolution)
    {
        double[] scales = getSupportResolutions();
        if (scales == null || scales.length == 0)
        {
            return true;
        }
        boolean isSupport = false;
        for (double s : scales)
        {
            if (isResolutionEquals(s, resolution))
            {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    private boolean isTileInBounds(TileIndex tileIndex, double resolution, Rectangle2D bounds)
    {
        Rectangle2D bounds1 = getTileBounds(resolution, tileIndex.colIndex, tileIndex.rowIndex, getTileOrigin());
        Rectangle2D inter = intersect(bounds1, bounds);
        if (inter == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * The grid's top-left corner in map units. getTileIndex and getTileBounds count columns to the
     * right of it and rows downward from it.
     */
    protected abstract Point2D getTileOrigin();

    /**
     * Writes PNG whatever format the option names. createNewFile returns false when the file
     * already exists, so a file made meanwhile by another request is left as is. A failed mkdirs
     * returns quietly, and IO errors are only logged.
     */
    protected void outputImageToFile(String imageName, BufferedImage image){
        FileOutputStream outputStream = null;
        try
        {
            File outputFile = new File(imageName);

            //Checks whether the target directory exist or not,if it doesn't exist,then create it
            File sourceFolder = outputFile.getParentFile();
            if (sourceFolder != null)
            {
                if (!sourceFolder.exists())
                {
                    boolean sourceFolderReady = sourceFolder.mkdirs();
                    if (!sourceFolderReady)
                    {
                        return;
                    }
                }
            }

            if(outputFile.createNewFile()){
                outputStream = new FileOutputStream(imageName);
                ImageIO.write(image, "png", outputStream);
            }

        }
        catch (FileNotFoundException e) {
            logger.warn(resourceManager.getMessage(ARMPResource.FILE_NOT_FOUND,imageName),e);
        }
        catch (IOException e)
        {
            logger.warn(resourceManager.getMessage(ARMPResource.WRITEFILE_IO_EXCEPTION,imageName),e);
        }
        finally
        {
            // close the output stream
            if (outputStream != null)
            {
                try
                {
                    outputStream.flush();
                    outputStream.close();
                }
                catch (IOException e)
                {
                    logger.warn(resourceManager.getMessage(ARMPResource.CLOSE_FILESTREAM_ERROR,imageName),e);
                }
            }
        }

    }

    /**
     * Copies the stream into the file, closing the input in every case. Returns false when copying
     * or closing the output fails, with the error logged. Unlike outputImageToFile, it creates no
     * parent folders and overwrites an existing file.
     */
    protected boolean outputStreamToFile(InputStream inputStream, String imageName) {
        FileOutputStream outputStream = null;
        boolean isSuccess = true;
        try
        {
            outputStream = new FileOutputStream(imageName);
            IOUtils.copy(inputStream, outputStream);

        }
        catch (IOException e) {
            logger.warn(resourceManager.getMessage(ARMPResource.FILE_NOT_FOUND,imageName),e);
            isSuccess = false;
        }
        finally{
            closeStream(inputStream);
            try {
                if(outputStream!=null){
                    outputStream.close();
                }

            }catch (IOException e){
                logger.warn(resourceManager.getMessage(ARMPResource.CLOSE_FILESTREAM_ERROR,imageName),e);
                isSuccess =false;
            }
        }
        return isSuccess;
    }

    /**
     * Called on pool threads, possibly several at once, with the tile's parameter, the merged
     * option, the grid column and row, and the supported resolution. The caller reads the stream
     * fully and closes it.
     */
    protected abstract InputStream getTileImageStream(MapParameter tileParam,
                                                      ImageOutputOption mergedOption, int column, int row,
                                                      double resolution);

   /**
    * Logs rather than throws, so a close failure never hides the outcome of the read or copy
    * before it.
    */
   private void closeStream(InputStream inputStream){
       if(inputStream != null){
           try{
               inputStream.close();
           }catch (IOException e){
               logger.warn(resourceManager.getMessage("BingMapsMapProvider.outputToFile.closeInputStream.error"),e);
           }
       }
    }

    /**
     * Divides the offset from the origin by one tile's size in map units, and the int cast
     * truncates toward zero. With tiles of 256 pixels at resolution 2, a tile spans 512 units. For
     * origin (0, 0) and position (1300, -600), the column is (int)(1300 / 512) = 2 and the row is
     * (int)(600 / 512) = 1.
     */
    protected TileIndex getTileIndex(Point2D pos, double resolution,
                                     Point2D origin)
    {
        Point2D orig = new Point2D(origin);

        double colWid = tileCols * resolution;
        double rowHei = tileRows * resolution;

        int column = (int) ((pos.x - orig.x) / colWid);
        int row = (int) ((orig.y - pos.y) / rowHei);
        TileIndex tileIndex = new TileIndex();
        tileIndex.colIndex = column;
        tileIndex.rowIndex = row;

        return tileIndex;
    }

    /**
     * Inverse of getTileIndex. With 256-pixel tiles at resolution 2 and origin (0, 0), column 2
     * and row 1 give left 1024, right 1536, top -512 and bottom -1024.
     */
    protected Rectangle2D getTileBounds(double resolution, int column,
                                        int row, Point2D origin)
    {
        double colWid = tileCols * resolution;
        double rowHei = tileRows * resolution;

        double left = origin.x + column * colWid;
        double right = left + colWid;
        double top = origin.y - row * rowHei;

        return new Rectangle2D(left, top - rowHei, right, top);
    }

    /**
     * The output site may contain an {ip} placeholder, which is replaced by the local host address
     * before the helper is built. A null setting leaves the helper null.
     */
    private void initCacheHelper(MapProviderSetting setting)
    {
        if (setting != null)
        {
            String path = Tool.getOutputPath(setting.getOutputPath());
            String site = setting.getOutputSite();
            if(null == path || null == site){
                throw new IllegalArgumentException("Illegal cache path!");
            }
            site = site.replace("{ip}", Tool.getLocalHostIP());
            cacheHelper = new ImageCacheHelperImpl(path, site);
        }
    }

    /**
     * Reads the whole file into memory. Any IO failure, including a missing file, becomes a
     * ServiceRuntimeException naming the file.
     */
    protected byte[] getMapImageData(String imageName)
    {
        FileInputStream is = null;

        try
        {
            is = new FileInputStream(imageName);
            return IOUtils.toByteArray(is);
        }
        catch (IOException e) {
            throw new ServiceRuntimeException(
                    resourceManager.getMessage(ARMPResource.IO_EXCEPTION,
                            imageName), e);
        }
        finally {
            IOUtils.closeQuietly(is);
        }

    }

    /**
     * Copies the caller's option and fills in defaults: a white background when none is set, and
     * PNG when the format is null or DEFAULT. A null option throws with the null-parameter
     * message.
     */
    private ImageOutputOption normalizeOutputOption(ImageOutputOption op)
    {
        if (op == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    ARMPResource.NULL_MAPPARAMETER));
        }

        ImageOutputOption mergedOption = new ImageOutputOption(op);
        if (mergedOption.backColor == null)
        {
            mergedOption.backColor = new Color(255, 255, 255);
        }

        if (op.format == null || OutputFormat.DEFAULT.equals(op.format))
        {
            // set default output format
            mergedOption.format = OutputFormat.PNG;
        }

        return mergedOption;
    }

    /**
     * Rejects a null parameter, a name not among getNames, a missing or invalid viewer, and a null
     * rectify type. getNames also fails when the provider is not initialized. Returns a copy of
     * the parameter.
     */
    private MapParameter checkMapParameter(MapParameter mp)
    {
        if (mp == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    ARMPResource.NULL_MAPPARAMETER));
        }

        if (!getNames().contains(mp.name))
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    ARMPResource.MAP_NAME_NOT_EXIST, mp.name));
        }

        if (mp.viewer == null || !mp.viewer.isValid())
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    ARMPResource.MAP_NAME_NOT_EXIST, mp.name));
        }

        if (mp.rectifyType == null)
        {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(ARMPResource.NULL_RECTIFYTYPEOFMAPPARAMETER));
        }

        return new MapParameter(mp);
    }

    /**
     * Same result as getDefaultMapParameter: a copy, or null for an unsupported name.
     */
    @Override
    public MapParameter getMapParameter(String mapName)
    {
        return this.getDefaultMapParameter(mapName);
    }

    /**
     * Like the find, query, measure, resource and cache-clearing operations below, this operation
     * throws UnsupportedOperationException every time it is called.
     */
    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption op) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_GETOVERVIEW_NOTSUPPORTED));
    }

    /**
     * Builds view bounds for one layer or for the whole map and renders them through getMapImage.
     * The layer list comes from the stored defaults of the request's map.
     */
    @Override
    public MapImage viewEntire(String layerName, MapParameter mapParameter,
                               ImageOutputOption op) {
        checkInitialized();
        List<Layer> layers = getDefaultMapParameter(mapParameter.name).layers;

        // Starts inverted, with minimums at MAX_VALUE and maximums at -MAX_VALUE, so the first
        // layer examined sets every side.
        Rectangle2D entireBounds = new Rectangle2D(Double.MAX_VALUE,Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE);
        for (Layer layer : layers)
        {
            // A matching layer's bounds replace the union built so far, and the loop stops. With
            // no match, the result is the union of all layers' bounds.
            if (layer.name.equals(layerName))
            {
                entireBounds = new Rectangle2D(layer.bounds);
                break;
            }
            Rectangle2D lbounds = layer.bounds;
            if (entireBounds.leftBottom.x > lbounds.leftBottom.x)
            {
                entireBounds.leftBottom.x = lbounds.leftBottom.x;
            }
            if (entireBounds.leftBottom.y > lbounds.leftBottom.y)
            {
                entireBounds.leftBottom.y = lbounds.leftBottom.y;
            }

            if (entireBounds.rightTop.x < lbounds.rightTop.x)
            {
                entireBounds.rightTop.x = lbounds.rightTop.x;
            }
            if (entireBounds.rightTop.y < lbounds.rightTop.y)
            {
                entireBounds.rightTop.y = lbounds.rightTop.y;
            }
        }
        MapParameter mp = new MapParameter(mapParameter);
        mp.viewBounds = entireBounds;
        // Without a layer name, view the whole map bounds
        if (layerName == null)
        {
            mp.viewBounds = new Rectangle2D(mp.bounds);
        }
        mp.rectifyType = RectifyType.BYVIEWBOUNDS;
        return getMapImage(mp, op);
    }

    /**
     * Returns a fresh copy, so callers cannot change the supported list.
     */
    @Override
    public List<String> getNames() {
        this.checkInitialized();
        List<String> names = new ArrayList<String>();
        names.addAll(supportedMapNames);
        return names;
    }

    @Override
    public QueryResult findNearest(String mapName, Geometry queryGeometry,
                                   double queryDistance, QueryParameterSet setting) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_FINDNEAREST_NOTSUPPORTED));
    }

    @Override
    public String getResource(String name, ResourceParameter rp) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_GETRESOURCE_NOTSUPPORTED));
    }

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] points,
                                     MeasureParameter mparam) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_MEASUREAREA_NOTSUPPORTED));
    }

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] points,
                                         MeasureParameter mparam) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_MEASUREDISTANCE_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryByDistance(String mapName,
                                       Geometry queryGeometry, double queryDistance,
                                       QueryParameterSet setting) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYDISTANCE_NOTSUPPORTED));
    }

    /**
     * Throws IllegalArgumentException carrying the given parameter name when the object is null.
     */
    protected static void checkParameterNull(Object o, String name)
    {
        if (o == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    ARMPResource.PARAM_NULL, name));
        }
    }

    /**
     * Disposes the shared tile cache, and takes it out of the CacheManager, once the last provider
     * holding it is disposed.
     */
    @Override
    public void dispose()
    {
        synchronized (AbstractRestMapProvider.class) {
            if (tileCache != null && --tileCacheUsers == 0) {
                tileCache.dispose();
                cacheManager.removeCache(CACHEKEY);
            }
            // Cleared even when other users remain, so disposing the same provider twice
            // decrements the shared counter only once.
            tileCache = null;
        }
    }

    @Override
    public void clearCache(String mapName,Rectangle2D bounds){
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_CLEARCACHE_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryByGeometry(String mapName,
                                       Geometry queryGeometry, SpatialQueryMode queryMode,
                                       QueryParameterSet setting) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYGEOMETRY_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet setting) {
        throw new UnsupportedOperationException(resourceManager
                .getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYSQL_NOTSUPPORTED));
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds,
                                     QueryParameterSet setting) {
        throw new UnsupportedOperationException(resourceManager
                .getMessage(ARMPResource.ABSTRACTRESTMAPPROVIDER_QUERYBYBOUNDS_NOTSUPPORTED));
    }

    /**
     * Sends the request without a payload. A status below 400 returns the body decoded as UTF-8,
     * or null when there is no body or reading it fails. A status of 400 or more throws
     * IllegalStateException with the URL, method and status.
     */
    public String getContent(String url, String method) throws IOException
    {
        Map<String, Object> rtn = this.sendRequestByHttpURLConnection(url, method, null);
        int status = (Integer) rtn.get("status");
        if (status < 400)
        {
            InputStream entity = (InputStream) rtn.get("ENTITY");
            if (entity == null)
            {
                return null;
            }
            try
            {
                return IOUtils.toString(entity, URL_ENCODE);
            }
            catch (IOException e)
            {
                logger.warn(resourceManager.getMessage(ARMPResource.READ_IO_EXCEPTION,url),e.getCause());
            }
        }
        else
        {
            throw new IllegalStateException(resourceManager.getMessage(
                    ARMPResource.ABSTRACTRESTMAPPROVIDER_GETCONTENT_SENDREQUEST_RETURNSTATUECODE, url, method,
                    String.valueOf(status)));
        }
        return null;
    }

    /**
     * Stores the given object itself, without copying it, and returns the previous default for
     * that name or null. A name outside the supported names is stored, but getDefaultMapParameter
     * still returns null for it.
     */
    @Override
    public MapParameter setDefaultMapParameter(MapParameter mapParam)
    {
        return defaultMapParameters.put(mapParam.name, mapParam);
    }

    /* 
     * Check whether the two resolution numbers are equal
     * */
    protected boolean isResolutionEquals(double resolution1,
                                         double resolution2){
        // An absolute tolerance of 1e-6 map units per pixel; for example, 0.5971 and 0.59710005
        // count as equal.
        return Math.abs(resolution1-resolution2)<RESOLUTION_PRECESION;
    }

    /*
    * Send request by HttpURLConnection
    * Returns a map {status:int, ENTITY:InputStream}
    * */
    protected Map<String, Object> sendRequestByHttpURLConnection(String url, String method, InputStream payload) throws IOException {

        // Keys are "status" and "ENTITY". ENTITY is absent when the connection gives no stream,
        // and a malformed URI makes this map come back empty, without a status.
        Map<String, Object> result = new HashMap<String, Object>();
        try
        {
            logger.debug("#line876"+url);
            URL requestUrl = new URI(url).toURL();
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod(method);
            // Only POST and PUT enable output, so a payload passed with any other method is not
            // sent.
            if (method.equals("POST") || method.equals("PUT"))
            {
                // Request type POST and PUT are supposed to have outputs
                conn.setDoOutput(true);
            }
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");

            // Set timeout
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();

            // The payload is written after connect and before getResponseCode, because reading the
            // response code completes the request.
            if (payload != null && conn.getDoOutput())
            {
                OutputStream os = conn.getOutputStream();
                IOUtils.copy(payload, os);
                os.flush();
                os.close();
                payload.close();
            }
            InputStream entity;
            int status = conn.getResponseCode();
            result.put("status", status);
            // Statuses of 400 and up are read from the error stream. The caller receives whichever
            // stream is returned and must close it.
            if (status >= 400)
            {
                entity = conn.getErrorStream();
            }
            else
            {
                entity = conn.getInputStream();
            }
            if (entity != null)
            {
                result.put("ENTITY", entity);
            }
        }
        catch (URISyntaxException e)
        {
            logger.warn(e.getMessage(),e.getCause());
        }
        return result;

    }

    /**
     * Return the scale value that correspond to the input resolution value
     * 
     * @param resolution
     * @param mapDPI
     * @param mapUnit
     */
    protected double resolutionToScale(double resolution, int mapDPI, Unit mapUnit)
    {
        // Turns map units per pixel into a scale: units become meters, pixels become inches
        // through the DPI, and the product is inverted. Resolution 1 in METER at 96 DPI gives 1 ×
        // 96 × 39.37007886725774 ≈ 3779.53, so the scale is about 1/3779.53. DEGREE uses the
        // meters in one degree of a sphere of radius 6371000 m, and any other unit outside the
        // four listed throws.
        double unitPerMeter = 1.0;
        double meterPerInch = 39.37007886725774;
        double earthRadiusInMeters = 6371000;
        if (mapUnit.equals(Unit.METER))
        {
            unitPerMeter = 1;
        }
        else if (mapUnit.equals(Unit.DEGREE))
        {
            unitPerMeter = 2 * Math.PI * earthRadiusInMeters / 360;
        }
        else if (mapUnit.equals(Unit.KILOMETER))
        {
            unitPerMeter = 1000.0;
        }
        else if (mapUnit.equals(Unit.INCH))
        {
            unitPerMeter = 1 / meterPerInch;
        }
        else
        {
            throw new IllegalStateException(resourceManager.getMessage(
                    ARMPResource.ABSTRACTRESTMAPPROVIDER_RESOLUTIONTOSCALE_UNIT_NOTCONVERTTOMETER,
                    mapUnit.toString()));
        }
        double scale = resolution * mapDPI * meterPerInch * unitPerMeter;
        return 1 / scale;
    }

    /**
     * Returns the overlap of two rectangles, or null when they share no area. Edges that only
     * touch count as no overlap: [0,10]×[0,10] and [10,20]×[0,10] give left 10 ≥ right 10, so the
     * result is null.
     */
    private Rectangle2D intersect(Rectangle2D rect1,Rectangle2D rect2){
        double left	= Math.max(rect1.getLeft(),rect2.getLeft());
        double bottom = Math.max(rect1.getBottom(),rect2.getBottom());
        double right =Math.min(rect1.getRight(), rect2.getRight());
        double top = Math.min(rect1.getTop(),rect2.getTop());
        if(left >= right){
            return null;
        }
        if(bottom >= top){
            return null;
        }
        return new Rectangle2D(left, bottom, right, top);
    }

    public JsonConverter getJsonConverter() {
        return jsonConverter;
    }

    protected void setJsonConverter(JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    protected Map<String, MapParameter> getDefaultMapParameters() {
        return defaultMapParameters;
    }

    /**
     * Replaces the map reference itself, whereas init copies the entries into a map of its own.
     */
    protected void setDefaultMapParameters(
            Map<String, MapParameter> defaultMapParameters) {
        this.defaultMapParameters = defaultMapParameters;
    }

    /**
     * Null until init has run initCacheHelper with a non-null setting.
     */
    protected ImageCacheHelper getCacheHelper()
    {
        return cacheHelper;
    }

    public MapProviderSetting getMapProviderSetting() {
        return mapProviderSetting;
    }

    public void setMapProviderSetting(MapProviderSetting mapProviderSetting) {
        this.mapProviderSetting = mapProviderSetting;
    }

    /**
     * Resolutions in units per pixel that the tile service serves. floorResolution sorts the
     * returned array in place, and a null or empty result makes isResolutionSupported accept every
     * resolution.
     */
    public abstract double[] getSupportResolutions();

    // Fetches one tile and draws its visible part onto the shared image
    private class OutputTileImageThread implements Runnable{

        private MapParameter tileParameter;
        private ImageOutputOption outputOption;
        private int colIndex;
        private int rowIndex;
        /**
         * The supported resolution the tile was requested at. It fixes the tile's grid bounds and
         * the source pixel rectangle read from the tile.
         */
        private double resolution;
        /**
         * The output image's resolution, used to place and size the tile in the shared image.
         */
        private double actualResolution;
        private String targetFileName;
        private CountDownLatch countDownLatch;
        private Graphics graphics;
        /**
         * The whole request's parameter, whose view bounds clip the tile and whose cacheEnabled
         * flag takes part in the cache decision.
         */
        private MapParameter param;

        public OutputTileImageThread(MapParameter tileParam,
                                     ImageOutputOption outputOption2, int colIndex2, int rowIndex2,
                                     double resolution2, String targetFileName2,
                                     CountDownLatch countDownLatch2, double actualResolution2, Graphics graphics2,MapParameter param) {
            tileParameter=tileParam;
            outputOption=outputOption2;
            colIndex=colIndex2;
            rowIndex=rowIndex2;
            resolution=resolution2;
            actualResolution = actualResolution2;
            targetFileName=targetFileName2;
            countDownLatch=countDownLatch2;
            graphics = graphics2;
            this.param = param;
        }

        /**
         * Counts the latch down in finally, so outputImage's await returns even when this tile
         * fails. The exception still reaches the task's future, which stops the merged file from
         * being written.
         */
        @Override
        public void run()
        {
            try
            {
                Rectangle2D viewBounds = this.param.viewBounds;
                Rectangle2D tileBounds = getTileBounds(this.resolution, this.colIndex,
                        this.rowIndex, getTileOrigin());
                // A tile with no area in common with the view draws nothing but still counts down.
                Rectangle2D interectBounds = intersect(viewBounds, tileBounds);
                if (interectBounds == null)
                {
                    return;
                }

                // The cache key is the last path segment of the tile file name. The length check
                // covers a name made only of slashes, for which split yields an empty array.
                String key = targetFileName;
                String[] keySplits = targetFileName.split("/");
                if(keySplits.length>0){
                    key = keySplits[keySplits.length-1];
                }

                BufferedImage tileImage = null;
                boolean doRequest = false;
                try
                {
                    // A cache hit is decoded from its stored bytes. A miss, unreadable bytes, or
                    // both the request's cache flag and tile images being disabled lead to
                    // fetching the tile again.
                    Element element = tileCache.get(key);

                    if(element == null){
                        doRequest = true;
                    }else{
                        // Reads the whole request's flag, not the tile copy's, which outputImage
                        // always sets to true.
                        if (!param.cacheEnabled && !tileImageEnabled)
                        {
                            doRequest = true;
                        }
                        else
                        {
                            byte[] objectValue = (byte[]) element.getObjectValue();
                            try {
                                tileImage = ImageIO.read(new ByteArrayInputStream(
                                        objectValue));
                            }
                            catch (IOException e) {
                                // cached data unreadable, request the tile again
                                doRequest=true;
                            }
                        }
                    }
                    if(doRequest)
                    {
                        tileImage = fetchTileImage(key);
                    }

                }
                catch (IOException e) {
                    // Fetch and decode failures become an unchecked exception, so the pool records
                    // them in the task's future.
                    throw new IllegalStateException(resourceManager.getMessage(
                            ARMPResource.READ_IO_EXCEPTION, targetFileName), e);
                }

                // Source pixels are measured in the tile at its own resolution. With tile
                // resolution 2, tile left 1024 and top -512, and an overlap with left 1100, top
                // -600, width 200 and height 100, the fragment is 100 by 50 pixels starting at x
                // 38 and y 44.
                int fragWidth = (int) (interectBounds.width() / this.resolution);
                int fragHeight = (int) (interectBounds.height() / this.resolution);

                int xFrom = (int) ((interectBounds.getLeft() - tileBounds.getLeft()) / this.resolution);
                int yFrom = (int) ((tileBounds.getTop() - interectBounds.getTop()) / this.resolution);

                int xTo = (xFrom + fragWidth);
                int yTo = yFrom + fragHeight;

                // Destination pixels use the output resolution. With the same overlap, actual
                // resolution 2.5 and view left 1000, top -500, drawing starts at (40, 40) and
                // covers 81 by 41 pixels. The added 1 fills the gap that truncation leaves between
                // neighbouring tiles.
                int destXFrom = (int) ((interectBounds.getLeft() - viewBounds.getLeft()) / actualResolution);
                int destYFrom = (int) ((viewBounds.getTop() - interectBounds.getTop()) / actualResolution);
                int destWidth = (int) (interectBounds.width() / actualResolution) + 1;
                int destHeight = (int) (interectBounds.height() / actualResolution) + 1;

                // Every task draws through the one Graphics of the shared image, one at a time;
                // each tile only touches its own destination rectangle, and the output file is
                // written only after all tasks count down.
                synchronized (this.graphics)
                {
                    this.graphics.drawImage(tileImage, destXFrom, destYFrom,
                            destXFrom + destWidth, destYFrom + destHeight, xFrom,
                            yFrom, xTo, yTo, null);
                }
            }
            finally
            {
                this.countDownLatch.countDown();
            }
        }

        /*
        * Gets the image of the specified map slice and stores it in the tile cache
        * */
        private BufferedImage fetchTileImage(String key) throws IOException {
            // The raw bytes are cached rather than the decoded image, so every later hit decodes
            // the stored encoding again.
            InputStream inputStream = getTileImageStream(tileParameter, outputOption, colIndex, rowIndex, resolution);
            byte[] data;
            try {
                data = IOUtils.toByteArray(inputStream);
            } finally {
                closeStream(inputStream);
            }
            BufferedImage tileImage = ImageIO.read(new ByteArrayInputStream(data));
            Element element = new Element(key, data);
            tileCache.put(element);
            return tileImage;
        }
    }

    /**
     * A tile's column and row in the grid fixed by getTileOrigin, counted rightward and downward
     * from the origin.
     */
    protected static class TileIndex {
        public int colIndex;
        public int rowIndex;
    }
}
