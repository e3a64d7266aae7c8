/*
 * Lists the versions stored in one tileset of a configured tile source, for GET and HEAD. The
 * constructor does all the work: it turns the URL query parameters into tile metadata, looks up
 * the tile source info named by storeConfigId, borrows the tile source from the shared container,
 * reads the matching tileset's versions and hands the source back. Versions without a description
 * get one formed from their timestamp, and the resulting list is the resource content.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.VectorMetaData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * 切片版本资源
 *
 */
public class TileVersionsResource extends ManagerResourceBase {
	/**
	 * Names of the URL query parameters read by buildMetaData and getTileSourceInfo.
	 */
	private static final String mapNameParam = "mapName";
	private static final String tileFormatParam = "tileFormat";
	private static final String transparentParam = "transparent";
	private static final String tileSizeParam = "tileSize";
	private static final String storeConfigIdParam = "storeConfigId";
	private static final String tileTypeParam = "tileType";

	/**
	 * Stays empty when no tile source info is found or the tileset has no versions, so GET then
	 * returns an empty list.
	 */
	private List<TileVersion> tileVersions;
	private TileSourceContainer tileSourceContainer;

	public TileVersionsResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		tileVersions = new ArrayList<TileVersion>();
		tileSourceContainer = TileSourceContainer.getInstance();
		initTileVersions(request);
	}

	private void initTileVersions(Request request) {
		addSupportedOperations(util.supportedOperations("GET", "HEAD"));

		MetaData metaData = buildMetaData(request);

		TileSourceInfo tileSourceInfo = getTileSourceInfo(request);
		// A storeConfigId that resolves to no tile source info ends initialization early with no
		// versions.
		if (tileSourceInfo == null) {
			return;
		}

		TileSource<?> tileSource = null;
		try {
			tileSource = tileSourceContainer.get(tileSourceInfo, this);
		}catch (IllegalStateException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,e.getMessage(),e);
		}
		Tileset<?, ?> tileset = tileSource.getTileset(metaData, false);
		if (tileset != null) {
			List<TileVersion> tileVersionList = tileset.getVersions();
			if (tileVersionList != null) {
				this.tileVersions.addAll(tileVersionList);
			}
		}

		// A blank description is replaced by the version timestamp, read as milliseconds since the
		// epoch and formatted in the default locale's date-time style; versions that already have
		// a description keep it.
		for (TileVersion tileVersion : tileVersions) {
			if (StringUtils.isBlank(tileVersion.desc)) {
				DateFormat dateFormat = DateFormat
						.getDateTimeInstance();
				tileVersion.desc = dateFormat.format(new Date(
						tileVersion.timestamp));
			}
		}
		// Returns the tile source to the container, pairing the get above with the same holder.
		tileSourceContainer.remove(tileSource, this);
	}

	@Override
	public Object getResourceContent() {
		return this.tileVersions;
	}

	/**
	 * Builds tile metadata from the URL parameters, with defaults of PNG, Image tile type, 256
	 * pixel square tiles and no transparency.
	 */
	private MetaData buildMetaData(final Request request) {
		MetaData result = null;
		Map<String, String> urlParameter = getURLParameter();
		String mapName = urlParameter.get(mapNameParam);
		String tileFormat = urlParameter.get(tileFormatParam);
		String transparent = urlParameter.get(transparentParam);
		String tileSize = urlParameter.get(tileSizeParam);
		String tileType = urlParameter.get(tileTypeParam);

		OutputFormat format = OutputFormat.PNG;
		TileType type = TileType.Image;
		if (tileFormat != null) {
			try {
				// tileFormat must be an exact OutputFormat constant name; anything else ends the
				// request with 400.
				format = OutputFormat.valueOf(tileFormat);
			} catch (IllegalArgumentException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						"param " + tileFormatParam + " not valid", e);
			}
		}
		boolean isTransparented = false;
		if (transparent != null) {
			// Boolean.valueOf gives true only for "true" in any letter case, so a value like "yes"
			// means not transparent.
			isTransparented = Boolean.valueOf(transparent);
		}
		// Only SIZE_128, SIZE_256, SIZE_512 and SIZE_1024 set the size; a missing or other value
		// keeps 256.
		int tileSizeInt = 256;
		if ("SIZE_128".equals(tileSize)) {
			tileSizeInt = 128;
		} else if ("SIZE_1024".equals(tileSize)) {
			tileSizeInt = 1024;
		} else if ("SIZE_256".equals(tileSize)) {
			tileSizeInt = 256;
		} else if ("SIZE_512".equals(tileSize)) {
			tileSizeInt = 512;
		}
		if (!StringUtils.isEmpty(tileType)) {
			type = TileType.valueOf(tileType);
		}
		// UTFGrid and Vector metadata get only the map name and square size, so tileFormat and
		// transparent matter only for image tiles; for example tileType=Vector with
		// tileSize=SIZE_128 yields 128 by 128 vector metadata.
		switch (type) {
			case UTFGrid:
				UTFGridMetaData utfGridMetaData = new UTFGridMetaData();
				utfGridMetaData.mapName = mapName;
				utfGridMetaData.tileHeight = tileSizeInt;
				utfGridMetaData.tileWidth = tileSizeInt;
				result = utfGridMetaData;
				break;
			case Vector:
				VectorMetaData vectorMetaData = new VectorMetaData();
				vectorMetaData.mapName = mapName;
				vectorMetaData.tileHeight = tileSizeInt;
				vectorMetaData.tileWidth = tileSizeInt;
				result = vectorMetaData;
				break;
			default:
				ImageMetaData imageMetaData = new ImageMetaData();
				imageMetaData.mapName = mapName;
				imageMetaData.tileHeight = tileSizeInt;
				imageMetaData.tileWidth = tileSizeInt;
				imageMetaData.tileFormat = format;
				imageMetaData.transparent = isTransparented;
				result = imageMetaData;
				break;
		}

		return result;
	}

	/**
	 * Resolves tile source info through the container by the storeConfigId query parameter; a null
	 * parameter map yields null.
	 */
	TileSourceInfo getTileSourceInfo(final Request request) {
		Map<String, String> urlParameter = getURLParameter();
		TileSourceInfo tileSourceInfo = null;
		if (urlParameter != null) {
			String tileSourceInfoId = urlParameter.get(storeConfigIdParam);
			tileSourceInfo = tileSourceContainer.getTileSourceInfo(tileSourceInfoId);
		}
		return tileSourceInfo;
	}

}
