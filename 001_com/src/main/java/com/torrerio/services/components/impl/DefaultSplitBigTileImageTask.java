/*
 * Splits one rendered big image into a colCount by rowCount grid of tiles, then encodes and stores
 * each tile. The setters, with setBigTileInfo supplying the image and its grid position, must be
 * called before run, because run reads the task, store, executing state, logger and start time
 * without checks. run walks columns, then rows, and takes each tile's pixels. For "jpg_png" it
 * picks PNG or JPG per tile, and it may quantize. It then encodes either image bytes or a text
 * descriptor for pure-color tiles and hands the result to the TileStore. After each store it bumps
 * the passed-in AtomicLong counter, refreshes the completed count and speed in the executing
 * state, and notifies the listener.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.SplitBigTileImageTask;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.PngjWriter;
import com.torrerio.services.util.Quantize;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 切分大块瓦片的默认实现
 */
public class DefaultSplitBigTileImageTask implements SplitBigTileImageTask {
	private BufferedImage sourceImage;

	/**
	 * Matrix indices of the top-left tile; each produced tile gets x = colIndex + m and y =
	 * rowIndex + n.
	 */
	private int colIndex; // 瓦片矩阵列号
	private int rowIndex; // 瓦片矩阵行号
	private int colCount;
	private int rowCount;

	/**
	 * Extent of the whole source image, divided evenly to give each tile's view bounds; top is the
	 * larger vertical value, since rows step downward from it.
	 */
	private Rectangle2D bounds;
	private Rectangle2D cacheBounds;
	private String formatName;
	private float compressionQuality;
	private double resolution;
	private ScaleBuildConfig scaleConfig;
	/**
	 * Incremented once per stored tile; its new value becomes executingState.completed.
	 */
	private AtomicLong storeCount;
	private String tileVersion;
	private TileColorType tileColorType;
	private LocLogger logger;
	/**
	 * Only takes effect when formatName equals "png" ignoring case, as checked in needQuantize.
	 */
	private boolean png8Conversion = false;
	private TileTask currentTask;
	private TileStore tileStore;
	private int blankSizeThreshold = 1000;
	private Boolean transparent;
	private ConcurrentHashMap<String, WhiteTileInfo> whiteInfos = null;
	private TaskExecutingState executingState;
	/**
	 * Starts as a delegate from SimpleEventHelper so run can notify even if setListener is never
	 * called.
	 */
	private TileBuilder.BuildTileProcessListener listener = SimpleEventHelper.createDelegate(TileBuilder.BuildTileProcessListener.class);
	/**
	 * Epoch milliseconds, compared with System.currentTimeMillis in run to derive throughput.
	 */
	private volatile long taskStartTime;

	/**
	 * Read once at class load from the system property "writetileinfotobufferedimage"; when true,
	 * run draws debug text onto every tile.
	 */
	private static boolean writeTileInfo = Boolean.valueOf(System.getProperty("writetileinfotobufferedimage", "false"));
	private static Random random = new Random();
	private static final int MAX_QUANTIZE_COLORS = 256; // 减色操作之后的颜色数量

	/**
	 * Stores the values without validation; colCount and rowCount must be nonzero because run
	 * divides the image size and bounds by them.
	 */
	@Override
	public void setBigTileInfo(BufferedImage image, int pColIndex, int pRowIndex, int pColCount, int pRowCount, Rectangle2D pRbounds,
							   String pFormatName, float compressionQuality, ScaleBuildConfig scaleConfig, double pResolution,
							   String tileVersion, AtomicLong pStoreCount, TileColorType tileColorType) {
		this.sourceImage = image;
		this.colIndex = pColIndex;
		this.rowIndex = pRowIndex;
		this.colCount = pColCount;
		this.rowCount = pRowCount;
		this.bounds = pRbounds;
		this.formatName = pFormatName;
		this.resolution = pResolution;
		this.storeCount = pStoreCount;
		this.tileVersion = tileVersion;
		this.tileColorType = tileColorType;
		this.scaleConfig = scaleConfig;
		this.compressionQuality = compressionQuality;
	}

	/**
	 * The bounds the job caches, as the builder was given them.
	 */
	public void setCacheBounds(Rectangle2D cacheBounds) {
		this.cacheBounds = cacheBounds;
	}

