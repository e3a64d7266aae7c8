/*
 * Declares how service configuration files and the interface file are found under a base
 * directory.
 */
package com.torrerio.server.config.impl;

import java.io.File;

interface ServiceFilesFinder {
	
	File[] listServiceFiles(File baseDir);
	
	File getInterfaceFile(File baseDir);

}
