/*
 * Serves tile storages over JAX-RS under /tilestorages: it lists and registers tile sources, lists
 * and creates tilesets inside a storage, reads one tileset's info, adds tiles and appends scales,
 * resolutions and bounds. The storage ID and tileset name are taken from the request path info
 * with regular expressions rather than from path parameters. Every write method calls checkToken
 * first. All lookups go through the shared TileSourceContainer singleton, and addStorage
 * serializes registrations on a static lock.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileStoragesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 切片资源（TileStorage）
 *
 */
@Path("/tilestorages")
public class TileStoragesJaxrsResouce extends JaxrsResourceBase {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLogger logger = LogUtil.getLocLogger(TileStoragesJaxrsResouce.class, resourceManager);
    /**
     * Captures the first segment after "tilestorages/", stopping at '/', '\' or '.'; for example
     * "/tilestorages/s1/tilesets/t1" and "/tilestorages/s1.json" both yield "s1".
     */
    private static final Pattern storageIdPattern = Pattern.compile(".*?tilestorages/([^/\\\\.]*)/?.*");
    /**
     * Group 1 is the storage segment and group 2 the tileset segment, which stops at '/', '\' or
     * '.'; for example "/tilestorages/s1/tilesets/t1.json" yields "s1" and "t1".
     */
    private static final Pattern tilesetPattern = Pattern.compile(".*?tilestorages/([^/]*)/tilesets/([^/\\\\.]*)/?.*");
    /**
     * Static, so every instance of this resource shares it, which makes the duplicate check and
     * insert in addStorage one atomic step across requests.
     */
    private static Object lock = new Object();

	private TileSourceContainer tileSourceContainer;

	@Context
	private HttpServletRequest servletRequest;

	public TileStoragesJaxrsResouce() {
		super();
		tileSourceContainer = TileSourceContainer.getInstance();
	}

	/**
	 * <p>
	 * 返回切片资源列表
	 *
	 */
	@GET
	public List<StorageSetting> getStorages() {
		// Names whose TileSourceInfo comes back null are left out of the list.
		List<StorageSetting> storages = new ArrayList<StorageSetting>();
		for (String name : tileSourceContainer.names()) {
			StorageSetting storage = new StorageSetting();
			storage.id = name;
			storage.tileSourceInfo = tileSourceContainer.getTileSourceInfo(name);
			if (storage.tileSourceInfo != null) {
				storages.add(storage);
			}
		}
		return storages;
	}

	/**
	 * <p>
	 * 添加新的切片资源，如果已存在相同的切片源则返回已有切片源的标识
	 *
	 */
	@POST
	public MethodResult addStorage(
			final TileSourceInfo sourceInfo) {
		// The token is checked before the lock is taken, so an unauthorized request never waits on
		// other registrations.
		checkToken(servletRequest);
		synchronized (lock){
			MethodResult methodResult = new MethodResult();
			methodResult.setSucceed(true);
			// Registering an info equal to an existing one returns that storage's ID and adds
			// nothing.
			for(String id : tileSourceContainer.names()){
				if(tileSourceContainer.getTileSourceInfo(id).equals(sourceInfo)){
					methodResult.setNewResourceID(id);
					return methodResult;
				}
			}

			// A fresh generated name is used. If an info is already stored under it, nothing is
			// put, and the result still reports success but carries no resource ID.
			String storageName = TileSourceContainer.fetchUntitledTileSourceName();
			if(tileSourceContainer.getTileSourceInfo(storageName) == null){
				tileSourceContainer.put(storageName, sourceInfo);
				methodResult.setNewResourceID(storageName);
			}
			methodResult.setSucceed(true);
			return methodResult;
		}
	}

	/**
	 * <p>
	 * 获取 TileSetInfo 列表
	 *
	 */
	@GET
	@Path("/{storageID}/tilesets")
	public List<TilesetInfo> getTilesets(@Context final HttpServletRequest request){
		// An empty ID means the path did not match storageIdPattern.
		String storageId = getStorageId(request);
		if(StringUtils.isEmpty(storageId)){
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, String.format("Storage %s not exist", storageId));
		}

