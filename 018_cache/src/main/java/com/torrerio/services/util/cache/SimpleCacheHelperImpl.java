/*
 * Builds relative and absolute URLs for cached map images, works out their tile column and row,
 * and deletes cached tiles that fall inside a geographic rectangle. The constructor fixes a
 * reference MapParameter and workspace. getImageIndexs measures a requested view against that
 * reference grid, and both URL methods place its result in the layout
 * name_WIDTHxHEIGHT/scale/column/row.suffix. clearCache calls findCacheScales to list the scale
 * folders on disk, converts the rectangle to tile ranges for each scale and deletes the matching
 * files.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.TileTool;

import java.io.File;

/**
 * 地图瓦片的路径规则生成类
 */
public final class SimpleCacheHelperImpl implements SimpleCacheHelper {
	/*
	 * 当前地图参数信息
	 */
	private MapParameter mapParameter = null;
	
	/*
	 * 当前地图引擎所使用的工作空间路径
	 */
	private String workspacePath = null;
	
	/*
	 * 缓存访问的基础URL地址
	 */
	private String baseURL = null;
	
	/*
	 * 当前地图引擎所使用的临时目录
	 */
	private String tempDir = "temp";
	
	/**
	 * 简单缓存访问类,用于获取缓存所在的URL
	 * @param parameters 当前地图参数信息
	 * @param workspace 工作空间路径
	 * @param baseURL 缓存访问的基础URL地址
	 */
	public SimpleCacheHelperImpl(MapParameter parameters,String workspace,String baseURL) {
		workspacePath = workspace;
		// A null workspace throws here. A separator is added only when missing, so "ws" and "ws/"
		// both give "ws/temp".
		if(!workspacePath.endsWith("/") && !workspacePath.endsWith("\\")) {
			tempDir = workspacePath + "/" + tempDir;
		} else {
			tempDir = workspacePath + tempDir;
		}
		
		this.baseURL = baseURL;
		mapParameter = parameters;
	}

	/**
	 * 获取动态图片的缓存图片类的相对路径
	 * @param pParameters 当前地图参数信息
	 * @param imageOutput 输出图片信息
	 */
	@Override
	public String getImageRelativeURL(MapParameter pParameters, ImageOutputOption imageOutput) {
		//规则/mapName_WIDTHxHEIGHT/比例尺分母/列号/行号.后缀
		StringBuffer sb = new StringBuffer();
		sb.append("/");
		sb.append(pParameters.name.trim());
		sb.append("_");
		sb.append(pParameters.viewer.getWidth());
		sb.append("x");
		sb.append(pParameters.viewer.getHeight());
		sb.append("/");
		
		String scale = null;
		// Scales above 1 become "N" plus the truncated value, so 2.7 gives "N2". Smaller scales
		// become the rounded reciprocal, so 0.0001 gives "10000". clearCache uses the same naming,
		// so it finds these folders.
		if(pParameters.scale > 1) {
			scale = "N" + (long)pParameters.scale;
		} else {
			scale = ""+Math.round(((double)1 / pParameters.scale));
		}
		
		// Element 0 is the column and element 1 is the row, both counted from the reference map's
		// top-left corner.
		int[] scaleIndexe = getImageIndexs(pParameters);
		
		sb.append(scale);
		sb.append("/");
		sb.append(scaleIndexe[0]);
		sb.append("/");
		sb.append(scaleIndexe[1]);
		sb.append(".");
		sb.append(TileTool.getImageFilePostfix(imageOutput.format));
		
		return  sb.toString();
	}
	
	/**
	 * 获取动态图片的缓存Url
	 * @param pParameters 当前地图参数信息
	 * @param imageOutput 输出图片信息
	 */
	@Override
	public String getImageFullURL(MapParameter pParameters,
			ImageOutputOption imageOutput) {
		StringBuffer sb = new StringBuffer();
		sb.append(baseURL);
		
		//链接地址填写规范,尾字符或者加"/"或者不加"/"处理
		if(baseURL.charAt(baseURL.length() - 1) != '/') {
			sb.append("/"); 
		}
		
		sb.append("cache/" );
		sb.append(TileTool.encodeMapName(pParameters.name.trim()));
		sb.append("_");
		sb.append(pParameters.viewer.getWidth());
		sb.append("x");
		sb.append(pParameters.viewer.getHeight());
		sb.append("/");
		
		String scale = null;
		if(pParameters.scale > 1) {
			scale = "N" + (long)pParameters.scale;
		} else {
			scale = ""+Math.round(((double)1 / pParameters.scale));
		}
		
		int[] scaleIndexe = getImageIndexs(pParameters);
		
		sb.append(scale);
		sb.append("/");
		sb.append(scaleIndexe[0]);
		sb.append("/");
		sb.append(scaleIndexe[1]);
		sb.append(".");
		sb.append(TileTool.getImageFilePostfix(imageOutput.format));
		
		return  sb.toString();
	}

