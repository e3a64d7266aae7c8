/*
 * Resolves the directory holding the native library libWrapj.so. On Linux, a static initializer
 * checks first next to the jar this class was loaded from, then a fixed install directory, and
 * keeps the first that holds the file. setBinPath replaces the stored directory after checking the
 * library exists there. getBinPath returns it with a trailing slash, or an empty string when
 * nothing was found.
 */
package com.torrerio.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;

/**
 * <p>
 * LibraryBinPath 类用以设置和获取 Linux 下所使用的本地动态库文件 libWrapj.so 所在的目录。
 * </p>
 */
public final class LibraryBinPath {
	private static String libraryPath = "";
	private static final String OPT_SUPERMAP_IOBJECTS_BIN = "/opt/SuperMap/iobjects/1001/Bin/";

	static {
		initBinPath();
	}

	/**
	 * 在 Linux 下初始化 bin 路径：先查找 jar 所在目录，再查找 /opt/SuperMap/iobjects/1001/Bin/。
	 *
	 */
	private static void initBinPath() {
		// On other systems nothing is searched, so the path stays empty until setBinPath is
		// called.
		if (System.getProperty("os.name").toLowerCase().startsWith("linux")) {

			try {
				// jar 文件的绝对路径
				String javaPath = URLDecoder.decode(LibraryBinPath.class
						.getProtectionDomain().getCodeSource().getLocation()
						.getPath(), "UTF-8");

				// getParent turns the jar file's location into the directory that contains it.
				String binPathString = new File(javaPath).getParent();
				String moduleString = binPathString + "/libWrapj.so";
				// 首先查看jar同级的目录
				if (new File(moduleString).exists()) {
					libraryPath = binPathString;
				}

				// 然后查看安装文件夹中的路径
				else if (new File(OPT_SUPERMAP_IOBJECTS_BIN + "libWrapj.so")
						.exists()) {
					libraryPath = OPT_SUPERMAP_IOBJECTS_BIN;
				}
			} catch (Exception e) {

				// Any failure while locating the jar falls back to checking only the install
				// directory.
				if (new File(OPT_SUPERMAP_IOBJECTS_BIN + "libWrapj.so")
						.exists()) {
					libraryPath = OPT_SUPERMAP_IOBJECTS_BIN;
				}
			}
		}

	}

	/**
	 * <p>
	 * 设置本地动态库绝对路径。
	 * </p>
	 * 
	 * @param path
	 *            本地动态库绝对路径。除了动态库的路径。还可以设置到具体的动态库libWrapj.so。
	 * 
	 */
	public static void setBinPath(String path) throws FileNotFoundException {
		if (path == null) {
			String info = InternalResource.loadString("path",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(info);
		}

		String trimPath = path;
		// A path naming the library file itself stores the file's parent directory instead.
		if (path.endsWith("Wrapj.so")) {
			File file = new File(path);
			if (!file.exists()) {
				throw new FileNotFoundException(path);
			} else {
				libraryPath = file.getParent();
			}
		} else {

			trimPath = trimPath.trim();
			if (!path.endsWith("/")) {
				trimPath += "/";
			}

			String moduleString = trimPath + "libWrapj.so";

			if (new File(moduleString).exists()) {
				libraryPath = trimPath;
			} else {
				throw new FileNotFoundException(path + "libWrapj.so");
			}

		}
	}

	/**
	 * <p>
	 * 获取本地动态库绝对路径。
	 * </p>
	 * 
	 * @return 本地动态库绝对路径。
	 */
	public static String getBinPath() {

		// Empty means no directory was found or set, e.g. on a non-Linux system without a
		// setBinPath call.
		if (libraryPath == null || libraryPath.isEmpty()) {
			return "";
		}

		if (!libraryPath.endsWith("/")) {
			return libraryPath + "/";
		} else {
			return libraryPath;

		}

	}

}
