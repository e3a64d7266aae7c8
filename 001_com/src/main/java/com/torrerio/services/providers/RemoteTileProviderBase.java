/*
 * Base for map providers that draw maps from tiles fetched over HTTP or HTTPS, with subclasses
 * supplying only each tile's URL. generateBigImage fetches the tiles of one request, inline when
 * there is just one and otherwise on a shared static thread pool. Each tile's bytes, or a blank
 * image when none arrived, go to a drawer, and a shared AtomicBoolean lets queued tasks skip their
 * work once a failure is seen. Image downloads retry on connect, socket and timeout errors, and
 * other requests return status, content type and body stream in a map. init registers the
 * instance, and dispose unregisters it, shutting the pool down when no provider remains; a later
 * registration recreates the pool.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.components.spi.resource.ARMPResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 远程地图服务数据基类
 *
 */
public abstract class RemoteTileProviderBase extends TiledMapProviderBase {
    public RemoteTileProviderBase() {
    }

    public RemoteTileProviderBase(MapProviderSetting setting) {
        super(setting);
    }

    protected static ResourceManager message = new TypedResourceManager(ARMPResource.class);
    protected static final LocLogger logger = LogUtil.getLocLogger(RemoteTileProviderBase.class, message);

    /**
     * 向远程服务器发送请求最大请求次数
     */
    protected static final int SEND_REQUEST_COUNT = 3;
    /**
     * 线程池大小
     */
    private static final int THREAD_POOL_SIZE = 20;
    /**
     * Guards the provider list and any replacement of the executor, so registration and the
     * shutdown decision are made atomically across instances.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * 用于并发获取瓦片的线程池
     */
    private static volatile ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * 已注册的 provider 列表
     */
    private static List<Object> providers = new ArrayList<>();

    @Override
    protected void init(MapProviderSetting setting) {
        super.init(setting);
        // Registering also recreates the pool if an earlier dispose shut it down.
        registerProvider(this);
    }

    /**
     * Returns true only if every tile task finished with true. A single tile runs on the calling
     * thread; otherwise all tasks are submitted first and then awaited in order. The first null or
     * false result, including null from a task that threw, sets the shared flag to false and
     * returns at once.
     */
    protected AtomicBoolean generateBigImage(TileImageDrawer drawer, TileImageParameter[] tileImageParameters) {
        AtomicBoolean result = new AtomicBoolean(true);
        if (tileImageParameters.length == 1) {
            try {
                // On this path the returned flag is a new object rather than result.
                return new AtomicBoolean(new GetTileImageThread(tileImageParameters[0], result, drawer).call());
            } catch (Exception e) {
                logger.error(e.getMessage());
                result.compareAndSet(true, false);
                return result;
            }
        }

        List<Future<Boolean>> futures = new ArrayList<>();
        for (TileImageParameter tileImageParameter : tileImageParameters) {
            // All tasks share result, so once it turns false, any task that has not started yet
            // returns false without fetching.
            futures.add(executor.submit(new GetTileImageThread(tileImageParameter, result, drawer)));
        }
        for (Future<Boolean> future : futures) {
            Boolean res = null;
            try {
                res = future.get();
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            } catch (ExecutionException e) {
                logger.error(e.getMessage());
            }
            // Returning early does not cancel the remaining futures, so tasks already running
            // still draw their tiles.
            if ((res == null) || !res) {
                result.compareAndSet(true, false);
                return result;
            }
        }
        return result;
    }

