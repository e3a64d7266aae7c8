/*
 * Builds a cropped PNG of a WMTS layer's visible area from the service's capabilities document.
 * createSubImage downloads and parses the XML at layer.url and finds the layer title and the
 * TileMatrixSet that match layer.identifier. It then picks the TileMatrix whose identifier equals
 * viewerMap.level. From that matrix's origin, tile size and grid size, plus the viewer's
 * resolution, it computes the covering tiles, fetches each row from a path-style URL, stacks the
 * rows and crops them to the layer bounds. All files use fixed names in one shared temp directory,
 * so each call replaces the previous output.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.im4java.core.IM4JavaException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 根据WMTS服务的切图方案，拼接并裁剪出图层范围内的子图
 *
 */
public class WMTSThumbnail {
	private String searchPath = null;
	/**
	 * Stores searchPath without checking it; createSubImage passes it on unchanged even when
	 * blank.
	 */
	WMTSThumbnail(String searchPath) {
		this.searchPath = searchPath;
	}
	/**
	 * 根据layer中的url、bounds等信息，viewerMap中的级别、范围等信息，拼接并裁剪出图层范围内的子图
	 * @param layer 指定图层信息
	 * @param viewerMap 地图信息
	 * @return 裁剪后图片的路径，图层不是WMTS类型时返回null
	 */
	
	public String createSubImage(Layer layer, ViewerMap viewerMap) throws ClientProtocolException, IOException, InterruptedException, IM4JavaException {
		// Only WMTS layers are handled; any other type returns null before any network or disk
		// access.
		if (!layer.type.equals(SourceType.WMTS)) {
			return null;
		}
		
		int i=0, j=0, m=0, n=0;
						
		Rectangle2D imageBounds = null;
		
		Node matrix = null;

		String title = null;
		
		String tempPath = Tool.getApplicationPath("./resources/thumbnail/temp/");
		File file = new File(tempPath);
		if(!file.exists()) {
			FileUtils.forceMkdir(file);
		}
		
		// The capabilities XML is fetched and parsed again on every call.
		String resultString = UrlTool.getResourceByUrl(layer.url, null);
		Document doc = XMLTool.parse(resultString, false);
		Node rootNode = doc.getDocumentElement();
		Node contentNode = XMLTool.getChildNode(rootNode, "Contents");		
		
		// 根据TileMatrixSetLink查找图层标题
		Node[] layerNodes = XMLTool.getChildNodes(contentNode, "Layer");
		// The title comes from the first Layer that links to a TileMatrixSet named
		// layer.identifier. The outer break stops once a non-blank title is found, and title stays
		// null when no link matches.
		for(Node layerNode : layerNodes) {
			for(Node tileMatrixSetLink : XMLTool.getChildNodes(layerNode, "TileMatrixSetLink")) {
				if(layer.identifier.equals(XMLTool.getNode(tileMatrixSetLink, "TileMatrixSet").getTextContent())) {
					title = XMLTool.getChildNode(layerNode, "ows:Title").getTextContent();
					break;
				}
			}
			if(StringUtils.isNotBlank(title)) {
				break;
			}
		}
		
		// 获取TileMatrixSet
		Node[] tileMatrixSets = XMLTool.getChildNodes(contentNode, "TileMatrixSet");
			
		// 获取Matrix
		Node currentTileMatrixSet = null;
		// The matrix set is chosen by the same identifier; if none matches, currentTileMatrixSet
		// is still null when passed on.
		for(Node tileMatrixSet : tileMatrixSets) {
			if(layer.identifier.equals(XMLTool.getChildNode(tileMatrixSet, "ows:Identifier").getTextContent())) {
				currentTileMatrixSet = tileMatrixSet;
				break;
			}
		}
		
		Node[] tileMatrixs = XMLTool.getChildNodes(currentTileMatrixSet, "TileMatrix");

		// 获取出当前级别的matrix
		for(Node tileMatrix : tileMatrixs) {
			// TileMatrix identifiers are parsed as integers, so a non-numeric identifier throws
			// NumberFormatException; a level with no matching matrix makes the method return null.
			if(Integer.parseInt(XMLTool.getNode(tileMatrix, "ows:Identifier").getTextContent()) == viewerMap.level) {
				matrix = tileMatrix;
				break;
			}
		}
		if(matrix == null) {
			return null;
		}
		
		// 根据epsgCode计算经纬度
		double resolution = 0;
		double offsetX = 0d, offsetY = 0d;
		int tileWidth = 0, tileHeight = 0, matrixWidth = 0, matrixHeight = 0;
		
		// For geographic codes the first TopLeftCorner number is taken as y and the second as x;
		// for other codes the order is x then y. In both cases the resolution comes from the
		// viewer, not from the matrix.
		boolean isGeographic = isGeographicCode(viewerMap.epsgCode);
		if(isGeographic) {
			
			resolution = viewerMap.resolution;
			String topLeftCorner = XMLTool.getNode(matrix, "TopLeftCorner").getTextContent();
			String[] topLeftCornerValues = StringUtils.split(topLeftCorner, " ");
			offsetX = Double.parseDouble(StringUtils.trim(topLeftCornerValues[1]));
			offsetY = Double.parseDouble(StringUtils.trim(topLeftCornerValues[0]));
		}
		else {
			resolution = viewerMap.resolution;
			String topLeftCorner = XMLTool.getNode(matrix, "TopLeftCorner").getTextContent();
			String[] topLeftCornerValues = StringUtils.split(topLeftCorner, " ");
			offsetX = Double.parseDouble(StringUtils.trim(topLeftCornerValues[0]));
			offsetY = Double.parseDouble(StringUtils.trim(topLeftCornerValues[1]));
		}
		
		// Tile and grid sizes are read from the chosen matrix, so tiles need not be 256 pixels.
		tileWidth = Integer.parseInt(XMLTool.getNode(matrix, "TileWidth").getTextContent());
		tileHeight = Integer.parseInt(XMLTool.getNode(matrix, "TileHeight").getTextContent());
		matrixWidth = Integer.parseInt(XMLTool.getNode(matrix, "MatrixWidth").getTextContent());
		matrixHeight = Integer.parseInt(XMLTool.getNode(matrix, "MatrixHeight").getTextContent());
		
		// 获取图层的真实范围
		imageBounds = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);
		
