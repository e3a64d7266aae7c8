/*
 * Builds a thumbnail for one CLOUD layer of a viewer map: the layer bounds are intersected with
 * the map extent, the covering tile rows and columns at the map level are found, and IM4JavaUtil
 * fetches each row of tiles from the layer's service URL, stacks the rows and crops to the
 * intersection. Output goes to a temp folder named by the map id, or the current time without one,
 * and the cropped file path is returned; a blank key or non-CLOUD layer returns null.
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

/**
 * 按照issuemap的bounds的插件状态及层级获取云服务的图片
 */
public class CloudMapThumbnail {

	private Rectangle2D bounds = new Rectangle2D(-20037508.3427892,
			-20037508.3427892, 20037508.3427892, 20037508.3427892);
	/**
	 * Indexed by viewerMap.level, so only levels 0 to 18 exist; each entry times 256 times the
	 * same level's tileCounts entry spans the full width of bounds.
	 */
	private double[] resolutions = new double[] { 156543.033928041, 78271.5169640203,
			39135.7584820102, 19567.8792410051, 9783.93962050254, 4891.96981025127,
			2445.98490512563, 1222.99245256282, 611.496226281409, 305.748113140704,
			152.874056570352, 76.4370282851761, 38.218514142588, 19.109257071294,
			9.55462853564701, 4.77731426782351, 2.38865713391175, 1.19432856695588,
			0.597164283477938 };
	private int[] tileCounts = new int[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024,
			2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144 };
	private int tileWidth = 256;
	private int tileHeight = 256;
	private String applicationKey = null;

	CloudMapThumbnail(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	/**
	 * 创建单个图层的切图
	 */
	public String creatSubImage(Layer layer, ViewerMap viewerMap)
			throws IOException, InterruptedException, IM4JavaException {
		if(StringUtils.isBlank(applicationKey)) {
			return null;
		}
		if (!layer.type.equals(SourceType.CLOUD)) {
			return null;
		}
		String catalogName; // 标识各个issue的图片
		String baseURL;// 云服务的地址
		if (viewerMap.id == null) {
			catalogName = String.valueOf(System.currentTimeMillis());
		} else {
			catalogName = viewerMap.id.toString();
		}

		// 创建图片存放的文件夹
		String fileRoot = Tool.getApplicationPath("./resources/thumbnail/temp/"
				+ catalogName + "/");
		File catalogFile = new File(fileRoot);
		if (!catalogFile.exists()) {
			FileUtils.forceMkdir(catalogFile);
		}

		// 获取当前比例尺
		double truncatedScale = resolutions[viewerMap.level];
		// 计算图层与issue显示范围的交集部分
		Rectangle2D mapBounds = MapThumbnailUtil.getLayerExtent(layer.bounds,
				viewerMap.extent);
		// 计算瓦片的上下左右边界序号
		int leftColNum = (int) Math.floor(Math.abs(mapBounds.getLeft()
				- bounds.getLeft())
				/ (truncatedScale * tileWidth));
		// Tile index is edge distance divided by a tile's span (resolution * 256); at level 1 a
		// span is about 20037508, so a left edge 25000000 units inside the grid is column 1.
		int topRowNum = (int) Math.floor(Math.abs(bounds.getTop()
				- mapBounds.getTop())
				/ (truncatedScale * tileHeight));
		int rightColNum = (int) Math.ceil(Math.abs(mapBounds.getRight()
				- bounds.getLeft())
				/ (truncatedScale * tileWidth));
		// Level 0 has a single tile, so any right edge inside the grid rounds up to 1 and is
		// clamped back to 0.
		if (rightColNum >= tileCounts[viewerMap.level]) {
			rightColNum = tileCounts[viewerMap.level] - 1;
		}
		int lowerRowNum = (int) Math.ceil(Math.abs(bounds.getTop()
				- mapBounds.getBottom())
				/ (truncatedScale * tileHeight));
		if (lowerRowNum >= tileCounts[viewerMap.level]) {
			lowerRowNum = tileCounts[viewerMap.level] - 1;
		}

		// 创建行图片名称模板
		baseURL = StringUtils.substringBefore(layer.url, "?");
		// Any query on the layer URL is replaced by fixed parameters plus z set to the level.
		baseURL += "?map=quanguo&type=web&z=" + viewerMap.level;
		String picName = RandomStringUtils.random(6,
				"abcdefghijklmnopqrstuvwxyz0123456789");// 文件名
		String rowPicNameTemplate = fileRoot + "/" + picName + "_cloud_row{fileIndex}.png";

		// 逐行拼接图片
		for (int i = topRowNum; i <= lowerRowNum; i++) {
			// Each row image is named with its row index so joinRowPictures can rebuild the names
			// from the template.
			String realPicFilePath = StringUtils.replace(rowPicNameTemplate,
					"{fileIndex}", Integer.toString(i));
			IM4JavaUtil.joinCloudRowTiles(baseURL, i, leftColNum, rightColNum,
					realPicFilePath, applicationKey);
		}
		// 拼接行图片
		String rowJoinPicPath = fileRoot + "/" + picName + "_cloud_afterAppend.png";
		IM4JavaUtil.joinRowPictures(topRowNum, lowerRowNum, rowPicNameTemplate,
				rowJoinPicPath, applicationKey);
		// 合并后的图片根据交集图层的坐标范围进行切图
		// degree转换为pixel
		int minX = (int) Math.floor(Math.abs(mapBounds.getLeft() - bounds.getLeft())
				/ truncatedScale)
				- leftColNum * tileWidth;
		// Cropping offsets in pixels relative to the first fetched tile: 25000000 / 78271.517
		// floors to 319, minus 1 * 256 gives minX 63 at level 1.
		int minY = (int) Math.floor(Math.abs(bounds.getTop() - mapBounds.getTop())
				/ truncatedScale)
				- topRowNum * tileHeight;
		int maxX = (int) Math.floor(Math.abs(mapBounds.getRight()
				- bounds.getLeft())
				/ truncatedScale)
				- leftColNum * tileWidth;
		int maxY = (int) Math.floor(Math.abs(bounds.getTop()
				- mapBounds.getBottom())
				/ truncatedScale)
				- topRowNum * tileHeight;
		String appPath = fileRoot + "/" + picName + "_cloud_aftercut.png";
		IM4JavaUtil.cutImage(minX, minY, maxX, maxY, rowJoinPicPath,
				appPath, applicationKey);
		return appPath;
	}

}
