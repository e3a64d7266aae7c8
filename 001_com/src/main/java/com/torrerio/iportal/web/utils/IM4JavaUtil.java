/*
 * Drives the ImageMagick convert command through im4java to build and annotate map thumbnail
 * images. Each public method assembles one IMOperation: tile appends, resizing, cropping, dissolve
 * composites or a white canvas. Every method except resizeImage hands its operation to
 * runConvertCmd, which decides where convert is found. Points, polylines and polygons are drawn by
 * writing an MVG drawing script, named after the input file, into resources/thumbnail/temp and
 * then rendering that script back over the input image. These drawing methods overwrite their
 * input, and the batch methods reread what the previous batch wrote, so calls on the same image
 * must run one after another.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.LineStyle;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.PolygonStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IM4JavaException;
import org.im4java.core.IMOperation;
import org.im4java.process.StandardStream;

/**
 * 使用ImageMagick对图片进行处理的工具类
 */
public class IM4JavaUtil {

	/**
	 * 将Cloud切图拼接得到地图略缩图
	 * 
	 * @param cloudImg
	 *            切图路径前缀
	 * @param zoom
	 *            缩放级别
	 * @param start
	 *            需要拼接的切图的起始列号
	 * @param end
	 *            拼接的切图的终止列号
	 * @param thumbnailPath
	 *            输出的地图略缩图绝对路径
	 * @param imageMagicPath
	 *            imagemagick的相对命令路径
	 */
	public static void joinRowTiles(String cloudImg, int zoom, int start, int end, String thumbnailPath, String imageMagicPath) throws IOException,
			InterruptedException, IM4JavaException {
		// +append joins the inputs left to right in the order they are added, so tile start ends
		// up leftmost; the column range includes both start and end.
		IMOperation op = new IMOperation();
		op.addRawArgs("+append");
		for (int i = start; i <= end; i++) {
			// With cloudImg "/tiles/", zoom 3 and i 5 the input path is "/tiles/3/5.png".
			op.addImage(cloudImg + zoom + "/" + i + ".png");
		}
		op.addImage(thumbnailPath);
		// The last image argument is the destination convert writes to, so it must be added after
		// all the inputs.
		runConvertCmd(imageMagicPath, op);
	}

