package com.torrerio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LicenseTest {

	/** The command line's -debug switch connects a feature; the licence store holds none, so it is refused. */
	@Test
	public void debugSwitchReportsTheFeatureAsRefused() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			License.main(new String[] { "-debug", "10000" });
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		assertEquals(printed.toString(), "Connect featureID: 10000", lines[lines.length - 2]);
		assertEquals("hasp_feature_not_found", License.getErrorMessage(Integer.parseInt(lines[lines.length - 1])));
	}
}
