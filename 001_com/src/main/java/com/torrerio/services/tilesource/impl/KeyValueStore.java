/*
 * Provides a general key-value cache that stores byte arrays or Java-serialized objects through
 * one of three pluggable backends: a Hazelcast map, a pool of FastDHT clients, or one local SQLite
 * database with an in-memory write buffer in front of it. Callers get a KeyValueStore from
 * getInstance, which looks up the provider class for the requested type, builds it (the SQLite
 * provider is a shared singleton), calls init with the caller's parameters and wraps it. Every
 * public operation then delegates straight to that provider. Object values pass through the
 * private serialize and deserialize helpers, which the FastDHT helper also uses. dispose forwards
 * to the provider only when it implements Disposable.
 */
package com.torrerio.services.tilesource.impl;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ehcache.Disposable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.csource.common.MyException;
import org.csource.fastdht.ClientGlobal;
import org.csource.fastdht.FastDHTClient;
import org.csource.fastdht.KeyInfo;
import org.slf4j.cal10n.LocLogger;
import org.springframework.util.StringUtils;

/**
 * 通用key-value缓存，默认hazelcast集群
 * 
 */
public class KeyValueStore implements Disposable {

    /**
     * 存储key-value缓存的枚举类型
     */
    public enum KeyValueStoreType {
        /**
         * 基于FastDHT的key-value存储
         */
        FASTDHT,
        /**
         * 基于hazelcast的key-value存储
         */
        HAZELCAST,
        /**
         * 基于SQLite的key-value存储
         */
        SQLITE

    }

    /**
     * 基于FastDHT，hazelcast的key-value存储的提供者接口，定义了key-value存储方式的主要操作（增删改查及其他）
     */
    public interface KeyValueStoreProvider {
        /**
         * 初始化key-value存储
         * 
         * @param paramters
         *        初始化参数
         */
        void init(String... paramters);

        /**
         * 存入key-value数据对
         * 
         * @param key
         *        key
         * @param value
         *        value
         */
        void put(String key, byte[] value);

        /**
         * 检查key所指向的缓存是否存在
         * 
         * @param key
         *        key
         * @return 指定key所对应的缓存存在返回true,否则返回false
         */
        boolean contains(String key);

        /**
         * 获取指定key的缓存值
         * 
         * @param key
         *        key
         * @return 缓存的字节数组值
         */
        byte[] get(String key);

        /**
         * 移除指定key的缓存
         * 
         * @param key
         *        key
         */
        void remove(String key);

        /**
         * 清空缓存
         */
        void clear();

        /**
         * 返回缓存个数
         * 
         * @return 缓存个数
         */
        int size();

        /**
         * 刷写缓存
         */
        void flush();

    }

    /**
     * Supplies localized log messages from the bundle named here; every warning in this class is
     * looked up by key through it.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    private static LocLogger logger = LogUtil.getLocLogger(KeyValueStore.class, resourceManager);

    /**
     * The backend that every public method delegates to; it is set once in the private
     * constructor, so a store never switches backend.
     */
    private KeyValueStoreProvider provider;

    /**
     * Maps each store type to its provider implementation; the static block fills it and
     * getInstance reads it. A type with no entry makes getInstance throw IllegalArgumentException.
     */
    private static ConcurrentMap<KeyValueStoreType, Class<?>> providerClasses
            = new ConcurrentHashMap<KeyValueStoreType, Class<?>>();

    static {
        providerClasses.put(KeyValueStoreType.HAZELCAST, HazelcastKvsp.class);
        providerClasses.put(KeyValueStoreType.FASTDHT, FastDhtKvsp.class);
        providerClasses.put(KeyValueStoreType.SQLITE, SQLiteKvsp.class);
    }

    /**
     * 获取一个默认的基于hazelcast的基于内存的key-value存储的实例
     * 
     * @return 基于hazelcast的基于内存的key-value存储的实例
     */
    public static KeyValueStore getInstance() {
        // A null type selects the Hazelcast default, and the empty parameter array means
        // HazelcastKvsp sees no external addresses.
        return getInstance(null);
    }