	public void setLogger(LocLogger value) {
		this.logger = value;
	}

	@Override
	public void run() {
		TileColorType tileColorType = this.tileColorType;
		// Integer division drops any remainder, so with width 1025 and colCount 4 each tile is 256
		// wide and column 1024 is never used.
		int subImageWidth = sourceImage.getWidth() / colCount;
		int subImageHeight = sourceImage.getHeight() / rowCount;
		BufferedImage image = null;
		// For non-NORMAL types, only the top-left block is cut, once, and reused for every tile,
		// because its content only feeds the text descriptor.
		if (tileColorType != TileColorType.NORMAL) { // 纯色瓦片直接读取指定区域内像素值
			image = sourceImage.getSubimage(0, 0, subImageWidth, subImageHeight);
		}
		// Sized for one tile and shared across iterations by isPureColor and Quantize.
		int[] pixels = new int[subImageWidth * subImageHeight];
		int subImageX, subImageY;
		for (int m = 0; m < colCount; m++) {
			for (int n = 0; n < rowCount; n++) {
				// Reset per tile because an earlier iteration may have switched the local value to
				// PURECOLORPIC.
				tileColorType = this.tileColorType;
				String format = formatName;
				if (tileColorType == TileColorType.NORMAL) {
					subImageX = subImageWidth * m;
					subImageY = subImageHeight * n;
					image = sourceImage.getSubimage(subImageX, subImageY, subImageWidth, subImageHeight);
					// Hybrid format: tiles with more than 10 non-opaque pixels stay PNG, and the
					// rest become JPG after being flattened onto an opaque BGR image, as JPEG
					// holds no alpha.
					if (StringUtils.endsWithIgnoreCase(format, "jpg_png")) {
						if (needTransparentProcess(image)) {
							format = "PNG";
						} else {
							format = "JPG";
							image = convertBGRBufferImageType(image);
						}
					}
					// Pure-color tiles skip image encoding and are written as the short
					// PUREIMAGEINFO descriptor below.
					if (isPureColor(image, pixels)) {
						tileColorType = TileColorType.PURECOLORPIC;
					}
				}

				if (writeTileInfo) {
					TileTask task = this.currentTask;
					Rectangle2D tileBounds = new Rectangle2D();
					double tileWidth = scaleConfig.tileBoundsWidth.doubleValue();
					tileBounds.setLeft(bounds.getLeft() + tileWidth * m);
					tileBounds.setRight(tileBounds.getLeft() + tileWidth);
					// getSubimage shares pixel data with sourceImage, so text drawn here also
					// lands in the source image; tileBoundsWidth is used for both width and
					// height.
					tileBounds.setTop(bounds.getTop() - tileWidth * n);
					tileBounds.setBottom(tileBounds.getTop() - tileWidth);
					String[] texts = new String[10];
					texts[0] = task.id;
					texts[1] = task.state.workerId;
					texts[2] = "ScaleD:" + scaleConfig.scaleDenominator;
					texts[3] = "L:" + tileBounds.getLeft();
					texts[4] = "B:" + tileBounds.getBottom();
					texts[5] = "R:" + tileBounds.getRight();
					texts[6] = "T:" + tileBounds.getTop();
					texts[7] = "x,y:" + (colIndex + m) + "," + (rowIndex + n);
					texts[8] = "FORMAT:" + format;
					texts[9] = "SIZE:" + subImageWidth + "*" + subImageHeight;

					Graphics2D g = (Graphics2D) image.getGraphics();
					g.setColor(Color.BLACK);
					Font font = g.getFont();
					FontRenderContext renderContext = g.getFontRenderContext();
					int y = 0;
					for (String s : texts) {
						y += font.getStringBounds(s, renderContext).getHeight();
						g.drawString(s, 0, y);
					}
					g.dispose();
				}

				// Test mode: about 2% of tiles in non-retile tasks (nextDouble above 0.98) are
				// replaced by an image filled with the value 0xffffff and logged as blank.
				if (WorkerGlobal.createWhiteTileForTest && !currentTask.isRetile && random.nextDouble() > 0.98) {
					logger.warn(currentTask.jobId + "," + scaleConfig.scaleDenominator + "," + (colIndex + m) + "," + (rowIndex + n) + " is blank image for test");
					image = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
					for (int x = 0; x < image.getWidth(); x++) {
						for (int y = 0; y < image.getHeight(); y++) {
							image.setRGB(x, y, 0xffffff);
						}
					}
				}

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				try {
					if (tileColorType == TileColorType.NORMAL) {
						if (needQuantize(image)) {
							long s = System.currentTimeMillis();
							image = Quantize.process(image, pixels, MAX_QUANTIZE_COLORS, false, false);
							long e = System.currentTimeMillis();
							logger.debug(currentTask.jobId + "," + scaleConfig.scaleDenominator + "," + (colIndex + m) + "," + (rowIndex + n) + " is quantize to "
									+ MAX_QUANTIZE_COLORS + " colors and cost " + (e - s) + " ms");
						}
						writeImage(image, format, os, compressionQuality);
					} else {
						// Descriptor layout, e.g.
						// "PUREIMAGEINFO:RGB,-1;WIDTH,256;HEIGHT,256;FORMATNAME,PNG;HASALPHA,true;".
						// RGB is the ARGB int of pixel (0,0), and getBytes uses the platform
						// default charset.
						StringBuffer buffer = new StringBuffer();
						buffer.append("PUREIMAGEINFO:");
						buffer.append("RGB,");
						buffer.append(image.getRGB(0, 0));
						buffer.append(";");
						buffer.append("WIDTH,");
						buffer.append(image.getWidth());
						buffer.append(";");
						buffer.append("HEIGHT,");
						buffer.append(image.getHeight());
						buffer.append(";");
						buffer.append("FORMATNAME,");
						buffer.append(format);
						buffer.append(";");
						buffer.append("HASALPHA,");
						buffer.append(image.getColorModel().hasAlpha());
						buffer.append(";");
						os.write(buffer.toString().getBytes());
					}
				} catch (IOException e) {
					throw new ExecuteTileTaskRuntimeException(e);
				}

				ImageTileInfo info = new ImageTileInfo();
				info.tileData = os.toByteArray();
				info.resolution = resolution;
				info.scaleDenominator = scaleConfig.scaleDenominator;
				info.x = colIndex + m;
				info.y = rowIndex + n;
				info.formatName = format;
				info.version = tileVersion;

				// Example: left 0, top 100, width 200, height 100, and a 2 by 2 grid give, for m=1
				// and n=0, left 100, bottom 50, right 200 and top 100.
				double tileWidth = bounds.width() / colCount;
				double tileHeight = bounds.height() / rowCount;
				Rectangle2D b = new Rectangle2D(bounds.getLeft() + tileWidth * m, bounds.getTop() - tileHeight * (n + 1),
						bounds.getLeft() + tileWidth * (m + 1), bounds.getTop() - tileHeight * n);
				info.viewBounds = b;

				logger.debug("store tile " + currentTask.jobId + "," + currentTask.id + "," + scaleConfig.scaleDenominator + "," + (colIndex + m) + ","
						+ (rowIndex + n));
				try {
					tileStore.storeTile(info);
				} catch (StoreTileFailedException e) {
					throw new ExecuteTileTaskRuntimeException(e);
				}
				// storeCount may be advanced by other tasks, so completed counts every tile that
				// reached this counter, not only this image's.
				long completed = executingState.completed = storeCount.incrementAndGet();
				double taskStop = System.currentTimeMillis();
				// Holds elapsed seconds despite its name; 500 completed tiles after 20 s give a
				// speed of 25 tiles per second, and a zero interval skips the update.
				double speed = (taskStop - taskStartTime) / 1000;
				if (speed != 0.0) {
					executingState.speed = completed / speed;
				}
				// Reports the encoded byte count and the color type this tile ended with, which is
				// PURECOLORPIC when the tile was detected as pure.
				listener.notifySucess(scaleConfig.scaleDenominator, colIndex, rowIndex, info.tileData.length, tileColorType);
			}
		}
	}

