package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 服务层的通用工具方法。
 */
public class Tool {
    private static final Random random = new Random();

    private Tool() {
    }

    /**
     * 组合异常消息：标签后接异常的本地化消息，如 "error: file not found"；异常没有消息时用其类名。
     */
    public static String getExceptionMsg(String label, Throwable e) {
        if (e == null) {
            return label;
        }
        String message = e.getLocalizedMessage();
        if (message == null) {
            message = e.getClass().getName();
        }
        return label == null ? message : label + ": " + message;
    }

    /** 按类名加载类，加载不到时返回 null */
    public static Class safeClassForName(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
        } catch (Throwable e) {
            try {
                return Class.forName(className.trim());
            } catch (Throwable e1) {
                return null;
            }
        }
    }

    /** 以无参构造方法创建实例，失败时返回 null */
    public static <T> T safeNewInstance(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 列出类路径上某目录（文件夹或 jar 中的目录）下的全部文件资源。
     */
    public static List<URL> listResource(String directory) throws IOException {
        List<URL> result = new ArrayList<URL>();
        String dir = directory.endsWith("/") ? directory : directory + "/";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Tool.class.getClassLoader();
        }
        Enumeration<URL> roots = loader.getResources(dir);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(decode(root.getPath())).listFiles();
                if (files != null) {
                    for (File file : files) {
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
                        if (!entry.isDirectory() && name.startsWith(prefix) && name.indexOf('/', prefix.length()) == -1) {
                            result.add(loader.getResource(name));
                        }
                    }
                }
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
     * 以 UTF-8 编码 URL 中的非 ASCII 字符与空格，其余字符保持不变。
     */
    public static String encodeURLWithUTF8(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 127 || c == ' ') {
                try {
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

    /** 字符串是否在数组中（区分大小写） */
    public static boolean isStrContainedInArray(String str, String[] array) {
        if (str == null || array == null) {
            return false;
        }
        for (String item : array) {
            if (str.equals(item)) {
                return true;
            }
        }
        return false;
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

    /** 随机整数，用作唯一标识的后缀 */
    public static int getRandom() {
        return random.nextInt();
    }
}
