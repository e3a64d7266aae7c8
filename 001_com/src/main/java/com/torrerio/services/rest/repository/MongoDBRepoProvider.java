/*
 * Stores named status objects in MongoDB, with one collection per name and one document per status
 * key holding the content, its runtime class name and a creation time for expiry. Reads check a
 * small in-process Ehcache first, then query the collection and cache any hit. Writes upsert the
 * document and then refresh the cache entry, and removal evicts the cache entry before deleting
 * the document. init must return true before any other call, because it sets the database handle
 * and the cache that every method uses. destroy releases both, after which the provider cannot
 * serve calls.
 */
package com.torrerio.services.rest.repository;

import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteResult;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.util.FastJSONUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.lang3.StringUtils;

public class MongoDBRepoProvider implements RepositoryProvider<MongoDBRepoSetting> {

	/**
	 * Prepended to each logical name to form the collection name, so "orders" is stored in
	 * "cache_orders".
	 */
	private static final String cachePrefix = "cache_";

	/**
	 * Used both for the database handle and for the credential when the setting's dbName is empty.
	 */
	private static final String defaultDbName = "smcaches";

	private static final String cacheNameKey = "cacheName";

	private static final String contentKey = "content";

	private static final String typeKey = "type";

	private static final String createTimeKey = "create_time";

	/**
	 * Used when hoursOfExpireAfter is zero or negative, which gives 168 hours.
	 */
	private static final int defaultExpireHours = 24 * 7; // 默认保持一周

	/**
	 * Upper bound used by the overloads without a range, which read skip 0 and limit 2000.
	 */
	private static final int maxPageSize = 2000;


	private MongoClient mongoClient;

	private DB db;

	/**
	 * Guards collection creation in save, so two threads that both miss the collection within this
	 * provider create it only once.
	 */
	private Object lock = new Object();

	/**
	 * Read only when a collection is created, to size its TTL index.
	 */
	private int expireHours;

	private CacheManager cacheManager;

	private Cache cache;

	/**
	 * Returns false without opening anything when host is empty or port is not positive, and false
	 * when no client is created.
	 */
	@Override
	public boolean init(MongoDBRepoSetting setting) {

		if (!isValidSetting(setting)) {
			return false;
		}

		// For example, 0 or -5 becomes 168 hours, while 48 stays 48.
		this.expireHours = setting.hoursOfExpireAfter <= 0 ? defaultExpireHours : setting.hoursOfExpireAfter;
		String dbName = StringUtils.isEmpty(setting.dbName) ? defaultDbName : setting.dbName;

		mongoClient = createMongoClient(setting);

		if (null == mongoClient) { // mongoClient创建失败
			return false;
		}

		db = mongoClient.getDB(dbName);

		// One cache manager per provider: a second init against the same host and port gets its
		// own, so destroying the first provider does not shut down the second one's cache.
		String cacheKeyName = "memoryCacheForMongoRep_" + setting.host + "_" + setting.port;
		this.cacheManager = createCacheManager(cacheKeyName + "_" + UUID.randomUUID());
		this.cache = createCache(this.cacheManager, cacheKeyName);

		return true;
	}

	/**
	 * The database is queried only on a cache miss, and a null result is not cached, so a missing
	 * key reaches MongoDB on every call.
	 */
	@Override
	public Object get(String name, String statusKey) {

		Object content = getCachedValue(name, statusKey);

		if (content != null) {
			return content;
		}

		DBCollection collection = getCollection(name);

		if (collection == null) {
			return null;
		}

		content = findCachedContent(collection, statusKey);

		if (content != null) {
			putCache(name, statusKey, content);
		}

		return content;
	}

	/**
	 * The entry lives at most 300 seconds, both as time-to-live and as time-to-idle, so changes
	 * made by other processes show up within five minutes.
	 */
	private void putCache(String name, String statusKey, Object content) {

		String key = cacheKey(name, statusKey);

		int ttlInSecond = 60 * 5; // 存活5分钟

		Element e = new Element(key, content, ttlInSecond, ttlInSecond);

		cache.put(e);
	}

