/*
 * A fixed 600 by 400, non-resizable dialog that is centred on the screen and shows a logo image
 * with two resource strings painted over it. The field initialisers run before the constructor
 * body, so the logo and its panel are built first. The constructor then sizes and centres the
 * window, calls jbInit to set the title, add the panel and set dispose-on-close, and finally shows
 * the dialog. Any exception during this setup is printed and not rethrown, so a caller still gets
 * an instance.
 */
package com.torrerio.data;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * @deprecated
 */
@Deprecated
public class AboutBox extends JDialog {

	public AboutBox() {

		try {
			this.setSize(600, 400);
			this.setResizable(false);
			Toolkit toolKit = Toolkit.getDefaultToolkit();
			Dimension dimScreen = toolKit.getScreenSize();

			// The size is clamped to the screen so the centring offsets below never go negative.
			// For example, a 1024x768 screen gives a location of (212, 184).
			Dimension dm = getSize();
			if (dm.height > dimScreen.height) {
				dm.height = dimScreen.height;
			}
			if (dm.width > dimScreen.width) {
				dm.width = dimScreen.width;
			}

			setLocation((dimScreen.width - dm.width) / 2, (dimScreen.height - dm.height) / 2);

			// jbInit adds labelPicture, which already exists at this point because field
			// initialisers run before the constructor body.
			jbInit();
			setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
		AboutBox e = new AboutBox();
	}

	private void jbInit() throws Exception {
		String sTitle = InternalResource.loadString("", "AboutBox_WelcomeTitle", "data_resources");
		this.setTitle(sTitle);
		this.getContentPane().add(labelPicture);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

	}

	/**
	 * These initialisers run in declaration order: read the logo's resource path, resolve it
	 * against this class, load the icon, then wrap it in the panel that jbInit adds.
	 */
	String logoRes = InternalResource.loadString("", "AboutBox_LogoRes", "data_resources");
	URL url = getClass().getResource(logoRes);
	ImageIcon icon = new ImageIcon(url);
	AboutBox.AboutBoxPanel labelPicture = new AboutBox.AboutBoxPanel(icon);

	class AboutBoxPanel extends JLabel {

		private ImageIcon icon = null;

		public AboutBoxPanel(ImageIcon icon) {
			this.icon = icon;
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			Dimension size = this.getSize();
			// The picture first, so the two texts are drawn over it.
			icon.paintIcon(this, g2d, 0, 0);

			Font font = new Font(null, Font.BOLD, 14);
			g2d.setFont(font);
			int fontX = 15;
			int fontY = 15;
			g2d.setColor(Color.red);
			String sMsg = InternalResource.loadString("", "Global_ProductionAdditionMessage", "data_resources");
			FontMetrics fm = g2d.getFontMetrics(font);
			int width = fm.stringWidth(sMsg);

			// The message is right-aligned 10 px from the right edge, with its baseline at y = 15.
			// For example, a 600 px label and a 200 px wide text give x = 390.
			g2d.drawString(sMsg, (int) size.getWidth() - width - 10, fontY);

			g2d.setFont(new Font(null, Font.PLAIN, 11));
			fontX = 10;
			// The version text sits at the bottom-left, with its baseline 5 px above the bottom
			// edge.
			fontY = (int) size.getHeight() - 5;
			g2d.setColor(Color.gray);
			sMsg = InternalResource.loadString("", "Global_ProductionVersion", "data_resources");
			g2d.drawString(sMsg, fontX, fontY);
		}
	}

}
