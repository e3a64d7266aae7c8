/*
 * Timer job that drops cached cookie entries not accessed for more than twenty minutes, unless
 * they are marked rememberme.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.commontypes.ProxyCookieContent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 定时清除超过一定时间的在缓存中不会自动销毁的键值
 */
public class ProxyCookieTask extends TimerTask {
	/**
	 * 20*60*1000 = 1,200,000 milliseconds, compared against the time since lastAccessTime.
	 */
	public final static long expireTimeRange = 20*60*1000;	//默认为20分钟

	@Override
	public void run() {
		ProxyCookieKeeper keeperCache = ProxyCookieKeeper.getInstance();
		List<String> keyList = keeperCache.getKeyList();
		List<String> expireKeyList = new ArrayList<String>();
		if (keyList != null) {
			for (String key : keyList) {
				ProxyCookieContent value = keeperCache.getValue(key);
				if(value.rememberme != true) {
					if (System.currentTimeMillis() - value.lastAccessTime > expireTimeRange) {
						expireKeyList.add(key);
					}
				}
			}
		}
		// Keys are collected first and removed after the scan, so the cache is not changed while
		// its key list is being walked.
		for (String key : expireKeyList) {
			keeperCache.removeElement(key);
		}
	}
}