	/**
	 * 计算指定地图参数对应的瓦片列号和行号
	 * @param pParameters 当前地图参数信息
	 */
	@Override
	public int[] getImageIndexs(MapParameter pParameters) {
		int[] result = new int[2];
		// A tile's geographic width is the reference view width scaled by the ratio of reference
		// to requested scale and of requested to reference pixel width. For a reference 1000 units
		// wide at 0.001 over 500 px, a 256 px request at 0.002 gives 1000*0.001*256/(0.002*500) =
		// 256 units.
		double imageWidth = mapParameter.viewBounds.width() * mapParameter.scale * pParameters.viewer.getWidth() /
				(pParameters.scale * mapParameter.viewer.getWidth());
		
		double imageHeight = mapParameter.viewBounds.height() * mapParameter.scale * pParameters.viewer.getHeight() /
				(pParameters.scale * mapParameter.viewer.getHeight());
		
		// Rounding picks the nearest grid index, so a view whose left edge is 1.6 tiles from the
		// bounds' left edge gets column 2. Rows grow downward from the top edge.
		result[0] = (int)Math.round((pParameters.viewBounds.leftBottom.x - mapParameter.bounds.leftBottom.x) / imageWidth);
		result[1] = (int)Math.round((mapParameter.bounds.rightTop.y - pParameters.viewBounds.rightTop.y) / imageHeight);
		
		return result;
	}
	
