/*
 * Builds one PNG showing the part of a tiled map that lies inside a layer's bounds, for layers of
 * type SIWEI. createSubImage picks the resolution for the viewer's level and turns the clipped
 * bounds into tile columns i..m and rows j..n, counted from the top-left of fullExtent. It has
 * IM4JavaUtil write one image per row, stacks the rows into one picture, then crops away the
 * pixels outside the bounds. The resolutions, pixelSizes and tileCounts tables are all indexed by
 * viewerMap.level, so they must keep the same length and order. Intermediate files go in a per-map
 * temp directory under a random prefix, and the cropped file's path is returned.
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

/**
 * 根据司维地图中分辨率，图层范围等参数,创建一幅司维地图的子图
 * 模板：
 * // 	 创建SiweiThumbnail实例
 *	SiweiThumbnail siweiThumbnail = new SiweiThumbnail(searchPath);
 *	//计算图片信息
 *	String outPath = siweiThumbnail.createSubImage(layer, viewerMap);
 *	if (outPath != null) {
 *		// 完成一系列业务逻辑
 *		//...
 *	}
 *	else {
 *		// ...
 *		
 *	}
 *
 */
public class SiweiThumbnail {
	
	private Rectangle2D fullExtent = new Rectangle2D(-20037508.3427892, -20037508.3427892,
			20037508.3427892, 20037508.3427892);
	/**
	 * Map units per pixel for each level; each entry is half the previous one, so a tile at level
	 * L+1 covers half the width of a tile at level L.
	 */
	private double[] resolutions = {156543.033928041, 78271.5169640203,
									39135.7584820102, 19567.8792410051,
									9783.93962050254, 4891.96981025127,
									2445.98490512563, 1222.99245256282,
									611.496226281409, 305.748113140704,
									152.874056570352, 76.4370282851761,
									38.218514142588, 19.109257071294,
									9.55462853564701, 4.77731426782351,
									2.38865713391175, 1.19432856695588,
									0.597164283477938};
	private double[] pixelSizes = {1.6901635716026557E-9, 3.3803271432053114E-9, 
			6.760654286410623E-9, 1.3521308572821245E-8 , 	2.704261714564249E-8, 
			5.408523429128498E-8, 1.0817046858256996E-7, 	2.1634093716513993E-7, 
			4.3268187433027985E-7, 8.653637486605597E-7, 	1.7307274973211194E-6, 
			3.461454994642239E-6, 6.922909989284478E-6, 	1.3845819978568955E-5, 
			2.769163995713791E-5, 5.538327991427582E-5, 	1.1076655982855164E-4, 
			2.2153311965710329E-4, 4.4306623931420657E-4};
	/**
	 * Tiles per side of fullExtent at each level; used only to clamp the last column and row into
	 * the grid.
	 */
	private int[] tileCounts = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512,
			1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144};
	
	
	private int tileWidth = 256;
	private int tileHeight = 256;
	private String searchPath = null;	
	/**
	 * 构造方法
	 * @param searchPath 图片处理使用的搜索路径，为空时不生成子图
	 */
	public SiweiThumbnail(String searchPath) {
		this.searchPath = searchPath;
	}
	/**
	 * 根据layer中的bounds等信息，viewerMap中的级别、范围等信息，拼接并裁剪出图层范围内的子图
	 * @param layer 指定图层信息
	 * @param viewerMap 地图信息
	 * @return 裁剪后图片的路径，无法生成时返回null
	 */
	public String createSubImage(Layer layer, ViewerMap viewerMap) throws IOException, InterruptedException, IM4JavaException {
		// Without a search path no image processing is attempted, so the method returns null
		// before touching the disk.
		if (StringUtils.isBlank(searchPath)) {
			return null;
		}
		if (!layer.type.equals(SourceType.SIWEI)) {
			return null;
		}
		
		int i=0, j=0, m=0, n=0;
		double imageResolution = 0;
		String cutedFullImagePath = null;
		
		// 获取参数信息
		String mapImageHost = "", tempPath = "";				
		// A map without an id gets a millisecond timestamp as its directory name, so each such
		// call writes to a fresh folder.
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
		imageResolution = this.resolutions[viewerMap.level];
		// 获取图层的真实范围
		Rectangle2D imageBounds = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);		
		
		// One tile spans 256 pixels times the resolution; at level 1 that is 256 ×
		// 78271.5169640203 ≈ 20037508, half the width of fullExtent, matching tileCounts[1] = 2.
		double tileSpanWidthDegree= tileWidth * imageResolution;
		double tileSpanHeightDegree= tileHeight * imageResolution;
		
		// i and j take floor on the near edges; m and n take ceil on the far edges, so an edge
		// lying exactly on a tile boundary still pulls in the tile that starts there.
		i = (int)Math.floor(Math.abs(imageBounds.getLeft() - fullExtent.getLeft() ) / tileSpanWidthDegree) ;
		j = (int)Math.floor(Math.abs(fullExtent.getTop() - imageBounds.getTop()) / tileSpanHeightDegree) ;
		m = (int)Math.ceil(Math.abs(imageBounds.getRight() - fullExtent.getLeft()) / tileSpanWidthDegree) ;
		// Clamping keeps requests inside the grid; at level 0, where there is one tile, m is
		// always forced to 0.
		if (m >= this.tileCounts[viewerMap.level]) {
			m = this.tileCounts[viewerMap.level] - 1;
		}
		n = (int)Math.ceil(Math.abs(fullExtent.getTop() - imageBounds.getBottom()) / tileSpanHeightDegree);
		if (n >= this.tileCounts[viewerMap.level]) {
			n = this.tileCounts[viewerMap.level] - 1;
		}
		// The random six-character prefix keeps files from separate calls for the same map apart
		// in the shared directory.
		String filePrefix = RandomStringUtils.random(6, "abcdefghijklmnopqrstuvwxyz0123456789");
		String tilePath = tempPath + "/" + filePrefix + "_siwei_row{fileIndex}.png";
		double pixelSize = this.pixelSizes[viewerMap.level];
		String covertType = null;
		// Base layers are stitched as "image" and overlays as "transparent"; any other layer type
		// yields null with no tiles requested.
		if(LayerType.BASE_LAYER.equals(layer.layerType)) {
			covertType = "image";
		}
		else if(LayerType.OVERLAY_LAYER.equals(layer.layerType)) {			
			covertType = "transparent";
		}
		else {
			return null;
		}
		// One row file per tile row, each joining columns i..m; all of them must exist before
		// joinRowPictures runs.
		for (int index = j; index <= n; index++) {
			String para_tilePath = StringUtils.replace(tilePath, "{fileIndex}", Integer.toString(index));
			IM4JavaUtil.joinSiweiRowTiles(index, i, m, pixelSize, covertType, para_tilePath, searchPath);
		}
		
		// 根据每行图片拼接整张地图图片
		String outImagePath = tempPath + "/" + filePrefix + "_siwei_afterAppend.png";	
		// Receives the unsubstituted template and the same j..n range, so the row file names
		// written above must follow this template.
		IM4JavaUtil.joinRowPictures(j, n, tilePath, outImagePath, searchPath);
		
		// 裁剪重新组装的图片
		// 解决圆整带来的差异, 在拼接的临时图片中的偏移量
		int leftOffset = (int)Math.floor(
				Math.abs((imageBounds.getLeft() - fullExtent.getLeft()) / imageResolution)
			) - i * tileWidth;
		// Offsets are pixel positions in the stitched image: the edge's pixel position in the
		// whole grid minus the pixels of the skipped tiles. A left edge 300 pixels from
		// fullExtent's left gives i = 1 and leftOffset = 300 - 256 = 44; top works the same way
		// with j.
		int topOffset = (int)Math.floor(
				Math.abs((fullExtent.getTop() - imageBounds.getTop()) / imageResolution)
		) - j * tileHeight;
		// Right and bottom are likewise positions from the stitched image's top-left corner, not
		// sizes.
		int fullImageRight = (int)Math.floor(
				Math.abs(imageBounds.getRight() - fullExtent.getLeft()) / imageResolution
		) - i * tileWidth;
		int fullImageBottom = (int)Math.floor(
				Math.abs(fullExtent.getTop() - imageBounds.getBottom()) / imageResolution
				) - j * tileHeight;
		
		cutedFullImagePath = tempPath + "/" + filePrefix + "_siwei_aftercut.png";
		IM4JavaUtil.cutImage(leftOffset, topOffset, fullImageRight, fullImageBottom, outImagePath, cutedFullImagePath, searchPath);
		// Row and stitched files stay in tempPath; only the cropped image's path is returned.
		return cutedFullImagePath;
	}
	

}