	/**
	 * The white fill comes first so transparent pixels turn white rather than black when drawn
	 * into the alpha-less BGR image.
	 */
	protected BufferedImage convertBGRBufferImageType(BufferedImage input) {
		BufferedImage image = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE); // fill the background
		g.fillRect(0, 0, input.getWidth(), input.getHeight());
		g.drawImage(input, 0, 0, input.getWidth(), input.getHeight(), null);
		return image;
	}

	/**
	 * Scans every pixel and counts those whose alpha is not 255; 10 such pixels still return
	 * false, while 11 return true.
	 */
	protected boolean needTransparentProcess(BufferedImage subImage) {
		int[] rgbs = subImage.getRGB(0, 0, subImage.getWidth(), subImage.getHeight(), null, 0, subImage.getWidth());
		int testCount = 10;
		int count = 0;
		int alpha = 0;
		for (int rgb : rgbs) {
			alpha = (rgb >> 24) & 0xFF;
			if (alpha != 255) {
				count++;
			}
		}
		return count > testCount;
	}

	/**
	 * 判断当前图像是否是纯色图
	 *
	 * @param image 当前判断的图像
	 * @param pixels 当前判断图像的像素值数组
	 * @return 若当前图像为纯色图，则返回true
	 */
	private boolean isPureColor(BufferedImage image, int[] pixels) {
		// With quantization on, pixels are read through Quantize into the shared buffer and
		// compared directly; otherwise ImageUtil.isPure decides.
		if (needQuantize(image)) {
			Quantize.getPixels(image, pixels);
			return allPixelsEqual(pixels);
		} else {
			return ImageUtil.isPure(image);
		}
	}

	/**
	 * Compares each element with the first, so the array must be non-empty; it returns at the
	 * first mismatch.
	 */
	private boolean allPixelsEqual(int[] pixels) {
		int size = pixels.length;
		int tempi = pixels[0];
		boolean result = true;
		for (int k = 0; k < size; k++) {
			if (tempi != pixels[k]) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * A "jpg" suffix with quality at most 1 uses explicit JPEG compression through the first
	 * registered ImageIO writer. A "png" suffix uses PngjWriter and, after any exception, logs it
	 * at debug and retries with ImageIO. Everything else, including JPG with quality above 1, goes
	 * to ImageIO defaults.
	 */
	private void writeImage(BufferedImage image, String formatName, OutputStream os, float compressionQuality) throws IOException {
		if (StringUtils.endsWithIgnoreCase(formatName, "jpg") && compressionQuality <= 1) {
			JPEGImageWriteParam jpgParams = new JPEGImageWriteParam(null);
			jpgParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			jpgParams.setCompressionQuality(compressionQuality);
			ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
			jpgWriter.setOutput(new MemoryCacheImageOutputStream(os));
			jpgWriter.write(null, new IIOImage(image, null, null), jpgParams);
		} else if (StringUtils.endsWithIgnoreCase(formatName, "png")) {
			try {
				PngjWriter.write(image, os);
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
				ImageIO.write(image, formatName, os);
			}
		} else {
			ImageIO.write(image, formatName, os);
		}
	}

	/**
	 * Ignores the image and checks the configured formatName, not the per-tile format, so
	 * "jpg_png" tiles resolved to PNG are never quantized.
	 */
	private boolean needQuantize(BufferedImage image) {
		if (!"png".equalsIgnoreCase(formatName)) {
			return false;
		}

		return png8Conversion;
	}

	@Override
	public void setBlankSizeThreshold(int value) {
		blankSizeThreshold = value;
	}

	@Override
	public void convertToPng8(boolean value) {
		png8Conversion = value;
	}

	@Override
	public void setCurrentTask(TileTask value) {
		this.currentTask = value;
	}

	@Override
	public void setTransparent(boolean pTransparent) {
		this.transparent = pTransparent;
	}

	@Override
	public void setTileStore(TileStore value) {
		this.tileStore = value;
	}

	@Override
	public void setExecutingState(TaskExecutingState taskExecutingState) {
		this.executingState = taskExecutingState;
	}

	@Override
	public void setListener(TileBuilder.BuildTileProcessListener value) {
		this.listener = value;
	}

	@Override
	public void setTaskStartTime(long time) {
		this.taskStartTime = time;
	}

	@Override
	public void setWhiteInfos(ConcurrentHashMap<String, WhiteTileInfo> whiteInfos) {
		this.whiteInfos = whiteInfos;
	}
}