	/*
	 * 从已经存在的缓存中找出设置缓存的地图比例尺
	 */
	private double[] findCacheScales(String mapName,int height,int width) {
		double []scales = null;
		String mapCacheBaseDir = this.workspacePath;
		// Backslashes are normalised to forward slashes before File.separator is appended.
		if(mapCacheBaseDir.contains("\\")) { //兼容win系统下的路径
			mapCacheBaseDir = mapCacheBaseDir.replace("\\", "/");
		}
		File mapCacheDirs = new File(mapCacheBaseDir + File.separator + "cache");
		if (mapCacheDirs.exists() && mapCacheDirs.isDirectory()) {
			String[] filesTemp = mapCacheDirs.list();
			if (filesTemp != null && filesTemp.length > 0) {
				for (int i = 0; i < filesTemp.length; i++) {
					String fileTemp = filesTemp[i];
					// With a positive size, only the directory named name_WxH is read, ignoring
					// case. Each of its subfolder names becomes a scale. The result stays null
					// when nothing matches, and a non-numeric folder name throws
					// NumberFormatException.
					if(height > 0 && width > 0) { //查询指定图片尺寸的缓存
						if(fileTemp.equalsIgnoreCase(mapName + "_" + width + "x" + height)) {
							File mapCacheDir = new File(mapCacheBaseDir + File.separator + "cache" + File.separator + fileTemp);
							if (mapCacheDir.exists() && mapCacheDir.isDirectory()) {
								String[] dirsTemp = mapCacheDir.list();
								if (dirsTemp != null && dirsTemp.length > 0) {
									scales = new double[dirsTemp.length];
									for (int j = 0; j < dirsTemp.length; j++) {
										String dir = dirsTemp[j];
										// Each scale directory name is read as a denominator, so
										// "10000" gives 0.0001; an "N"-prefixed name holds the
										// scale itself.
										if(dir.startsWith("N")) {
											scales[j] = Double.parseDouble(dir.substring(1));
										} else {
											scales[j] = 1 / Double.parseDouble(dir);
										}
									}
								}
							}
						}
					} else {//查询任意一个图片尺寸
						// With no usable size, any entry containing the map name is taken. Width
						// and height are parsed from between '_' and 'x' and from after 'x'.
						if(fileTemp.indexOf(mapName) != -1) {
							width = Integer.parseInt(fileTemp.substring(fileTemp.indexOf('_') + 1,fileTemp.indexOf('x')));
							height = Integer.parseInt(fileTemp.substring(fileTemp.indexOf('x') + 1));

							File mapCacheDir = new File(mapCacheBaseDir + File.separator + fileTemp);
							if (mapCacheDir.exists() && mapCacheDir.isDirectory()) {
								String[] dirsTemp = mapCacheDir.list();
								if (dirsTemp != null && dirsTemp.length > 0) {
									scales = new double[dirsTemp.length];
									for (int j = 0; j < dirsTemp.length; j++) {
										String dir = dirsTemp[j];
										scales[j] = 1 / Double.parseDouble(dir);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return scales;
	}

	/**
	 * 清空指定的地图和指定区域内的缓存瓦片
	 * @param mapName 地图名称
	 * @param bounds  地图区域范围地理坐标值
	 */
	@Override
	public void clearCache(final String mapName,final Rectangle2D bounds) {
		// An empty name or null bounds is rejected before any file is touched.
		if(mapName == null || mapName.length() == 0 || bounds == null) {
			throw new IllegalArgumentException("Parameter mapName or bounds is illegal");
		}
		
		String encoderMapName = TileTool.encodeMapName(mapName);
		int imageMultiple = 1;
		// The loop runs three times for tile sizes 256, 512 and 1024. imageMultiple doubles after
		// each size has been taken.
		for(int k = 1;k < 4;k++) {
			final int width = 256 * imageMultiple;
			final int height = 256 * imageMultiple;
			imageMultiple = imageMultiple * 2;
			// The grid is computed from a MapParameter built from the reference parameters.
			MapParameter tempParameter = new MapParameter(mapParameter);
			
			String mapCacheBaseDir = this.workspacePath;
			if(mapCacheBaseDir.contains("\\")) { //兼容win系统下的路径
				mapCacheBaseDir = mapCacheBaseDir.replace("\\", "/");
			}
			String mapDir = mapCacheBaseDir + File.separator + "cache" + File.separator + encoderMapName + "_" + width + "x" + height;
			double []scales = findCacheScales(encoderMapName, height, width);
			if (scales != null && scales.length > 0) {
				for (int i = 0; i < scales.length; i++) {
					double scale = scales[i];
					String scaleIndex = "0";
					if(scale > 1) {
						scaleIndex = "N" + (long)scale;
					} else {
						scaleIndex = ""+Math.round(((double)1 / scale));
					}

					//当前比例尺下单个瓦片对应的地理宽度和高度
					double imageWidth = tempParameter.viewBounds.width() * tempParameter.scale * width /
							(scale * tempParameter.viewer.getWidth());
					double imageHeight = tempParameter.viewBounds.height() * tempParameter.scale * height /
							(scale * tempParameter.viewer.getHeight());

					// floor and the inclusive ranges cover every tile the rectangle touches. With
					// a tile width of 256, a left edge at 300 and a right edge at 700 give columns
					// 1 to 2. The rectangle's top gives minY and its bottom gives maxY, because
					// rows count downward.
					int minX = (int)Math.floor((bounds.leftBottom.x - tempParameter.bounds.leftBottom.x) / imageWidth);
					int maxX = (int)Math.floor((bounds.rightTop.x - tempParameter.bounds.leftBottom.x) / imageWidth);
					int minY = (int)Math.floor((tempParameter.bounds.rightTop.y - bounds.rightTop.y) / imageHeight);
					int maxY = (int)Math.floor((tempParameter.bounds.rightTop.y - bounds.leftBottom.y) / imageHeight);

					String dir = File.separator + scaleIndex + File.separator;
					for(int x = minX;x <= maxX;x++) {
						// Each column folder is listed once. A missing folder gives null, which
						// the inner loop guard skips.
						String[] tileNames = new File(mapDir + dir + x).list();
						for(int y = minY;y <= maxY;y++) {
							// Tiles are removed whatever image suffix they were saved with.
							for(int t = 0; tileNames != null && t < tileNames.length; t++) {
								// The "." in the prefix stops row 1 from matching "10.png".
								if(tileNames[t].startsWith(y + ".")) {
									File mapScaleFile = new File(mapDir + dir + x + File.separator + tileNames[t]);
									if(mapScaleFile.exists()) {
										// The boolean that delete returns is not checked, so a
										// failed deletion passes unnoticed.
										mapScaleFile.delete();
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
