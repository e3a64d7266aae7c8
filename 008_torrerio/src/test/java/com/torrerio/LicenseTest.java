package com.torrerio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Runs License.main in-process and checks the lines it printed.
 */
public class LicenseTest {

	/** The command line's -debug switch connects a feature; the licence store holds none, so it is refused. */
	@Test
	public void debugSwitchReportsTheFeatureAsRefused() {
		String[] lines = printedBy("-debug", "10000");
		// The last two printed lines are the connect message and a numeric status, which
		// getErrorMessage turns into its name.
		assertEquals(String.join("\n", lines), "Connect featureID: 10000", lines[lines.length - 2]);
		assertEquals("hasp_feature_not_found", License.getErrorMessage(Integer.parseInt(lines[lines.length - 1])));
	}

	/** The -help switch prints the texts of the bundle license_resources, not their keys. */
	@Test
	public void helpSwitchPrintsTheTextsOfItsKeys() {
		String[] lines = printedBy("-help");
		assertEquals("Usage: License switch [arguments]", lines[2]);
		assertEquals("-create(-c) newc2vfile \t\t Create C2V file to product license", lines[6]);
		assertEquals("-help(-?) \t\t\t Show this help", lines[lines.length - 1]);
	}

	private static String[] printedBy(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			License.main(args);
		} finally {
			// Restoring in finally keeps later tests printing to the console even when main
			// throws.
			System.setOut(out);
		}
		// \\R splits on any line break, so the checks hold for both \n and \r\n output.
		return printed.toString().split("\\R");
	}
}
