/*
 * Keeps one shared Ehcache cache that maps the cookie values of logged-in users to their
 * ProxyCookieContent, so later proxy requests can find the user again. The single instance is
 * built when the class loads and adds its cache to the process-wide CacheManager. Callers then
 * put, read, list and remove entries by cookie key. Entries never expire by themselves, so
 * ProxyCookieTask removes stale ones. destroy must run last, because it shuts the CacheManager
 * down.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.slf4j.cal10n.LocLogger;

/**
 * 已经登录过的用户存放cookie信息，便于后续用它来登录
 */
public class ProxyCookieKeeper {
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(ProxyCookieKeeper.class, resourceManager);
	private static ProxyCookieKeeper instance = new ProxyCookieKeeper();
	private final static String cacheName = "iportalProxyCache";
	private CacheManager cacheManager;
	private Cache cache;

	public static ProxyCookieKeeper getInstance() {
		return instance;
	}

	private ProxyCookieKeeper() {
		cacheManager = CacheManager.create();
		cache = null;


		// 初始化时创建cache，然后通过cache的getCacheConfiguration()可以获得该cache的缺省配置
		cache = new Cache(cacheName, 10, true, true, 0, 0);
		// 下面可以读取并修改该cache的缺省配置，顺便也可以获得该cache配置的信息
		CacheConfiguration config = cache.getCacheConfiguration();
		// 修改cache的名称
		config.setName(cacheName);
		// 内存缓存中最多允许同时存放元素的个数，如果超过则多出的元素按照timeToidle或timeToLive的策略被立刻销毁，如果overflowToDisk为true,则内存中的元素会被序列化到磁盘上存储。
		config.setMaxElementsInMemory(10);
		// 元素是否可以在内存中永存
		config.setEternal(true);
		// 当内存缓存中最多允许同时存放元素的个数达到指定值时，是否允许将多出的元素存放到磁盘中
		config.setOverflowToDisk(true);
		// 要和磁盘进行交互，必须实现java.io.Serializable接口
		config.setDiskPersistent(true);
		// 将这个cache的新配置加入CacheManager
		cacheManager.addCache(cache);
	}

	public void putElement(String key, ProxyCookieContent object) {
		Element element = new Element(key, object);
		cache.put(element);
	}

	public ProxyCookieContent getValue(String key) {
		Element element = cache.get(key);
		if (element != null) {
			return (ProxyCookieContent) element.getObjectValue();
		}
		return null;
	}

	public List<String> getKeyList() {
		return cache.getKeys();
	}

	public void removeElement(String key) {
		cache.remove(key);
	}

	@SuppressWarnings("unchecked")
	public void destroy() {
		List<String> keyList = cache.getKeys();
		logger.info("shutdown cachemanager which is used for saving iportal proxy cookie.");
		// Before shutdown, every entry whose rememberme is false is removed, so only remember-me
		// entries stay in the disk-persistent store.
		if (keyList != null) {
			for (String key : keyList) {
				ProxyCookieContent value = (ProxyCookieContent) cache.get(key).getObjectValue();
				if(value.rememberme == false) {
					cache.remove(key);
				}
			}
		}
		cacheManager.shutdown();
	}
}
