/*
 * Builds a cropped PNG of the part of a Tianditu tile map (vector, imagery or terrain source) that
 * lies inside a layer's bounds. creatSubImage first chooses a tile grid: the 4326 tables when
 * viewerMap.epsgCode is 4326 and the Mercator tables for any other code. For imagery layers it
 * drops the first table entry, so the same viewerMap.level lands one level deeper. It then finds
 * the covering tile rows and columns, has IM4JavaUtil fetch and join each row at currentLevel,
 * stacks the rows and crops the result to the bounds. Files go to a per-map temp directory under a
 * random prefix.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.im4java.core.IM4JavaException;

public class TiandituThumbnail {
	
	/**
	 * 4326坐标系的分辨率信息
	 */
	private double[] resolutions4326 = {0.703125, 0.3515625, 0.17578125, 0.087890625, 0.0439453125, 0.02197265625,
			0.010986328125, 0.0054931640625, 0.00274658203125, 0.001373291015625, 0.0006866455078125,
			0.00034332275390625, 0.000171661376953125, 8.58306884765625E-5, 4.291534423828125E-5,
			2.1457672119140625E-5, 1.0728836059570312E-5, 5.364418029785156E-6};
	/**
	 * 4326坐标系系瓦片地图全幅范围
	 */
	private Rectangle2D extent4326 = new Rectangle2D(-180, -90, 180, 90);
	/**
	 * Columns across the 4326 extent for each table index; row counts are half of these, as built
	 * into tileCountsY below, because the extent is 360 units wide and 180 tall.
	 */
	private int[] tileCounts4326 = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1024,
			2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144};
	
	/**
	 * 3857坐标系的分辨率信息
	 */
	private double[] resolutionsMercator = {78271.51695, 39135.758475,
											19567.8792375, 9783.93961875,
											4891.969809375, 2445.9849046875,
											1222.99245234375, 611.496226171875,
											305.7481130859375, 152.87405654296876,
											76.43702827148438, 38.21851413574219,
											19.109257067871095, 9.554628533935547,
											4.777314266967774, 2.388657133483887,
											1.1943285667419434, 0.5971642833709717};
	
	/**
	 * 3857坐标系系瓦片地图全幅范围
	 */
	private Rectangle2D extentMercator = new Rectangle2D(-20037508.3427892, -20037508.3427892,
													20037508.3427892, 20037508.3427892);
	/**
	 * The Mercator grid is square, so the same counts serve for both columns and rows.
	 */
	private int[] tileCountsMercator = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1024,
										2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144};
	
	private int tileWidth = 256;
	private int tileHeight = 256;
	private String searchPath = null;
	
	/**
	 * 构造方法
	 * @param searchPath 图片处理使用的搜索路径，为空时不生成子图
	 */
	public TiandituThumbnail(String searchPath) {
		this.searchPath = searchPath;
	}
	
	/**
	 * 根据layer中的bounds等信息，viewerMap中的级别、范围等信息，拼接并裁剪出图层范围内的子图
	 * @param layer 指定图层信息
	 * @param viewerMap 地图信息
	 * @return 裁剪后图片的路径，无法生成时返回null
	 */
	public String creatSubImage(Layer layer, ViewerMap viewerMap) throws IOException, InterruptedException, IM4JavaException {
		// A blank search path or a non-Tianditu source type returns null before any directory is
		// created.
		if (StringUtils.isBlank(this.searchPath)) {
			return null;
		}
		if (!(layer.type.equals(SourceType.TIANDITU_VEC) ||
				layer.type.equals(SourceType.TIANDITU_IMG) ||
				layer.type.equals(SourceType.TIANDITU_TER))) {
			return null;
		}
		
		
		Rectangle2D extent = null;
		double[] resolutions = null;
		int[] tileCounts = null, tileCountsY = null;
		int currentLevel = 0, epsgCode = 0;
		int i=0, j=0, m=0, n=0;
		double imageResolution = 0;
		String cutedFullImagePath = null;
		
		// 和天地图原始的epsgCode码进行比较,根据不同类型和不同的epsgCode进行获取值	
		epsgCode = viewerMap.epsgCode;		
		// Only 4326 selects the geographic grid; every other EPSG code falls through to the
		// Mercator tables.
		if ( epsgCode == 4326) {
			extent = extent4326;
			if (layer.type.equals(SourceType.TIANDITU_IMG)) {
				// Imagery drops the first resolution and tile count, so index 0 here is
				// resolutions4326[1] = 0.3515625, with 4 columns and 2 rows.
				resolutions = new double[resolutions4326.length - 1];
				System.arraycopy(resolutions4326, 1, resolutions, 0, resolutions4326.length - 1);				
				tileCounts = new int[tileCounts4326.length - 1];
				tileCountsY = new int[tileCounts4326.length - 1];
				for(int x=0; x<tileCounts4326.length - 1; x++) {
					tileCounts[x] = tileCounts4326[x+1];
					tileCountsY[x] = tileCounts[x] / 2;
				}
			}
			else {
				resolutions = resolutions4326;
				tileCounts = tileCounts4326;
				// tileCountsY is a new array, so halving its entries never alters tileCounts4326.
				tileCountsY = new int[tileCounts.length];
				for(int x=0; x<tileCounts.length; x++) {
					tileCountsY[x] = tileCounts[x] / 2;
				}
			}
			
		}
		else {
			extent = extentMercator;
			if (layer.type.equals(SourceType.TIANDITU_IMG)) {
				resolutions = new double[resolutionsMercator.length - 1];
				System.arraycopy(resolutionsMercator, 1, resolutions, 0, resolutionsMercator.length - 1);				
				tileCounts = new int[tileCountsMercator.length - 1];
				tileCountsY = new int[tileCountsMercator.length - 1];
				for(int x=0; x<tileCountsMercator.length - 1; x++) {
					tileCounts[x] = tileCountsMercator[x+1];
					// Mercator rows match columns, so both shifted arrays take the same entries.
					tileCountsY[x] = tileCountsMercator[x+1];
				}
			}
			else {
				resolutions = resolutionsMercator;
				tileCounts = tileCountsMercator;
				// These reuse the field arrays directly; nothing below writes to them.
				tileCountsY = tileCountsMercator;
			}
			
		}
		// 根据不同的图层类型,决定不同的level
		if(layer.type.equals(SourceType.TIANDITU_IMG)) {
			// In the unshifted tables, entry k matches tile level k + 1. Imagery already reads
			// entry level + 1, so it requests level + 2, keeping resolution and requested tiles in
			// step.
			currentLevel = viewerMap.level + 2;
		}
		else {
			currentLevel = viewerMap.level + 1;
		}
		
		// 获取参数信息
		String mapImageHost = "", tempPath = "";				
		// A map without an id gets a millisecond timestamp as its directory name.
		if(viewerMap.id == null) {
			mapImageHost = String.valueOf(System.currentTimeMillis());
		}
		else {
			mapImageHost = viewerMap.id.toString();
		}
		tempPath = Tool.getApplicationPath("./resources/thumbnail/temp/" + mapImageHost + "/");
		File file = new File(tempPath);
		if(!file.exists()) {
			FileUtils.forceMkdir(file);
		}
		// 获取图层原始的分辨率
		imageResolution = resolutions[viewerMap.level];
		// 获取图层的真实范围
		Rectangle2D imageBounds = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);
		
		
		// With the 4326 tables at level 0, a tile spans 256 × 0.703125 = 180 units, so the 360 ×
		// 180 extent is 2 tiles across and 1 down, matching tileCounts 2 and tileCountsY 1.
		double tileSpanWidthDegree= tileWidth * imageResolution;
		double tileSpanHeightDegree= tileHeight * imageResolution;

		// left, top
		i = (int) Math.floor(Math.abs(imageBounds.getLeft() - extent.getLeft() ) / tileSpanWidthDegree) ;
		j = (int) Math.floor(Math.abs(extent.getTop() - imageBounds.getTop()) / tileSpanHeightDegree) ;
		// right, bottom
		m = (int) Math.ceil(Math.abs(imageBounds.getRight() - extent.getLeft()) / tileSpanWidthDegree) ;
		// Columns clamp to tileCounts and rows to tileCountsY, because the 4326 grid has half as
		// many rows as columns.
		if (m >= tileCounts[viewerMap.level]) {
			m = tileCounts[viewerMap.level] - 1;
		}
		n = (int) Math.ceil(Math.abs(extent.getTop() - imageBounds.getBottom()) / tileSpanHeightDegree);
		if (n >= tileCountsY[viewerMap.level]) {
			n = tileCountsY[viewerMap.level] - 1;
		}
		// 循环读取每行的图片
		String filePrefix = RandomStringUtils.random(6, "abcdefghijklmnopqrstuvwxyz0123456789");
		String tdt_tilePath = tempPath + "/" + filePrefix + "_tdt_row{fileIndex}.png";
		// Base layers and any unlisted layer type are requested opaque; only overlays are
		// transparent.
		boolean transparent = false;
		if(layer.layerType == LayerType.BASE_LAYER) {
			transparent = false;
		}
		else if(layer.layerType == LayerType.OVERLAY_LAYER) {			
			transparent = true;
		}
		
		// Each row j..n is fetched for columns i..m at currentLevel and written to its own file
		// before the rows are stacked.
		for (int index = j; index <= n; index++) {
			String para_tilePath = StringUtils.replace(tdt_tilePath, "{fileIndex}", Integer.toString(index));
			// 请求行
			IM4JavaUtil.joinTiandituRowTiles(index, i, m, currentLevel, viewerMap.epsgCode, layer.type, transparent, para_tilePath, searchPath);
		}
		
		// 根据每行图片拼接整张地图图片
		String outImagePath = tempPath + "/" + filePrefix + "_tdt_afterAppend.png";
		// Gets the unsubstituted template and the same j..n range, so it must match the row file
		// names written above.
		IM4JavaUtil.joinRowPictures(j, n, tdt_tilePath, outImagePath, searchPath);
		
		// 裁剪重新组装的图片
		// 解决圆整带来的差异, 在拼接的临时图片中的偏移量
		int leftOffset = (int)Math.floor(
				Math.abs((imageBounds.getLeft() - extent.getLeft()) / imageResolution)
			) - i * tileWidth;
		// Offsets are pixel positions in the stitched image, found by subtracting the skipped
		// tiles' pixels. A top edge 600 pixels below the extent's top gives j = 2 and topOffset =
		// 600 - 512 = 88.
		int topOffset = (int)Math.floor(
				Math.abs((extent.getTop() - imageBounds.getTop()) / imageResolution)
		) - j * tileHeight;
		// Right and bottom are positions from the stitched image's top-left corner, not sizes.
		int fullImageRight = (int)Math.floor(
				Math.abs(imageBounds.getRight() - extent.getLeft()) / imageResolution
		) - i * tileWidth;
		int fullImageBottom = (int)Math.floor(
				Math.abs(extent.getTop() - imageBounds.getBottom()) / imageResolution
				) - j * tileHeight;
		
		cutedFullImagePath = tempPath + "/" + filePrefix + "_tdt_aftercut.png";
		IM4JavaUtil.cutImage(leftOffset, topOffset, fullImageRight, fullImageBottom, outImagePath, cutedFullImagePath, searchPath);
		// Only the cropped image's path is returned; the row and stitched files remain in
		// tempPath.
		return cutedFullImagePath;
	}
}
