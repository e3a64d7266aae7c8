package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Test;

public class AboutBoxTest {

	@Test
	public void mainOpensTheAboutWindow() {
		AboutBox shown = openAboutBox();
		try {
			assertTrue(shown != null);
			assertEquals("About", shown.getTitle());
			assertEquals(600, shown.getWidth());
		} finally {
			if (shown != null) {
				shown.dispose();
			}
		}
	}

	/** The panel paints the logo named by AboutBox_LogoRes at its top left, under its two texts. */
	@Test
	public void aboutWindowShowsTheLogo() throws Exception {
		AboutBox shown = openAboutBox();
		try {
			BufferedImage logo = ImageIO.read(AboutBox.class.getResource(shown.logoRes));
			BufferedImage painted = new BufferedImage(shown.labelPicture.getWidth(), shown.labelPicture.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			shown.labelPicture.paint(painted.getGraphics());
			// The centre pixel of the logo is compared, which assumes the logo is painted unscaled
			// from the top left corner.
			int x = logo.getWidth() / 2;
			int y = logo.getHeight() / 2;
			assertEquals(logo.getRGB(x, y), painted.getRGB(x, y));
		} finally {
			shown.dispose();
		}
	}

	private static AboutBox openAboutBox() {
		// Where no display is available, both tests are skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		AboutBox.main(new String[0]);
		AboutBox shown = null;
		// Keeps the last AboutBox found showing; null when main opened none.
		for (Window window : Window.getWindows()) {
			if (window instanceof AboutBox && window.isShowing()) {
				shown = (AboutBox) window;
			}
		}
		return shown;
	}
}