		// For example, 256-pixel tiles at resolution 0.5 span 128 units, so a left edge 300 units
		// right of offsetX gives i = floor(300 / 128) = 2.
		double tileSpanWidthDegree= tileWidth * resolution;
		double tileSpanHeightDegree= tileHeight * resolution;
		
		// left, top
		i = (int) Math.floor(Math.abs((imageBounds.getLeft() - offsetX)) / tileSpanWidthDegree) ;
		j = (int) Math.floor(Math.abs((offsetY - imageBounds.getTop())) / tileSpanHeightDegree) ;
		
		// right, bottom
		m = (int) Math.ceil(Math.abs((imageBounds.getRight() - offsetX)) / tileSpanWidthDegree) ;
		// Clamps the last column and row to the matrix's own grid size.
		if (m >= matrixWidth) {
			m = matrixWidth - 1;
		}
		n = (int) Math.ceil(Math.abs((offsetY - imageBounds.getBottom())) / tileSpanHeightDegree) ;
		if (n >= matrixHeight) {
			n = matrixHeight - 1;
		}
		
		int cutedFullImageRight = 0, cutedFullImageBottom = 0;
		
		String wmtsImagePath = null;
		String UTF8layerTitleName = "", UTF8ResourceIdentify = "";

		String tilePath = tempPath + "/row{fileIndex}.png";
		UTF8layerTitleName = title;
		UTF8ResourceIdentify = layer.identifier;
		// The title and identifier go through encodeName only when isEncodedByUTF8 rejects them;
		// otherwise they are used as they are.
		if(!LayerAnalyzerUtils.isEncodedByUTF8(title)) {
			UTF8layerTitleName = LayerAnalyzerUtils.encodeName(title);
		}
		if (!LayerAnalyzerUtils.isEncodedByUTF8(layer.identifier)) {
			UTF8ResourceIdentify = LayerAnalyzerUtils.encodeName(layer.identifier);
		}

		// Tile requests are built on <url>/<title>/default/<identifier>/<level>/, with the row
		// index and the column range i..m handed to joinRowTiles.
		String baseUrl = layer.url + "/" + UTF8layerTitleName + "/default/" + UTF8ResourceIdentify + "/" + viewerMap.level + "/";
		for(int index = j; index<=n; index++) {
			String para_tilePath = StringUtils.replace(tilePath, "{fileIndex}", Integer.toString(index));
			IM4JavaUtil.joinRowTiles(baseUrl, index, i, m, para_tilePath, searchPath);
		}
		wmtsImagePath = tempPath + "/wmts_afterAppend.png";
		IM4JavaUtil.joinRowPictures(j, n, tilePath, wmtsImagePath, searchPath);
		
		
				
		// 裁剪重新组装的图片
		// 解决圆整带来的差异
		int leftDiffer = (int)Math.floor(
				Math.abs((imageBounds.getLeft() - offsetX) / resolution)
			) - i * tileWidth;
			// Continuing the example, leftDiffer = floor(300 / 0.5) - 2 × 256 = 600 - 512 = 88
			// pixels into the stitched image; the top offset works the same way with j.
			int topDiffer = (int)Math.floor(
				Math.abs((offsetY - imageBounds.getTop()) / resolution)
		) - j * tileHeight;
		// Right and bottom are positions from the stitched image's top-left corner, not sizes.
		cutedFullImageRight = (int)Math.floor(
				Math.abs((imageBounds.getRight() - offsetX)) / resolution
		) - i * tileWidth;
		cutedFullImageBottom = (int)Math.floor(
				Math.abs((offsetY - imageBounds.getBottom())) / resolution
		) - j * tileHeight;
		
		String cutedFullImagePath = null;
		cutedFullImagePath = tempPath + "/wmts_aftercut.png";
		IM4JavaUtil.cutImage(leftDiffer, topDiffer, cutedFullImageRight, cutedFullImageBottom, wmtsImagePath, cutedFullImagePath, searchPath);
		
		return cutedFullImagePath;
	}
	
	/**
	 * True only for 4326 and 4490, the codes whose TopLeftCorner is read y first.
	 */
	private boolean isGeographicCode(Integer epsgCode) {
		if (epsgCode.equals(4326) || epsgCode.equals(4490)) {
			return true;
		}
		return false;
	}

}
