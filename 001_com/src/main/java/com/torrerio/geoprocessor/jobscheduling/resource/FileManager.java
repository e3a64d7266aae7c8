package com.torrerio.geoprocessor.jobscheduling.resource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Reads and writes the model, project and parameter files of the geoprocessor as UTF-8 text.
 */
public class FileManager {

	public String readFile(String path) throws IOException {
		// A missing file ends in an IOException.
		return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the content to the file, making its folders when missing.
	 */
	public void writeFile(String content, String path) throws IOException {
		// Any existing content of the file is replaced.
		FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
	}
}
