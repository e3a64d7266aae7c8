/*
 * Builds a thumbnail for one BAIDU layer of a viewer map by intersecting the layer bounds with the
 * map extent, finding the tiles that cover that area at the map level, and having IM4JavaUtil join
 * each tile row, stack the rows and crop the result to the intersection. Files go to a temp folder
 * named after the map id, or the current time when the id is null; the cropped file's path is
 * returned, or null for a blank key or a non-BAIDU layer.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.Layer;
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

public class BaiduThumbnail {
	
	private Rectangle2D bounds = new Rectangle2D(-33554432, -33554432, 33554432, 33554432);
	/**
	 * Indexed by viewerMap.level, so only levels 0 to 14 work; resolution halves as tileCounts
	 * doubles, and resolution times 256 times tile count equals the bounds width at each level
	 * (32768 * 256 * 8 = 67108864).
	 */
	private double[] resolutions = new double[]{32768, 16384, 8192, 4096, 2048, 1024, 512, 256,
			128, 64, 32, 16, 8, 4, 2};
	private int[] tileCounts = new int[]{8, 16, 32, 64, 128, 256, 512, 1024, 2048,
			4096, 8192, 16384, 32768, 65536, 131072};
	private int tileWidth = 256;
	private int tileHeight = 256;
	private String applicationKey = null;
	
	public BaiduThumbnail(String applicationKey){
		this.applicationKey = applicationKey;
	}
	
	public String creatSubImage(Layer layer, ViewerMap viewerMap) throws IOException, InterruptedException, IM4JavaException{
		if(StringUtils.isBlank(applicationKey)) {
			return null;
		}
		if(!layer.type.equals(SourceType.BAIDU)){
			return null;
		}
		String catalogName;
		if(viewerMap.id == null){
			catalogName = String.valueOf(System.currentTimeMillis());
		}else{
			catalogName = viewerMap.id.toString();
		}
		//创建图片存放的文件夹
		String fileRoot = Tool.getApplicationPath("./resources/thumbnail/temp/" + catalogName + "/");
		File catalogFile = new File(fileRoot);
		if(!catalogFile.exists()){
			FileUtils.forceMkdir(catalogFile);
		}
		//获取当前比例尺
		double transformResolution = resolutions[viewerMap.level];
		//计算图层与issue显示范围的交集部分
		Rectangle2D mapBounds = MapThumbnailUtil.getLayerExtent(layer.bounds, viewerMap.extent);
		//计算百度瓦片的上下左右边界序号
		int leftColNum = (int)Math.floor(Math.abs(mapBounds.getLeft() - bounds.getLeft()) / (transformResolution * tileWidth));
		// Edge distance over one tile's span gives the tile index; at level 0 a span is 32768 *
		// 256 = 8388608 units, so a left edge 10000000 units inside the grid falls in column 1.
		int topRowNum = (int)Math.floor(Math.abs(bounds.getTop() - mapBounds.getTop()) / (transformResolution * tileHeight));
		int rightColNum = (int)Math.ceil(Math.abs(mapBounds.getRight() - bounds.getLeft()) / (transformResolution * tileWidth)); 
		// The right and lower indices round up, so they are clamped to the last tile of the level.
		if(rightColNum >= tileCounts[viewerMap.level]){
			rightColNum = tileCounts[viewerMap.level] - 1;
		}
		int lowerRowNum = (int)Math.ceil(Math.abs(bounds.getTop() - mapBounds.getBottom()) / (transformResolution * tileHeight));
		if(lowerRowNum >= tileCounts[viewerMap.level]){
			lowerRowNum = tileCounts[viewerMap.level] - 1;
		}
		//创建行图片名称模板
		String picName = RandomStringUtils.random(6, "abcdefghijklmnopqrstuvwxyz0123456789");//文件名
		String rowPicNameTemplate = fileRoot + "/" + picName + "_baidu_row{fileIndex}.png";
		//逐行拼接图片
		for(int i = topRowNum; i <= lowerRowNum ; i ++){
			// One row image per tile row, named by its row index, which joinRowPictures later
			// finds through the same template.
			String realPicFilePath = StringUtils.replace(rowPicNameTemplate,"{fileIndex}" , Integer.toString(i));
			IM4JavaUtil.joinBaiduRowTiles(i, leftColNum, rightColNum, viewerMap.level, realPicFilePath, applicationKey);
		}
		//拼接行图片
		String rowJoinPicPath = fileRoot + "/" + picName + "_baidu_afterAppend.png";
		IM4JavaUtil.joinRowPictures(topRowNum, lowerRowNum, rowPicNameTemplate, rowJoinPicPath, applicationKey);
		//合并后的图片根据交集图层的百度坐标范围进行切图
		//degree转换为pixel
		int minX = (int)Math.floor(Math.abs(mapBounds.getLeft() - bounds.getLeft()) / transformResolution) - leftColNum * tileWidth;
		// Offsets inside the stacked image are pixel distances from the grid edge less the pixels
		// of skipped tiles: 10000000 / 32768 floors to 305, minus 1 * 256 gives minX 49.
		int minY = (int)Math.floor(Math.abs(bounds.getTop() - mapBounds.getTop()) / transformResolution) - topRowNum * tileHeight;
		int maxX = (int)Math.floor(Math.abs(mapBounds.getRight() - bounds.getLeft()) / transformResolution) - leftColNum * tileWidth;
		int maxY = (int)Math.floor(Math.abs(bounds.getTop() - mapBounds.getBottom()) / transformResolution) - topRowNum * tileHeight;
		String appPath = fileRoot + "/" + picName + "_baidu_aftercut.png";
		IM4JavaUtil.cutImage(minX, minY, maxX, maxY, rowJoinPicPath, appPath, applicationKey);
		return appPath;
	}

}