    /**
     * 获取指定指定key-value存储类型，并指定其参数的key-value存储实例
     * 
     * @param type
     *        key-value存储类型
     * @param parameters
     *        对应的key-value存储的参数
     * @return key-value存储实例
     */
    public static KeyValueStore getInstance(KeyValueStoreType type, String... parameters) {
        // Treating null as HAZELCAST keeps the no-argument overload and an explicit null type
        // equivalent.
        if (type == null) {
            type = KeyValueStoreType.HAZELCAST;
        }
        Class<?> providerClass = providerClasses.get(type);
        if (providerClass == null) {
            throw new IllegalArgumentException("type " + type + " not found");
        }
        KeyValueStoreProvider provider;
        // The SQLite provider keeps its constructor private and hands out one shared instance, so
        // every SQLite-backed store uses the same provider, buffer and database file.
        if (type.equals(KeyValueStoreType.SQLITE)) {
            provider = SQLiteKvsp.getInstance();
        } else {
            try {
                // Reflective creation needs a no-argument constructor; the Hazelcast and FastDHT
                // providers rely on their implicit ones, and each call gets a fresh provider.
                provider = (KeyValueStoreProvider) providerClass.newInstance();
            } catch (InstantiationException e) {
                throw new IllegalArgumentException("type " + type + " of " + providerClass.getName()
                    + " not instanced", e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("type " + type + " of " + providerClass.getName()
                    + " not instanced", e);
            }
        }
        // init runs on every getInstance call; for the shared SQLite provider only the first call
        // does any setup, and later parameters are ignored.
        provider.init(parameters);
        return new KeyValueStore(provider);
    }

    private KeyValueStore(KeyValueStoreProvider provider) {
        this.provider = provider;
    }

    /**
     * 存入指定key的字节数组值缓存
     * 
     * @param key
     *        缓存的key
     * @param value
     *        缓存的字节数组值
     */
    public void put(String key, byte[] value) {
        this.provider.put(key, value);
    }

    /**
     * 存入指定key的可序列化对象缓存
     * 
     * @param key
     *        缓存的key
     * @param value
     *        缓存的对象值
     */
    public void put(String key, Serializable value) {
        // A serialization IOException is logged and not rethrown; data then stays null and is
        // still passed on to put.
        byte[] data = null;
        try {
            data = serialize(value);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("KeyValueStore.io.exception"), e);
        }
        put(key, data);
    }

    /**
     * 检验指定key的缓存是否存在
     * 
     * @param key
     *        缓存的key
     * @return 如果存在返回真，否则返回假
     */
    public boolean contains(String key) {
        return this.provider.contains(key);
    }

    /**
     * 获取key所对应的字节形式的缓存值
     * 
     * @param key
     *        缓存的key值
     * @return 返回key所对应的字节形式的缓存值
     */
    public byte[] get(String key) {
        return this.provider.get(key);
    }

