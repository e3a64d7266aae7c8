/*
 * Serves realspace tile bytes from an Alibaba Cloud OSS bucket. Each read builds a presigned URL
 * valid for one hour, using a short-lived OSSClient, then downloads the object over plain HTTP.
 * getData resolves keys relative to the directory of the config key given at construction, while
 * getFileBytesByPath uses the key as given. Any failure along that path is logged at debug level
 * and yields an empty byte array instead of an exception.
 */
package com.torrerio.services.providers.util;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class OssRealspaceDataReader implements CacheRealspaceDataReader {

	private String ossWebsite;
	private String bucketName;
	private String accessKeyId;
	private String accessKeySecret;
	private String configPath;
	private String rootPath;

	protected String getOssWebsite() {
		return ossWebsite;
	}

	protected String getBucketName() {
		return bucketName;
	}

	protected String getAccessKeyId() {
		return accessKeyId;
	}

	protected String getAccessKeySecret() {
		return accessKeySecret;
	}

	protected String getConfigPath() {
		return configPath;
	}

	protected static LocLogger getLocLogger() {
		return locLogger;
	}

	protected String getRootPath() {
		return rootPath;
	}

	/**
	 * Shared by all instances, and exposed to subclasses through getLocLogger.
	 */
	protected static LocLogger locLogger = LogUtil.getLocLogger(OssRealspaceDataReader.class);

	/**
	 * bucketPoint is the OSS endpoint passed to every OSSClient. rootPath is the config key's
	 * directory, including its trailing slash. For example, "city/scene.scp" gives "city/", while
	 * a key with no '/' gives "", so keys stay at the bucket root.
	 */
	public OssRealspaceDataReader(String bucketPoint, String bucketName, String layerName, String accessKeyId,
			String accessKeySecret) {
		this.ossWebsite = bucketPoint;
		this.bucketName = bucketName;
		this.configPath = layerName;
		if (layerName.indexOf("/") == -1) {
			rootPath = "";
		} else {
			rootPath = layerName.substring(0, layerName.lastIndexOf("/")+1);
		}
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
	}

	@Override
	public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {

		RealspaceDataResult realspaceDataResult = new RealspaceDataResult();

		// The key is a plain concatenation with no separator added, so relativePath must not start
		// with '/' when rootPath ends with one.
		byte[] ossBytes = fetchOssBytes(rootPath + dataParam.relativePath);
		realspaceDataResult.dataContent = ossBytes;
		realspaceDataResult.dataParam = dataParam;

		return realspaceDataResult;
	}

	/**
	 * Every exception, from signing or from the download, is caught here. The caller then receives
	 * the shared empty array, so a missing object and an empty object look the same to it.
	 */
	private byte[] fetchOssBytes(String relativePath) {
		try {
			String signedUrl = buildSignedUrl(relativePath);
			return downloadBytes(signedUrl);
		} catch (Exception exception) {
			locLogger.debug("getOss " + relativePath + " failed", exception);
			return ArrayUtils.EMPTY_BYTE_ARRAY;
		}
	}

	// 生成签名url
	private String buildSignedUrl(String relativePath) {
		// 60 * 60 * 1000 = 3,600,000 ms, one hour, which fits in int arithmetic before widening to
		// long.
		long expire = 60 * 60 * 1000;
		Date expiration = new Date(new Date().getTime() + expire);
		String url = getUrl(relativePath, expiration);
		return url.toString();
	}

	/**
	 * A new client is created per call and shut down in finally, even when signing throws. That
	 * exception then propagates to fetchOssBytes, which catches it. The method is protected so
	 * subclasses can change how URLs are signed.
	 */
	protected String getUrl(String relativePath, Date expiration) {
		OSSClient client = new OSSClient(this.ossWebsite, this.accessKeyId, this.accessKeySecret);
		GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucketName, relativePath);
		// Set expiration date.
		request.setExpiration(expiration);
		URL url;
		try {
			url = client.generatePresignedUrl(request);
		} finally {
			client.shutdown();
		}
		return url.toString();
	}

	// 下载signeUrl
	private byte[] downloadBytes(String signedUrl) throws Exception {
		// HttpURLConnection's getInputStream throws IOException for error status codes such as 403
		// or 404, which fetchOssBytes turns into an empty array. The stream is closed by
		// try-with-resources.
		URL url = new URL(signedUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.connect();
		try (InputStream inputStream = connection.getInputStream()) {
			return IOUtils.toByteArray(inputStream);
		}
	}

	public File getConfig(CompressType outputIetmType) throws RealspaceException {
		return null;
	}

	public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam param) throws RealspaceException {
		return null;
	}

	public void setOutputDir(String outputDir) {

	}

	public boolean cleanCacheData() throws RealspaceException {

		return false;
	}

	@Override
	public void setLayer(Layer3D layer3d) {

	}

	public void setWorkspacePace(String wordspacePath) {

	}

	public void init() {

	}

	public void dispose() {

	}

	public RealspaceTilesRevisionInfo getTilesRevisionInfo(long outdatedRevisionNumber1) {

		return null;
	}

	public String getVersion(RealspaceDataParam dataParam) throws RealspaceException {

		return null;
	}

	public PrjCoordSys getLayerPrj() {

		return null;
	}

	public void setCacheKey(String cacheKey) {

	}

	@Override
	public byte[] getVectorIndex() throws RealspaceException {

		return null;
	}

	@Override
	public byte[] getFileBytesByPath(String path) {
		byte[] ossBytes = fetchOssBytes(path);

		return ossBytes;
	}

}
