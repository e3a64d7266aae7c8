/*
 * Wraps Hadoop FileSystem calls against an HDFS URI, optionally under Kerberos: a directory check,
 * mkdir, recursive delete, listing, and reading and writing text. Every public method first
 * resolves a FileSystem through getFileSystem2. That method caches instances in a concurrent map
 * keyed by host, port and user name, so later calls with the same key reuse the first instance and
 * the configuration it was built with. New instances come from a FileSystemFactory: the public
 * constructor uses FileSystem.get, and the protected one accepts a caller-supplied factory.
 * Connection and I/O errors mostly surface as IllegalStateException, but readLines and readAll log
 * and return null, and writeFile lets IOException through.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.HdfsKerberosSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.hadoop.net.ConnectTimeoutException;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.cal10n.LocLogger;

/**
 * HDFS 客户端
 *
 */
public class HDFSClient {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.bigdata.AllResources");
    private static final LocLogger logger = LogUtil.getLocLogger(HDFSClient.class, resourceManager);

    /**
     * Source of new FileSystem instances; it can be replaced through the protected constructor.
     */
    private FileSystemFactory fileSystemFactory;

    /**
     * Shared by all calls on this client; a key looks like "nn1:8020?usernamehdfs" for host nn1,
     * port 8020 and user hdfs.
     */
    private Map<String, FileSystem> fileSystemCache = Maps.newConcurrentMap();

    public HDFSClient() {
        // An empty or null user name uses the two-argument FileSystem.get, which takes no explicit
        // user.
        this.fileSystemFactory = (uri, configuration, userName) -> {
            if (StringUtils.isEmpty(userName)) {
                return FileSystem.get(uri, configuration);
            } else {
                return FileSystem.get(uri, configuration, userName);
            }
        };
    }

    protected HDFSClient(FileSystemFactory fsFactory) {
        this.fileSystemFactory = fsFactory;
    }