	private void updateCache(String name, String statusKey, Object content) {
		putCache(name, statusKey, content);
	}

	private Object getCachedValue(String name, String statusKey) {

		Element e = cache.get(cacheKey(name, statusKey));

		return e == null ? null : e.getObjectValue();
	}

	private void removeCache(String name, String statusKey) {
		cache.remove(cacheKey(name, statusKey));
	}

	/**
	 * For example, name "orders" and key "42" give "orders_42".
	 */
	private String cacheKey(String name, String statusKey) {
		return name + "_" + statusKey;
	}

	@Override
	public List<String> getAllStatusKeys(String name) {
		return getAllStatusKeys(name, 0, maxPageSize);
	}


	/**
	 * endIndex is exclusive: startIndex 10 and endIndex 30 skip 10 documents and return at most
	 * 20, in the order the server yields them.
	 */
	public List<String> getAllStatusKeys(String name, int startIndex, int endIndex) {

		List<String> keyList = new ArrayList<String>();

		DBCollection collection = getCollection(name);

		if (collection == null) {
			return keyList;
		}

		// Projects only the cacheName field, so content is not transferred.
		BasicDBObject keys = new BasicDBObject(cacheNameKey, 1);

		DBCursor cursor = collection.find(new BasicDBObject(), keys).batchSize(20).skip(startIndex)
				.limit(endIndex - startIndex);

		DBObject o;

		while (cursor.hasNext()) {

			o = cursor.next();

			// Documents without a cacheName field are skipped rather than added as null keys.
			if (o == null || !o.containsField(cacheNameKey)) {
				continue;
			}

			keyList.add((String) o.get(cacheNameKey));
		}

		return keyList;
	}

	@Override
	public Map<String, Object> getAllStatusObject(String name) {
		return getAllStatusObject(name, 0, maxPageSize);
	}

	public Map<String, Object> getAllStatusObject(String name, int startIndex, int endIndex) {

		Map<String, Object> cacheName2Content = new HashMap<String, Object>();

		DBCollection collection = getCollection(name);

		if (collection == null) {
			return cacheName2Content;
		}

		// Projects the three fields that decodeDocument reads.
		BasicDBObject keys = new BasicDBObject().append(cacheNameKey, 1).append(contentKey, 1).append(typeKey, 1);

		DBCursor cursor = collection.find(new BasicDBObject(), keys).batchSize(20).skip(startIndex)
				.limit(endIndex - startIndex);

		DBObject o;

		while (cursor.hasNext()) {

			o = cursor.next();

			if (!o.containsField(cacheNameKey)) {
				continue;
			}

			// If two documents share a cacheName, the later one wins, and a value that cannot be
			// decoded is stored as null.
			cacheName2Content.put((String) o.get(cacheNameKey), decodeDocument(o));
		}

		return cacheName2Content;
	}

	/**
	 * A cache hit answers true without a query. Otherwise a one-field lookup is made, and a
	 * positive result is not put into the cache.
	 */
	@Override
	public boolean contain(String name, String statusKey) {

		Object cachedValue = getCachedValue(name, statusKey);
		if (cachedValue != null) {
			return true;
		}

		DBCollection collection = getCollection(name);

		if (collection == null) {
			return false;
		}

		DBObject query = new BasicDBObject(cacheNameKey, statusKey);

		DBObject keys = new BasicDBObject().append(cacheNameKey, 1);

		DBObject result = collection.findOne(query, keys);

		return result != null;
	}

