package com.torrerio.services.util;

import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

public class ImageUtil {
	/**
	 * 是否为纯色图
	 * 
	 * @param bufImage
	 * @return
	 */
	public static boolean isPure(BufferedImage bufImage) {
		final int w = bufImage.getWidth();
		final int h = bufImage.getHeight();
		Object data = bufImage.getRaster().getDataElements(0, 0, w, h, null);
		if (data instanceof byte[]) {
			byte[] dataArr = (byte[]) data;
			int size = dataArr.length;
			// interval is the number of array elements per pixel. Each pixel is compared with
			// pixel 0, element by element. A 0x0 image divides by zero here.
			int interval = size / (w * h);
			for (int i = interval; i < size; i += interval) {
				for (int j = 0; j < interval; ++j) {
					if (dataArr[j] != dataArr[i + j]) {
						return false;
					}
				}
			}
			return true;
		} else if (data instanceof short[]) {
			short[] dataArr = (short[]) data;
			int size = dataArr.length;
			int interval = size / (w * h);
			for (int i = interval; i < size; i += interval) {
				for (int j = 0; j < interval; ++j) {
					if (dataArr[j] != dataArr[i + j]) {
						return false;
					}
				}
			}
			return true;
		} else if (data instanceof int[]) {
			int[] dataArr = (int[]) data;
			int size = dataArr.length;
			int interval = size / (w * h);
			for (int i = interval; i < size; i += interval) {
				for (int j = 0; j < interval; ++j) {
					if (dataArr[j] != dataArr[i + j]) {
						return false;
					}
				}
			}
			return true;
		} else {
			int[] pixels = Quantize.getPixels(bufImage, new int[w * h]);
			int size = pixels.length;
			// Any other data type falls back to packed pixel ints from Quantize.getPixels.
			int value = pixels[0]; // 第一个像素的值
			for (int i = 0; i < size; ++i) {
				if (value != pixels[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 得到纯色图
	 * */
	public static BufferedImage getPureColorImage(int w, int h, Color c, boolean hasAlpha) {
		BufferedImage img = hasAlpha ? new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
				: new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		Graphics g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();

		return img;
	}

	/**
	 * 得到不带透明通道的纯色图
	 */
	public static BufferedImage getPureColorNoAlphaImage(int w, int h, Color c) {
		return getPureColorImage(w, h, c, false);
	}

	/**
	 * Create BufferedImage from InputStream of image
	 *
	 * @param is InputStream of image.
	 *
	 * @return BufferedImage
	 *
	 * @throws IOException
	 */
	public static BufferedImage getBufferedImageFromInputStream(InputStream is) throws IOException {

		ImageInputStream iis = ImageIO.createImageInputStream(is);
		Iterator readers = ImageIO.getImageReaders(iis);
		if (!readers.hasNext()) {
			// When no reader matches, ImageIO.read is tried anyway and may return null.
			return ImageIO.read(iis);
		}
		ImageReader reader = (ImageReader) readers.next();
		ImageReadParam param = reader.getDefaultReadParam();
		reader.setInput(iis, true);
		BufferedImage bi = reader.read(0, param);
		IIOMetadata imageMetadata = reader.getImageMetadata(0);
		// The tRNS single-colour key of an RGB PNG (colour type 2) is applied by hand; a palette or
		// grey tRNS holds no RGB key. This relies on an internal JDK class.
		if (imageMetadata instanceof PNGMetadata) {
			PNGMetadata pngMetadata = (PNGMetadata) imageMetadata;
			if (pngMetadata.tRNS_present && pngMetadata.tRNS_colorType == 2) {
				bi = applyTransparency(bi, pngMetadata);
			}
		}
		return bi;
	}

	/**
	 * Create BufferedImage from the bytes of an image; with replaceTRNS the tRNS single-colour key
	 * of a PNG is applied as above, else the image is read as it is.
	 */
	public static BufferedImage getBufferedImageFromInputStream(byte[] data, boolean replaceTRNS) throws IOException {
		if (replaceTRNS) {
			return getBufferedImageFromInputStream(new ByteArrayInputStream(data));
		}
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	/**
	 * Checks PNGMetadata for any color with an index of transparency (found in a tRNS block). If
	 * found, it will convert the index to alpha. Effectively making a tranparency only hitting
	 * specific colors.
	 *
	 * @param image
	 * @param pngMetadata
	 *
	 * @return
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	private static BufferedImage applyTransparency(BufferedImage image, PNGMetadata pngMetadata) {
		BufferedImage tmpImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics graphics = tmpImage.getGraphics();
		graphics.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
		byte alphaR = (byte) pngMetadata.tRNS_red;
		byte alphaG = (byte) pngMetadata.tRNS_green;
		byte alphaB = (byte) pngMetadata.tRNS_blue;
		byte[] tmpData = (byte[]) tmpImage.getRaster().getDataElements(
		        tmpImage.getMinX(), tmpImage.getMinY(), tmpImage.getWidth(), tmpImage.getHeight(), null
		);

		// getDataElements gives each pixel's bands in the order R, G, B, A, so index+3 is alpha.
		for (int index = 0; index < tmpData.length; index += 4) {
			if (tmpData[index] == alphaR && tmpData[index + 1] == alphaG && tmpData[index + 2] == alphaB) {
				tmpData[index + 3] = 0x00;
			}
		}
		tmpImage.getRaster().setDataElements(
		        tmpImage.getMinX(), tmpImage.getMinY(), tmpImage.getWidth(), tmpImage.getHeight(), tmpData
		);
		return tmpImage;
	}
}
