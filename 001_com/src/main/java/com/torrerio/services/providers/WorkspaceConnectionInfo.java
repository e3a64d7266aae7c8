/*
 * Holds the connection settings of a workspace and builds them from connection strings. parse
 * reads either a bare file path, whose suffix after the last '.' becomes the upper-cased type, or
 * a ';'-separated list in which one bare segment is the server and the other segments are
 * key=value pairs. File paths are resolved through Tool.getApplicationPath and, when isServer is
 * set, made canonical by getCanonicalPath. safelyHandleUnCanonicalPath reuses parse and
 * getCanonicalPath to rewrite the path inside a connection string, while isDatabaseWorkspace
 * classifies a string by its type key alone. equals and hashCode compare all seven public fields,
 * so instances can serve as map or set keys.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WorkspaceConnectionInfo是数据库型或文件型(smw等)工作空间打开的连接信息的父类
 * 
 */
public class WorkspaceConnectionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Message bundle for the parse errors specific to this class; generic null-argument messages
     * come from the shared commontypes resource instead.
     */
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");

    /**
     * 工作空间文件路径或地址（数据库名或IP地址）
     */
    public String server;
    /**
     * 连接数据库的用户名
     */
    public String username;

    /**
     * 连接数据库的密码
     */
    public String password;

    /**
     * 工作空间类型
     */
    public String type;

    /**
     * 工作空间所在的数据库
     */
    public String database;

    /**
     * 
     * 工作空间实例名
     */
    public String name;

    /**
     * 工作空间连接驱动
     */
    public String driver;

    /**
     * Copies each of the seven fields from connInfo, so the copy is equal to the source under
     * equals; a null connInfo fails with a NullPointerException.
     */
    public WorkspaceConnectionInfo(WorkspaceConnectionInfo connInfo) {
        this.server = connInfo.server;
        this.username = connInfo.username;
        this.password = connInfo.password;
        this.type = connInfo.type;
        this.database = connInfo.database;
        this.name = connInfo.name;
        this.driver = connInfo.driver;
    }

    public WorkspaceConnectionInfo() {}

    /**
     * Parses with isServer set, so a file path whose type is taken from its suffix is replaced by
     * its canonical form, and getCanonicalPath throws if that file cannot be found.
     */
    public static WorkspaceConnectionInfo parse(String connStr) {
        return parse(connStr, true);
    }

    /**
     * Null or empty input is rejected. With a ';' the string is split into segments; otherwise the
     * whole string is a file path. isServer only decides whether a file path is canonicalized;
     * with false the server text is kept exactly as written, which safelyHandleUnCanonicalPath
     * relies on for its later replace.
     */
    public static WorkspaceConnectionInfo parse(String connStr, boolean isServer) {
        if (connStr == null || connStr.length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "connStr"));
        }
        WorkspaceConnectionInfo connInfo = null;
        // Example: "data/world.smw;type=smw;name=w" yields server "data/world.smw", type "SMW" and
        // name "w"; the server text is kept as given because a type is present.
        if (connStr.indexOf(';') != -1) {
            // split drops trailing empty strings, so a trailing ';' is harmless, but an empty
            // segment at the front or in the middle has no '=' and is treated as the server.
            String[] infos = connStr.split(";");
            // 保存连接信息的key value 对
            Map<String, String> infoMap = new HashMap<String, String>();
            // Only one segment without '=' is allowed; it becomes the server wherever it appears,
            // and a second one makes the whole string invalid.
            boolean hasServer = false;
            for (String info : infos) {
                if (info.indexOf('=') == -1) {
                    if (!hasServer) {
                        infoMap.put("server", info);
                        hasServer = true;
                        continue;
                    }
                    throw new IllegalArgumentException(resource.getMessage("WorkspaceConnectionInfo.parse.IllegalString",
                            connStr, info));
                }
                // Only the first '=' separates key and value, so "password=a=b" keeps "a=b".
                // Keys are lowercased and trimmed, but values are kept as given.
                String[] keyValue = info.split("=", 2);
                if (keyValue.length == 1) {
                    infoMap.put(keyValue[0].toLowerCase(Locale.ENGLISH).trim(), "");
                } else {
                    // HashMap.put means a repeated key keeps its last value, e.g. "name=a;name=b"
                    // gives name "b".
                    infoMap.put(keyValue[0].toLowerCase(Locale.ENGLISH).trim(), keyValue[1]);
                }
            }

            // Looked up with the lowercase key, so "TYPE=sql" and "type=sql" both match; the value
            // is upper-cased below, giving "SQL".
            String type = infoMap.get("type");

            connInfo = new WorkspaceConnectionInfo();
            connInfo.server = infoMap.get("server");
            // A string like "type=sql;name=w" has no bare segment, so server stays null and
            // parsing fails here; a leading ';' gives an empty server and fails the same way.
            if (connInfo.server == null || connInfo.server.length() == 0) {
                throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                        "CommonUtil.checkArgument.null", "connInfo.server"));
            }
            // Position of the last '.'; it is only used when the type has to come from the file
            // suffix.
            int index = connInfo.server.lastIndexOf('.');
            // An explicit type takes precedence, and the server is then left uncanonicalized
            // whether or not it names a file.
            if (type != null) {
                connInfo.type = type.toUpperCase(Locale.ENGLISH);
            } else {
                // 没有指定类型，从文件路径里获得文件后缀名
                boolean isFileWorkspace = isFileWorkspace(connInfo.server);
                // Without a type the server must be an existing file with a '.' in its path;
                // anything else, such as a database host string lacking a type, is rejected.
                if (isFileWorkspace) {
                    // 如果是文件型工作空间，则设定工作空间类型
                    connInfo.type = connInfo.server.substring(index + 1).toUpperCase(Locale.ENGLISH);
                    // 如果不只是想利用 WorkspaceConnectionInfo 静态方法里的业务处理,还想获得一个完整的
                    // WorkspaceConnectionInfo 对象,请将文件路径 connInfo.server 进行标准化.否则startServlert时可能报错.
                    if (isServer) {
                        connInfo.server = getCanonicalPath(connInfo.server);
                    }
                } else {
                    throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                            "CommonUtil.checkArgument.null", "type"));
                }
            }

            // Missing keys leave these fields null; values are stored untrimmed, so "name= w"
            // keeps the leading space.
            connInfo.database = infoMap.get("database");
            connInfo.driver = infoMap.get("driver");// driver属性之间有空格时不处理
            connInfo.name = infoMap.get("name");
            connInfo.password = infoMap.get("password");// 密码属性之间有空格时不处理
            connInfo.username = infoMap.get("username");
        } else {
            // 若连接串中不带分号，则认为是文件型的工作空间。
            int index = connStr.lastIndexOf('.');// 查看类型是否正确
            // index < 1 rejects both a path without any '.' (-1) and one that starts with its only
            // '.', such as ".smw" (0); "world.smw" gives index 5 and type "SMW".
            if (index < 1) {
                throw new IllegalArgumentException(resource.getMessage(
                        "WorkspaceConnectionInfo.parse.IllegalWorkspaceFilePath", connStr));
            }
            String type = connStr.substring(index + 1);
            connInfo = new WorkspaceConnectionInfo();
            connInfo.type = type.toUpperCase(Locale.ENGLISH);
            // Unlike the ';' branch, this path is not checked for existence unless isServer is
            // set, in which case getCanonicalPath throws when the file is missing.
            if (isServer) {
                connInfo.server = getCanonicalPath(connStr);
            } else {
                connInfo.server = connStr;
            }
        }
        return connInfo;
    }

    /**
     * 根据工作空间文件完整路径判断工作空间是否是文件型工作空间
     * 
     * @param applicationPath 工作空间文件完整路径(非URL路径)
     * @return 如果文件为文件型工作空间返回true，否则返回false
     */
    private static boolean isFileWorkspace(String applicationPath) {
        boolean result = false;

        // A path without '.' is never treated as a file workspace, even if it exists; otherwise
        // the answer is whether the resolved file exists on disk.
        if (applicationPath != null && applicationPath.indexOf('.') != -1) {
            applicationPath = Tool.getApplicationPath(applicationPath);
            File file = new File(applicationPath);
            if (file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断指定的文件路径对应的工作空间是否是数据库型的,只验证路径格式
     * 
     * @param applicationPath
     * @return 是数据库型的则返回true,否则返回false
     */
    public static boolean isDatabaseWorkspace(String applicationPath) {
        // Only the format is checked, and no file or database is touched; a null argument throws a
        // NullPointerException.
        if (applicationPath.indexOf(';') == -1) {
            // 如果不带分号则认为是文件型的
            return false;
        }
        String[] infos = applicationPath.split(";");
        String type = null;
        for (String info : infos) {
            if (info.indexOf('=') != -1) {
                String[] keyValue = info.split("=");
                // The key is compared case-insensitively but not trimmed, and a later type entry
                // overrides an earlier one.
                if ("type".equalsIgnoreCase(keyValue[0])) {
                    type = keyValue[1];
                }
            }
        }
        if (type == null) {
            return false;
        }
        // 数据库型种目前只有SQL or ORACLE
        boolean dbType = false;
        // Only SQL and ORACLE, in any letter case, count; "w.smw;type=smw" returns false.
        if ("SQL".equalsIgnoreCase(type)
                || "ORACLE".equalsIgnoreCase(type)) {
            dbType = true;
        }
        return dbType;
    }

    /**
     * 为保证文件路径能和其它路径进行Set集合里的比较，以及文件路径比较，必须要对路径进行标准化
     * 否则要求路径百分之百一致，则必然会出现问题 比如初始化地图时是相对路径，通过 Current.Map去取地图时获取到的是绝对路径 不同对
     * File类进行同一文件以不同的符号"["、"*"、"{"等进行访问时判断文件路径的方式不同，前者可能认为文件是不存在的
     * 而后者又会自动转化为可用字符，导致最终文件又能找到，结果就会出现在一个方法里获取不到文件，而另外的方法里又可以获取到文件
     * 
     * @param path 文件路径
     * @return 标准化后的文件路径（找不到文件时抛出IllegalArgumentException）
     */
    private static String getCanonicalPath(String path) {
        String result = null;
        // First tries the path as resolved by Tool.getApplicationPath; if that file is missing, it
        // falls back to Tool.getEncodedFile, and only a null result from that means the file was
        // not found.
        File file = new File(Tool.getApplicationPath(path));
        if (file.exists()) {
            try {
                result = file.getCanonicalPath();
            } catch (IOException e) {
                // Callers see an IllegalArgumentException both when the file is missing and when
                // canonicalization fails.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else {
            file = Tool.getEncodedFile(path);
            if (file == null) {
                throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("File.notFound",
                        path));
            }
            try {
                result = file.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * 在路径标准化之后，如果该路径是file路径，那么需要在连接字符串里进行相应的替换。以备相关工作空间连接使用。
     * @param connStr 工作空间连接字符串
     * @return 返回标准化之后的工作空间连接字符串
     */
    public static String safelyHandleUnCanonicalPath(String connStr) {
        String result;
        try {
            // Parses without canonicalizing, so wci.server is the exact text from connStr and can
            // be found by the replace below.
            WorkspaceConnectionInfo wci = WorkspaceConnectionInfo.parse(connStr, false);
            // Database strings, and strings whose server is not an existing file, are returned
            // unchanged.
            if (!isFileWorkspace(wci.server)) {
                return connStr;
            }
            String newServer = WorkspaceConnectionInfo.getCanonicalPath(wci.server);
            // String.replace swaps every occurrence of the server text; e.g. with "w.smw"
            // resolving to "/data/w.smw", "w.smw;name=x" becomes "/data/w.smw;name=x".
            result = connStr.replace(wci.server, newServer);
        } catch (Exception e) {
            // Any parse or lookup failure falls back to resolving the whole string as an
            // application path, so this method never propagates the exception.
            result = Tool.getApplicationPath(connStr);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires an odd, non-zero seed and multiplier; the fields are the same
        // ones compared in equals, so equal objects hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(101, 103)
                .append(server).append(database)
                .append(driver).append(name)
                .append(password).append(type)
                .append(username);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Subclasses also pass instanceof, so a subclass instance with the same seven fields is
        // equal to a base instance.
        if (obj instanceof WorkspaceConnectionInfo) {
            WorkspaceConnectionInfo another = (WorkspaceConnectionInfo) obj;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(database, another.database);
            builder.append(driver, another.driver);
            builder.append(name, another.name);
            builder.append(password, another.password);
            builder.append(server, another.server);
            builder.append(type, another.type);
            builder.append(username, another.username);
            return builder.isEquals();
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces comma-separated key=value pairs with null fields printed as "null"; this
        // differs from the ';' format that parse reads.
        StringBuffer buffer = new StringBuffer();

        buffer.append("server");
        buffer.append("=");
        buffer.append(this.server);
        buffer.append(",");

        buffer.append("username");
        buffer.append("=");
        buffer.append(this.username);
        buffer.append(",");

        buffer.append("password");
        buffer.append("=");
        buffer.append(this.password);
        buffer.append(",");

        buffer.append("type");
        buffer.append("=");
        buffer.append(this.type);
        buffer.append(",");

        buffer.append("database");
        buffer.append("=");
        buffer.append(this.database);
        buffer.append(",");

        buffer.append("name");
        buffer.append("=");
        buffer.append(this.name);
        buffer.append(",");

        buffer.append("driver");
        buffer.append("=");
        buffer.append(this.driver);

        return buffer.toString();
    }
}
