/*
 * Encodes an image as PNG with PNGWriter, passing 0.9f and FILTER_NONE. If that throws a
 * RuntimeException, it falls back to ImageIO's PNG writer.
 */
package com.torrerio.services.util;

import ar.com.hjg.pngj.FilterType;

import it.geosolutions.imageio.plugins.png.PNGWriter;

import java.awt.image.RenderedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PngjWriter {
  public static void write(RenderedImage image, OutputStream output) throws Exception {
    try {
      PNGWriter writer = new PNGWriter();
      boolean result = writer.writePNG(image, output, 0.9f, FilterType.FILTER_NONE) != null;

      if (!result) {
        // A null result raises a checked Exception, which the RuntimeException catch below does
        // not intercept.
        throw new Exception("Encode png image failed!");
      }
    } catch (RuntimeException e) {
        ImageIO.write(image, "png", output);
    }
  }
}
