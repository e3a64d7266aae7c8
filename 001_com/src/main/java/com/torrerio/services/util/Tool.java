package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Reference;

/**
 * Server-wide settings (home, config and output directories, this server's id, address and port)
 * and small helpers used throughout the server.
 */
public class Tool {

    /**
     * The id of this server (or worker) in a cluster.
     */
    public static volatile String serverSign;

    /**
     * Set when the server is to restart; running loops stop once it is set.
     */
    public static volatile boolean restart = false;

    /**
     * The root URL the OGC services announce; null means each request's own URL.
     */
    public static volatile String ogcRootURL;

    /**
     * How the program was started: the whole server (NORMAL) or an extension module alone.
     */
    public static volatile StartMode startMode = StartMode.NORMAL;

    /**
     * Set when the relative paths of tile data may not climb out of the data's directory ("..").
     */
    public static volatile boolean disableRelativePathContainDotDot = false;

    /**
     * The number of maps a map provider pools when its own setting gives none; 0 leaves it to the
     * provider.
     */
    public static volatile int poolSize = 0;

    private static volatile String iserverHome;
    private static volatile String configPath;
    private static volatile String localPort;
    private static volatile boolean iam = false;
    /**
     * One instance shared by all threads.
     */
    private static final Random random = new Random();
    /** Statement separators, comments and the keywords that change data, structure or rights. */
    private static final Pattern SQL_INJECTION = Pattern.compile(
            ";|--|/\\*|\\b(insert|update|delete|drop|alter|create|truncate|exec|execute|grant|revoke|union)\\b",
            Pattern.CASE_INSENSITIVE);
    private static final String CONFIG_DIRECTORY = "WEB-INF";
    private static final String OUTPUT_DIRECTORY = "output";

    private Tool() {
    }

    // ------------------------------------------------------------------ directories

    /**
     * The home directory set so far (by the host program), or null when none is set yet.
     */
    public static String initIserverHome() {
        return iserverHome;
    }

    public static String getIserverHome() {
        return iserverHome;
    }

    public static void setIserverHome(String home) {
        iserverHome = home;
    }

    /**
     * The config directory defaults to WEB-INF under the home directory.
     */
    public static String initConfigPath() {
        // Only fills an unset path, so a path from setConfigPath wins. The home must be set first
        // or this stays null.
        if (configPath == null && iserverHome != null) {
            configPath = new File(iserverHome, CONFIG_DIRECTORY).getAbsolutePath();
        }
        return configPath;
    }

    public static String getConfigPath() {
        return configPath;
    }

    /**
     * The config directory, or the one the web application's context names.
     */
    public static String getConfigPath(ServletContext servletContext) {
        // The context's attribute is used only while no path is set, and it is not stored.
        if (configPath == null && servletContext != null) {
            Object path = servletContext.getAttribute("iserver.config");
            if (path != null) {
                return path.toString();
            }
        }
        return configPath;
    }

    public static void setConfigPath(String path) {
        configPath = path;
    }

