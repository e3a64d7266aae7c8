/*
 * Collects the data files that sit beside a workspace's local file into a list of DataFileInfo.
 * getRelatedFiles maps the connection's server value to a local path and walks that file's parent
 * directory recursively, through an extension filter built from the lists that setFileFilter
 * fills. A cache directory is compressed and added as one entry flagged isUnZip, and if
 * compressing fails it is walked like any other folder. Until setFileFilter runs, both extension
 * lists are empty, so the filter accepts only names without a dot.
 */
package com.torrerio.server.impl.control;

import com.torrerio.data.Workspace;
import com.torrerio.server.commontypes.DataFileInfo;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WorkspaceFilesResolver {
	private static final char EXTENSION_SEPARATOR = '.';
	private List<String> includedExtensions = new ArrayList<String>();
	private List<String> excludedExtensions = new ArrayList<String>();
	private ZipFileUtils zipFileUtils = new ZipFileUtils();
	private FilesResolverUtils resolverUtils = new FilesResolverUtils();

	/**
	 * 获取工作空间所在目录下的相关数据文件，缓存目录会被压缩为 Zip 文件。
	 *
	 * @param workspace 目标工作空间
	 * @param dataFiles 将相关的所有数据文件添加到这个集合
	 */
	public void getRelatedFiles(Workspace workspace, List<DataFileInfo> dataFiles) {
		if (workspace != null) {
			String localServerURL = "";
			if (workspace.getConnectionInfo() != null) {
				localServerURL = workspace.getConnectionInfo().getServer();
				// 将服务路径转换为本地文件目录
				if (!StringUtils.isEmpty(localServerURL) && !(localServerURL.indexOf(EXTENSION_SEPARATOR) == -1)) {
					String localPath = Tool.getApplicationPath(localServerURL);
						File localFile = new File(localPath);

						if (localFile.exists()) {
							// The walk starts at the parent directory, so files that sit beside
							// the workspace file are collected, not just the file itself.
							File itemFile = localFile.getParentFile();
							collectRelatedFiles(dataFiles, itemFile);
					}
				}
			}
		}

	}

	public boolean isCacheDirectory(String path) {
		return resolverUtils.isCacheDirectory(path);
	}

	/**
	 * Rebuilds both lists on every call. Each comma-separated entry becomes its text after the
	 * last '.', lowercased, with a '.' prefix, so "TIF" gives ".tif", "a.B.Shp" gives ".shp" and
	 * "*" gives ".*". Includes always start from the default list, and excludes always contain
	 * ".md5".
	 */
	public void setFileFilter(String includeExtensions, String excludeExtensions) {
		includedExtensions = new ArrayList<String>();
		excludedExtensions = new ArrayList<String>();
		List<String> includes = getDefaultExtensions();
		List<String> excludes = new ArrayList<String>();
		if (StringUtils.isNotEmpty(includeExtensions)) {
			String[] exts = includeExtensions.split(",");
			for (String s : exts) {
				if (StringUtils.isNotEmpty(s)) {
					int index = s.lastIndexOf(EXTENSION_SEPARATOR);
					String newExt = EXTENSION_SEPARATOR + s.substring(index + 1).toLowerCase();
					if (!includes.contains(newExt)) {
						includes.add(newExt);
					}
				}
			}
		}
		// md5被排除
		excludes.add(".md5");
		if (StringUtils.isNotEmpty(excludeExtensions)) {
			String[] exts = excludeExtensions.split(",");
			for (String s : exts) {
				if (StringUtils.isNotEmpty(s)) {
					int index = s.lastIndexOf(EXTENSION_SEPARATOR);
					String newExt = EXTENSION_SEPARATOR + s.substring(index + 1).toLowerCase();
					if (!excludes.contains(newExt)) {
						excludes.add(newExt);
					}
				}
			}
		}
		includedExtensions.addAll(includes);
		excludedExtensions.addAll(excludes);
	}

	List<String> getIncludedExtensions() {
		return includedExtensions;
	}

	List<String> getExcludedExtensions() {
		return excludedExtensions;
	}

	private List<String> getDefaultExtensions() {
		List<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(new String[]{
				// 工作空间
				".smwu", ".sxwu", ".sxw", ".smw",
				// 数据源
				".udb", ".udd",
				".bru", ".sym", ".lsl", ".sit",
				// 影像数据
				".tif", ".tiff", ".gif", ".jpeg", ".jpg", ".bmp", ".png", ".img", ".raw",
				".dxf", ".dwg", ".grd", ".shp", ".tab", ".sci", ".sci3d",
				".inf", ".cf", ".dat", ".fpf", ".kml", ".kmz", ".sc00", ".sdb", ".nc", ".sc", ".scv", ".scvd", ".scvb",
				".sgm", ".xml", ".gci", ".sct",
				".ecw", ".mif", ".dxf", ".dng", ".e00", ".sde", ".gdb", ".gml",
				".wal", ".wan", ".wap", ".wat",
				".csv",
				// 瓦片包
				".mbtiles",
				".zip",
				// lock
				".lock"}));
		return list;
	}

	private FileFilter createFileFilter() {
		final List<String> includedFiles = getIncludedExtensions();
		final List<String> excludeFiles = getExcludedExtensions();
		final boolean all = includedFiles.contains(".*");
		return new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Names without a dot are accepted, which also lets ordinary folders through so
				// the walk can descend into them.
				if (pathname.getName().lastIndexOf(".") == -1) {
					return true;
				}
				// Takes the text from the last dot, lowercased, so "Data.UDB" gives ".udb". A
				// folder whose name has a dot goes through the same rules.
				String extension = pathname.getName().substring(pathname.getName().lastIndexOf(".")).toLowerCase();
				// Exclusions win over inclusions when an extension is in both lists.
				if (excludeFiles.contains(extension)) {
					return false;
				} else if (includedFiles.contains(extension)) {
					return true;
				} else if (excludeFiles.size() > 1) {
					// 除 .md5 外另有排除的扩展名时，其余文件均接受
					return true;
				}
				// Any other extension passes only when ".*" was included.
				return all;
			}
		};
	}

	/**
	 * 获取指定目录下的所有数据文件
	 *
	 * @param dataFiles
	 * @param file
	 */
	private void collectRelatedFiles(List<DataFileInfo> dataFiles, File file) {
		FileFilter fileFilter = createFileFilter();

		collectFilesRecursively(dataFiles, file, "", fileFilter);

	}

	private void collectFilesRecursively(List<DataFileInfo> dataFiles,
										 File parentDirectory, String relativeDirectory, FileFilter fileFilter) {
		// listFiles returns null when the path is not a readable directory, which ends this
		// branch.
		File[] childrenFiles = parentDirectory.listFiles(fileFilter);
		if (childrenFiles == null) {
			return;
		}
		for (File file : childrenFiles) {
			if (file.exists()) {
				// A zip that is the packed form of an existing cache directory is skipped, because
				// that directory is compressed and added in its place.
				if (file.isFile() && !isZipOfCacheDirectory(file)) {
					addDataFile(dataFiles, relativeDirectory, file, false);
				} else if (file.isDirectory()) {
					if (isCacheDirectory(file.getPath())) {
						File zipFile = null;
						try {
							zipFile = zipFileUtils.compressFile(file, fileFilter);
							addDataFile(dataFiles, relativeDirectory, zipFile, true);
						} catch (IOException e) {
							// relativeDirectory grows by "name/" at each level, so a file in a/b/
							// is recorded with path "a/b/".
							collectFilesRecursively(dataFiles, file, relativeDirectory + file.getName() + "/", fileFilter);
						}
					} else {
						collectFilesRecursively(dataFiles, file, relativeDirectory + file.getName() + "/", fileFilter);
					}
				}
			}
		}
	}

	/**
	 * For example, "tiles.zip" counts only if a "tiles" directory exists next to it and is a cache
	 * directory.
	 */
	private boolean isZipOfCacheDirectory(File file) {
		String fileName = file.getName();
		if (fileName.toLowerCase().endsWith(".zip")) {
			String absFileName = file.getAbsolutePath();
			File directory = new File(absFileName.replace(".zip", ""));
			if (directory.exists()) {
				return isCacheDirectory(directory.getPath());
			}
		}
		return false;
	}

	private void addDataFile(List<DataFileInfo> dataFiles, String relativeDirectory, File file, boolean isZip) {
		DataFileInfo dataFileInfo = new DataFileInfo();
		dataFileInfo.file = file;
		dataFileInfo.path = relativeDirectory;
		dataFileInfo.isUnZip = isZip;
		// Duplicates are detected with DataFileInfo.equals.
		if (!dataFiles.contains(dataFileInfo)) {
			dataFiles.add(dataFileInfo);
		}
	}

}
