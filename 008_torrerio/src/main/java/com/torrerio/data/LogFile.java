package com.torrerio.data;

/**
 * <p>
 * 该类用于设置和获取日志文件的配置属性。<br>
 * 设置好相应的配置后，通过打开（Open）方法，将记录打开。在调用 Open 之后，后续运行的程序日志将会记录在 Folder
 * 所指定的路径下面。
 * </p>
 */
public class LogFile {

	/**
	 * Held only in Java; native code sees the folder only when open() passes it.
	 */
	private static String folder = "";
	private static LogTimeInterval timeInverval = LogTimeInterval.NONE;

	static {
		// The native library must be loaded before reset() calls native setters.
		Environment.LoadWrapJ();
		reset();
	}

	private LogFile() {

	}

	/**
	 * @brief 获取写日志时的级别。
	 * @return 返回写入日志时的级别。
	 */
	public static LogLevel getLevel() {
		int level = LogFileNative.jni_GetLogLevel();
		return (LogLevel) Enum.parseUGCValue(LogLevel.class, level);
	}

	/**
	 * @brief 设置写日志时的级别。
	 * @param value 写入日志的级别。
	 */
	public static void setLevel(LogLevel value) {

		// A null value throws NullPointerException.
		LogFileNative.jni_SetLogLevel(value.getUGCValue());
	}

	/**
	 * @brief 日志存放目录。
	 * @return 返回当前日志存放目录。
	 */
	public static String getFolder() {
		return folder;
	}

	/**
	 * @brief 日志存放目录。
	 * @param value 要设置的日志存放目录。
	 */
	public static void setFolder(String value) {
		// Null is treated as an empty folder.
		if (value == null) {
			value = "";
		}

		folder = value;
	}

	/**
	 * @brief 日志文件最大值。
	 * @return 日志文件最大值。
	 */
	public static int getMaxSize() {

		return LogFileNative.jni_GetMaxSize();
	}

	/**
	 * @brief 日志文件最大值。
	 * @param value 要设置的日志文件最大值。
	 */
	public static void setMaxSize(int value) {
		LogFileNative.jni_SetMaxSize(value);
	}

	/**
	 * @brief 获取日志记录的时间间隔。
	 * @return 枚举值，指定了日志记录的时间间隔。
	 */
	public static LogTimeInterval getTimeInterval() {
		return LogFile.timeInverval;
	}

	/**
	 * @brief 设置日志记录的时间间隔。
	 * @param value 枚举值，指定了日志记录的时间间隔。
	 */
	public static void setTimeInterval(LogTimeInterval value) {
		LogFile.timeInverval = value;
	}

	/**
	 * @brief 按当前设置的日志存放目录和时间间隔，打开日志记录。
	 * @return 如果成功，则返回 true；否则返回 false。
	 */
	public static boolean open() {
		// Folder and interval set after open take effect only on the next open.
		return LogFileNative.jni_Open(folder, timeInverval.getUGCValue());
	}

	/**
	 * @brief 关闭（停止）日志记录。
	 */
	public static void close() {
		LogFileNative.jni_Close();
	}

	// 设置成默认设置
	private static void reset() {
		setFolder("");
		setLevel(LogLevel.DEBUG);
		// Defaults are DEBUG level, no folder, no time interval and size -1.
		setMaxSize(-1);
		setTimeInterval(LogTimeInterval.NONE);
	}

}
