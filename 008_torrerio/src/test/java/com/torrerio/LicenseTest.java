package com.torrerio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LicenseTest {

	/** The command line's -debug switch connects a feature; no licence backend accepts it here. */
	@Test
	public void debugSwitchReportsTheLicenceAsNotAvailable() {
		try {
			License.main(new String[] { "-debug", "10000" });
			fail("a licence was reported as available");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no license impl to use"));
		}
	}
}