    /**
     * A relative path is resolved against the home directory; an absolute one is returned as it
     * is.
     */
    public static String getApplicationPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Without a home, a relative path resolves against the working directory.
        if (file.isAbsolute() || iserverHome == null) {
            // Normalizing removes "." and ".." and any trailing separator. For example,
            // home/data/../x becomes home/x, and a path that climbs above its root gives null.
            return FilenameUtils.normalizeNoEndSeparator(file.getAbsolutePath());
        }
        return FilenameUtils.normalizeNoEndSeparator(new File(iserverHome, path).getAbsolutePath());
    }

    /**
     * Like {@link #getApplicationPath(String)}; an empty path is the output directory.
     */
    public static String getOutputPath(String path) {
        // A blank path gives the output directory under the home.
        return getApplicationPath(StringUtils.isBlank(path) ? OUTPUT_DIRECTORY : path);
    }

    public static String getRealPathFromServletContext(ServletContext servletContext, String path) {
        String realPath = servletContext.getRealPath(path);
        // getRealPath returns null when the web application is not unpacked, so the home directory
        // stands in.
        if (realPath == null && iserverHome != null) {
            realPath = new File(iserverHome, path).getAbsolutePath();
        }
        return realPath;
    }

    /**
     * The normalized absolute path, so that two spellings of one file compare equal.
     */
    public static String getUniqueAbsoluteFilePath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(getApplicationPath(path));
        try {
            // The canonical path also resolves symbolic links. When that fails, the absolute path
            // is returned.
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * The file as given, or, when that does not exist, the file the URL-encoded path names.
     */
    public static File getEncodedFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        try {
            // For example, "a%20b" names the file "a b", and "+" decodes to a space. A malformed
            // "%" sequence keeps the file as given.
            return new File(URLDecoder.decode(path, "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return file;
        }
    }

    /**
     * The directories the JVM searches for the engine's native libraries.
     */
    public static String getSystemUGOPath() {
        return System.getProperty("java.library.path", "");
    }

    /**
     * The version of the installed native engine; empty when none is found.
     */
    public static String getSystemUGOVersion() {
        return "";
    }

    // ------------------------------------------------------------------ this server

    public static String getServerSign() {
        return serverSign;
    }

    public static void setServerSign(String sign) {
        serverSign = sign;
    }

    public static String getOgcRootURL() {
        return ogcRootURL;
    }

    public static void setRestart(boolean value) {
        restart = value;
    }

    public static String getLocalPort() {
        return localPort;
    }

    public static void setLocalPort(String port) {
        localPort = port;
    }

    public static boolean isIAM() {
        return iam;
    }

    public static void setIAM(boolean value) {
        iam = value;
    }

    /**
     * 请求中携带令牌所用的参数名（查询参数、Cookie 和 HTTP 头）。
     */
    public static String getTokenName() {
        return "token";
    }

    /**
     * 是否忽略服务实例的访问权限；不忽略，服务实例按其授权访问。
     */
    public static boolean isIgnoreServicePermission() {
        return false;
    }

    public static String getLocalHostIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // Falls back to the loopback address when the local host name cannot be resolved.
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /**
     * Whether a host (as a URL or a request names it) is an IPv6 address: its literal holds
     * colons, with or without the brackets of a URL.
     */
    public static boolean isIPV6(String host) {
        // Takes a host alone. A host followed by ":port" holds a colon as well.
        return host != null && host.indexOf(':') >= 0;
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostName();
        }
    }

    /**
     * This server's address as a proxy node: host address and port.
     */
    public static String getProxyNode() {
        return getLocalHostIP() + ":" + getLocalPort();
    }

    /** 把 URL 中的 {ip} 占位符换成给定的主机（请求所用的域名或地址） */
    public static String replaceIPPart(String url, String host) {
        if (url == null || host == null) {
            return url;
        }
        return url.replace("{ip}", host);
    }

    /**
     * Adds this server's proxy node (parameter currentProxyNode, see getProxyNode) to a request URL
     * unless the URL names one already, as RestProviderBase does for its requests.
     */
    public static String setProxyRequestParameter(String url) {
        Reference reference = new Reference(url);
        Form form = reference.getQueryAsForm();
        // A node already named in the URL is kept and not replaced.
        if (form != null && form.getNames().contains("currentProxyNode")) {
            return url;
        }
        reference.addQueryParameter("currentProxyNode", getProxyNode());
        return reference.toString();
    }

    public static boolean isPortFree(int port) {
        // Binding and closing again shows the port was free only at that moment; it may be taken
        // right after.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The path of file relative to base, with '/' separators ("../" where file is not under base).
     */
    public static String getRelativePath(File base, File file) {
        // Both sides are made absolute and normalized first. For example, base /data and file
        // /data/maps/a gives "maps/a", and file /other/x gives "../other/x". Paths with different
        // roots cannot be related.
        return base.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize())
                .toString().replace(File.separatorChar, '/');
    }

    public static String getRelativePath(String base, String path) {
        return getRelativePath(new File(base), new File(path));
    }

    /**
     * A port of this machine that is free now (the system picks it).
     */
    public static int getFreePort() throws IOException {
        // Port 0 lets the system pick. The socket closes on return, so the port is not held.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The java executable of the running JVM.
     */
    public static String findJava() {
        // Uses java.home, so this is the JVM that runs the server, not one found on PATH.
        String name = getOSName().equals("windows") ? "java.exe" : "java";
        return new File(new File(System.getProperty("java.home"), "bin"), name).getAbsolutePath();
    }

    public static String getOSName() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("windows")) {
            return "windows";
        }
        if (os.contains("linux")) {
            return "linux";
        }
        // Other systems keep the lowercased os.name as it is.
        return os;
    }

    public static String getJDKbit() {
        return System.getProperty("sun.arch.data.model", "");
    }

    // ------------------------------------------------------------------ versions

    /**
     * Compares dotted version numbers part by part: true when actual is greater than expected, or
     * equal to it when orEqual is true.
     */
    public static boolean isGreatUGOVersion(String actual, String expected, boolean orEqual) {
        int compared = compareVersions(actual, expected);
        return orEqual ? compared >= 0 : compared > 0;
    }

    /**
     * True when the actual Java version is at least the expected one ("1.8", "11", "17.0.2" ...).
     */
    public static boolean isGreaterJavaVersion(String actual, String expected) {
        // For example, "1.8.0_202" against "11" compares 8.0.202 with 11 and gives false.
        return compareVersions(normalizeJavaVersion(actual), normalizeJavaVersion(expected)) >= 0;
    }

    private static String normalizeJavaVersion(String version) {
        String v = StringUtils.trimToEmpty(version);
        // Drops the "1." prefix so 1.8 compares as 8 beside 11 and 17.
        return v.startsWith("1.") ? v.substring(2) : v;
    }

    private static int compareVersions(String actual, String expected) {
        // Parts are split at ".", "_" and "-". A missing part counts as 0, so "1.2" equals
        // "1.2.0".
        String[] a = StringUtils.trimToEmpty(actual).split("[._-]");
        String[] e = StringUtils.trimToEmpty(expected).split("[._-]");
        for (int i = 0; i < Math.max(a.length, e.length); i++) {
            long x = i < a.length ? parseVersionPart(a[i]) : 0;
            long y = i < e.length ? parseVersionPart(e[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parseVersionPart(String part) {
        // Keeps the leading digits only: "8u202" gives 8 and "rc1" gives 0. More than 19 digits
        // overflows long and throws NumberFormatException.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ------------------------------------------------------------------ classes and resources

    /**
     * The class, or null when it cannot be loaded.
     */
    public static Class<?> safeClassForName(String className) {
        return ClassUtils.forName(className == null ? null : className.trim());
    }

    /**
     * A new instance by the no-arg constructor, or null when it cannot be created.
     */
    public static <T> T safeNewInstance(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            // Also finds a non-public constructor, but creating through it fails and gives null.
            // Exceptions the constructor throws also give null.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null;
        }
    }

    /**
     * The annotation on the class or on the first of its superclasses that has it.
     */
    public static <A extends Annotation> A getAnnotation(Class<?> clazz, Class<A> annotationClass) {
        // Walks superclasses only, not interfaces.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            A annotation = c.getAnnotation(annotationClass);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * 列出类路径上某目录（文件夹或 jar 中的目录）下的全部文件资源。
     */
    public static List<URL> listResource(String directory) throws IOException {
        List<URL> result = new ArrayList<URL>();
        // Directory names end with "/" so that only the folder is looked up, not a file of the
        // same name.
        String dir = directory.endsWith("/") ? directory : directory + "/";
        // The context class loader is tried first because it sees the web application's classes.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Tool.class.getClassLoader();
        }
        // One URL for every class path root that holds the directory, whether a folder or a jar.
        Enumeration<URL> roots = loader.getResources(dir);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                // The path is URL-decoded because a folder with spaces appears with %20 in the
                // URL.
                File[] files = new File(decode(root.getPath())).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Direct files only; subfolders are not entered.
                        if (file.isFile()) {
                            result.add(file.toURI().toURL());
                        }
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                URLConnection connection = root.openConnection();
                if (connection instanceof JarURLConnection) {
                    JarFile jar = ((JarURLConnection) connection).getJarFile();
                    String prefix = ((JarURLConnection) connection).getEntryName();
                    prefix = prefix.endsWith("/") ? prefix : prefix + "/";
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        String name = entry.getName();
                        // Direct children only: no further "/" may follow the prefix.
                        if (!entry.isDirectory() && name.startsWith(prefix) && name.indexOf('/', prefix.length()) == -1) {
                            result.add(loader.getResource(name));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The classes of a package (every classpath root holding it) that can be made as the given
     * type: neither interfaces nor abstract. The list's element type is the one the caller takes.
     */
    @SuppressWarnings("unchecked")
    public static <C> List<C> listClasses(String packageName, Class<?> type) throws IOException {
        List<C> result = new ArrayList<C>();
        for (URL url : listResource(packageName.replace('.', '/'))) {
            String path = url.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            // Only direct children are listed, so subpackages are left out. Nested classes such as
            // Outer$Inner.class are included.
            if (!fileName.endsWith(".class")) {
                continue;
            }
            // Classes that fail to load give null and are skipped.
            Class<?> clazz = safeClassForName(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
            if (clazz != null && type.isAssignableFrom(clazz) && !clazz.isInterface()
                    && !Modifier.isAbstract(clazz.getModifiers())) {
                result.add((C) clazz);
            }
        }
        return result;
    }

    private static String decode(String path) {
        try {
            return java.net.URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }

    /**
     * 对象序列化后内容的 MD5 摘要（十六进制），内容相同的对象得到相同的摘要；用作资源表述的 ETag。
     */
    public static String computeObjectDigest(java.io.Serializable object) throws java.io.NotSerializableException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (java.io.NotSerializableException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The same digest needs the same serialized bytes, not merely equal objects.
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(bytes.toByteArray());
    }

    /**
     * 以 UTF-8 编码 URL 中的非 ASCII 字符与空格，其余字符保持不变。
     */
    public static String encodeURLWithUTF8(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Every other ASCII character, "%" included, is kept, so a URL that is already encoded
            // is not encoded twice.
            if (c > 127 || c == ' ') {
                try {
                    // URLEncoder writes a space as "+", which is replaced with "%20" for URLs. For
                    // example, "地图 a" becomes "%E5%9C%B0%E5%9B%BE%20a".
                    builder.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    builder.append(c);
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /** 字符串是否在数组中（不区分大小写） */
    public static boolean isStrContainedInArrayIgnoreCase(String str, String[] array) {
        if (str == null || array == null) {
            return false;
        }
        for (String item : array) {
            if (str.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The resolution (dots per inch) at which an image of the given width in pixels shows the
     * given ground width in metres at the scale 1:(1/scale).
     */
    public static double getDPI(int width, double boundsWidth, double scale) {
        // The ground width at this scale is the width on paper in metres. For example, 1000 px
        // over 254 m at 1/10000 is 0.0254 m, one inch, so 1000 dpi.
        return width * 0.0254 / (boundsWidth * scale);
    }

    /** 字符串是否含有中文（汉字） */
    public static boolean isContainChinese(String str) {
        if (str == null) {
            return false;
        }
        // Works on code points, so ideographs outside the basic plane count too. Any Han character
        // counts, including those used in other languages.
        return str.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    // ------------------------------------------------------------------ small helpers

    /**
     * The integer of a setting's text, surrounding blanks ignored.
     */
    public static int parseInt(String text) {
        // A null text throws NullPointerException, and text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    public static String getExceptionMsg(String message, Throwable throwable) {
        if (throwable == null) {
            return message;
        }
        // A null message becomes empty before the stack trace.
        return StringUtils.defaultString(message) + System.lineSeparator() + ExceptionUtils.getStackTrace(throwable);
    }

    public static int getRandom() {
        // Any int, negatives included.
        return random.nextInt();
    }

    /**
     * 判断SQL过滤条件中是否含有注入内容：语句分隔符、注释，或增删改数据、结构、权限及union的关键字（整词，不分大小写）。
     *
     * @param sql SQL过滤条件
     * @return 含有时返回true；null返回false
     */
    public static boolean containsSqlInjection(String sql) {
        return sql != null && SQL_INJECTION.matcher(sql).find();
    }

    /**
     * A random hexadecimal key for the 3D cache.
     */
    public static String generateRanRealspaceCacheAccessKey() {
        // 16 bytes give 32 hex characters.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }

    public static int getPoolSize() {
        return poolSize;
    }

    /**
     * Deletes a file or a directory with all it holds; true when it is gone.
     */
    public static boolean deleteDir(File dir) {
        // Never throws. A null or missing file, or one that could not be deleted, gives false.
        return org.apache.commons.io.FileUtils.deleteQuietly(dir);
    }

    public static boolean isDisableRelativePathContainDotDot() {
        return disableRelativePathContainDotDot;
    }

    /**
     * A size given in pixels at the given dpi, in millimetres (25.4 mm to the inch).
     */
    public static double getGeoSize(double pixelSize, double dpi) {
        // For example, 96 px at 96 dpi is 25.4 mm.
        return pixelSize * 25.4 / dpi;
    }

    public static boolean equal(double a, double b) {
        return equal(a, b, 1E-10);
    }

    public static boolean equal(double a, double b, double tolerance) {
        // The tolerance is absolute, not relative to the values. NaN is never equal to anything.
        return Math.abs(a - b) <= tolerance;
    }

    /**
     * True when the array holds the string; a null array holds nothing.
     */
    public static boolean isStrContainedInArray(String str, String[] array) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            // A null string matches a null element.
            if (StringUtils.equals(s, str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the comma-separated list names the value.
     */
    public static boolean abstractContains(String list, String value) {
        if (list == null || value == null) {
            return false;
        }
        for (String item : list.split(",")) {
            // Both sides are trimmed, so "a, b" names "b". An empty value matches an empty item,
            // as in "a,,b".
            if (item.trim().equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    public static String safeGetString(JSONObject object, String key) {
        // A JSON null gives null, not "null". Numbers and nested values come back as their text.
        return object == null || key == null || !object.has(key) || object.isNull(key) ? null : object.get(key).toString();
    }

    public static String safeGetString(JSONArray array, int index) {
        return array == null || index < 0 || index >= array.length() || array.isNull(index) ? null : array.get(index).toString();
    }

    public static String getTextFromStream(InputStream stream, String charset) throws IOException {
        // A null or empty charset means UTF-8. The stream is read to its end but not closed.
        return IOUtils.toString(stream, StringUtils.defaultIfEmpty(charset, "UTF-8"));
    }

    /**
     * The byte count of the folder a path stands for: the folder itself, or the folder holding a
     * file; 0 when the path does not exist.
     */
    public static long getDirectorySize(String path) {
        File file = new File(path);
        // For a file, the whole folder holding it is measured, not just the file. For example,
        // /data/a.udbx measures /data.
        File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        if (!file.exists() || folder == null || !folder.isDirectory()) {
            return 0;
        }
        return org.apache.commons.io.FileUtils.sizeOfDirectory(folder);
    }

    /**
     * The name under which a worker keeps the deployed copy of the folder a data file (or folder)
     * is in: the folder's name and the digest of its absolute path, the same for every deployment
     * of that folder.
     */
    public static String getDeployedFolderName(File file) {
        // The digest of the path keeps folders with the same name at different places apart. For
        // example, /data/maps gives "maps_" followed by 32 hex characters.
        File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        return folder.getName() + "_" + org.apache.commons.codec.digest.DigestUtils.md5Hex(folder.getAbsolutePath());
    }

    /**
     * Appends the stack trace elements to the builder, one "at" line each.
     */
    public static void printStackTraceInfo(StackTraceElement[] stackTrace, StringBuilder builder) {
        for (StackTraceElement element : stackTrace) {
            builder.append("\tat ").append(element).append(System.lineSeparator());
        }
    }
}