	/**
	 * Unlike update, this creates the collection and its indexes on first use.
	 */
	@Override
	public boolean save(String name, String statusKey, Object status, int expireHours) {

		DBCollection collection = getCollection(name);

		if (collection == null) {
			// The lookup is repeated inside the lock because another thread may have created the
			// collection after the first check.
			synchronized (lock) {
				collection = getCollection(name);
				if (collection == null) {
					collection = createCollection(name);
				}
			}
		}

		DBObject document = buildDocument(statusKey, status, new Date());

		try {
			return isWriteOk(collection, statusKey, document);
		} finally {
			// Runs whether the write returns or throws, so the cache receives the new value in
			// both cases.
			updateCache(name, statusKey, status);
		}
	}

	/**
	 * Returns false when the collection does not exist yet, instead of creating it.
	 */
	@Override
	public boolean update(String name, String statusKey, Object status) {

		DBCollection collection = getCollection(name);

		if (collection == null) {
			return false;
		}

		// A fresh create_time is written here, since the whole document is replaced and the TTL
		// index needs it to expire the entry.
		DBObject document = buildDocument(statusKey, status, new Date());

		try {
			return isWriteOk(collection, statusKey, document);
		} finally {
			updateCache(name, statusKey, status);
		}
	}

	private boolean isWriteOk(DBCollection collection, String statusKey, DBObject document) {
		// Upsert true and multi false: the first document with this cacheName is replaced whole,
		// or one is inserted if none matches.
		return isWriteOk(collection.update(new BasicDBObject(cacheNameKey, statusKey), document, true, false));
	}

	@Override
	public boolean remove(String name, String statusKey) {

		// The cache is evicted first, so a later get cannot return the old value from memory.
		removeCache(name, statusKey);

		DBCollection collection = getCollection(name);

		if (collection == null) {
			return true; // 集合都没有，就当是已删除了
		}

		WriteResult result = collection.remove(new BasicDBObject(cacheNameKey, statusKey));
		return isWriteOk(result);
	}


	private boolean isWriteOk(WriteResult result) {
		// A write counts as successful when the server acknowledged it; the driver throws on a
		// failed write.
		return result.wasAcknowledged();
	}

	/**
	 * The client is closed before the cache is disposed and its manager shut down, and each field
	 * is nulled so a repeated call does nothing.
	 */
	@Override
	public void destroy() {

		if (db != null) {
			db = null;
		}

		if (mongoClient != null) {
			mongoClient.close();
			mongoClient = null;
		}

		if (cache != null) {
			cache.dispose();
			cache = null;
		}

		if (cacheManager != null) {
			cacheManager.shutdown();
			cacheManager = null;
		}

	}

	private CacheManager createCacheManager(String cacheKeyName) {

		Configuration configuration = new Configuration();

		// The manager name carries the UUID suffix added in init, so each provider registers a
		// distinct manager.
		configuration.dynamicConfig(true).updateCheck(false).name(cacheKeyName);

		return CacheManager.newInstance(configuration);
	}

	private Cache createCache(CacheManager cacheManager, String cacheKeyName) {

		CacheConfiguration cacheConfiguration = new CacheConfiguration();

		// Heap only, with no disk persistence, at most 50 entries, and the least recently used
		// entry is evicted when full.
		cacheConfiguration.name(cacheKeyName)
				         .persistence(new PersistenceConfiguration().strategy(PersistenceConfiguration.Strategy.NONE))
				         .maxEntriesLocalHeap(50)
				         .memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LRU);

		Cache cache = new Cache(cacheConfiguration);

		cacheManager.addCache(cache);

