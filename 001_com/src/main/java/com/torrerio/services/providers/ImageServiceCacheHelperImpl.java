/*
 * Builds cache file paths and keys for rendered map images. getTempImageFileName is the entry
 * point: it puts a file name under the directory from getTempDirectory, which nests the map name,
 * the hexadecimal image size, a scale folder and a grid-cell folder. The file name is either a
 * random number or the centre's pixel offset plus the hash from getTempKey. All the pixel helpers
 * take resolution as viewBounds divided by the viewer size, so viewBounds, viewer, center and
 * bounds must be set before any call. The only instance state is the output root; startTime is
 * fixed once per class load and enters every key.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ImageServiceCacheHelperImpl implements ImageServiceCacheHelper {

	private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
	//缓存链接文件夹根目录
	private String outputDir;
	//网格缓存内存每格图片最大像素数
	private static final int MAX_PIXELS = 400 * 400;
	//平铺图片最大宽、高
	private static final int MAX_TILE_PIXELS = (int) Math.sqrt(MAX_PIXELS * 2500);
	//每次服务启动的时间，加入缓存键值，使每次服务重启后缓存文件名都不相同。
	private static final long startTime = System.currentTimeMillis();
	//缓存文件夹名称
	private static final String tempDirName = "temp";
	//最小直接读取文件的缓存层级
	private static final int minCacheLevel = 1;
	
	public ImageServiceCacheHelperImpl(String outputDir){
		this.outputDir = outputDir;
	}
	
	@Override
	public String getTempImageFileName(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) {
		// With caching off the name is the absolute value of a random number, so each request
		// writes its own file; with caching on, equal offsets and keys give the same path, so an
		// earlier image can be found again.
		StringBuilder builder = new StringBuilder();
		if (!imageServiceParameter.cacheEnabled) {
			builder.append(Math.abs(Tool.getRandom()));
		} else {
			builder.append(getOffsetKey(imageServiceParameter));
			builder.append("_");
			// The key is the string form of a hashCode; substring(1) drops its first character, so
			// a leading minus sign never reaches the file name, e.g. "-12345" becomes "12345".
			builder.append(getTempKey(imageServiceParameter, outputOption).substring(1));
		}
		builder.append(".");
		// DEFAULT and BINARY have no extension of their own, so they are written as png and the
		// caller's outputOption.format is overwritten with PNG as a side effect; other formats use
		// their lower-cased enum name.
		if (!outputOption.format.equals(OutputFormat.DEFAULT)
				&& !outputOption.format.equals(OutputFormat.BINARY)) {
			builder.append(outputOption.format.name().toLowerCase(Locale.getDefault()));
		} else {
			outputOption.format = OutputFormat.PNG;
			builder.append(outputOption.format.name().toLowerCase(Locale.getDefault()));
		}
		return getTempDirectory(imageServiceParameter) + builder;
	}

	//获取当前分辨率下X值
	private static double getResolutionX(ImageServiceParameter imageServiceParameter){
		// Map units per pixel along x, e.g. a view 2000 units wide drawn into 1000 pixels gives
		// 2.0; the y version below works the same way with heights.
		return (imageServiceParameter.viewBounds.width() / imageServiceParameter.viewer.getWidth() * 1.0);
	}

	//获取当前分辨率下Y值
	private static double getResolutionY (ImageServiceParameter imageServiceParameter){
		return (imageServiceParameter.viewBounds.height() / imageServiceParameter.viewer.getHeight() * 1.0);
	}

	//获取中心点bounds位置转换为像素的返回
	private static long getPixelOffsetX (ImageServiceParameter imageServiceParameter){
		double resolutionX = getResolutionX(imageServiceParameter);
		// Distance from the left edge of the full bounds to the view centre, in whole pixels
		// truncated toward zero, e.g. 1000 units at resolution 2.0 gives 500.
		return (long)((imageServiceParameter.center.x - imageServiceParameter.bounds.leftBottom.x) / resolutionX);
	}

	private static long getPixelOffsetY (ImageServiceParameter imageServiceParameter){
		double resolutionY = getResolutionY(imageServiceParameter);
		return (long)((imageServiceParameter.center.y - imageServiceParameter.bounds.leftBottom.y) / resolutionY);
	}

	/**
	 * 根据地图名称、输出图片宽高及比例尺获取对应的缓存文件存放路径：
	 * 缓存根目录/temp/地图名称_输出图片宽x高/比例尺目录/网格编号Xx网格编号Y/
	 * 
	 * @return 图片缓存存放路径
	 */
	private String getTempDirectory(ImageServiceParameter imageServiceParameter) {
		// Example: outputDir "/cache", map "world", a 256x256 image, scale 0.0001 and cell "1x0"
		// give /cache/temp/world_100x100/10000/1x0/ with File.separator after the size part; 256
		// is written in hexadecimal as 100.
		StringBuilder builder = new StringBuilder();
		builder.append(outputDir);
		if (!outputDir.endsWith(File.separator) && !outputDir.endsWith("/")) {
			builder.append("/");
		}
		builder.append(tempDirName).append("/").append(imageServiceParameter.name)
				.append("_");
		builder.append(Integer.toHexString(imageServiceParameter.viewer.getWidth())).append("x");
		builder.append(Integer.toHexString(imageServiceParameter.viewer.getHeight())).append(File.separator);
		String scaleDir;
		// Scales above 1 become "N" plus the truncated scale, so 2.7 gives "N2"; scales up to 1
		// become their rounded denominator, so 1/5000 gives "5000".
		if (imageServiceParameter.scale > 1) {
			scaleDir = "N" + (long)imageServiceParameter.scale;
		} else {
			scaleDir = String.valueOf(Math.round(1 / imageServiceParameter.scale));
		}
		builder.append(scaleDir).append(File.separator);
		builder.append(getTileFolderName(imageServiceParameter)).append(File.separator);
		
		return builder.toString();
	}
	
	private static String getTileFolderName(ImageServiceParameter imageServiceParameter) {
		StringBuilder sb = new StringBuilder();
		//判断分辨率大小
		double resolutionX = getResolutionX(imageServiceParameter);
		// Width divided by width-per-pixel yields roughly the viewer's own pixel width, so these
		// two values are in effect the output image size.
		long viewWidthPixels = (long)(imageServiceParameter.viewBounds.width()/ resolutionX);
		double resolutionY = getResolutionY(imageServiceParameter);
		long viewHeightPixels = (long)(imageServiceParameter.viewBounds.height()/resolutionY);
		int tileWidthPixels = 400;
		int tileHeightPixels = 400;
		//请求范围超过缓存瓦片大小限制
		if (viewWidthPixels / MAX_TILE_PIXELS * (viewHeightPixels / MAX_TILE_PIXELS) > MAX_PIXELS
				|| viewWidthPixels / MAX_TILE_PIXELS * (viewHeightPixels / MAX_TILE_PIXELS) > 10000) {
			tileWidthPixels = MAX_TILE_PIXELS;
			tileHeightPixels = MAX_TILE_PIXELS;
			//对于不超过缓存大小限制的请求，调整瓦片大小
		} else if (viewWidthPixels<=MAX_TILE_PIXELS && viewHeightPixels<=MAX_TILE_PIXELS) {
			tileWidthPixels = 400;
			tileHeightPixels = 400;
		}else{
			// 瓦片边长加倍，直到网格数不超过2500
			do {
				tileWidthPixels *= 2;
				tileHeightPixels *= 2;
			} while (viewWidthPixels / tileWidthPixels * (viewHeightPixels / tileHeightPixels) > 2500);
		}
		long pixelOffsetX = getPixelOffsetX(imageServiceParameter);
		long pixelOffsetY = getPixelOffsetY(imageServiceParameter);
		//根据中心点位置,取得当前数据块编号
		long tileX = pixelOffsetX / tileWidthPixels;
		long tileY = pixelOffsetY / tileHeightPixels;
		sb.append(tileX).append("x").append(tileY);
		return sb.toString();
	}

	//网格系统id，以bounds左下点为坐标原点
	private static String getOffsetKey(ImageServiceParameter imageServiceParameter){
		// Two cached images get the same name prefix only when their centres fall on the same
		// pixel offset, e.g. "500x300".
		StringBuilder sb = new StringBuilder();
		long pixelOffsetX = getPixelOffsetX(imageServiceParameter);
		long pixelOffsetY = getPixelOffsetY(imageServiceParameter);
		sb.append(pixelOffsetX).append("x").append(pixelOffsetY);
		return sb.toString();
	}
	
	@Override
	public String getTempKey(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption) {
		// Both arguments are checked before any field is read, and a null throws
		// IllegalArgumentException with a localized message that names the argument.
		if (imageServiceParameter == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "imageServiceParameter"));
		}
		if (outputOption == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "outputOption"));
		}
		// Rendering settings are joined as comma-separated text, and nullable objects contribute
		// only when present, mostly through their hashCode, so changing one of these settings
		// normally changes the key.
		StringBuilder builder = new StringBuilder();
		builder.append(imageServiceParameter.name).append(",");
		builder.append(imageServiceParameter.angle).append(",");
		builder.append(imageServiceParameter.antialias).append(",");
		builder.append(imageServiceParameter.customEntireBoundsEnabled).append(",");
		if (imageServiceParameter.customEntireBoundsEnabled && imageServiceParameter.customEntireBounds != null) {
			builder.append(imageServiceParameter.customEntireBounds.hashCode()).append(",");
		}
		if (imageServiceParameter.customParams != null) {
			builder.append(imageServiceParameter.customParams).append(",");
		}
		if (imageServiceParameter.description != null) {
			builder.append(imageServiceParameter.description).append(",");
		}
		builder.append(imageServiceParameter.dynamicProjection).append(",");
		builder.append(imageServiceParameter.markerAngleFixed).append(",");
		builder.append(imageServiceParameter.maxVisibleTextSize).append(",");
		builder.append(imageServiceParameter.maxVisibleVertex).append(",");
		builder.append(imageServiceParameter.maxScale).append(",");
		builder.append(imageServiceParameter.minScale).append(",");
		builder.append(imageServiceParameter.minVisibleTextSize).append(",");
		builder.append(imageServiceParameter.overlapDisplayed).append(",");
		if (imageServiceParameter.overlapDisplayedOptions != null) {
			builder.append(imageServiceParameter.overlapDisplayedOptions.hashCode()).append(",");
		}
		builder.append(imageServiceParameter.paintBackground).append(",");
		builder.append(imageServiceParameter.textAngleFixed).append(",");
		builder.append(imageServiceParameter.textOrientationFixed).append(",");
		
		if (imageServiceParameter.backgroundStyle != null) {
			builder.append(imageServiceParameter.backgroundStyle.hashCode()).append(",");
		}
		// A stored but disabled clip region leaves the key unchanged.
		if (imageServiceParameter.clipRegionEnabled && imageServiceParameter.clipRegion != null) {
			builder.append(imageServiceParameter.clipRegion.hashCode()).append(",");
		}
		if (imageServiceParameter.colorMode != null) {
			builder.append(imageServiceParameter.colorMode.name()).append(",");
		}
		if (imageServiceParameter.coordUnit != null) {
			builder.append(imageServiceParameter.coordUnit).append(",");
		}
		if (imageServiceParameter.customEntireBounds != null) {
			builder.append(imageServiceParameter.customEntireBounds.hashCode()).append(",");
		}
		if (imageServiceParameter.distanceUnit != null) {
			builder.append(imageServiceParameter.distanceUnit).append(",");
		}
		if (imageServiceParameter.prjCoordSys != null) {
			builder.append(imageServiceParameter.prjCoordSys.hashCode()).append(",");
		}
		if (imageServiceParameter.userToken != null) {
			builder.append(imageServiceParameter.userToken.hashCode()).append(",");
		}
		if (imageServiceParameter.rasterfunction != null) {
			builder.append(imageServiceParameter.rasterfunction.hashCode()).append(",");
		}
		
		if (imageServiceParameter.layers != null) {
			// Layers are added in list order, so the same layers in another order give a different
			// key.
			for (Layer layer : imageServiceParameter.layers) {
				builder.append(layer.hashCode()).append(",");
			}
		}
		
		if (imageServiceParameter.trackingLayer != null) {
			builder.append(imageServiceParameter.trackingLayer.hashCode()).append(",");
		}
		if(imageServiceParameter.imageRenderingRule != null){
			builder.append(imageServiceParameter.imageRenderingRule.hashCode()).append(",");
		}
		if(imageServiceParameter.displayFilter != null){
			builder.append(imageServiceParameter.displayFilter.hashCode()).append(",");
		}
		builder.append(outputOption.hashCode());
		builder.append(ImageServiceCacheHelperImpl.startTime).append(",");
		//dpi不等于默认值96时才加入键值
		if(imageServiceParameter.dpi != 96){
			builder.append(String.valueOf(imageServiceParameter.dpi).hashCode());
		}
		// The result is the decimal form of a 32-bit String hash, so it may be negative, and
		// different settings can collide on the same value.
		return String.valueOf(builder.toString().hashCode());
	}

}
