/*
 * Stores and reads tiles and tileset text records by uploading their bytes to FastDFS storage and
 * writing the returned file id under a key in FastDHT; reads look the id up in FastDHT and then
 * download the file. Storage clients come from a connection pool, and DHT clients are taken from a
 * blocking queue; both are always handed back in finally blocks. Values that begin with
 * PUREIMAGEINFO skip storage: they are written straight into FastDHT as the value, and on load a
 * solid-colour image is drawn from them. The static block sets process-wide client settings before
 * any client exists, and isAvailable checks the trackers first and then probes every configured
 * DHT server.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.csource.common.MyException;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient1;
import org.csource.fastdht.FastDHTClient;
import org.csource.fastdht.KeyInfo;
import org.csource.fastdht.ProtoCommon;
import org.csource.fastdht.ServerGroup;
import org.csource.fastdht.ServerInfo;
import org.slf4j.cal10n.LocLogger;

/*
 * 此类实现 Fastdfs 交互
 */
class FastDFSHelper {
	/**
	 * Number of DHT clients createClientPool puts in the queue; with one client, every DHT call
	 * made through a helper waits in takeFdhtClient until that single client is returned.
	 */
	private static final int DEFAULT_POOL_SIZE = 1;// 默认连接池大小
	/**
	 * Attempt count shared by the DHT set and get loops and by the upload, download and delete
	 * loops; only the last failure is logged.
	 */
	private static final int MAX_ATTEMPTS = 3;// 重试次数
	private static final String CHARSET = "UTF-8";// 字符集
	private static final String TILESET_NAMES_KEY = "tileset_names";// 所有 tileset 的 name,使用逗号分隔
	/**
	 * Metadata and versions keys use this prefix plus "_" plus the tileset name as object id and
	 * the bare prefix as key, e.g. tileset "roads" gives object id "tileset_metadata_roads".
	 */
	private static final String TILESET_METADATA_PREFIX = "tileset_metadata";// tileset 的元数据
	private static final String TILESET_VERSIONS_PREFIX = "tileset_versions";// tileset 的所有版本信息
	/**
	 * Tile keys use the caller's session string as object id and this constant as key.
	 */
	private static final String TILE_ID_KEY = "tile_id";// tile
	private static final String ISERVER_NAMESPACE = "iserver";// iserver namespace
	private static ResourceManager resources = new ResourceManager("resource.TileSourceProvider");// 资源文件
	private static LocLogger logger = LogUtil.getLocLogger(FastDFSHelper.class, resources);// 日志
	private FastDFSConnectionPool connectionPool;// fastdfs 连接池
	/**
	 * Capacity is 8, but only DEFAULT_POOL_SIZE clients are ever added; returnFdhtClient uses add,
	 * which throws once the queue is full.
	 */
	private ArrayBlockingQueue<FastDHTClient> fdhtClientQueue;// fastdht 连接队列
	private ThreadPoolExecutor executor;// 线程池
	/**
	 * Only destroy reads this field; it cancels the timer when it is non-null.
	 */
	private Timer timer;// 定时器
	/**
	 * Kept so isAvailable can rebuild and probe the DHT groups on every call.
	 */
	private String[][] fdhtGroups;

	static {
		// 配置连接及网络超时
		ClientGlobal.g_connect_timeout=3000;
		ClientGlobal.g_network_timeout=3000;
		// 配置 fdfs 字符集
		ClientGlobal.g_charset = CHARSET;
		// 配置 fdht 字符
		org.csource.fastdht.ClientGlobal.g_charset = CHARSET;
	}

	protected void setConnectionPool(FastDFSConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}

	protected void setFdhtClientQueue(ArrayBlockingQueue<FastDHTClient> fdhtClientQueue) {
		this.fdhtClientQueue = fdhtClientQueue;
	}