		return cache;
	}

	private boolean isValidSetting(MongoDBRepoSetting setting) {

		if (StringUtils.isEmpty(setting.host)) {
			return false;
		}

		if (setting.port <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * status must not be null, because getClass is called on it. The type field records the
	 * runtime class before conversion: Integer 5 is stored as 5 with type "java.lang.Integer",
	 * while a HashMap is stored as FastJSON text with type "java.util.HashMap".
	 */
	private DBObject buildDocument(String statusKey, Object status, Date createTime) {

		String type = status.getClass().getName();

		if (!(status.getClass().isPrimitive() || Primitives.isWrapperType(status.getClass()))) {
			status = FastJSONUtils.toFastJson(status);
		}

		BasicDBObject document = new BasicDBObject()
				                         .append(cacheNameKey, statusKey)
				                         .append(contentKey, status)
				                         .append(typeKey, type);

		// A document without create_time is not removed by the TTL index.
		if (createTime != null) {
			document.append(createTimeKey, createTime);
		}

		return document;
	}

	/**
	 * A credential is attached only when username is non-empty, and a null password is passed as a
	 * null char array.
	 */
	private MongoClient createMongoClient(MongoDBRepoSetting setting) {
		List<MongoCredential> credentialList = null;
		if (!StringUtils.isEmpty(setting.username)) {

			char[] password = setting.password == null ? null : setting.password.toCharArray();

			// The credential is bound to the configured database name, or the default name when
			// it is empty.
			String credentialDbName = StringUtils.isEmpty(setting.dbName) ? defaultDbName : setting.dbName;
			MongoCredential credential = MongoCredential.createCredential(setting.username, credentialDbName, password);

			credentialList = Lists.newArrayList(credential);
		}

		// The driver resolves the host when it connects, not here.
		ServerAddress serverAddress = new ServerAddress(setting.host, setting.port);

		return credentialList == null ? new MongoClient(serverAddress) : new MongoClient(serverAddress, credentialList);
	}

	/**
	 * Projects content and type, and returns null when no document has this key.
	 */
	private Object findCachedContent(DBCollection collection, String statusKey) {

		DBObject query = new BasicDBObject(cacheNameKey, statusKey);

		DBObject keys = new BasicDBObject().append(contentKey, 1).append(typeKey, 1);

		return decodeDocument(collection.findOne(query, keys));
	}

	/**
	 * Returns null when the document is missing or its type field is not a String.
	 */
	private Object decodeDocument(DBObject document) {

		if (document == null) {
			return  null;
		}

		if (!(document.get(typeKey) instanceof String)) {
			return null;
		}

		return decodeContent((String) document.get(typeKey), document.get(contentKey));
	}

	/**
	 * Primitive and wrapper types come back as stored. Any other class needs String content, which
	 * FastJSON parses into that class, and an unknown class name gives null.
	 */
	private Object decodeContent(String type, Object value) {

		Class<?> clz = loadClass(type);
		if (clz == null) {
			return null;
		}

		if (clz.isPrimitive()) {
			return value;
		}

		if (Primitives.isWrapperType(clz)) {
			return value;
		}

		if (!(value instanceof String)) {
			return null;
		}

		return FastJSONUtils.parse((String) value, clz);
	}

	private DBCollection createCollection(String name) {

		BasicDBObject options = new BasicDBObject()
				                        .append("capped", false);

		db.createCollection(collectionName(name), options);

		DBCollection collection = getCollection(name);

		// Index on cacheName, which every lookup, update and remove filters by.
		collection.createIndex(new BasicDBObject().append(cacheNameKey, 1));

		// For example, 168 hours gives 604800 seconds.
		int toExpireInSecond = expireHours * 3600;

		BasicDBObject expireOption = new BasicDBObject().append("expireAfterSeconds", toExpireInSecond);

		// TTL index: the server deletes a document once its create_time is older than
		// expireAfterSeconds.
		collection.createIndex(new BasicDBObject().append(createTimeKey, 1), expireOption);

		return collection;
	}

	/**
	 * Lists all collection names on each call. A null result means the collection does not exist,
	 * which callers treat as empty or not found.
	 */
	private DBCollection getCollection(String name) {

		String collectionName = collectionName(name);

		if (!db.getCollectionNames().contains(collectionName)) {
			return null;
		}

		return db.getCollection(collectionName);
	}

	private String collectionName(String name) {
		return cachePrefix + name;
	}

	/**
	 * Unknown class names give null instead of an exception, so decoding simply yields null.
	 */
	private Class<?> loadClass(String typeName) {
		try {
			return Class.forName(typeName);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

}
