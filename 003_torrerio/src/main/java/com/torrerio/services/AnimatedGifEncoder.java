package com.torrerio.services;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * 把一帧或多帧图片编码为 GIF 写入输出流，可指定一种颜色为透明色。
 */
public class AnimatedGifEncoder {

    private ImageOutputStream out;

    private ImageWriter writer;

    private Color transparent;

    /**
     * Call this before addFrame. It returns false when the output stream cannot be set up.
     */
    public boolean start(OutputStream os) {
        try {
            writer = ImageIO.getImageWritersByFormatName("gif").next();
            out = ImageIO.createImageOutputStream(os);
            writer.setOutput(out);
            // This opens a sequence, so each addFrame writes one more image into the same GIF.
            writer.prepareWriteSequence(null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pixels of this color (alpha ignored) come out transparent.
     */
    public void setTransparent(Color color) {
        transparent = color;
    }

    public boolean addFrame(BufferedImage image) {
        if (writer == null || image == null) {
            return false;
        }
        // Each frame is copied to ARGB where every pixel is either fully clear or fully opaque,
        // because GIF has one transparent index and no partial alpha.
        BufferedImage frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // A pixel is clear when its alpha is zero or its RGB equals the transparent color,
                // ignoring alpha. For example, with white set, 0x80FFFFFF becomes 0.
                boolean clear = (rgb >>> 24) == 0
                        || (transparent != null && (rgb & 0xFFFFFF) == (transparent.getRGB() & 0xFFFFFF));
                // Other pixels have their alpha forced to 0xFF, so 0x80123456 becomes 0xFF123456.
                frame.setRGB(x, y, clear ? 0 : rgb | 0xFF000000);
            }
        }
        try {
            writer.writeToSequence(new IIOImage(frame, null, null), null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * After this, addFrame and finish return false until start runs again. The caller's stream is
     * flushed but not closed.
     */
    public boolean finish() {
        if (writer == null) {
            return false;
        }
        try {
            writer.endWriteSequence();
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The writer is released even when ending the sequence fails.
            writer.dispose();
            writer = null;
        }
    }
}