    /**
     * 获取key所对应的对象形式的缓存值
     * 
     * @param key
     *        缓存的key值
     * @return 返回key所对应的对象形式的缓存值
     */
    public Serializable getObject(String key) {
        // On a missing key Hazelcast returns null, while SQLite returns an empty array;
        // deserialize turns both into null, so getObject returns null either way.
        byte[] values = this.provider.get(key);
        try {
            return (Serializable) deserialize(values);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("KeyValueStore.io.exception"), e);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage("KeyValueStore.class.notfound"), e);
        }
        // Reached only after a logged deserialization failure, which callers cannot tell apart
        // from a missing key.
        return null;
    }

    /**
     * 移除key指向的缓存
     * 
     * @param key
     *        key值
     */
    public void remove(String key) {
        this.provider.remove(key);
    }

    /**
     * 清除所有缓存
     */
    public void clear() {
        this.provider.clear();
    }

    /**
     * 返回缓存的数量
     * 
     * @return 返回缓存的数量
     */
    public int size() {
        return this.provider.size();
    }

    /**
     * 刷写缓存
     */
    public void flush() {
        this.provider.flush();
    }

    /**
     * Keeps values in a Hazelcast IMap, reached either through a new client connected to the
     * addresses in the parameters or through the map of the instance returned by
     * HazelcastTileSourceProvider.getHazelcast.
     */
    static class HazelcastKvsp implements KeyValueStoreProvider {

        /**
         * Set only when a client connection succeeds; it stays null when the map comes from
         * getHazelcast.
         */
        private HazelcastInstance hazelcastInstance = null;
        private IMap<String, byte[]> map = null;
        /**
         * Map name used when the parameters carry no second element.
         */
        private static final String DEFAULT_MAP_NAME = "iserver_kvp_default";

        /**
         * parameters[0] is a comma-separated address list and parameters[1] an optional map name.
         * Example: ("h1:5701,h2:5701", "tiles") adds two addresses and uses map "tiles"; with no
         * parameters both defaults apply.
         */
        @Override
        public void init(String... parameters) {
            ClientConfig config = new ClientConfig();
            String mapName = DEFAULT_MAP_NAME;
            if (parameters != null && parameters.length > 0) {
                String[] addresses = StringUtils.commaDelimitedListToStringArray(parameters[0]);
                config.getNetworkConfig().addAddress(addresses);
                if (parameters.length > 1) {
                    mapName = parameters[1];
                }
            }
            // With no addresses configured, the map from getHazelcast is used directly and no
            // client is created; only when that map is null does init go on to build a client from
            // the empty configuration.
            if (config.getNetworkConfig().getAddresses().isEmpty()) {
                this.map = HazelcastTileSourceProvider.getHazelcast().getMap(mapName);
                if (this.map != null) {
                    return;
                }
            }
            // An IllegalStateException from client creation is taken as an unreachable cluster,
            // and the catch falls back to the getHazelcast map so init still ends with a map.
            try {
                this.hazelcastInstance = HazelcastClient.newHazelcastClient(config);
                this.map = this.hazelcastInstance.getMap(mapName);
            } catch (IllegalStateException e) {
                // 连不上external hazelcast集群，用内置的
                logger.debug(e.getMessage(), e);
                this.map = HazelcastTileSourceProvider.getHazelcast().getMap(mapName);
            }
        }

        /**
         * Replaces any value already stored under the key, as IMap.put does.
         */
        @Override
        public void put(String key, byte[] value) {
            this.map.put(key, value);
        }

        @Override
        public boolean contains(String key) {
            return this.map.containsKey(key);
        }

        @Override
        public byte[] get(String key) {
            return this.map.get(key);
        }

        @Override
        public void remove(String key) {
            this.map.remove(key);
        }

        @Override
        public void clear() {
            this.map.clear();
        }

        @Override
        public int size() {
            return this.map.size();
        }

        /**
         * Writes reach the map as soon as put returns, so there is nothing to flush.
         */
        @Override
        public void flush() {
            // 内置hazelcast分布式缓存无需刷写
        }

    }

    /**
     * FastDHT-backed provider; each parameter string describes one server as comma-separated
     * entries and becomes one row of the String[][] handed to FastDHTHelper.
     */
    static class FastDhtKvsp implements KeyValueStoreProvider {

        private FastDHTHelper helper;

        @Override
        public void init(String... parameters) {
            // At least one parameter is required; null or none stops init with
            // IllegalArgumentException.
            if (parameters == null || parameters.length < 1) {
                throw new IllegalArgumentException("config");
            }
            String[][] configs = null;
            List<String[]> configList = new ArrayList<String[]>();
            for (String conf : parameters) {
                // Example: parameters "hostA,11411" and "hostB,11411" become the rows
                // {"hostA","11411"} and {"hostB","11411"}; an entry that splits into nothing adds
                // no row.
                String[] serverPort = StringUtils.commaDelimitedListToStringArray(conf);
                if (serverPort != null && serverPort.length > 0) {
                    configList.add(serverPort);
                }
            }

            if (configList.size() > 0) {
                configs = configList.toArray(new String[0][0]);
            }
            // configs stays null only when every parameter was skipped; the exception message then
            // shows the joined parameter list.
            if (configs == null) {
                throw new IllegalArgumentException("config: " + StringUtils.arrayToCommaDelimitedString(parameters));
            }
            this.helper = new FastDHTHelper(configs);
        }

        @Override
        public void put(String key, byte[] value) {
            this.helper.setBytes(key, value);
        }

        /**
         * Presence is decided by fetching the whole value and testing it against null.
         */
        @Override
        public boolean contains(String key) {
            if (get(key) != null) {
                return true;
            }
            return false;
        }

        @Override
        public byte[] get(String key) {
            return this.helper.getBytes(key);
        }

        @Override
        public void remove(String key) {
            this.helper.delete(key);
        }

        @Override
        public void clear() {
            // 不支持
        }

        /**
         * Callers of KeyValueStore.size must read -1 as an unknown count for this backend.
         */
        @Override
        public int size() {
            // 不支持
            return -1;
        }

        @Override
        public void flush() {
            // 不需要刷写
        }

    }

    /**
     * Wraps a fixed pool of FastDHTClient instances: each operation borrows one client, makes a
     * single call under a fixed namespace and group, and returns the client in finally, so the
     * pool keeps its size.
     */
    static class FastDHTHelper {
        static {
            // A static setting in the FastDHT library, so it applies to every FastDHT client in
            // the same class loader, not only to this helper.
            ClientGlobal.g_charset = "UTF-8";
        }

        /**
         * Every key is stored under this namespace and group; toKeyInfo combines them with the
         * caller's key.
         */
        private static final String namespace = "iserver";
        private static final String group = "blank";
        /**
         * Blocking queue of idle clients, built by FastDFSHelper.createClientPool from the address
         * rows.
         */
        private ArrayBlockingQueue<FastDHTClient> clientPool;

        public FastDHTHelper(String[][] addresses) {
            this.clientPool = FastDFSHelper.createClientPool(addresses);
        }

        /**
         * Serializes with the outer class's helper before storing; serialization and client
         * failures are only logged.
         */
        public void setObject(String key, Object value) {
            FastDHTClient client = borrowClient();
            try {
                byte[] data = serialize(value);
                client.set(toKeyInfo(key), data);
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.io.exception"), e);
            } catch (MyException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.my.exception"), e);
            } finally {
                returnClient(client);
            }
        }

        public void setBytes(String key, byte[] value) {
            FastDHTClient client = borrowClient();
            try {
                client.set(toKeyInfo(key), value);
            } catch (UnsupportedEncodingException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.unsupportedencoding.exception"), e);
            } catch (MyException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.my.exception"), e);
            } finally {
                returnClient(client);
            }
        }

        /**
         * Returns null when the value is missing or empty (through deserialize) and after any
         * logged failure.
         */
        public Object getObject(String key) {
            FastDHTClient client = borrowClient();
            try {
                byte[] bytes = client.getBytes(toKeyInfo(key));
                return deserialize(bytes);
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.io.exception"), e);
            } catch (ClassNotFoundException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.class.notfound"), e);
            } catch (MyException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.my.exception"), e);
            } finally {
                returnClient(client);
            }
            return null;
        }

        /**
         * After a logged failure this returns an empty array, not null; otherwise the client's
         * result is returned as it is.
         */
        public byte[] getBytes(String key) {
            FastDHTClient client = borrowClient();
            try {
                return client.getBytes(toKeyInfo(key));
            } catch (UnsupportedEncodingException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.unsupportedencoding.exception"), e);
            } catch (MyException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.my.exception"), e);
            } finally {
                returnClient(client);
            }
            return new byte[0];
        }

        /**
         * Returns the client's status code, or -1 after a logged failure; FastDhtKvsp.remove
         * ignores the result.
         */
        public int delete(String key) {
            FastDHTClient client = borrowClient();
            try {
                return client.delete(toKeyInfo(key));
            } catch (UnsupportedEncodingException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.unsupportedencoding.exception"), e);
            } catch (MyException e) {
                logger.warn(resourceManager.getMessage("KeyValueStore.my.exception"), e);
            } finally {
                returnClient(client);
            }
            return -1;
        }

        private KeyInfo toKeyInfo(String key) throws MyException, UnsupportedEncodingException {
            return new KeyInfo(namespace, key, group);
        }

        /**
         * take blocks until a client is free, so the number of concurrent operations is capped by
         * the pool size; an interrupt is rethrown as IllegalStateException.
         */
        private FastDHTClient borrowClient() {
            try {
                return this.clientPool.take();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Each method gives back exactly the client it took, so the queue has room for it.
         */
        private void returnClient(FastDHTClient client) {
            if (null != client) {
                this.clientPool.add(client);
            }
        }
    }

    /**
     * One shared instance writes through an in-memory buffer: puts collect there until
     * FLUSH_THRESHOLD entries, then go to the table with insert-or-replace on one connection and
     * are committed. Reads check the buffer first, then the table.
     */
    static class SQLiteKvsp implements KeyValueStoreProvider, Disposable {

        /**
         * Relative path resolved by Tool.getOutputPath; init creates any missing parent
         * directories.
         */
        private static final String dbPath = "sqlite-persistence/iserver_sqlite_kvp.db";
        private static final String tableName = "kvp";
        private static final String valueColumn = "value";
        private static final String sizeColumn = "size";
        /**
         * key is the primary key, so insertSql's "or replace" overwrites an existing row instead
         * of failing.
         */
        private static final String createTableSql = String.format("create table %s (key text primary key,value blob)",
                tableName);
        private static final String insertSql = String.format("insert or replace into %s values(?,?)", tableName);
        private static final String deleteSql = String.format("delete from %s where key=?", tableName);
        private static final String selectValueSql = String.format("select value from %s where key=?", tableName);
        private static final String dropTableSql = String.format("drop table %s", tableName);
        private static final String selectKeySql = String.format("select key from %s where key=?", tableName);
        /**
         * The count is aliased to size so that size() can read it through sizeColumn.
         */
        private static final String countSql = String.format("select count(key) as size from %s ", tableName);
        /**
         * Number of buffered entries at which put triggers a flush.
         */
        private static final int FLUSH_THRESHOLD = 800;

        private static SQLiteKvsp INSTANCE = new SQLiteKvsp();

        /**
         * Makes sure directory creation, connection and table setup run once for the shared
         * instance.
         */
        private AtomicBoolean initialized = new AtomicBoolean(false);

        private Connection connection = null;
        /**
         * Entries not yet written to the table; get and contains consult it first, so buffered
         * values are visible before any flush.
         */
        private ConcurrentMap<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();
        /**
         * Serializes the writes on the single connection (flush, delete, drop and create table);
         * reads run without it.
         */
        private final ReentrantLock lock = new ReentrantLock();

        private SQLiteKvsp() {
        }

        public static SQLiteKvsp getInstance() {
            return INSTANCE;
        }

        @Override
        public void init(String... parameters) {
            // compareAndSet lets exactly one caller perform setup, even when several getInstance
            // calls arrive at once.
            if (initialized.compareAndSet(false, true)) {
                File dbDir = new File(Tool.getOutputPath(dbPath));
                if (!dbDir.getParentFile().exists()) {
                    if (!dbDir.getParentFile().mkdirs()) {
                        throw new RuntimeException(String.format("Create sqlite directory %s failed!",
                                dbDir.getParentFile().getAbsolutePath()));
                    }
                }
                // The connection is opened once and kept until dispose closes it.
                this.connection = SQLiteUtil.getConnection(Tool.getOutputPath(dbPath));
                createTableIfAbsent();
            }
        }

        @Override
        public void put(String key, byte[] value) {
            // The value is only buffered here; it reaches the table when the buffer reaches
            // FLUSH_THRESHOLD, or on flush or dispose. Example: 799 puts of distinct keys stay in
            // memory and the 800th triggers flushCache, while replacing a buffered key does not
            // grow the buffer.
            this.cache.put(key, value);
            // The size check runs outside the lock, so concurrent puts may each call flushCache;
            // the lock makes those calls run one after another.
            if (this.cache.size() >= FLUSH_THRESHOLD) {
                try {
                    this.lock.lock();
                    flushCache();
                } finally {
                    this.lock.unlock();
                }
            }
        }

        @Override
        public boolean contains(String key) {
            // A buffered key counts as present without a query; otherwise a primary-key lookup
            // decides, and a SQL error reports the key as absent.
            if (this.cache.containsKey(key)) {
                return true;
            }

            PreparedStatement statement = null;
            ResultSet resultSet = null;
            try {
                statement = this.connection.prepareStatement(selectKeySql);
                statement.setString(1, key);
                resultSet = statement.executeQuery();
                return resultSet.next();
            } catch (SQLException e) {
                return false;
            } finally {
                SQLiteUtil.close(resultSet);
                SQLiteUtil.close(statement);
            }
        }

        @Override
        public byte[] get(String key) {
            // The buffer takes precedence, so a newer buffered value hides an older flushed row; a
            // miss or a SQL error gives an empty array instead of null.
            byte[] value = this.cache.get(key);
            if (value != null) {
                return value;
            }
            PreparedStatement statement = null;
            ResultSet resultSet = null;
            try {
                statement = this.connection.prepareStatement(selectValueSql);
                statement.setString(1, key);
                resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    return resultSet.getBytes(valueColumn);
                }
            } catch (SQLException e) {
                return new byte[0];
            } finally {
                SQLiteUtil.close(resultSet);
                SQLiteUtil.close(statement);
            }
            return new byte[0];
        }

        @Override
        public void remove(String key) {
            // The buffered entry goes first so that a later flush cannot write the key back, then
            // the row is deleted and committed under the lock; a SQL error is swallowed.
            if (this.cache.containsKey(key)) {
                this.cache.remove(key);
            }
            this.lock.lock();
            PreparedStatement statement = null;
            try {
                statement = this.connection.prepareStatement(deleteSql);
                statement.setString(1, key);
                statement.execute();
                this.connection.commit();
            } catch (SQLException e) {
                return;
            } finally {
                this.lock.unlock();
                SQLiteUtil.close(statement);
            }
        }

        @Override
        public void clear() {
            // Empties the buffer, then drops and recreates the table under the lock, which leaves
            // both empty.
            this.cache.clear();
            this.lock.lock();
            try {
                SQLiteUtil.executeUpdate(this.connection, dropTableSql);
                SQLiteUtil.executeUpdate(this.connection, createTableSql);
            } finally {
                this.lock.unlock();
            }
        }

        @Override
        public int size() {
            // Adds the table's row count to the number of buffered entries. Example: 1200 rows
            // plus 50 buffered entries give 1250; a failed count query counts the table as 0.
            int dbSize = 0;
            ResultSet resultSet = null;
            try {
                resultSet = SQLiteUtil.executeQuery(this.connection, countSql);
                if (resultSet.next()) {
                    dbSize = resultSet.getInt(sizeColumn);
                }
            } catch (SQLException e) {
                dbSize = 0;
            } finally {
                SQLiteUtil.close(resultSet);
            }
            return dbSize + this.cache.size();
        }

        /**
         * Called only from init; isTableExisted decides whether createTableSql runs, so an
         * existing database file keeps its rows across restarts.
         */
        private void createTableIfAbsent() {
            this.lock.lock();
            try {
                if (SQLiteUtil.isTableExisted(this.connection, tableName)) {
                    return;
                }
                SQLiteUtil.executeUpdate(this.connection, createTableSql);
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Writes out the remaining buffer, then closes the connection; because the instance is
         * shared, this affects every store created with SQLITE.
         */
        @Override
        public void dispose() {
            this.lock.lock();
            try {
                flushCache();
                SQLiteUtil.close(this.connection);
            } finally {
                this.lock.unlock();
            }
        }

        @Override
        public void flush() {
            try {
                this.lock.lock();
                flushCache();
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Callers hold the lock. Each entry is written through one reused statement and then
         * removed from the buffer only if it still maps to the same array, so a value replaced
         * during the flush stays buffered for the next flush.
         */
        private void flushCache() {
            Iterator<Map.Entry<String, byte[]>> iterator = this.cache.entrySet().iterator();
            PreparedStatement statement = null;
            try {
                statement = this.connection.prepareStatement(insertSql);
                while (iterator.hasNext()) {
                    Map.Entry<String, byte[]> entry = iterator.next();
                    String key = entry.getKey();
                    byte[] value = entry.getValue();
                    statement.setString(1, key);
                    statement.setBytes(2, value);
                    statement.execute();
                    // The two-argument remove compares the byte array by reference, which is
                    // enough to detect a replacement made by put.
                    this.cache.remove(key, value);
                }
            } catch (SQLException e) {
                // 写入失败时保留未写入的缓存并提交已写入的部分
            } finally {
                try {
                    // The commit runs in finally, so rows written before a SQL error are kept
                    // while entries not yet written remain buffered.
                    this.connection.commit();
                } catch (SQLException e) {
                    return;
                }
                SQLiteUtil.close(statement);
            }
        }
    }

    /**
     * Null or empty input returns null without reading; otherwise exactly one object is read with
     * Java serialization.
     */
    private static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        if (ArrayUtils.isEmpty(data)) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object o = ois.readObject();
        IOUtils.closeQuietly(ois);
        IOUtils.closeQuietly(bis);
        return o;

    }

    /**
     * Writes one object with Java serialization and returns the bytes it produced; an IOException
     * reaches the caller.
     */
    private static byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(o);
        byte[] data = bos.toByteArray();
        IOUtils.closeQuietly(oos);
        IOUtils.closeQuietly(bos);
        return data;
    }

    /**
     * Among these providers only SQLiteKvsp implements Disposable, so for Hazelcast and FastDHT
     * stores this does nothing.
     */
    @Override
    public void dispose() {
        if (this.provider instanceof Disposable) {
            ((Disposable) this.provider).dispose();
        }
    }
}
