package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngjWriterTest {

    @Test
    public void writesReadablePngKeepingColoursAndAlpha() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        // Alpha 0x80 checks that a partial alpha comes back unchanged, not only fully opaque
        // pixels.
        image.setRGB(1, 0, 0x8000FF00);
        image.setRGB(2, 1, 0xFF0000FF);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        PngjWriter.write(image, output);

        BufferedImage read = ImageIO.read(new ByteArrayInputStream(output.toByteArray()));
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());
        assertEquals(0xFFFF0000, read.getRGB(0, 0));
        assertEquals(0x8000FF00, read.getRGB(1, 0));
        assertEquals(0xFF0000FF, read.getRGB(2, 1));
        // Pixel (0, 1) is never set, so it stays 0 in an ARGB image. Its full transparency must
        // survive the write.
        assertEquals(0, read.getRGB(0, 1) >>> 24);
    }
}