    /**
     * 校验 path 是否是目录
     *
     * @param strUri
     * @param userName
     * @param hdfsKerberosSetting
     * @param isHa
     * @param coreXml
     * @param hdfsXml
     * @return
     */
    public boolean isDirectory(String strUri, String userName, HdfsKerberosSetting hdfsKerberosSetting,
                               boolean isHa, String coreXml, String hdfsXml) {

        // The full URI string, including its path, both selects the cached FileSystem and serves
        // as the path to check.
        FileSystem fs = getFileSystem2(strUri, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        Path path = new Path(strUri);
        try {
            FileStatus fileStatus = fs.getFileStatus(path);
            // A missing path makes getFileStatus throw FileNotFoundException, an IOException, so
            // it lands in the last catch rather than returning false.
            return fileStatus.isDirectory();
        } catch (ConnectException con) {
            throw new IllegalStateException("hdfs connection failes,please confirm that hdfs is normal!", con);
        } catch (ConnectTimeoutException time) {
            throw new IllegalStateException("hdfs connection timeout,please confirm that hdfs is normal!", time);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 创建目录
     *
     * @param strUri
     * @return true 创建成功，false 该目录已存在
     */
    public boolean mkdirs(String strUri, String userName, HdfsKerberosSetting hdfsKerberosSetting,
                          boolean isHa, String coreXml, String hdfsXml) {
        FileSystem fs = getFileSystem2(strUri, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        Path path = new Path(strUri);
        try {
            // The existence check comes first, so an existing directory or file returns false
            // instead of the mkdirs result.
            if (fs.exists(path)) {
                return false;
            } else {
                return fs.mkdirs(path);
            }
        } catch (ConnectException con) {
            throw new IllegalStateException("hdfs connection failes,please confirm that hdfs is normal!", con);
        } catch (ConnectTimeoutException time) {
            throw new IllegalStateException("hdfs connection timeout,please confirm that hdfs is normal!", time);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

    }

    /**
     * 当 path 是目录且 recursive true 时，删除 path 目录下所有
     *
     * @param strUri
     * @param userName
     * @param hdfsKerberosSetting
     * @param isHa
     * @param coreXml
     * @param hdfsXml
     * @return true 删除成功；false 删除失败
     */
    public boolean deleteDirectory(String strUri, String userName, HdfsKerberosSetting hdfsKerberosSetting,
                                   boolean isHa, String coreXml, String hdfsXml) {
        FileSystem fs = getFileSystem2(strUri, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        Path path = new Path(strUri);
        try {
            // The true flag deletes a directory together with all its contents; the boolean comes
            // straight from FileSystem.delete.
            return fs.delete(path, true);
        } catch (ConnectException con) {
            throw new IllegalStateException("hdfs connection failes,please confirm that hdfs is normal!", con);
        } catch (ConnectTimeoutException time) {
            throw new IllegalStateException("hdfs connection timeout,please confirm that hdfs is normal!", time);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 返回给定目录下的文件、直接子目录及子目录中的 Hodor.index 文件；路径不是目录时返回空列表
     *
     * @param strUri
     * @param userName
     * @param recursive            false 表示无需递归查找子目录下的文件
     * @param hdfsKerberosSetting
     * @param isHa
     * @param coreXml
     * @param hdfsXml
     * @return
     */
    public List<String> listChildPaths(String strUri, String userName, boolean recursive,
                                       HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml) {

        FileSystem fs = getFileSystem2(strUri, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        Path path = new Path(strUri);
        List<String> paths = Lists.newArrayList();
        try {
            // A plain file yields an empty list, while a missing path throws and is wrapped by the
            // catch below.
            if (!fs.getFileStatus(path).isDirectory()) {
                return paths;
            }
            // First pass: every file under the path, descending into subdirectories only when
            // recursive is true.
            RemoteIterator<LocatedFileStatus> it = fs.listFiles(path, recursive);
            while (it.hasNext()) {
                String filePath = it.next().getPath().toUri().toString();
                paths.add(filePath);
            }

            // Second pass over the direct children. Each subdirectory is added, and so is the
            // first entry inside it whose URI ends in Hodor.index, so a directory contributes
            // itself plus at most one index file.
            FileStatus[] fileStatuses = fs.listStatus(path);
            for (int i = 0; i < fileStatuses.length; i++) {
                if (fileStatuses[i].isDirectory()) {
                    paths.add(fileStatuses[i].getPath().toUri().toString());
                    FileStatus[] childfiles = fs.listStatus(fileStatuses[i].getPath());
                    for (int j = 0; j < childfiles.length; j++) {
                        String key = childfiles[j].getPath().toUri().toString();
                        if (key.endsWith("Hodor.index")) {
                            paths.add(key);
                            break;
                        }
                    }
                }
                // The check runs after entry i is handled, so listing stops once the 102nd child
                // (i = 101) has been added and returns what was gathered so far.
                if (i > 100) {
                    logger.warn("dataset more than 100");
                    return paths;
                }
            }
            return paths;
        } catch (IOException e) {
            // Connection failures also end up in this catch, with the generic message rather than
            // the connection messages used elsewhere.
            throw new IllegalStateException("ieException", e);
        }
    }


    /**
     * 读取 filePath 文件的前 lineCount 行(文件分布在 hdfs 中)
     *
     * @param filePath
     * @param userName
     * @param lineCount
     * @param hdfsKerberosSetting
     * @return 前 lineCount 行，如果读取文件失败为空
     */
    public String[] readLines(String filePath, String userName, int lineCount, HdfsKerberosSetting hdfsKerberosSetting,
                              boolean isHa, String coreXml, String hdfsXml, String encode) {

        FileSystem fs = getFileSystem2(filePath, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);

        // try-with-resources closes only the stream; the FileSystem stays cached and open.
        try (FSDataInputStream inputStream = fs.open(new Path(filePath))) {
            // Reading is delegated to DataStoreUtils with the caller's charset name.
            return DataStoreUtils.readFirstLines(inputStream, lineCount, encode);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            // An I/O failure yields null rather than an empty array, so callers must check for
            // null.
            return null;
        }
    }


    /**
     * Follows the same flow as readLines but returns the whole file as one string, or null on an
     * I/O failure.
     */
    public String readAll(String filePath, String userName, HdfsKerberosSetting hdfsKerberosSetting,
                          boolean isHa, String coreXml, String hdfsXml, String encode) {

        FileSystem fs = getFileSystem2(filePath, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);

        try (FSDataInputStream inputStream = fs.open(new Path(filePath))) {
            return DataStoreUtils.readAllLines(inputStream, encode);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return null;
        }
    }

    /**
     * 将字符串写入文件，文件将自动创建
     *
     * @param filePath
     * @param userName
     * @param content
     * @param hdfsKerberosSetting
     * @param isHa
     * @param coreXml
     * @param hdfsXml
     * @param encode
     * @return
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public boolean writeFile(String filePath, String userName, String content, HdfsKerberosSetting hdfsKerberosSetting,
                             boolean isHa, String coreXml, String hdfsXml, String encode) throws IllegalArgumentException, IOException {
        FileSystem fs = getFileSystem2(filePath, userName, hdfsKerberosSetting, isHa, coreXml, hdfsXml);
        // The true flag overwrites any existing file at the path.
        try (FSDataOutputStream fsDataOutputStream = fs.create(new Path(filePath), true)) {
            IOUtils.write(content, fsDataOutputStream, encode);
            // The stream is flushed before try-with-resources closes it; write and close errors
            // propagate to the caller unwrapped.
            fsDataOutputStream.flush();
            // There is no false path: the method either returns true or throws.
            return true;
        }
    }

    /**
     * 获取（或新建）一个 FileSystem 对象
     *
     * @param url
     * @param userName
     * @param setting
     * @return
     */
    private FileSystem getFileSystem2(String url, String userName, HdfsKerberosSetting setting, boolean isHa, String coreXml, String hdfsXml) {
        // URI.create throws IllegalArgumentException on a malformed string; scheme and path play
        // no part in the cache key.
        URI uri = URI.create(url);
        String key = uri.getHost() + ":" + uri.getPort() + "?username" + userName;
        if (setting != null && setting.authentication && !StringUtils.isEmpty(setting.krb5ConfPath)) {
            // This runs before the cache lookup, so it is set on every call with Kerberos enabled;
            // as a JVM-wide system property, it affects all Kerberos use in the process.
            System.setProperty("java.security.krb5.conf", setting.krb5ConfPath);
        }
        Configuration configuration = new Configuration();
        FileSystem fileSystem = fileSystemCache.get(key);
        // A cached instance is returned as it is; the Configuration, HA and Kerberos arguments of
        // this call are not applied to it.
        if (fileSystem != null) {
            return fileSystem;
        }

        try {
            // A 1000 ms connect timeout with two retries on timeouts makes an unreachable cluster
            // fail quickly instead of hanging.
            configuration.setInt("ipc.client.connect.max.retries.on.timeouts", 2);
            configuration.setInt("ipc.client.connect.timeout", 1000);
            if (setting != null && setting.authentication) {
                try {
                    // With HA on and both XML files present on local disk, cluster settings come
                    // from those files; otherwise Kerberos is switched on directly in the
                    // configuration.
                    if (hasConfigFiles(isHa, coreXml, hdfsXml)) {
                        configuration.addResource(new Path(coreXml));
                        configuration.addResource(new Path((hdfsXml)));
                    } else {
                        configuration.set("hadoop.security.authentication", "kerberos");
                        configuration.set("hadoop.security.authorization", "true");
                    }

                    // UserGroupInformation configuration is static, so this applies to the whole
                    // process; a failure here is only logged at info level, and the keytab login
                    // below still runs.
                    UserGroupInformation.setConfiguration(configuration);
                } catch (Exception e) {
                    logger.info(e.getMessage(), e);
                }
                // The keytab login sets the process-wide login user, and an IOException it throws
                // is wrapped below.
                UserGroupInformation.loginUserFromKeytab(setting.userPrincipal, setting.userKeytabPath);
            }
            // Only a successful creation is cached, so after a failure the next call tries again.
            fileSystem = fileSystemFactory.getFileSystem(uri, configuration, userName);
            fileSystemCache.put(key, fileSystem);
            return fileSystem;
        } catch (IOException e) {
            throw new IllegalStateException("fail to get hdfs filesystem for uri " + uri, e);
        } catch (InterruptedException e) {
            throw new IllegalStateException("fail to get hdfs filesystem for uri " + uri, e);
        }
    }

    /**
     * Returns true only when HA is on and both paths are non-empty and exist as local files; any
     * single failed check returns false.
     */
    private boolean hasConfigFiles(boolean isHa, String coreXml, String hdfsXml) {
        if (!isHa) {
            return false;
        }
        if (StringUtils.isEmpty(coreXml)) {
            return false;
        }
        if (StringUtils.isEmpty(hdfsXml)) {
            return false;
        }
        if (!new File(coreXml).exists()) {
            return false;
        }
        if (!new File(hdfsXml).exists()) {
            return false;
        }
        return true;
    }

    public String randomChildPath(String dataPath, String userName, boolean recursive,
                                  HdfsKerberosSetting hdfsKerberosSetting, boolean isHa, String coreXml, String hdfsXml) {
        // The recursive argument is passed on; only the first .csv among the child paths is taken,
        // and get() throws NoSuchElementException if there is none.
        return this.listChildPaths(dataPath, userName, recursive, hdfsKerberosSetting, isHa, coreXml, hdfsXml)
                .stream()
                .filter(key -> key.endsWith(".csv"))
                .findFirst()
                .get();
    }


    /**
     * Supplies FileSystem instances to getFileSystem2; its two checked exceptions match those of
     * FileSystem.get with a user.
     */
    interface FileSystemFactory {
        FileSystem getFileSystem(URI uri, Configuration configuration, String userName) throws IOException, InterruptedException;
    }
}
