/*
 * Corrects the addresses a member reports so that the cluster can reach it. When the caller's
 * address is known it becomes the member's ip, and then an HTTP(S) probe of <root>/member/id must
 * return exactly the member id. If the reported root fails, the same URL is tried with the
 * caller's address as host. On success that host is written into uriRoot and every service
 * address; otherwise isConnectable is cleared. Successful probes are cached per host with the
 * member's startupTime, so repeat reports skip the network for cacheTimeout milliseconds while
 * startupTime stays the same.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

final class MemberServiceAddressRectifier {
	
	/**
	 * Time in milliseconds, here ten minutes, during which a cached successful probe is reused.
	 */
	static long cacheTimeout = 600000L;
	
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.cluster.rest");
	private static LocLogger logger = LogUtil.getLocLogger(
			MemberServiceAddressRectifier.class, resourceManager);

	/**
	 * Once the cache holds more than this many hosts, the next insert first clears it entirely.
	 */
	private static final int maxCacheSize = 1000;
	private static ConcurrentHashMap<String, CachedCheckResult> checkResultCache = new ConcurrentHashMap<String, CachedCheckResult>();
	
	/**
	 * Connect timeout in ms, used when the host has a cache entry recorded under a different
	 * startupTime.
	 */
	static int shortConnectTimeout = 3000;
	/**
	 * Connect timeout in ms for first probes and for probes after a cached success has expired.
	 */
	static int connectTimeout = 60000;
	static int readTimeout = 3000;
	private SSLSocketFactory socketFactory;

	private MemberServiceAddressRectifier() {
		// No needto do.
	}

	/**
	 * 将member中的服务访问地址的host修正为可用的host。
	 * 
	 * @param member
	 *            服务所在的集群member。
	 * @param remoteAddress
	 *            访问集群的remoteAddress。
	 */
	public static void rectify(Member member, String remoteAddress) {

		logger.debug(
				"rectify ip of member with id {}, remote address:{}, member {}.",
				new Object[] { member.id, remoteAddress, member });

		// Starts as reachable; each failure path below clears the flag.
		member.isConnectable = true;

		if (remoteAddress != null) {
			// remoteAddress总是可以的
			member.ip = remoteAddress;
		}

		URL memberUrl;
		try {
			// Without a usable uriRoot there is no URL to probe, so the member is marked
			// unreachable.
			memberUrl = buildMemberUrl(member);
			logger.debug("rectify ip of member with id {}, url {}.",
					member.id, memberUrl);
		} catch (MalformedURLException e) {
			// uri根地址都没有，肯定做不了什么
			member.isConnectable = false;
			return;
		}

		// 用member向uri/member/id 请求内容，内容不是ID，则认为ip地址不可用
		boolean connectable = checkConnectable(memberUrl, member.id,
				member.startupTime);
		if (connectable) {
			logger.debug(
					"rectify ip of member with id {}, url {} is connectable.nothing to be done.",
					member.id, memberUrl);
			return;
		}

		// 请求地址有问题。尝试使用remoteAddress替换掉请求地址中的ip
		if (memberUrl.toExternalForm().contains(remoteAddress)) {
			// 发现使用了remoteAddress仍然不可用，放弃吧
			member.isConnectable = false;
			// If the URL already holds the caller's address, retrying with that host would repeat
			// the same probe.
			return;
		}

		URL fallbackUrl = null;
		try {
			// Keeps the protocol, port and path of the reported URL and swaps only the host.
			fallbackUrl = new URL(memberUrl.getProtocol(), remoteAddress,
					memberUrl.getPort(), memberUrl.getFile());
			logger.debug(
					"rectify ip of member with id {}, url {} is invalid.try {}",
					new Object[] { member.id, memberUrl, fallbackUrl });

		} catch (MalformedURLException e) {
			member.isConnectable = false;
			return;
		}

		// 用member向uri/member/id 请求内容，内容不是ID，则认为ip地址不可用
		connectable = checkConnectable(fallbackUrl, member.id,
				member.startupTime);
		if (connectable) {
			logger.debug(
					"rectify ip of member with id {}, url {} is connectable.replace ip with remoteaddress {}.",
					new Object[] { member.id, fallbackUrl, remoteAddress });
			// Addresses are rewritten only after the swapped host answered with the right id.
			updateAddresses(member, remoteAddress);
			return;
		}

		logger.debug(
				"rectify ip of member with id {}, which is not connectable.",
				member.id);
		member.isConnectable = false;
	}

	private static boolean checkConnectable(URL url, String id, long startupTime) {

		// The cache is keyed by host alone; matching startupTime stops a restarted member from
		// reusing an old result.
		String host = url.getHost();
		CachedCheckResult cached = checkResultCache.get(host);
		boolean connectable = false;
		long checkTime = 0;
		if (cached != null && cached.startupTime == startupTime) {
			connectable = cached.connectable;
			checkTime = cached.checkTime;
			// 缓存有效期内刚刚检查过，不再检查
			if (System.currentTimeMillis() - checkTime < cacheTimeout) {
				// Example: a success cached at time t is returned directly until t+599999 ms; from
				// t+600000 the host is probed again.
				return connectable;
			}
		}

		try {
			URLConnection urlConnection = url.openConnection();
			// Only successes are cached, so this branch picks the short timeout exactly when the
			// host's entry has another startupTime.
			if (cached != null && !connectable) {
				// 尝试连一次
				urlConnection.setConnectTimeout(shortConnectTimeout);
			} else {
				// 使用60秒超时
				urlConnection.setConnectTimeout(connectTimeout);
			}

			urlConnection.setReadTimeout(readTimeout);

			if (urlConnection instanceof HttpsURLConnection) {
				// A fresh SSL context is built per probe; if that fails, the connection keeps its
				// own defaults.
				SSLSocketFactory socketFactory = createSocketFactory();
				if (socketFactory != null) {
					HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
					httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
					httpsURLConnection.setSSLSocketFactory(socketFactory);
					urlConnection = httpsURLConnection;
				}
			}

			urlConnection.connect();
			InputStream stream = urlConnection.getInputStream();
			try {
				String str = IOUtils.toString(stream);
				// Reachable means the body equals the id exactly; any extra content, even a
				// newline, counts as failure.
				connectable = id.equals(str);
			} finally {
				IOUtils.closeQuietly(stream);

			}

			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}

		} catch (SocketTimeoutException ex) {
			// Timeouts and other I/O errors all count as unreachable.
			connectable = false;
		} catch (MalformedURLException ex) {
			connectable = false;
		} catch (IOException ex) {
			connectable = false;

		}

		// Failures are never cached, so an unreachable host is probed again on every call.
		if (connectable) {
			cacheResult(host, new CachedCheckResult(System
					.currentTimeMillis(), startupTime, connectable));
		}

		return connectable;
	}

	private static SSLSocketFactory createSocketFactory() {
		SSLContext sslContext = null;
		try {
			// Null key and trust managers make the SunJSSE provider fall back to its defaults.
			sslContext = SSLContext.getInstance("SSL", "SunJSSE");
			sslContext.init(null, null, new SecureRandom());
			return sslContext.getSocketFactory();
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return null;
	}

	private static void updateAddresses(Member member, String remoteAddress) {
		// A bad uriRoot is logged and left unchanged; services are still processed.
		if (member.uriRoot != null) {
			try {
				String ip = replaceHost(member.uriRoot, remoteAddress);
				logger.debug(
						"rectify ip of member with id {}, update uriRoot from {} to {}.",
						new Object[] { member.id, member.uriRoot, ip });
				member.uriRoot = ip;
			} catch (MalformedURLException e) {
				logger.debug(
						"rectify ip of member with id {}, update uriRoot with remoteAddress {} failed.",
						member.id, remoteAddress);
			}
		}

		if (member.services != null) {
			for (int i = 0; i < member.services.length; ++i) {
				try {
					String ip = replaceHost(member.services[i].address,
							remoteAddress);
					member.services[i].address = ip;
				} catch (MalformedURLException e) {
					// keep the original address
				}
			}
		}

	}

	private static String replaceHost(String url, String newhost)
			throws MalformedURLException {
		URL url1 = new URL(url);
		// getFile keeps the path and query, so user info and any fragment are lost; a missing port
		// stays -1.
		URL url2 = new URL(url1.getProtocol(), newhost, url1.getPort(), url1
				.getFile());
		return url2.toExternalForm();
	}

	private static URL buildMemberUrl(Member member)
			throws MalformedURLException {
		String rootUri = member.uriRoot;
		if (rootUri == null) {
			throw new MalformedURLException();
		}
		String tailRegex = "/";
		int idx = rootUri.lastIndexOf(tailRegex);
		if (idx == -1 || idx == 0) {
			throw new MalformedURLException();
		}
		String root = rootUri.substring(0, idx);
		String urlStr = root + "/member" + "/id";
		return new URL(urlStr);
	}

	private static void cacheResult(String host, CachedCheckResult result) {
		if (host != null) {
			if (checkResultCache.size() > maxCacheSize) {
				// keep the cache bounded
				checkResultCache.clear();
			}
			checkResultCache.put(host, result);
		}
	}

	/**
	 * Outcome of one probe: when it ran, which member startupTime it belongs to, and the result.
	 */
	private static class CachedCheckResult {
		private long checkTime;
		private long startupTime;
		private boolean connectable;

		CachedCheckResult(long checkTime, long startupTime,
				boolean connectable) {
			this.checkTime = checkTime;
			this.startupTime = startupTime;
			this.connectable = connectable;
		}
	}
}
