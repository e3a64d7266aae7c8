/*
 * Builds a TMS TileMap XML document from a TMSTileMap in one pass through the XMLWriter helpers
 * and returns it as a string. The children of the root TileMap element are written in a fixed
 * order, simple values as element text and structured values as attributes. One TileSet element is
 * added per tile set. Numeric values are turned into text with String.valueOf.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.TMSTileMap;
import com.torrerio.services.components.commontypes.TMSTileSet;

/**
 * TMS类型tilemap对象xml编码器。
 * <p>TMS类型tilemap对象xml编码器，将TMSTileMap对象编码为TMS标准的xml返回数据。</p>
 */
public class TMSTileMapXMLEncoder {
	
	/**
	 * 将TMSTileMap对象编码为xml字符串。
	 * @param tileMap 待编码的TMSTileMap对象。
	 * @return xml字符串。
	 */
	public String encode(TMSTileMap tileMap){
		Node doc = XMLWriter.createDocument("1.0", "UTF-8");
		// The root carries the version and the tile map service. Each attribute name is paired by
		// position with the entry at the same index in the value array.
		Node tileMapNode = XMLWriter.writeChildNode(doc, "TileMap", new String[]{"version","tilenmapservice"}, new String[]{tileMap.version,tileMap.tilemapService});
		XMLWriter.writeChildNode(tileMapNode, "Title", tileMap.title);
		//Abstract
		XMLWriter.writeChildNode(tileMapNode, "Abstract", tileMap.mapAbstract);
		XMLWriter.writeChildNode(tileMapNode, "KeywordList", tileMap.keywordList);
		// metaData, boundingBox, origin, tileFormat and tileSets are read field by field, so each
		// must be non-null or this method throws NullPointerException.
		XMLWriter.writeChildNode(tileMapNode, "Metadata", new String[]{"type","mime-type","href"}, 
				new String[]{tileMap.metaData.type,tileMap.metaData.mimeType,tileMap.metaData.href});
		XMLWriter.writeChildNode(tileMapNode, "Face", String.valueOf(tileMap.face));
		XMLWriter.writeChildNode(tileMapNode, "SRS", tileMap.srs);
		// Left, bottom, right and top map in that order to minx, miny, maxx and maxy. For example,
		// a box from (-180, -90) to (180, 90) writes minx -180, miny -90, maxx 180 and maxy 90.
		XMLWriter.writeChildNode(tileMapNode, "BoundingBox", 
				new String[]{"minx","miny","maxx","maxy"}, 
				new String[]{String.valueOf(tileMap.boundingBox.getLeft()),String.valueOf(tileMap.boundingBox.getBottom()),
				String.valueOf(tileMap.boundingBox.getRight()),String.valueOf(tileMap.boundingBox.getTop())});
		XMLWriter.writeChildNode(tileMapNode, "Origin", 
				new String[]{"x","y"}, new String[]{String.valueOf(tileMap.origin.x),String.valueOf(tileMap.origin.y)});
		XMLWriter.writeChildNode(tileMapNode, "TileFormat", 
				new String[]{"width","height","mime-type","extension"}, 
				new String[]{String.valueOf(tileMap.tileFormat.width),String.valueOf(tileMap.tileFormat.height),
				tileMap.tileFormat.mimeType,tileMap.tileFormat.extension});
		// The profile attribute is always global-mercator, whatever the tile map's srs holds.
		Node tileSets = XMLWriter.writeChildNode(tileMapNode, "TileSets",
				new String[]{"profile"},new String[]{"global-mercator"});
		// TileSet elements follow the order getTileSets returns them, and an empty collection
		// leaves TileSets with no children.
		for (TMSTileSet tileSet : tileMap.tileSets.getTileSets()) {
			XMLWriter.writeChildNode(tileSets, "TileSet", new String[]{"href","units-per-pixel","order"}, 
					new String[]{tileSet.href,String.valueOf(tileSet.unitPerPixel),String.valueOf(tileSet.order)});
		}
		return doc.toString();
	}
}
