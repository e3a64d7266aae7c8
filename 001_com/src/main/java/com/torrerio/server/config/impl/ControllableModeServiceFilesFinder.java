/*
 * Finds the controller-mode service XML files in a configuration folder: the services file and the
 * interfaces file.
 */
package com.torrerio.server.config.impl;

import java.io.File;
import java.io.FilenameFilter;

class ControllableModeServiceFilesFinder implements ServiceFilesFinder{

	@Override
	public File[] listServiceFiles(File configFolder) {
		// File.listFiles returns null when the folder is not a directory or cannot be read.
		final File[] serviceFiles = configFolder.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return "iserver-services-controler.xml".equals(name) || "iserver-services-interfaces-controler.xml".equals(name);
			}
		});
		return serviceFiles;
	}

	@Override
	public File getInterfaceFile(File configFolder) {
		return new File(configFolder, "iserver-services-interfaces-controler.xml");
	}
}