    /**
     * 检查许可，独立扩展模块模式下抛出异常
     */
    public final void checkLicense() {
        // Only the sole-extend-module start mode fails; every other mode returns without effect.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. Please makde sure the license is correctly configured");
        }
    }

    /**
     * Get tiled image by a callable which returns a Boolean object
     */
    private class GetTileImageThread implements Callable<Boolean> {

        private TileImageParameter tileParam;
        private TileImageDrawer drawer;
        private AtomicBoolean result;

        public GetTileImageThread(TileImageParameter tileImageParameter, AtomicBoolean result, TileImageDrawer drawer) {
            this.tileParam = tileImageParameter;
            this.drawer = drawer;
            this.result = result;
        }

        @Override
        public Boolean call() throws Exception {
            // Skips the download once another tile has already failed.
            if (!result.get()) {
                return false;
            }
            byte[] tileImage = getTileImage(tileParam);
            if (tileImage == null) {
                // A missing tile becomes a blank image of the tile size that honours the output's
                // transparency, so this task still returns true.
                tileImage = TileTool.getBlankImageByte(null, tileParam.tileImageWidth, tileParam.tileImageHeight, tileParam.outputOption.transparent);
            }
            drawer.draw(tileParam, tileImage, getTileDataConverter());
            return true;
        }
    }

    /**
     * Callback that may supply fallback bytes when a download throws an IOException; returning
     * null lets the retry logic continue.
     */
    protected interface GetDefaultImageWhenException{
        byte[] doGet(Exception ex);
    }

    /**
     * Malformed URLs and unknown or unroutable hosts throw ServiceRuntimeException at once. Any
     * other IOException first consults the callback and then retries only for connect, socket or
     * timeout errors. Any other error stops the loop, and null is returned.
     */
    protected byte[] getImageBySendURL(String internetURL,GetDefaultImageWhenException exceptionOpertor) {
        byte[] result = null;
        int count = 0;
        // count++ < SEND_REQUEST_COUNT lets counts 0, 1 and 2 through, so there are at most three
        // attempts.
        while (null == result && count++ < SEND_REQUEST_COUNT) {
            InputStream inputStream = null;
            URLConnection conn = null;
            try {
                String tempUrl = internetURL;
                // URLs whose path passes isIserverUrl are rewritten by
                // Tool.setProxyRequestParameter before connecting.
                if (isIserverUrl(internetURL) ) {
                    tempUrl = getFinalConnectionURL(internetURL);
                }
                URL url = new URL(tempUrl);
                conn = url.openConnection();
                // The custom socket factory is applied only if it could be built; otherwise the
                // connection keeps the default SSL settings.
                if (conn instanceof HttpsURLConnection && getSslSocketFactory() != null) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                    httpsConn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            // 校验证书与请求主机是否匹配
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                        }
                    });
                    httpsConn.setSSLSocketFactory(getSslSocketFactory());//设置起用自己证书
                    conn = httpsConn;
                }

                // Connect and read each time out after 30 seconds; a timeout raises
                // SocketTimeoutException, which is retried.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("User-Agent", USER_AGENT);
                inputStream = conn.getInputStream();
                result = IOUtils.toByteArray(inputStream);
            } catch (MalformedURLException e) {
                throw new ServiceRuntimeException(e);
            } catch (UnknownHostException e) {
                throw new ServiceRuntimeException(e);
            } catch (NoRouteToHostException e) {
                throw new ServiceRuntimeException(e);
            } catch (IOException e) {
                if (exceptionOpertor != null) {
                    byte[] exceptionResult = exceptionOpertor.doGet(e);
                    if (exceptionResult != null) {
                        // Fallback bytes end the method at once, and the finally block still
                        // closes the connection and stream.
                        return exceptionResult;
                    }
                }
                if (e instanceof ConnectException) {
                    continue;
                } else if (e instanceof SocketException) {
                    continue;
                } else if (e instanceof SocketTimeoutException) {
                    continue;
                } else {
                    // Any other IOException ends the loop with result still null.
                    break;
                }
            } finally {
                if (conn != null) {
                    IOUtils.close(conn);
                }
                IOUtils.closeQuietly(inputStream);
            }
        }
        return result;
    }

    /**
     * True when the URL path starts with the prefix below; an unparsable URL also gives true.
     */
    private boolean isIserverUrl(String url) {
        try {
            URL uri = new URL(url);
            if (null != uri.getPath() && uri.getPath().startsWith("/iserver")) {
                return true;
            }
            return false;
        } catch (MalformedURLException e) {
            logger.debug("analysis url failed", e);
        }
        return true;
    }

    public String getFinalConnectionURL(String serverURL) {
        return Tool.setProxyRequestParameter(serverURL);
    }

    protected String getContent(String urlStr, String method, int count, InputStream inputStream) {
        return getContent(urlStr, method, count, inputStream, null);
    }

    /**
     * Returns the response body decoded as UTF-8 when the status is below 400, else null. The
     * count passed on is SEND_REQUEST_COUNT - (count - 1): count 1 passes 3, which allows no
     * retry, and count 3 passes 1, which allows two more attempts.
     */
    protected String getContent(String urlStr, String method, int count, InputStream inputStream, Map<String, String> headers) {
        String content = null;
        Map<String, Object> result = sendRequestByHttpURLConnection(urlStr, method, inputStream, headers, (SEND_REQUEST_COUNT - (count - 1)));
        Object status = result.get("status");
        // If the request ended in an IOException before a status was read, status is null and the
        // else branch logs it.
        if (null != status && ((int) status) < 400) {
            InputStream returnStream = (InputStream) result.get("ENTITY");
            try {
                content = IOUtils.toString(returnStream, "utf-8");
            } catch (IOException e) {
                return null;
            }
        } else {
            logger.debug("fail to get content from arcgis mapserver , response code is " + status + " and url is " + urlStr + "");
        }
        return content;
    }

    protected String getContent(String urlStr, String method, int count) {
        return getContent(urlStr, method, count, null);
    }


    /**
     * Sends one request and returns a map with "status", "ContentType" and, for statuses below
     * 400, "ENTITY" holding the open response stream for the caller to read. On an IOException it
     * calls itself through the four-argument overload with count incremented while count is below
     * SEND_REQUEST_COUNT.
     */
    protected Map<String, Object> sendRequestByHttpURLConnection(String url, String method, InputStream entity, Map<String, String> headers, int count) {
        InputStream returnStream = null;
        int count0 = count;
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            URL url0 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            if (conn instanceof HttpsURLConnection && getSslSocketFactory() != null) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                httpsConn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        // 校验证书与请求主机是否匹配
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                });
                httpsConn.setSSLSocketFactory(getSslSocketFactory());//设置起用自己证书
                conn = httpsConn;
            }
            conn.setRequestMethod(method);

            // Only POST and PUT enable output, so a body given with any other method is never
            // written.
            if (method.equals("POST") || method.equals("PUT")) {
                conn.setDoOutput(true);
            }
            // Set on every request; a Content-Type entry in headers is set afterwards and replaces
            // it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                Set<Map.Entry<String, String>> entries = headers.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Connect waits up to 40 seconds and each read up to 20.
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(20000);
            OutputStream outStream;
            // The entity is copied into the request body and then closed, so the caller must not
            // reuse it.
            if ((entity != null) && conn.getDoOutput()) {
                outStream = conn.getOutputStream();
                IOUtils.copy(entity, outStream);
                outStream.flush();
                outStream.close();
                entity.close();
            }
            // getResponseCode sends the request if it has not been sent yet.
            int status = conn.getResponseCode(); //获取返回码
            result.put("status", status);
            result.put("ContentType", conn.getContentType());
            // Error responses are logged, and only the status and content type are returned, with
            // no ENTITY.
            if (status < 400) {
                returnStream = conn.getInputStream();
            } else {
                logger.info(message.getMessage("TiledMapProvider.sendRequestByHttpURLConnection.RequestError", url, String.valueOf(status)));
            }
            if (returnStream != null) {
                result.put("ENTITY", returnStream);
            }
        } catch (IOException e) {
            if (count0 < SEND_REQUEST_COUNT) {
                logger.debug(message.getMessage("URL_REQUEST_EXCEPTION", url, e.getMessage(), String.valueOf(count0)));
                // Starting from count 1, failures retry at 2 and at 3; a failure at 3 is logged,
                // and whatever the map holds is returned.
                return sendRequestByHttpURLConnection(url, method, entity, ++count0);
            } else {
                logger.debug(message.getMessage("URL_REQUEST_FAILED", url, String.valueOf(count0)));
            }
        }
        return result;
    }

    /**
     * Built lazily on the first HTTPS use and cached per instance; it stays null if building
     * fails, so each later call tries to build it again.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * 创建 HTTPS 连接使用的 SSLSocketFactory
     */
    private SSLSocketFactory getSslSocketFactory() {
        if ( null == sslSocketFactory ) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore makes the trust manager use the JVM's default
                // trusted certificates.
                trustManagerFactory.init((KeyStore) null);
                // The SunJSSE provider is requested explicitly; if it is unavailable, the
                // exception is only logged and null is returned.
                SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }

        }
        return sslSocketFactory;
    }

    protected Map<String, Object> sendRequestByHttpURLConnection(String url, String method, InputStream entity, int count) {
        return sendRequestByHttpURLConnection(url, method, entity, null, count);
    }

    protected byte[] getImageBySendURL(String internetURL) {
        return getImageBySendURL(internetURL,null);
    }

    /**
     * Default tile fetch passes the subclass's URL to getImageBySendURL with no fallback, so null
     * comes back when every attempt fails.
     */
    protected byte[] getTileImage(TileImageParameter tileParam) {
        String url = getTileImageUrl(tileParam);
        logger.debug("get tile request whose url is " + url);
        return getImageBySendURL(url);
    }

    protected abstract String getTileImageUrl(TileImageParameter tileParam);

    /**
     * 出图整幅地图，启用缓存时读写临时目录中的图片文件
     */
    @Override
    public MapImage viewEntire(String layerName, MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        // Set on the caller's parameter object, which also becomes the cached result's mapParam.
        mapParameter.returnType = ReturnType.BINARY;
        File file = getEntireImageFile(mapParameter, imageOutputOption);
        // A cached file is served only when caching is on; a read failure falls through to a fresh
        // render.
        if (mapParameter.cacheEnabled && file != null && file.exists()) {
            MapImage mapImage = new MapImage();
            try {
                mapImage.imageData = FileUtils.readFileToByteArray(file);
                mapImage.mapParam = mapParameter;
                return mapImage;
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
        MapImage mapImage = super.viewEntire(layerName, mapParameter, imageOutputOption);

        // Only non-empty images are written, so an empty render is never cached.
        if (mapParameter.cacheEnabled && file != null && mapImage != null && ArrayUtils.isNotEmpty(mapImage.imageData)) {
            try {
                FileUtils.writeByteArrayToFile(file, mapImage.imageData);
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
        return mapImage;
    }

    /**
     * The file is temp/<map name>/<mapParameter hashCode>_entireImage.<lower-cased format> under
     * the configured output path. It returns null, so callers skip caching, when the resolved path
     * leaves the temp directory, for example for a map name with .. segments.
     */
    private File getEntireImageFile(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        File temp = new File(Tool.getOutputPath(getMapProviderSetting().getOutputPath()), "temp");
        File file = new File(temp, String.format("%s/%s_entireImage.%s", mapParameter.name, mapParameter.hashCode(), imageOutputOption.format.toString().toLowerCase()));
        try {
            String basePath = temp.getCanonicalPath() + File.separator;
            // The trailing separator stops a sibling directory such as temp2 from passing the
            // startsWith test.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                logger.debug("entire image file is outside the temp directory: " + file.getPath());
                return null;
            }
        } catch (IOException e) {
            logger.debug("resolve entire image file failed", e);
            return null;
        }
        return file;
    }

    @Override
    public void dispose() {
        // Only unregisters; the pool is shut down once no registered provider remains.
        unregisterProvider();
    }

    private static void registerProvider(RemoteTileProviderBase provider) {
        lock.lock();
        try {
            // The contains check keeps each provider in the list once, going by equals.
            if (!providers.contains(provider)) {
                providers.add(provider);
            }
            // A pool shut down by an earlier last dispose is replaced so that new providers can
            // submit tasks.
            if (executor.isShutdown() || executor.isTerminated()) {
                executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            }
        } finally {
            lock.unlock();
        }
    }

    private void unregisterProvider() {
        lock.lock();
        try {
            if (providers.contains(this)) {
                providers.remove(this);
            }
            if (providers.size() == 0) {
                // Shutdown lets submitted tasks finish but rejects new ones until a registration
                // creates a new pool.
                executor.shutdown();
            }
        } finally {
            lock.unlock();
        }
    }

	/**
	 * Sent as the User-Agent header on every download in getImageBySendURL.
	 */
	private static final String USER_AGENT="Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.114 Safari/537.36";
}
