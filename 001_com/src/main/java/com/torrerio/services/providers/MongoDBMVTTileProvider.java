/*
 * Serves vector tiles, Mapbox GL styles, sprites and glyph fonts from MongoDB-backed tilesets that
 * the parent provider selects. The parent passes the selected tilesets to setMapInfoByTilesets,
 * which keeps its own copy. Tile, style, sprite, font and extent lookups resolve a name to a
 * tileset through findMVTTileset, which scans that copy. getMVTTile picks an addressing mode from
 * the request, builds a Tile and reads its stored bytes from the tileset. Operations outside this
 * set throw NotSupportedException.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MVTStyle;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MVTTileset;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.impl.MongoDBMVTTileset;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MongoDBMVTTileProvider extends MongoDBTileProvider implements
		TiledVectorProvider {

	/**
	 * The tilesets last passed to setMapInfoByTilesets. Each call replaces the list instead of
	 * changing it, so lookups on other threads see the latest tilesets.
	 */
	private volatile List<ImageTileset> tilesets = new ArrayList<ImageTileset>();

	public MongoDBMVTTileProvider(MongoDBTileProviderSetting mongoDBTileProviderSetting) {
		super.init(mongoDBTileProviderSetting);
	}

	public MongoDBMVTTileProvider() {
	}

	@Override
	protected void setMapInfoByTilesets(List<ImageTileset> tilesets) {
		super.setMapInfoByTilesets(tilesets);
		// The copy is taken after the parent has handled the list, so later changes to the
		// caller's list do not alter lookups here.
		this.tilesets = new ArrayList<ImageTileset>(tilesets);
	}

	@Override
	public VectorStyle getVectorStyle(VectorStyleParameter parameter) {
		// Only Mapbox GL style requests are handled; every other style type throws
		// NotSupportedException.
		if (VectorStyleType.MapBox_GL == parameter.type) {
			JSONObject styleJson = loadMVTStyle(parameter.mapName);
			JSONObject sourceJson = null;
			JSONObject individualSource = null;
			// Each source in the style's "sources" object has every entry of its "tiles" array
			// passed through replaceTileJson with the request's URL template. The rewritten array,
			// in the same order, replaces the old one. Sources whose value is null are skipped.
			sourceJson = (JSONObject) styleJson.get("sources");
			for (String source : sourceJson.keySet()) {
				Object obj = sourceJson.get(source);
				individualSource = obj == null ? null : (JSONObject) obj;
				if (individualSource == null) {
					continue;
				}
				JSONArray newTilesArray = new JSONArray();
				JSONArray tiles = (JSONArray) individualSource.get("tiles");
				for (int i = 0; i < tiles.size(); i++) {
					newTilesArray.add(i, MVTTileProviderUtil.replaceTileJson(
							tiles.getString(i), parameter.tileURLTemplate));
				}
				individualSource.put("tiles", newTilesArray);
			}
			return new MVTStyle(styleJson);
		}
		throw new NotSupportedException();
	}

	/**
	 * Returns null when no MVT tileset has that map name.
	 */
	private JSONObject loadMVTStyle(String name) {
		MVTTileset mvtTileset = this.findMVTTileset(name);
		if (null != mvtTileset) {
			return mvtTileset.getMVTStyle(name);
		}
		return null;
	}

	@Override
	public boolean support(String resourceJsonOrXML, MapCapability capability) {
		// Checks the tileset infos parsed from the resource and returns true at the first one that
		// matches. Vector tilesets in MVT format answer only MVTCapabilities and MBStyle; any
		// other image-metadata tileset answers MapImage. For example, a resource holding only a
		// vector MVT tileset gives false for MapImage.
		for (TilesetInfo tilesetInfo : this.getTilesetInfos(resourceJsonOrXML)) {
			if (tilesetInfo.metaData instanceof ImageMetaData) {
				ImageMetaData metaData = (ImageMetaData) tilesetInfo.metaData;
				if (TileType.Vector.equals(metaData.getTileType())
						&& OutputFormat.MVT.equals(metaData.tileFormat)) {
					if (MapCapability.MVTCapabilities.equals(capability)
							|| MapCapability.MBStyle.equals(capability)) {
						return true;
					}
				} else if (MapCapability.MapImage.equals(capability)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public QueryResult queryByKeywords(String resourceJsonOrXML,
			KeywordsQueryParameterSet parameters) {
		throw new NotSupportedException();
	}

	@Override
	public VectorTileData getVectorTile(VectorTileParameter parameter) {
		throw new NotSupportedException();
	}

	@Override
	public void updateVectorStyle(String layerName, VectorStyleType type,
			String style) {
		throw new NotSupportedException();
	}

	@Override
	public byte[] getSymbolData(String symbolId, OutputFormat format) {
		throw new NotSupportedException();
	}

	@Override
	public byte[] getMVTTile(VectorTileParameter parameter) {
		Tile tile = null;
		TileOutputType tileOutputType = getTileOutputType(parameter);
		// An unknown or blank map name gives null here, and no data is returned.
		MongoDBMVTTileset mongoDBMVTTileset = this.findMVTTileset(parameter.name);
		if (mongoDBMVTTileset == null) {
			return null;
		}
		// ZXY takes its resolution from level z. ScaleXY derives it from the requested scale, the
		// tileset DPI and the coordinate unit of the request's projection. ViewBounds lets the
		// metadata choose the tile that covers the view bounds for the viewer.
		switch (tileOutputType) {
		case ZXY:
			tile = new Tile(Long.valueOf(parameter.x),
					Long.valueOf(parameter.y), mongoDBMVTTileset
							.getResolutionByLevel(Integer
									.valueOf(parameter.z)), null);
			break;
		case ScaleXY:
			tile = new Tile(Long.valueOf(parameter.x),
					Long.valueOf(parameter.y), TileTool.scaleToResolution(
							parameter.scale, mongoDBMVTTileset.getDpi(),
							parameter.prjCoordSys.coordUnit), null);
			break;
		case ViewBounds:
			ImageMetaData metaData = mongoDBMVTTileset
					.getMetaData();
			tile = metaData.tile(parameter.viewBounds, parameter.viewer, null);
			break;
		default:
			break;
		}
		// A missing tile or a negative index gives null. A valid address with no stored data gives
		// an empty array, so callers can tell an empty tile apart from an unusable request.
		if (tile == null || tile.x < 0 || tile.y < 0) {
			return null;
		}
		ImageTileInfo imageTileInfo = mongoDBMVTTileset.get(tile);
		if (imageTileInfo != null && null != imageTileInfo.tileData) {
			return imageTileInfo.tileData;
		}
		return new byte[0];
	}

	/**
	 * A non-blank z takes priority. For example, z "5" gives ZXY whatever the scale is. With z
	 * blank, scale 2000 and x "3", y "4", the result is ScaleXY. A scale of 0 or a blank x or y
	 * falls through to ViewBounds.
	 */
	private TileOutputType getTileOutputType(VectorTileParameter parameter) {
		if (!StringUtils.isBlank(parameter.z)) {
			return TileOutputType.ZXY;
		} else if (Double.valueOf(parameter.scale) > 0
				&& !StringUtils.isBlank(parameter.x)
				&& !StringUtils.isBlank(parameter.y)) {
			return TileOutputType.ScaleXY;
		}
		return TileOutputType.ViewBounds;
	}

	/**
	 * @param mapParameter
	 *            所有的mvt sprite必须是同一个
	 */
	@Override
	public String[] listMVTSprites(MapParameter mapParameter) {
		// Returns null when there are no names. Otherwise it returns the sprites of the first name
		// that resolves to an MVT tileset, or an empty array if none resolves. The parameter is
		// not read.
		if (this.getNames().isEmpty()) {
			return null;
		}
		List<String> resultSprites = new ArrayList<String>();
		for (String key : this.getNames()) {
			MVTTileset mvtTileset = this.findMVTTileset(key);
			if (null != mvtTileset) {
				return mvtTileset.listMVTSprites();
			}
		}
		return resultSprites.toArray(new String[resultSprites.size()]);
	}

	@Override
	public String getMVTSpriteJson(MapParameter mapParameter, String spriteName) {
		// A null parameter, a blank sprite name or an unknown map name each give null.
		if (null == mapParameter || StringUtils.isBlank(spriteName)) {
			return null;
		}
		MVTTileset mvtTileset = this.findMVTTileset(mapParameter.name);
		if (null != mvtTileset) {
			return mvtTileset.getMVTSpriteJson(spriteName);
		}
		return null;
	}

	@Override
	public byte[] getMVTSpriteResource(MapParameter mapParameter,
			String spriteName) {
		// Returns null when the map name matches no MVT tileset.
		MVTTileset mvtTileset3 = this.findMVTTileset(mapParameter.name);
		if (null != mvtTileset3) {
			return mvtTileset3.getMVTSpriteResource(spriteName);
		}
		return null;
	}

	@Override
	public byte[] getSDFFonts(String fontstack, String range) {
		// Fonts come from the first name that resolves to an MVT tileset; the result is null if
		// none resolves.
		for (String key : this.getNames()) {
			MVTTileset mvtTileset = this.findMVTTileset(key);
			if (null != mvtTileset) {
				return mvtTileset.getSDFFonts(fontstack, range);
			}
		}
		return null;
	}

	private MongoDBMVTTileset findMVTTileset(String name) {
		// Matching is exact and case-sensitive against the metadata map name, and the first match
		// in list order wins. Tilesets that are not MVTTileset instances are passed over.
		if (StringUtils.isBlank(name)) {
			return null;
		}
		for (ImageTileset tmpTileset : this.tilesets) {
			if (tmpTileset.getMetaData().mapName.equals(name)
					&& tmpTileset instanceof MVTTileset) {
				return (MongoDBMVTTileset) tmpTileset;
			}
		}
		return null;
	}

	/**
	 * Returns the MVT metadata's index bounds when they are set, and otherwise a new default
	 * Rectangle2D.
	 */
	public Rectangle2D getProjectionExtent(String mapName) {
		MongoDBMVTTileset mongoDBMVTTileset = findMVTTileset(mapName);
		Rectangle2D result = new Rectangle2D();
		ImageMetaData metaData = mongoDBMVTTileset
				.getMetaData();
		if (metaData instanceof MVTTileMetaData
				&& ((MVTTileMetaData) metaData).indexBounds != null) {
			result = ((MVTTileMetaData) metaData).indexBounds;
		}
		return result;
	}

	@Override
	protected boolean isMatchingType(Tileset<?, ?> tmpTileset) {
		if (tmpTileset == null || tmpTileset.getMetaData() == null) {
			return false;
		}
		return TileType.Vector.equals(tmpTileset.getMetaData().getTileType());
	}

}
