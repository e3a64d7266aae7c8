/*
 * Resolves a realspace data request into a RealspaceDataResult and, when a cache key is set, XORs
 * the leading content bytes with it. getDataUtil is the single entry point. Index lookups go to
 * the subclass's getDataByIndex. Path lookups either use a subclass getDataByPath override or
 * resolve a File through getDataFileByPath (workspace or config directory) and read it in
 * getDataResultByDataFile. Subclasses supply the abstract lookups and may override the default
 * hooks, which return null, false or their input. The cacheKey in effect at call time decides both
 * the XOR and whether a file URL is returned.
 */
package com.torrerio.services.providers.util;

import com.google.common.base.Preconditions;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RelativePathType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractRealspaceDataReader {
    protected static LocLogger locLogger = LogUtil.getLocLogger(AbstractRealspaceDataReader.class);
    protected static final String strFileNotExist = "RealspaceProviderHelper.getData.layer.dataName.file.notExist";
    protected String dataName;
    protected String configPath;

    /**
     * Maps the absolute config directory path from getConfigUtil plus the request's relative path
     * to a File, which may be null or missing.
     */
    protected abstract File getRelativeDataByConfig(String configPath, String fileRelativePath);

    public AbstractRealspaceDataReader() {
    }

    public AbstractRealspaceDataReader(String dataName, String configPath) {
        this.dataName = dataName;
        this.configPath = configPath;
    }

    /**
     * When null or empty, content is returned unchanged and getDataResultByDataFile fills dataUrl;
     * otherwise content is XORed and dataUrl is left unset.
     */
    protected String cacheKey;

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    protected String getDataName() {
        return this.dataName;
    }

    protected abstract RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException;

    /**
     * Final, so every subclass result passes through the same dispatch and key XOR; a null
     * dataFindType matches neither constant and ends in the RealspaceException.
     */
    public final RealspaceDataResult getDataUtil(RealspaceDataParam dataParam) throws RealspaceException {
        RealspaceDataResult result = null;
        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)) {
            result = getDataByIndex(dataParam);
            if (result != null) {
                encryptBytesWithCacheKey(result.dataContent);
            }
            return result;
        } else if (DataFindType.FINDBYPATH.equals(dataParam.dataFindType)) {
            // The subclass path reader is used only when it opts in, the product is not express
            // and the path is not attribute.json; attribute.json always goes through the file
            // branch below.
            if (supportGetDataByPath(dataParam) && (!ProductTypeUtil.isExpress()) && !"attribute.json".equals(dataParam.relativePath)) {
                result = getDataByPath(dataParam);
                if (result != null) {
                    encryptBytesWithCacheKey(result.dataContent);
                }
                return result;
            } else {
                File datafile = null;
                datafile = getDataFileByPath(dataParam);
                // In express mode the file content is returned without the cache-key XOR.
                if (ProductTypeUtil.isExpress()) {
                    result = getDataResultByDataFile(datafile, dataParam.dataName, dataParam.relativePath);
                    return result;
                }
                result = getDataResultByDataFile(datafile, dataParam.dataName, dataParam.relativePath);
                if (result != null) {
                    encryptBytesWithCacheKey(result.dataContent);
                }
                return result;
            }

        } else {
            throw new RealspaceException("not support datafindtype" + dataParam.dataFindType);
        }


    }

    protected File getRelativeDataByWorkspace(RealspaceDataParam dataParam) throws RealspaceException {
        return null;
    }

    /**
     * The default false sends every FINDBYPATH request to the file-based branch of getDataUtil.
     */
    protected boolean supportGetDataByPath(RealspaceDataParam dataParam) {
        return false;
    }


    public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {
        return null;
    }

    protected void insureArgumentNotNull(Object arg, String argName) {
        if (arg == null) {
            throw new IllegalArgumentException("The " + argName + " argument cannot be null");
        }
    }

    protected void insureRelativePathNotContainDotDot(String relativePath) {
        // Passes when Tool's check returns false or the path has no ".."; with the check returning
        // true, "a/../b.json" makes Guava throw IllegalArgumentException.
        Preconditions.checkArgument(!Tool.isDisableRelativePathContainDotDot() || !StringUtils.contains(relativePath, ".."), "Only support tiles in the same dir!");
    }

    /**
     * Validates the path first, then resolves it against the workspace or against the directory
     * from getConfigUtil; a null or missing result is handled by getDataResultByDataFile.
     */
    public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
        insureArgumentNotNull(dataParam.relativePath, "relativePath");
        insureRelativePathNotContainDotDot(dataParam.relativePath);
        if (RelativePathType.Workspace.equals(dataParam.relativePathType)) {
            return getRelativeDataByWorkspace(dataParam);
        } else {
            return getRelativeDataByConfig(getConfigUtil(dataParam.compressType).getAbsolutePath(), dataParam.relativePath);
        }
    }

    /**
     * Hook that may swap the resolved file for another before reading; the default keeps it
     * unchanged.
     */
    protected File tryGetCacheWithConverter(File file, String relativePath) {
        return file;
    }

    protected RealspaceDataResult getDataResultByDataFile(File datafile, String dataName, String relativePath) throws RealspaceException {
        // Null or missing files yield null rather than an exception; only URL conversion and read
        // failures throw.
        if (datafile == null) {
            locLogger.debug("the result dataFile is null.dataName:" + dataName + ",relativePath:" + relativePath);
            return null;
        }

        datafile = tryGetCacheWithConverter(datafile, relativePath);

        if (!datafile.exists()) {
            try {
                // The canonical path is computed only so an IOException from the environment is
                // logged as a warning; the result is discarded.
                datafile.getCanonicalPath();
            } catch (IOException e) {
                String environmentExceptionMsg = Tool.getExceptionMsg("error in getCaonicalPathing", e);
                locLogger.warn(environmentExceptionMsg);
            }
            String strNotExist = "the path " + datafile.getAbsolutePath() + " does not exist";
            locLogger.debug(strNotExist);
            return null;
        }

        URL fileURL = null;
        try {
            fileURL = datafile.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new RealspaceException("The " + datafile.getAbsolutePath() + " file cannot be converted to a URL", e);
        }
        byte[] dataContent = null;
        try {
            dataContent = FileUtils.readFileToByteArray(datafile);
        } catch (IOException e) {
            locLogger.debug("IOException when reading datafile " + datafile.getAbsolutePath(), e);
            throw new RealspaceException("there are some mistakes when read datafile", e);
        }
        RealspaceDataResult dataResult = new RealspaceDataResult();
        if (getCacheKey() == null || getCacheKey().isEmpty()) {
            dataResult.dataUrl = fileURL.toString();
        }
        dataResult.dataContent = dataContent;
        // The returned parameters always record FINDBYPATH with the given name and path, whatever
        // find type the caller used.
        RealspaceDataParam param = new RealspaceDataParam();
        param.dataFindType = DataFindType.FINDBYPATH;
        param.dataName = dataName;
        param.relativePath = relativePath;
        dataResult.dataParam = param;
        return dataResult;
    }

    /**
     * Works in place on the caller's array and stops at the shorter length: key "ab" with 5
     * content bytes changes only bytes 0 and 1. Applying the same key twice restores the original
     * bytes.
     */
    public void encryptBytesWithCacheKey(byte[] tileBytes) {
        if (tileBytes == null) {
            return;
        }
        String cacheKey = getCacheKey();
        if (cacheKey == null) {
            return;
        }
        if (cacheKey.isEmpty()) {
            return;
        }
        byte[] keyBytes;
        try {
            keyBytes = getCacheKey().getBytes("UTF-8");
            // XOR the leading bytes of the content with the key bytes
            for (int i = 0; i < keyBytes.length && i < tileBytes.length; i++) {
                tileBytes[i] ^= keyBytes[i];
            }
        } catch (UnsupportedEncodingException e) {
            locLogger.debug("charset encoding of utf-8 is not supported on the system", e);
            return;
        }
    }


    /**
     * The compression type is ignored here; the default returns configPath as a File, and
     * subclasses may override this.
     */
    public File getConfigUtil(CompressType isCompressed) throws RealspaceException {
        return new File(configPath);
    }
}
