package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.junit.Assume;
import org.junit.Test;

public class AboutBoxTest {

	@Test
	public void mainOpensTheAboutWindow() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		AboutBox.main(new String[0]);
		AboutBox shown = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof AboutBox && window.isShowing()) {
				shown = (AboutBox) window;
			}
		}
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
}