	/**
	 * 将云图数据切图拼接得到地图略缩图
	 * 
	 * @param clouldDataImg
	 *            切图地址前缀
	 * @param rowIndex
	 *            切图的行号
	 * @param startCol
	 *            需要拼接的切图的起始列号
	 * @param endCol
	 *            拼接的切图的终止列号
	 * @param thumbnailPath
	 *            输出的地图略缩图绝对路径
	 * @param imageMagicPath
	 *            imagemagick的相对命令路径
	 */
	public static void joinCloudRowTiles(String clouldDataImg, int rowIndex, int startCol, int endCol, String thumbnailPath, String imageMagicPath)
			throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addRawArgs("+append");
		for (int i = startCol; i <= endCol; i++) {
			op.addImage(clouldDataImg + "&x=" + i + "&y=" + rowIndex);
		}
		op.addImage(thumbnailPath);
		runConvertCmd(imageMagicPath, op);
	}

	/**
	 * 拼接天地图切图，得到一级tile行切图
	 * 
	 * @param row
	 * @param start
	 * @param end
	 * @param zoom
	 * @param size
	 *            分辨率大小
	 * @param sType
	 *            地图种类
	 * @param isAnnotation
	 *            是否是标注地图
	 * @param outputPath
	 *            输出路径
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void joinTiandituRowTiles(int row, int start, int end, int zoom, int size, SourceType sType, boolean isAnnotation,
			String outputPath, String imageMagicRelPath) throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addRawArgs("+append");
		for (int i = start; i <= end; i++) {
			// Each column index, together with the fixed row, zoom, size, type and annotation
			// flag, becomes one tile URL; the tiles are then joined left to right like the other
			// row methods.
			op.addImage(MapThumbnailUtil.tdtUrl(i, row, zoom, size, sType, isAnnotation));
		}
		op.addImage(outputPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * 拼接百度切图，得到一级tile行切图
	 * 
	 * @param row
	 * @param start
	 * @param end
	 * @param zoom
	 * @param outputPath
	 *            输出路径
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void joinBaiduRowTiles(int row, int start, int end, int zoom, String outputPath, String imageMagicRelPath) throws IOException,
			InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addRawArgs("+append");
		for (int i = start; i <= end; i++) {
			op.addImage(MapThumbnailUtil.baiduUrl(i, row, zoom));
		}
		op.addImage(outputPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * 拼接四维切图，得到一级tile行切图
	 * 
	 * @param row
	 * @param start
	 * @param end
	 * @param scale
	 * @param style
	 * @param outputPath
	 *            输出路径
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void joinSiweiRowTiles(int row, int start, int end, double scale, String style, String outputPath, String imageMagicRelPath)
			throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addRawArgs("+append");
		for (int i = start; i <= end; i++) {
			op.addImage(MapThumbnailUtil.siweiUrl(i, row, scale, style));
		}
		op.addImage(outputPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * 拼接指定索引的一行切图（即，图片排序是行优先的）
	 * 
	 * @param start
	 *            图片索引起始值
	 * @param end
	 *            图片索引结束值
	 * @param rowPath
	 *            含{fileIndex}占位符的图片路径
	 * @param outputPath
	 *            最终输出的图片路径
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 */
	public static void joinRowPictures(int start, int end, String rowPath, String outputPath, String imageMagicRelPath) throws IOException,
			InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		// -append, unlike the +append used by the tile methods, stacks the images top to bottom,
		// so index start becomes the top strip.
		op.addRawArgs("-append");
		for (int i = start; i <= end; i++) {
			// Every "{fileIndex}" in rowPath is replaced, so "/tmp/row_{fileIndex}.png" with i = 2
			// becomes "/tmp/row_2.png".
			String picPath = StringUtils.replace(rowPath, "{fileIndex}", Integer.toString(i));
			op.addImage(picPath);
		}
		op.addImage(outputPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * 调整图片的高宽
	 */
	public static void resizeImage(String inputPath, String outputPath, int width, int height, String imageMagicRelPath)
			throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addImage(inputPath);
		// The "!" flag makes ImageMagick produce exactly width x height and ignore the aspect
		// ratio.
		op.resize(width, height,"!");
		op.addImage(outputPath);
		// Builds its own ConvertCmd instead of calling runConvertCmd so it can send convert's
		// error output to the process standard error; the search-path rule is the same.
		ConvertCmd cmd = new ConvertCmd();
		if (StringUtils.isNotBlank(imageMagicRelPath) && System.getProperty("os.name").toLowerCase().contains("windows")) {
			cmd.setSearchPath(imageMagicRelPath);
		}
		cmd.setErrorConsumer(StandardStream.STDERR);
		cmd.run(op);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param x
	 *            左上角横坐标
	 * @param y
	 *            左上角纵坐标
	 * @param width
	 *            右下角横坐标
	 * @param height
	 *            右下角纵坐标
	 * @param inputPath
	 *            需要裁剪的图片路径
	 * @param outputPath
	 *            最终输出的图片路径
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void cutImage(int x, int y, int width, int height, String inputPath, String outputPath, String imageMagicRelPath)
			throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addImage(inputPath);
		// width and height hold the bottom-right corner, so the crop size is their difference from
		// the top-left corner: x=10, y=20, width=110, height=220 gives a 100x200 region at offset
		// +10+20.
		op.crop(width - x, height - y, x, y);
		op.addImage(outputPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * 复制源图片
	 * 
	 * @param width
	 * @param height
	 * @param inputPath
	 * @param outputPath
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void copyImage(int width, int height, String inputPath, String outputPath, String imageMagicRelPath) throws IOException,
			InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addImage(inputPath);
		// The crop geometry carries a size only, with no offset.
		op.crop(width, height);
		op.addImage(outputPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * Blends source over target at (offsetX, offsetY) with the dissolve operator and writes the
	 * result back over the target file. compose:args takes the source percentage first and the
	 * target percentage second, so sourceAlpha "60" with targetAlpha "100" dissolves the source in
	 * at 60 percent.
	 */
	public static void composeImage(int offsetX, int offsetY, String target, String source, String targetAlpha, String sourceAlpha,
			String imageMagicRelPath) throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addImage(target);
		op.compose("dissolve");
		op.define("compose:args=" + sourceAlpha + "," + targetAlpha);
		op.addImage(source);
		// With null width and height the geometry keeps only the +X+Y offset, so the source keeps
		// its own size.
		op.geometry(null, null, offsetX, offsetY);
		op.composite();
		op.addImage(target);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * Paints the file at markerPath with the Over operator into the rectangle at (x, y), scaled to
	 * width by height, and writes the result to outputImg; the marker path is wrapped in single
	 * quotes inside the draw primitive.
	 */
	public static void addMarkerToImage(String inputImgPath, int x, int y, int width, int height, String markerPath, String outputImg,
			String imageMagicRelPath) throws IOException, InterruptedException, IM4JavaException {
		IMOperation op = new IMOperation();
		op.addImage(inputImgPath);
		op.draw("image Over " + x + "," + y + " " + width + "," + height + " '" + markerPath + "'");
		op.addImage(outputImg);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * 
	 * @param imagePath
	 * @param list
	 * @param fillOpacity
	 *            符号不透明度
	 * @param outputImg
	 *            输出图片路径
	 * @param imageMagicRelPath
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void batchAddMarkersToImage(String imagePath, List<MapThumbnailCreator.IMMarkerInfo> list, double fillOpacity, String outputImg,
			String imageMagicRelPath) throws IOException, InterruptedException, IM4JavaException {
		// A null or empty list returns without writing outputImg, so callers cannot rely on that
		// file existing afterwards.
		if (list == null || list.size() == 0) {
			return;
		}
		// 最大同时绘制个数
		int threshold = 100;
		int listSize = list.size();
		// 批次数量
		int batchNum = (listSize % threshold == 0) ? listSize / threshold : listSize / threshold + 1;
		for (int i = 0; i < batchNum; i++) {
			int startIndex = i * threshold;
			int endIndex = (i + 1) * threshold;
			// The last batch ends at the list size, so 250 markers split into index ranges 0-100,
			// 100-200 and 200-250.
			if (i == batchNum - 1) {
				endIndex = listSize;
			}

			List<MapThumbnailCreator.IMMarkerInfo> markerInfos = list.subList(startIndex, endIndex);
			IMOperation op = new IMOperation();
			// The first batch reads imagePath and every batch writes outputImg. Later batches
			// read outputImg, so markers from earlier batches remain in the output.
			op.addImage(i == 0 ? imagePath : outputImg);
			int subListSize = markerInfos.size();
			for (int j = 0; j < subListSize; j++) {
				MapThumbnailCreator.IMMarkerInfo markerInfo = markerInfos.get(j);
				// fillOpacity is a 0-1 factor turned into a dissolve percentage: 0.8 gives 80.0,
				// and the target stays at 100.
				double opacity = fillOpacity * 100;
				op.compose("dissolve");
				op.define("compose:args=" + opacity + ",100");
				op.addImage(markerInfo.markerPath);
				// Each marker is scaled to its own width x height and placed at +x+y; composite
				// merges it into the accumulated image before the next marker is added.
				op.geometry(markerInfo.width, markerInfo.height, markerInfo.x, markerInfo.y);
				op.composite();
			}
			op.addImage(outputImg);
			// One convert process runs per batch, with at most 100 composites each.
			runConvertCmd(imageMagicRelPath, op);
		}
	}

	/**
	 * @param inputPath
	 * @param list
	 * @param fillOpacity
	 *            不透明度系数
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void batchAddPointsToImage(String inputPath, List<MapThumbnailCreator.IMPointInfo> list, double fillOpacity, String imageMagicRelPath)
			throws IOException, InterruptedException, IM4JavaException {
		if (list == null || list.size() == 0) {
			return;
		}
		// 最大同时绘制个数
		int threshold = 100;
		int listSize = list.size();
		// 批次数量
		int batchNum = (listSize % threshold == 0) ? listSize / threshold : listSize / threshold + 1;
		for (int i = 0; i < batchNum; i++) {
			int startIndex = i * threshold;
			int endIndex = (i + 1) * threshold;
			if (i == batchNum - 1) {
				endIndex = listSize;
			}

			List<MapThumbnailCreator.IMPointInfo> markerInfos = list.subList(startIndex, endIndex);

			// The last four characters are dropped on the assumption that they are ".png", so
			// "map.png" yields "map_points.mvg"; the name depends only on the input file name.
			String mvgFilePath = new File(inputPath).getName();
			mvgFilePath = StringUtils.substring(mvgFilePath, 0, mvgFilePath.length() - ".png".length())
					+ "_points.mvg";
			// 创建mvg文件
			mvgFilePath = Tool.getApplicationPath("./resources/thumbnail/temp/" + mvgFilePath);
			File mvgFile = new File(mvgFilePath);
			if (mvgFile.exists()) {
				FileUtils.deleteQuietly(mvgFile);
			}

			// The image is reread on every batch; after the first batch it already holds the
			// points drawn so far, because each batch writes back over inputPath.
			BufferedImage image = ImageIO.read(new File(inputPath));
			int imgHeight = image.getHeight();
			int imgWidth = image.getWidth();
			StringBuilder command = new StringBuilder();
			command.append("push graphic-context \r\n");
			// The viewbox matches the image size, and the inner context paints the current image
			// at full size first so the points land on top of it.
			command.append("  viewbox 0 0 " + imgWidth + " " + imgHeight + " \r\n");
			command.append("  push graphic-context \r\n");
			command.append("    image src-over 0,0 " + imgWidth + "," + imgHeight + " \'" + inputPath + "\'" + " \r\n");
			command.append("  pop graphic-context \r\n");
			int subListSize = markerInfos.size();
			for (int j = 0; j < subListSize; j++) {
				MapThumbnailCreator.IMPointInfo pointInfo = markerInfos.get(j);
				// Both opacities passed to the stroke style are the style's own value times
				// fillOpacity, so 0.5 * 0.8 = 0.4. The circle is given by its centre and one point
				// on its rim, so x=50, y=40 with radius 6 gives "circle 50,40 56,40".
				MapThumbnailUtil.setDefaultIfNullOrNotValid(pointInfo.pointStyle);
				PointStyle pointStyle = pointInfo.pointStyle;

				// Each point gets its own graphic context, so its fill and stroke settings do not
				// carry over to the next point.
				command.append("  push graphic-context \r\n");
				// fillColor
				command.append("    fill \'" + mvgText(pointStyle.getFillColor()) + "\' \r\n");
				// strokeStyle
				appendStrokeStyle(command, pointStyle.getFillOpacity() * fillOpacity, pointStyle.getStrokeColor(), pointStyle.getStrokeOpacity()
						* fillOpacity, pointStyle.getStrokeWidth(), pointStyle.getStrokeLinecap(), pointStyle.getStrokeDashstyle());
				// circle points radius
				command.append("    circle " + pointInfo.x + "," + pointInfo.y + " " + (pointInfo.x + pointStyle.getPointRadius()) + "," + pointInfo.y
						+ " \r\n");
				command.append("  pop graphic-context \r\n");
			}
			command.append(" pop graphic-context");
			// Closing the writer in finally flushes the MVG file before convert reads it.
			BufferedWriter writer = new BufferedWriter(new FileWriter(mvgFilePath));
			try {
				writer.write(command.toString());
			} finally {
				writer.close();
			}

			IMOperation op = new IMOperation();
			// convert reads the MVG script as its input and writes the rendered result over
			// inputPath, which is what lets the next batch build on this one.
			op.addRawArgs(mvgFilePath);
			op.addImage(inputPath);
			runConvertCmd(imageMagicRelPath, op);

		}
	}

	/**
	 * 
	 * @param inputImgPath
	 * @param pixels
	 * @param lineStyle
	 * @param fillOpacity
	 *            不透明度系数
	 * @param outputImg
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void addPolylineToImage(String inputImgPath, int[][] pixels, LineStyle lineStyle, double fillOpacity, String outputImg)
			throws IOException, InterruptedException, IM4JavaException {
		MapThumbnailUtil.setDefaultIfNullOrNotValid(lineStyle);

		// 创建mvg文件
		String mvgFilePath = new File(inputImgPath).getName();
		// Uses the same naming as the point method but with a "_polyline.mvg" suffix, so "map.png"
		// uses "map_polyline.mvg".
		mvgFilePath = StringUtils.substring(mvgFilePath, 0, mvgFilePath.length() - ".png".length()) + "_polyline.mvg";
		mvgFilePath = Tool.getApplicationPath("./resources/thumbnail/temp/" + mvgFilePath);
		File mvgFile = new File(mvgFilePath);
		if (mvgFile.exists()) {
			FileUtils.deleteQuietly(mvgFile);
		}

		BufferedImage image = ImageIO.read(new File(inputImgPath));
		int imgHeight = image.getHeight();
		int imgWidth = image.getWidth();
		StringBuilder command = new StringBuilder();
		command.append("push graphic-context \r\n");
		command.append("  viewbox 0 0 " + imgWidth + " " + imgHeight + " \r\n");
		command.append("  push graphic-context \r\n");
		command.append("    image src-over 0,0 " + imgWidth + "," + imgHeight + " \'" + inputImgPath + "\'" + " \r\n");
		// fill 'none' keeps the open polyline from being filled; the shape shares this context
		// with the image draw.
		command.append("    fill \'none\' \r\n");
		// strokeStyle
		appendStrokeStyle(command, lineStyle.getFillOpacity() * fillOpacity, lineStyle.getStrokeColor(), lineStyle.getStrokeOpacity() * fillOpacity,
				lineStyle.getStrokeWidth(), lineStyle.getStrokeLinecap(), lineStyle.getStrokeDashstyle());
		command.append("    polyline");
		// Each row of pixels is one x,y vertex, so {{0,0},{10,5},{20,0}} gives "polyline 0,0 10,5
		// 20,0".
		for (int i = 0; i < pixels.length; i++) {
			command.append(" " + pixels[i][0] + "," + pixels[i][1]);
		}
		command.append(" \r\n");
		command.append("  pop graphic-context \r\n");
		command.append(" pop graphic-context");
		BufferedWriter writer = new BufferedWriter(new FileWriter(mvgFilePath));
		try {
			writer.write(command.toString());
		} finally {
			writer.close();
		}

		IMOperation op = new IMOperation();
		op.addRawArgs(mvgFilePath);
		// The rendered drawing is written back over inputImgPath.
		op.addImage(inputImgPath);
		runConvertCmd(outputImg, op);
	}

	/**
	 * 去除会结束MVG引号值或换行的字符
	 */
	private static String mvgText(String value) {
		// For example "#ff'0000" becomes "#ff0000"; a null value stays null and then prints as
		// "null" once it is concatenated.
		return StringUtils.replaceChars(value, "'\"\\\r\n", "");
	}

	/**
	 * Writes the fill opacity and the stroke settings into the currently open graphic context; the
	 * colors and line cap go through mvgText because they sit inside single quotes.
	 */
	private static void appendStrokeStyle(StringBuilder command, double fillOpacity, String strokeColor, double strokeOpacity, double strokeWeight,
			String strokeLinecap, String strokeDashstyle) {
		command.append("    fill-opacity " + fillOpacity + " \r\n");
		command.append("    stroke \'" + mvgText(strokeColor) + "\'" + " \r\n");
		command.append("    stroke-opacity " + (strokeOpacity) + " \r\n");
		command.append("    stroke-width " + strokeWeight + " \r\n");
		command.append("    stroke-linecap  \'" + mvgText(strokeLinecap) + "\' \r\n");
		// Dash lengths scale with the stroke width: width 2 gives dash "8.0,8.0", dot "1,8.0",
		// longdash "16.0,8.0" and dashdot "8.0,8.0,1,8.0". Any other value, including null, writes
		// no dash array, so the line stays solid.
		if ("dash".equals(strokeDashstyle)) {
			command.append("    stroke-dasharray " + strokeWeight * 4 + "," + strokeWeight * 4 + " \r\n");
		} else if ("dashdot".equals(strokeDashstyle)) {
			command.append("    stroke-dasharray " + strokeWeight * 4 + "," + strokeWeight * 4 + "," + 1 + "," + strokeWeight * 4 + " \r\n");
		} else if ("dot".equals(strokeDashstyle)) {
			command.append("    stroke-dasharray " + 1 + "," + strokeWeight * 4 + " \r\n");
		} else if ("longdash".equals(strokeDashstyle)) {
			command.append("    stroke-dasharray " + strokeWeight * 8 + "," + strokeWeight * 4 + " \r\n");
		} else if ("longdashdot".equals(strokeDashstyle)) {
			command.append("    stroke-dasharray " + strokeWeight * 8 + "," + strokeWeight * 4 + "," + 1 + "," + strokeWeight * 4 + " \r\n");
		}
	}

	/**
	 * 
	 * @param inputImgPath
	 * @param pixels
	 * @param polygonStyle
	 * @param fillOpacity
	 *            不透明度系数
	 * @param outputImg
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void addPolygonToImage(String inputImgPath, int[][] pixels, PolygonStyle polygonStyle, double fillOpacity, String outputImg)
			throws IOException, InterruptedException, IM4JavaException {
		MapThumbnailUtil.setDefaultIfNullOrNotValid(polygonStyle);

		// 创建mvg文件
		String mvgFilePath = new File(inputImgPath).getName();
		// The "_polygon.mvg" suffix keeps a polygon and a polyline on the same image from sharing
		// one script file.
		mvgFilePath = StringUtils.substring(mvgFilePath, 0, mvgFilePath.length() - ".png".length()) + "_polygon.mvg";
		mvgFilePath = Tool.getApplicationPath("./resources/thumbnail/temp/" + mvgFilePath);
		File mvgFile = new File(mvgFilePath);
		if (mvgFile.exists()) {
			FileUtils.deleteQuietly(mvgFile);
		}

		BufferedImage image = ImageIO.read(new File(inputImgPath));
		int imgHeight = image.getHeight();
		int imgWidth = image.getWidth();
		StringBuilder command = new StringBuilder();
		command.append("push graphic-context \r\n");
		command.append("  viewbox 0 0 " + imgWidth + " " + imgHeight + " \r\n");
		command.append("  push graphic-context \r\n");
		command.append("    image src-over 0,0 " + imgWidth + "," + imgHeight + " \'" + inputImgPath + "\'" + " \r\n");
		// Unlike the polyline, the polygon is filled with the style's fill color, and the polygon
		// primitive closes the outline back to the first vertex.
		command.append("    fill \'" + mvgText(polygonStyle.getFillColor()) + "\' \r\n");
		appendStrokeStyle(command, polygonStyle.getFillOpacity() * fillOpacity, polygonStyle.getStrokeColor(), polygonStyle.getStrokeOpacity()
				* fillOpacity, polygonStyle.getStrokeWidth(), polygonStyle.getStrokeLinecap(), polygonStyle.getStrokeDashstyle());
		command.append("    polygon");
		for (int i = 0; i < pixels.length; i++) {
			command.append(" " + pixels[i][0] + "," + pixels[i][1]);
		}
		command.append(" \r\n");
		command.append("  pop graphic-context \r\n");
		command.append(" pop graphic-context");
		BufferedWriter writer = new BufferedWriter(new FileWriter(mvgFilePath));
		try {
			writer.write(command.toString());
		} finally {
			writer.close();
		}

		IMOperation op = new IMOperation();
		op.addRawArgs(mvgFilePath);
		op.addImage(inputImgPath);
		runConvertCmd(outputImg, op);
	}

	/**
	 * 使用ImageMagick创建图片
	 * 
	 * @param width
	 * @param height
	 * @param outPath
	 * @param imageMagicRelPath
	 *            imagemagick的相对路径
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws IM4JavaException
	 */
	public static void createImage(int width, int height, String outPath, String imageMagicRelPath) throws IOException, InterruptedException,
			IM4JavaException {
		IMOperation op = new IMOperation();
		// The size must come before xc: so the canvas gets width x height; xc:#ffffff is a solid
		// white pseudo-image.
		op.size(width, height);
		// 创建白色背景画布
		op.addRawArgs("xc:#ffffff");
		op.addImage(outPath);
		runConvertCmd(imageMagicRelPath, op);
	}

	/**
	 * The search path is set only on Windows and only for a non-blank path; otherwise im4java's
	 * default lookup locates convert. A failed command surfaces as one of the declared exceptions.
	 */
	public static void runConvertCmd(String imageMagicRelPath, IMOperation op) throws IOException, InterruptedException, IM4JavaException {
		ConvertCmd cmd = new ConvertCmd();
		if (StringUtils.isNotBlank(imageMagicRelPath) && System.getProperty("os.name").toLowerCase().contains("windows")) {
			cmd.setSearchPath(imageMagicRelPath);
		}
		cmd.run(op);
	}
}