	protected void setExecutor(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Leaves every field null; callers must inject the pool, the queue and the executor through
	 * the setters before any save or load, or those calls dereference null.
	 */
	protected FastDFSHelper() {
	}

	/**
	 * 
	 * @param fdfsTrackers
	 *            Tracker Server 服务器信息列表:ip:port,如["203.0.113.4:22122","10.0.0.6:7222"]
	 * @param fdhtGroups
	 *            用来初始化 ServerGroup：ip:port,
	 *            如[["10.0.0.1:11411","10.0.0.2:11411"],["10.0.0.1:11412","10.0.0.3:11411"]]
	 */
	public FastDFSHelper(String[] fdfsTrackers, String[][] fdhtGroups) {
		// notEmpty throws for a null or empty array and hands back the same array, and
		// noNullElements then rejects any null entry; fdhtGroups, by contrast, may be null.
		Validate.noNullElements(Validate.notEmpty(fdfsTrackers));// 有一个为空,或者空数组参数抛出异常
		this.connectionPool = new FastDFSConnectionPool(fdfsTrackers.clone());
		// clone copies only the outer array, so the inner server arrays are still shared with the
		// caller.
		this.fdhtGroups = fdhtGroups == null ? null : fdhtGroups.clone();
		this.fdhtClientQueue = createClientPool(this.fdhtGroups);
		LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
		// Two core and four maximum threads, a queue of 10 tasks and a 10-minute idle timeout;
		// because core threads may also time out, an idle helper holds no threads.
		this.executor = new ThreadPoolExecutor(2, 4, 10, TimeUnit.MINUTES, workQueue);
		this.executor.allowCoreThreadTimeOut(true);// 空闲核心线程也释放
		// When all four threads are busy and the queue is full, a rejected task runs in the thread
		// that submitted it instead of throwing.
		this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * Builds the server group once without connection testing, and gives each pooled client its
	 * own clone of that group.
	 */
	static ArrayBlockingQueue<FastDHTClient> createClientPool(String[][] fdhtGroups) {
		ArrayBlockingQueue<FastDHTClient> fdhtClientQueue = new ArrayBlockingQueue<FastDHTClient>(8);
		ServerGroup tmpServerGroup = buildServerGroup(fdhtGroups, false);
		for (int i = 0; i < DEFAULT_POOL_SIZE; i++) {
			FastDHTClient client = new FastDHTClient((ServerGroup) tmpServerGroup.clone());
			fdhtClientQueue.add(client);
		}
		return fdhtClientQueue;
	}

	/**
	 * 根据传入的dht服务器链接组装ServerGroup对象
	 *
	 * @param fdhtGroups
	 *            dht服务器分布组
	 * @return ServerGroup对象
	 */
	static ServerGroup buildServerGroup(String[][] fdhtGroups, boolean testConnect) {
		// Servers are ordered by this comparator so that binarySearch works on the kept-sorted
		// arrays below.
		ServerGroup.ServerComparator serverComparator = new ServerGroup.ServerComparator();
		// A null or empty group list yields a null ServerGroup.
		int groupNum = fdhtGroups == null ? 0 : fdhtGroups.length;
		if (groupNum <= 0) {
			logger.debug(resources.getMessage("FastDHTHelper.fdhtGroups.null"));
			return null;
		}
		// Slots fill only as groupIndex advances, and it skips null or empty input groups, so
		// [[a],[],[b]] gives groups[0]=[a], groups[1]=[b] and leaves groups[2] null. A group whose
		// entries were all rejected still takes a slot, holding an empty array.
		ServerInfo[][] groups = new ServerInfo[groupNum][];
		ServerInfo[] allServers = new ServerInfo[0];
		int groupIndex = 0;
		for (int i = 0; i < groupNum; i++) {
			String[] fdhtGroup = fdhtGroups == null ? null : fdhtGroups[i];
			if (fdhtGroup == null || fdhtGroup.length == 0) {
				continue;
			}
			groups[groupIndex] = new ServerInfo[0];
			for (int j = 0; j < fdhtGroup.length; j++) {
				String[] serverInfo = fdhtGroup[j].split("\\:", 2);
				if (serverInfo.length != 2) {
					logger.debug(resources.getMessage("FastDHTHelper.fdhtGroup.notIllegal",
							String.valueOf(i), String.valueOf(j), fdhtGroup[j]));
					continue;
				}
				
				// 增加缓存 TileSource 服务可用性探测
				boolean isAvaliable = checkDHTServiceAvaliable(serverInfo[0].trim(), serverInfo[1].trim());
				if (!isAvaliable) {
					continue;
				}

				InetSocketAddress inetSocketAddress = new InetSocketAddress(serverInfo[0].trim(),
						Integer.parseInt(serverInfo[1].trim()));
				ServerInfo server = new ServerInfo(inetSocketAddress);
				// allServers stays sorted and free of duplicates across all groups; a server named
				// in two groups is stored once, and both groups point to that same ServerInfo.
				int searchIndex = Arrays.binarySearch(allServers, server, serverComparator);
				if (searchIndex < 0) {
					ServerInfo[] tmpServerInfo = new ServerInfo[allServers.length + 1];
					if (allServers.length > 0) {
						System.arraycopy(allServers, 0, tmpServerInfo, 0, allServers.length);
					}
					tmpServerInfo[allServers.length] = server;
					Arrays.sort(tmpServerInfo, serverComparator);
					allServers = tmpServerInfo;
					// The sort moved the new entry, so its index is searched for again before
					// allServers[searchIndex] is used below.
					searchIndex = Arrays.binarySearch(allServers, server, serverComparator);
				}
				// A server listed twice in the same group is added to that group only once.
				int groupSearchIndex = Arrays.binarySearch(groups[groupIndex], server, serverComparator);
				if (groupSearchIndex < 0) {
					// 组内没有该服务器，加入已登记的服务器信息
					ServerInfo[] tmpGroup = new ServerInfo[groups[groupIndex].length + 1];
					if (groups[groupIndex].length > 0) {
						System.arraycopy(groups[groupIndex], 0, tmpGroup, 0, groups[groupIndex].length);
					}
					tmpGroup[groups[groupIndex].length] = allServers[searchIndex];
					Arrays.sort(tmpGroup, serverComparator);
					groups[groupIndex] = tmpGroup;
				}
			}

			groupIndex++;
		}
		// testConnect is false when called from createClientPool and true when called from
		// verifyGroups.
		return new ServerGroup(allServers, groups, testConnect);
	}

	/**
	 * The DHT groups are probed only after a tracker answers; each call opens fresh connections to
	 * every configured DHT server.
	 */
	boolean isAvailable() {
		boolean isAvailable = connectionPool != null ? connectionPool.checkAnyTracker() : false;
		if (isAvailable) {
			isAvailable = verifyGroups();
			if (!isAvailable) {
				String groupText = ArrayUtils.toString(fdhtGroups);
				logger.debug(resources.getMessage("FastDFSHelper.dht.notcontains.groups", groupText));
			}
		}
		return isAvailable;
	}

	/**
	 * 此方法由用户跟不再使用该实例时调用，供用户来保证半抛弃的线程执行完毕
	 */
	public void dispose() {
		// shutdown accepts no new tasks but lets queued ones finish; the pools are released
		// separately by destroy.
		executor.shutdown();
	}

	/**
	 * Each resource is nulled after release, so a second destroy call does nothing; save and load
	 * calls made after destroy find null fields.
	 */
	public void destroy() {
		if (fdhtClientQueue != null) {
			fdhtClientQueue.clear();
			fdhtClientQueue = null;
		}
		if (connectionPool != null) {
			connectionPool.destroy();
			connectionPool = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Stores the tile bytes under the session's tile key.
	 */
	boolean saveTile(String session, byte[] tileBytes) {
		KeyInfo keyInfo = tileKey(session);
		
		boolean saved = uploadAndSet(session, keyInfo, tileBytes, false);
		
		return saved;
	}

	boolean saveMetaData(String tilesetName, String metaDataText) {
		if (tilesetName == null) {
			throw new IllegalArgumentException("tilesetName null");
		}
		if (metaDataText == null) {
			throw new IllegalArgumentException("metaDataText null");
		}
		// stringToBytes returns null only if UTF-8 encoding is rejected, and the save then reports
		// false instead of uploading.
		byte[] metaDataBytes = stringToBytes(metaDataText);
		if (metaDataBytes == null) {
			return false;
		}
		KeyInfo keyInfo = tilesetMetadataKey(tilesetName);
		
		return uploadAndSet(tilesetName, keyInfo, metaDataBytes, true);
	}

	boolean saveVersions(String tilesetName, String versionsText) {
		if (tilesetName == null) {
			throw new IllegalArgumentException("tilesetName null");
		}
		if (versionsText == null) {
			throw new IllegalArgumentException("versionsText null");
		}
		byte[] byteText = stringToBytes(versionsText);
		if (byteText == null) {
			return false;
		}
		KeyInfo keyInfo = tilesetVersionsKey(tilesetName);
		
		return uploadAndSet(tilesetName, keyInfo, byteText, true);
	}

	boolean saveTilesetNames(String tilesetNamesText) {
		if (tilesetNamesText == null) {
			throw new IllegalArgumentException("metaDataText null");
		}
		byte[] byteText = stringToBytes(tilesetNamesText);
		if (byteText == null) {
			return false;
		}
		KeyInfo keyInfo = tilesetNamesKey();
		
		return uploadAndSet(tilesetNamesText, keyInfo, byteText, true);
	}

	/**
	 * The DHT value is either a storage file id, which is downloaded, or pure-image text, which is
	 * rendered locally without touching storage; a missing key gives null.
	 */
	byte[] loadTile(String session) {
		KeyInfo keyInfo = tileKey(session);
		String tileIdText = getFromDht(keyInfo);
		if (tileIdText == null) {
			return null;
		}

		if (isPureImageInfo(tileIdText)) {
			return createPureImage(tileIdText);
		} else {
			return downloadFile(tileIdText);
		}
	}

	String getMetaDataText(String tilesetName) {
		// Two steps: the DHT lookup gives a file id, which is then downloaded and decoded as
		// UTF-8; null at either step gives null.
		return fetchText(fetchMetaDataText(tilesetName));
	}

	String getVersionsText(String tilesetName) {
		return fetchText(fetchVersionsText(tilesetName));
	}

	String getTilesetNamesText() {
		return fetchText(fetchTilesetNamesText());
	}

	/**
	 * Parses the text after the first ':' as semicolon-separated NAME,value fields. For example,
	 * "PUREIMAGEINFO:RGB,16711680;WIDTH,256;HEIGHT,256;FORMATNAME,png;HASALPHA,false" gives a
	 * 256×256 opaque image filled with 0xFF0000 and encoded as PNG. A missing WIDTH or HEIGHT
	 * stays 0, BufferedImage then throws, the exception is logged, and null is returned.
	 */
	private byte[] createPureImage(String fileIdText) {
		byte[] timeBytes = null;
		if (fileIdText == null) {
			return timeBytes;
		}
		int rgb = 0;
		int width = 0;
		int height = 0;
		boolean hasAlpha = false;
		String formatName = "";
		try {
			String pureImageInfo = fileIdText.substring(fileIdText.indexOf(':') + 1, fileIdText.length());
			String[] pureImageInfoArray = pureImageInfo.split(";");
			for (String info : pureImageInfoArray) {
				if (info.startsWith("RGB")) {
					// Each value is the text after the field's first comma; fields are matched by
					// name prefix.
					rgb = Integer.valueOf(info.substring(info.indexOf(",") + 1, info.length()));
				}
				if (info.startsWith("WIDTH")) {
					width = Integer.valueOf(info.substring(info.indexOf(",") + 1, info.length()));
				}
				if (info.startsWith("HEIGHT")) {
					height = Integer.valueOf(info.substring(info.indexOf(",") + 1, info.length()));
				}
				if (info.startsWith("FORMATNAME")) {
					formatName = info.substring(info.indexOf(",") + 1, info.length());
				}
				if (info.startsWith("HASALPHA")) {
					hasAlpha = Boolean.valueOf(info.substring(info.indexOf(",") + 1, info.length()));
				}
			}

			BufferedImage bufferedImage = null;
			if (hasAlpha) {
				bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			} else {
				bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			Graphics2D g = bufferedImage.createGraphics();
			// With hasAlpha true, the top 8 bits of rgb are the alpha, so 0x80FF0000 is
			// half-transparent red; with false, those bits are ignored and the fill is opaque.
			g.setColor(new Color(rgb, hasAlpha));
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			// If no ImageIO writer exists for formatName, write returns false and nothing is
			// written, so an empty array comes back rather than null.
			ImageIO.write(bufferedImage, formatName, byteOut);
			timeBytes = byteOut.toByteArray();
		} catch (IOException e) {
			logger.warn(resources.getMessage("FastDFSHelper.io.exception"), e);
		} catch (Exception e) {
			logger.warn(resources.getMessage("FastDFSHelper.exception"), e);
		}
		return timeBytes;
	}

	private String fetchText(String fileId) {
		if (fileId == null) {
			return null;
		}
		byte[] bytes = downloadFile(fileId);
		if (bytes == null) {
			return null;
		}
		return bytesToString(bytes);
	}

	private String fetchMetaDataText(String tilesetName) {
		KeyInfo keyInfo = tilesetMetadataKey(tilesetName);
		if (keyInfo == null) {
			return null;
		}
		return getFromDht(keyInfo);
	}

	private String fetchVersionsText(String tilesetName) {
		KeyInfo keyInfo = tilesetVersionsKey(tilesetName);
		if (keyInfo == null) {
			return null;
		}
		return getFromDht(keyInfo);
	}

	private String fetchTilesetNamesText() {
		KeyInfo keyInfo = tilesetNamesKey();
		if (keyInfo == null) {
			return null;
		}
		return getFromDht(keyInfo);
	}

	/**
	 * A non-zero result from set counts as failure and is retried; after the third non-zero
	 * result, the file that was just uploaded is deleted so that no stored file is left without a
	 * key pointing to it. Exceptions are retried without any deletion, and only the last one is
	 * logged.
	 */
	private boolean setWithRetry(final KeyInfo keyInfo, String fileId, StorageClient1 client,
			FastDHTClient fdhtClient) {
		boolean setSucc = false;
		for (int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				int result = fdhtClient.set(keyInfo, fileId);
				if (result != 0) {
					if (i + 1 == MAX_ATTEMPTS) {
						client.delete_file1(fileId);
					}
				} else {
					setSucc = true;
					break;
				}
			} catch (IOException e) {
				if (i + 1 == MAX_ATTEMPTS) {
					logger.debug(resources.getMessage("FastDFSHelper.fastDHTClient.set.IOException",
							bytesToString(keyInfo.getObjectId()), e.getMessage()));
				}
			} catch (MyException e) {
				if (i + 1 == MAX_ATTEMPTS) {
					logger.debug(resources.getMessage("FastDFSHelper.fastDHTClient.set.MyException",
							bytesToString(keyInfo.getObjectId()), e.getMessage()));
				}
			}
		}
		return setSucc;
	}

	/**
	 * Returns on the first call that does not throw, even when that call returns null for a
	 * missing key. UnsupportedEncodingException is swallowed and simply retried.
	 */
	private String getWithRetry(KeyInfo keyInfo, FastDHTClient fdhtClient) {
		String result = null;
		for (int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				result = fdhtClient.get(keyInfo);
				break;
			} catch (UnsupportedEncodingException e) {
			} catch (MyException e) {
				if (i + 1 == MAX_ATTEMPTS) {
					logger.debug(resources.getMessage("FastDFSHelper.fastDHTClient.get.MyException",
							bytesToString(keyInfo.getObjectId()), e.getMessage()));
				}
			}
		}
		return result;
	}

	private String getFromDht(KeyInfo keyInfo) {
		// takeFdhtClient blocks until a client is free; the finally block returns the client even
		// if the lookup throws.
		FastDHTClient fdhtClient = takeFdhtClient();
		try {
			return getWithRetry(keyInfo, fdhtClient);
		} finally {
			returnFdhtClient(fdhtClient);
		}
	}

	private boolean uploadAndSet(String name, KeyInfo keyInfo, byte[] fdfsUploadData, boolean overwrite) {
		boolean setSucc = false;
		// The storage client is borrowed before the DHT client is taken, and the finally block
		// releases them in the reverse order.
		StorageClient1 client = connectionPool.borrowStorageClient();
		FastDHTClient fdhtClient = takeFdhtClient();
		try {
			// Pure-image text needs no upload: the text itself becomes the DHT value.
			String remoteFileName = toPureImageInfo(fdfsUploadData);
			if (remoteFileName == null) {
				// 先取旧文件 id，上传前删除旧文件
				remoteFileName = getWithRetry(keyInfo, fdhtClient);
				for (int i = 0; i < MAX_ATTEMPTS; i++) {
					try {
						if (remoteFileName != null) {
							// The old id is cleared once it has been deleted, so a failed upload
							// never leaves it to be set again.
							deleteFile(client, remoteFileName);
							remoteFileName = null;
						}
						// A null file id is treated as failure and retried; retries skip the
						// delete because the old id was already cleared.
						remoteFileName = client.upload_file1(fdfsUploadData, null, null);
						if (remoteFileName != null) {
							break;
						}
					} catch (IOException e) {
						if (i + 1 == MAX_ATTEMPTS) {
							logger.debug(resources.getMessage("FastDFSHelper.fastDHTClient.set.IOException",
									bytesToString(keyInfo.getObjectId()), e.getMessage()));
						}
					} catch (MyException e) {
						if (i + 1 == MAX_ATTEMPTS) {
							logger.debug(resources.getMessage("FastDFSHelper.storageClient1.upload_file1.MyException",
									bytesToString(keyInfo.getObjectId()), e.getMessage()));
						}
					}
				}
			}

			if (remoteFileName != null) {
				// The key is written only when there is an id, either a newly uploaded file or
				// pure-image text.
				setSucc = setWithRetry(keyInfo, remoteFileName, client, fdhtClient);
			}
		} finally {
			returnFdhtClient(fdhtClient);
			connectionPool.releaseStorageClient(client);
		}
		return setSucc;
	}

	private byte[] downloadFile(String fileId) {
		StorageClient1 client = connectionPool.borrowStorageClient();
		byte[] content = null;
		try {
			for (int i = 0; i < MAX_ATTEMPTS; i++) {
				try {
					// Returns on the first call that does not throw, even if that call returns
					// null; after three exceptions, content is still null.
					content = client.download_file1(fileId);
					return content;
				} catch (IOException e) {
					if (i + 1 == MAX_ATTEMPTS) {
						logger.debug(resources.getMessage("FastDFSHelper.storageClient1.download_file1.IOException", fileId, e.getMessage()));
					}
				} catch (MyException e) {
					if (i + 1 == MAX_ATTEMPTS) {
						logger.debug(resources.getMessage("FastDFSHelper.storageClient1.download_file1.MyException", fileId, e.getMessage()));
					}
				}
			}
		} finally {
			connectionPool.releaseStorageClient(client);
		}
		return content;
	}

	private String toPureImageInfo(byte[] fdfsUploadData) {
		if (fdfsUploadData == null) {
			return null;
		}
		// Decodes with the platform default charset, so any data whose bytes begin with the ASCII
		// prefix, tile bytes included, is stored as text rather than uploaded.
		String tileIdText = new String(fdfsUploadData);
		if (isPureImageInfo(tileIdText)) {
			return tileIdText;
		}
		return null;
	}

	private boolean isPureImageInfo(String fileId) {
		if (fileId == null) {
			return false;
		}
		// Case-sensitive prefix test, shared by the save and load paths.
		return fileId.startsWith("PUREIMAGEINFO");
	}

	private KeyInfo tilesetNamesKey() {
		return createKeyInfo(ISERVER_NAMESPACE, TILESET_NAMES_KEY, TILESET_NAMES_KEY);
	}

	private KeyInfo tilesetMetadataKey(String tilesetName) {
		return createKeyInfo(ISERVER_NAMESPACE, TILESET_METADATA_PREFIX + "_" + tilesetName, TILESET_METADATA_PREFIX);
	}

	private KeyInfo tilesetVersionsKey(String tilesetName) {
		return createKeyInfo(ISERVER_NAMESPACE, TILESET_VERSIONS_PREFIX + "_" + tilesetName, TILESET_VERSIONS_PREFIX);
	}

	private KeyInfo tileKey(String session) {
		return createKeyInfo(ISERVER_NAMESPACE, session, TILE_ID_KEY);
	}

	/**
	 * Returns null if KeyInfo rejects its arguments; the fetch methods check for this and return
	 * null.
	 */
	private KeyInfo createKeyInfo(String namespace, String objectId, String key) {
		KeyInfo keyInfo = null;
		try {
			keyInfo = new KeyInfo(namespace, objectId, key);
		} catch (UnsupportedEncodingException e) {
			// 这样不可能
			logger.debug(resources.getMessage("UnsupportedEncoding", CHARSET));
		} catch (MyException e) {
			// ignore
		}
		return keyInfo;
	}

	private String bytesToString(byte[] bytes) {
		String str = null;
		try {
			str = new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// 这样不可能
			logger.debug(resources.getMessage("UnsupportedEncoding", CHARSET));
		}
		return str;
	}

	private byte[] stringToBytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// 这样不可能
			logger.debug(resources.getMessage("UnsupportedEncoding", CHARSET));
		}
		return bytes;
	}

	private FastDHTClient takeFdhtClient() {
		try {
			// Waits with no timeout when every client is in use; an interrupt is rethrown as an
			// unchecked IllegalStateException.
			return fdhtClientQueue.take();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void returnFdhtClient(FastDHTClient fdhtClient) {
		if (null != fdhtClient) {
			// add throws IllegalStateException once the queue already holds 8 clients.
			fdhtClientQueue.add(fdhtClient);
		}
	}

	/**
	 * A non-zero result is only logged, and only exceptions cause another attempt; a failure never
	 * propagates to the caller.
	 */
	private void deleteFile(StorageClient1 storageClient, String oldFile) {
		for (int i = 0; i < MAX_ATTEMPTS; i++) {
			try {
				int result = storageClient.delete_file1(oldFile);
				if (result != 0) {
					logger.debug("failed FastDFSClearCacheThread delete file {}", oldFile);
				} else {
					logger.debug("succeed FastDFSClearCacheThread delete file {}", oldFile);
				}
				// 只在异常时重试
				break;
			} catch (IOException e) {
				if (i + 1 == MAX_ATTEMPTS) {
					logger.debug("failed FastDFSClearCacheThread delete file {}", oldFile);
				}
			} catch (MyException e) {
				if (i + 1 == MAX_ATTEMPTS) {
					logger.debug("failed FastDFSCacheClearThread delete file {}", oldFile);
				}
			}
		}
	}

	private boolean verifyGroups() {
		ServerGroup serverGroup = null;
		boolean isContains = false;
		try {
			// Rebuilds the group with connection testing on, and the finally block closes it to
			// release the sockets the probes opened.
			serverGroup = buildServerGroup(fdhtGroups, true);
			isContains = !(serverGroup.getServerCount() == 0 || serverGroup.getGroupCount() == 0);
		} finally {
			if (serverGroup != null) {
				serverGroup.closeAll();
			}
		}
		return isContains;
	}
	
	/**
	 * 简单验证缓存服务配置是否有误，防止连接 dht 服务时卡死
	 * @param fdhtHostname dht 服务主机名
	 * @param fdhtPort dht 服务端口
	 * @return 服务是否可用
	 */
	public static boolean checkDHTServiceAvaliable(String fdhtHostname, String fdhtPort){
		boolean avaliableFlag = true;
		InetSocketAddress inetSocketAddress = new InetSocketAddress(fdhtHostname,
				Integer.parseInt(fdhtPort));
		ServerInfo server = new ServerInfo(inetSocketAddress);
		ServerGroup fdhtGroup = new ServerGroup(null, (ServerInfo[][]) null, false);
		boolean isConnectedSucess = fdhtGroup.connectServer(server);
		try{
			if (!isConnectedSucess){
				avaliableFlag = false;
			} else {
				ProtoCommon.PkgHeader outHeader = new ProtoCommon.PkgHeader();
	
				byte[] header;
	
				outHeader.key_hash_code = 0;
				outHeader.body_len = 0;
				outHeader.cmd = 18;
				outHeader.keep_alive = 60;
				// Seconds since the epoch, truncated to int.
				int now=(int)(System.currentTimeMillis()/1000);
				outHeader.timestamp = now;	
				outHeader.expires = 0;
	
				header = new byte[19];
				ProtoCommon.packHeader(outHeader, header);
	
				server.getSocket().getOutputStream().write(header);
	
				ProtoCommon.PkgHeader inHeader = ProtoCommon.recvPackage(server.getSocket().getInputStream(), (byte) 40, -1L).header;
				if (inHeader.status != 0){
					avaliableFlag = false;
				}
			}
		} catch(IOException e){
			avaliableFlag = false;
		}
		finally{
			// The socket is closed whether or not the exchange succeeded, and errors from close
			// are ignored.
			if (server.getSocket() != null){
				try {
					server.getSocket().close();
				} catch (IOException e) {
				}	
			}
		}
		return avaliableFlag;
	}
}
