/*
 * Stand-in for imageio-ext's PNG writer (it.geosolutions.imageio.plugins.png.PNGWriter), which no
 * registry reachable here serves. Written from its one caller (002 services.util.PngjWriter): it
 * hands the encoding on to PNGJ (ar.com.hjg.pngj), writing 8-bit RGB, or RGBA where the image has
 * alpha; quality 0..1 maps to zlib levels 0..9.
 */
package it.geosolutions.imageio.plugins.png;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.OutputStream;

public class PNGWriter {

	public RenderedImage writePNG(RenderedImage image, OutputStream output, float quality, FilterType filterType) {
		BufferedImage bufferedImage = toBufferedImage(image);
		boolean alpha = bufferedImage.getColorModel().hasAlpha();
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		// Palette and gray images are widened to 8-bit RGB here, unlike imageio-ext, which keeps
		// their depth and palette.
		ImageInfo info = new ImageInfo(width, height, 8, alpha);
		PngWriter writer = new PngWriter(output, info);
		writer.setShouldCloseStream(false);
		writer.setFilterType(filterType);
		writer.setCompLevel(Math.max(0, Math.min(9, Math.round(quality * 9))));
		int channels = alpha ? 4 : 3;
		int[] argb = new int[width];
		for (int y = 0; y < height; y++) {
			bufferedImage.getRGB(0, y, width, 1, argb, 0, width);
			ImageLineInt line = new ImageLineInt(info);
			int[] scanline = line.getScanline();
			for (int x = 0; x < width; x++) {
				int pixel = argb[x];
				int offset = x * channels;
				scanline[offset] = (pixel >> 16) & 0xFF;
				scanline[offset + 1] = (pixel >> 8) & 0xFF;
				scanline[offset + 2] = pixel & 0xFF;
				if (alpha) {
					scanline[offset + 3] = (pixel >>> 24) & 0xFF;
				}
			}
			writer.writeRow(line);
		}
		writer.end();
		return image;
	}

	private static BufferedImage toBufferedImage(RenderedImage image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		copy.setData(image.getData());
		return copy;
	}
}