		// May throw a 400 HttpException if the container raises IllegalStateException.
		TileSource<?> tileSource = getTileSource(storageId);
		if(tileSource == null){
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, String.format("Storage %s not exist", storageId));
		}
		return toTilesetInfos(tileSource.getTilesets());
	}

	/**
	 * <p>
	 * 创建切片集，如果切片集已经存在则直接返回已存在的切片集，并返回正确
	 *
	 */
	@POST
	@Path("/{storageID}/tilesets")
	public MethodResult addTileSet(@Context final HttpServletRequest request, final MetaData tileSetInfo) {
		checkToken(request);
		MethodResult result = new MethodResult();
		String storageId = getStorageId(request);
		if(StringUtils.isEmpty(storageId)){
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, String.format("Storage %s not exist", storageId));
		}

		TileSource<?> tileSource = getTileSource(storageId);
		// Unlike the GET methods, an unknown storage gives a failed result here instead of a 404.
		if(tileSource == null){
			result.setSucceed(false);
			return result;
		}
		// Per this method's documented contract, this yields the existing or newly created
		// tileset; a null result is reported as failure.
		Tileset<?, ?> tileSet = tileSource.getTileset(tileSetInfo, true);
		result.setSucceed(tileSet != null);
		if (tileSet != null) {
			// The tileset's name is returned as the new resource ID, the same segment that later
			// URLs use for it.
			result.setNewResourceID(tileSet.getName());
		}
		return result;
	}

	/**
	 * <p>
	 * 根据Tileset的标识返回TileSetInfo
	 *
	 * @return 切片集
	 */
	@GET
	@Path("/{storageID}/tilesets/{tilesetname}")
	public TilesetInfo getTileSet(@Context final HttpServletRequest request) {
		Tileset<?, ?> tileSet = findTileset(request);
		if(tileSet == null){
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "TileSet not exist!");
		}
		return toTilesetInfo(tileSet);
	}

	/**
	 * <p>
	 * 根据TileSet的标识添加切片到TileSet中
	 *
	 */
	@POST
	@Path("/{storageID}/tilesets/{tilesetname}")
	public MethodResult addTiles(@Context final HttpServletRequest request, final TileInfo[] tileInfos){
		checkToken(request);
		Tileset<?, ?> tileSet = findTileset(request);
		if(tileSet == null){
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "TileSet not exist!");
		}

		MethodResult result = new MethodResult();
		result.setSucceed(true);
		// Each tile is put on its own, and a failure does not stop the loop. For example, if the
		// second of three tiles fails, the first and third are still stored and the result reports
		// false.
		for(TileInfo tileInfo : tileInfos){
			try {
				TileStoragesUtil.putTile(tileSet, tileInfo);
			} catch (PutTileFailedException e) {
				logger.warn(e.getMessage(), e);
				result.setSucceed(false);
			}
		}
		return result;
	}

	/**
	 * <p>
	 * 向切片集中追加比例尺、分辨率及范围信息
	 *
	 * @param metaDataToAppend 要添加的信息
	 */
	@PUT
	@Path("/{storageID}/tilesets/{tilesetname}")
	public MethodResult appendScalesAndVersion(@Context final HttpServletRequest request,
			final MetaData metaDataToAppend) {
		checkToken(request);
		// Starts false, so a request with no body gives a failed result without touching the
		// tileset.
		boolean isSuccess = false;
		MethodResult result = new MethodResult();
		Tileset<?, ?> tileSet = findTileset(request);
		if(tileSet == null){
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "TileSet not exist!");
		}
		if (metaDataToAppend != null) {
			try {
				// Only scales, resolutions and bounds are passed; the last argument is always null
				// here.
				isSuccess = tileSet.append(metaDataToAppend.scaleDenominators, metaDataToAppend.resolutions,
						metaDataToAppend.bounds, null);
			} catch (Exception exception) {
				logger.warn(exception.getMessage(), exception);
				result.setSucceed(false);
				return result;
			}
		}
		result.setSucceed(isSuccess);
		return result;
	}

    /**
     * Combines the storage ID and tileset name parsed from the same path info.
     */
    private Tileset<?, ?> findTileset(HttpServletRequest request) {
        String storageId = getStorageId(request);
        String tilesetName = getTilesetName(request);
        return getTileSource(storageId).getTileset(tilesetName);
    }

    private String getStorageId(final HttpServletRequest request) {
        String url = request.getPathInfo();
        Matcher matcher = storageIdPattern.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        // The empty string is what the callers test with StringUtils.isEmpty to report a missing
        // storage.
        return "";
    }

    private String getTilesetName(HttpServletRequest request) {
        String url = request.getPathInfo();
        Matcher matcher = tilesetPattern.matcher(url);
        if (matcher.matches()) {
            return matcher.group(2);
        }
        // Returns "" when the path has no tilesets segment.
        return "";
    }

	private TileSource<?> getTileSource(String storageId) {
		TileSource<?> tileSource = null;
		try {
			// Passes this resource as the second argument; the lookup itself is done by the
			// container.
			tileSource = tileSourceContainer.get(storageId, this);
		} catch (IllegalStateException e) {
			// Maps the container's IllegalStateException to 400 Bad Request and keeps its message.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return tileSource;
	}

	private List<TilesetInfo> toTilesetInfos(Tileset<?, ?>[] tilesets) {
		List<TilesetInfo> result = new ArrayList<TilesetInfo>();
		// Keeps the order of the array returned by the tile source.
		for (Tileset<?, ?> tileset : tilesets) {
			result.add(toTilesetInfo(tileset));
		}
		return result;
	}

	private TilesetInfo toTilesetInfo(Tileset<?, ?> tileset) {
		TilesetInfo result = new TilesetInfo();
		result.name = tileset.getName();
		result.metaData = tileset.getMetaData();
		List<TileVersion> versions = tileset.getVersions();
		// tileVersions is set only when there is at least one version; otherwise the field keeps
		// its default.
		if (versions != null && versions.size() > 0) {
			result.tileVersions = versions.toArray(new TileVersion[versions.size()]);
		}
		return result;
	}

    private void checkToken(HttpServletRequest request) {
        // The token is read from the "token" header. If authentication fails, a 401 HttpException
        // ends the request before any state changes.
        String token = request.getHeader("token");
        if (!MonitorFactory.getInstance().authenticateToken(token)) {
        	throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "Unauthorized!");
        }
    }

}
