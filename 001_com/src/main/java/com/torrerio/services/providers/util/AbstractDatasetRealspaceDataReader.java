/*
 * Serves 3D realspace cache data for one layer or dataset from files on disk. Callers set the
 * layer, output directory, workspace path and dataset before making requests. getData passes index
 * lookups to the subclass's getDataByIndex. Path lookups resolve either under the workspace or
 * beside the config file from getConfig; missing cache entries are extracted into
 * outPutDir/dataName. Version queries resolve a data file the same way and scan its directory for
 * the highest numeric "_NNNN" suffix. Every path built from a request's relative path is checked
 * by canonical path to stay inside its base directory.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Dataset;
import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.Tile;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.RelativePathType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

abstract class AbstractDatasetRealspaceDataReader implements ModelIndexGetter, RealspaceDataReader, VectorIndexGetter {
  /**
   * Message bundle that supplies every exception and log text in this class; the String constants
   * below are keys into it.
   */
  protected static ResourceManager resource = new ResourceManager("com.torrerio.services.providers.UGCRealspaceProvider");
  private static final String argumentNullKey = "argument.null";
  /**
   * 请求的data不存在
   */
  protected static final String notExist = "RealspaceProviderHelper.getDataVersion.data.notExist";

  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
  /**
   * Log messages are localized with the JVM default locale, and the logger is named after
   * RealspaceProviderHelper rather than this class.
   */
  protected static LocLogger locLogger = locLoggerFactory.getLocLogger(RealspaceProviderHelper.class);


  protected final static String strDataName = "dataName";
  /**
   * 文件不存在
   */
  protected final static String strFileNotExist = "RealspaceProviderHelper.getData.layer.dataName.file.notExist";
  /**
   * 相对路径错误
   */
  protected final static String strRelativePathError = "RealspaceProviderHelper.getData.relativePath.error";

  protected static final String strTextureLevelFix = "_LOD_";

  /**
   * Four-digit zero version, matching the zero-padding applied to tile indices and versions below;
   * returned for blank supplements and for missing index directories.
   */
  private static final String DEFAULT_VERSION = "0000";

  /**
   * Path and version logic dereferences layer fields (dataName, layer3DType, dataConfigPath,
   * cachePassword, oldCache), so setLayer must run before path lookups or getVersion.
   */
  protected Layer3D layer;

  /**
   * Root for extracted cache files; getExtractedFile writes under outPutDir/dataName, and
   * resolveDataFile writes under outPutDir/relativePath.
   */
  protected String outPutDir;
  protected DatasetInfo datasetInfo;
  /**
   * Base directory for RelativePathType.Workspace lookups, set through setWorkspacePace.
   */
  protected String workspacePath;
  protected Dataset dataset;

  /**
   * Subclasses implement lookup by tile index; getData calls it for DataFindType.FINDBYINDEX.
   */
  abstract RealspaceDataResult getDataByIndex(RealspaceDataParam param) throws RealspaceException;

  @Override
  public void setOutputDir(String outPutDir) {
    this.outPutDir = outPutDir;
    File f = new File(this.outPutDir);
    if (!f.exists()) {
      f.mkdirs();
    }
  }

  @Override
  public void setLayer(Layer3D layer) {
    this.layer = layer;
  }

  @Override
  public boolean cleanCacheData() throws RealspaceException {
    try {
      FileUtils.deleteDirectory(new File(new File(this.outPutDir), this.getDataName()));
    } catch (IOException e) {
      throw new RealspaceException(e.getMessage(), e);
    }
    return true;
  }

  @Override
  public RealspaceDataResult getData(RealspaceDataParam param) throws RealspaceException {
    RealspaceDataResult result = null;

    if (DataFindType.FINDBYINDEX.equals(param.dataFindType)) {
      result = getDataByIndex(param);
    } else if (DataFindType.FINDBYPATH.equals(param.dataFindType)) {
      insureArgumentNotNull(param.relativePath, "relativePath");

      File dataFile;
      if (RelativePathType.Workspace.equals(param.relativePathType)) {
        dataFile = getWorkspaceDataFile(param);
      } else {
        // The parent of the config file for the request's compression type is the data directory
        // that relativePath is resolved against.
        dataFile = getExtractedFile(getConfig(param.compressType).getAbsolutePath(), param.relativePath);
      }
      result = getDataResultByDataFile(dataFile, param.dataName, param.relativePath);
    } else
      throw new RealspaceException("not support datafindtype" + param.dataFindType);
    return result;
  }

  @Override
  public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam param) throws RealspaceException {
    throw new UnsupportedOperationException();
  }

  /**
   * Maps each tile to a result that carries the tile bytes plus a param with bounds, scale, column
   * as xIndex and row as yIndex; null input gives null, and an empty array gives an empty array.
   */
  protected RealspaceDataResult[] buildOutputDataResult(Tile[] tiles) {
    if (tiles == null) {
      return null;
    }
    RealspaceDataResult[] result = new RealspaceDataResult[tiles.length];
    for (int i = 0; i < tiles.length; i++) {
      Tile tile = tiles[i];
      RealspaceDataResult dataResult = new RealspaceDataResult();
      dataResult.dataContent = tile.getData();
      RealspaceDataParam dataParam = new RealspaceDataParam();
      dataParam.bounds = CommontypesConversion.getRectangle2D(tile.getBounds());
      dataParam.scale = tile.getScale();
      dataParam.xIndex = tile.getColumn();
      dataParam.yIndex = tile.getRow();
      dataResult.dataParam = dataParam;
      result[i] = dataResult;
    }
    return result;
  }

  @Override
  public RealspaceTilesRevisionInfo getTilesRevisionInfo(long version) {
    throw new UnsupportedOperationException();
  }

  public void setDataset(Dataset dataset) {
    this.dataset = dataset;
  }

  @Override
  public byte[] getVectorIndex() throws RealspaceException {
    // The vector index is the fixed file indexData.dat beside the ZIP config file; read errors are
    // wrapped in RealspaceException.
    File cacheFile = getConfig(CompressType.ZIP);
    File file = new File(cacheFile.getParentFile(), "indexData.dat");
    try {

      return FileUtils.readFileToByteArray(file);
    } catch (IOException e) {
      throw new RealspaceException(e);
    }
  }

  @Override
  public byte[] getModelIndex() throws RealspaceException {
    // The ZIP config must exist; its directory is then scanned for a plain file named exactly
    // "indexdata.index" (case-sensitive).
    File cacheFile = getConfig(CompressType.ZIP);
    if (!cacheFile.exists()) {
      throw new RealspaceException(resource.getMessage(strFileNotExist, new String[]{getDataName(), cacheFile.getAbsolutePath()}));
    }
    //modelIndex的文件名固定为indexdata.index
    File indexFile = null;
    File parent = cacheFile.getParentFile();
    File[] fileArray = parent.listFiles();
    if (fileArray != null) {
      for (File file : fileArray) {
        if (!file.isDirectory() && file.getName().equals("indexdata.index")) {
          indexFile = file;
        }
      }
    }
    if (indexFile == null) {
      throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.getModelIndex.findmodexIndex.fail",
        parent.getAbsolutePath()));
    }

    // Unlike getVectorIndex, a read failure here yields an empty array instead of an exception.
    try {
      return FileUtils.readFileToByteArray(indexFile);
    } catch (IOException e) {
      return new byte[0];
    }
  }

  /**
   * Layer name takes precedence; otherwise "name@alias", e.g. dataset Roads in datasource alias
   * City gives "Roads@City"; with neither set, an empty string.
   */
  protected String getDataName() {
    if (this.layer != null) {
      return this.layer.dataName;
    } else if (dataset != null) {
      return String.format("%s@%s", dataset.getName(), dataset.getDatasource().getAlias());
    } else {
      return "";
    }
  }

  private File getWorkspaceDataFile(RealspaceDataParam param) throws RealspaceException {
    // Trims relativePath, joins it onto workspacePath and rejects anything that resolves outside
    // it, e.g. "../other/a.s3m". A null or empty workspacePath throws before any path is built.
    insureArgumentNotNull(param.dataName, strDataName);
    insureArgumentNotNull(param.relativePath, "relativePath");
    String relativePath = param.relativePath.trim();
    String wistReg = this.workspacePath;
    if (wistReg == null || wistReg.equals("")) {
      throw new RealspaceException("workspacePath is not initialized");
    }
    String filePathName = wistReg + File.separator + relativePath;
    File file = new File(filePathName);
    if (!isInsideDir(new File(wistReg), file)) {
      throw new RealspaceException(resource.getMessage(strRelativePathError, relativePath));
    }
    return file;
  }

  private static boolean isInsideDir(File baseDir, File file) {
    // Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
    // stops "/data/ws" from accepting "/data/ws2/a", and the base itself counts as inside. A
    // resolution failure returns false, so unresolvable paths are rejected.
    try {
      String basePath = baseDir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.equals(basePath) || filePath.startsWith(basePrefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Throws the unchecked IllegalArgumentException, not RealspaceException, so it propagates
   * through methods that declare only RealspaceException.
   */
  protected void insureArgumentNotNull(Object argu, String argumentName) {
    if (argu == null) {
      throw new IllegalArgumentException(resource.getMessage(argumentNullKey, argumentName));
    }
  }

  protected RealspaceDataResult getDataResultByDataFile(File dataFile, String dataName, String relativePath) throws RealspaceException {
    // Null or missing files give a null result logged at debug level. If the read fails, the
    // result is still returned with its URL but a null dataContent. The returned param echoes
    // FINDBYPATH with the given name and relative path.
    if (dataFile == null) {
      locLogger.debug("the result dataFile is null.dataName:" + dataName + ",relativePath:" + relativePath);
      return null;
    }

    if (!dataFile.exists()) {
      String absolutePath = null;
      // The canonical path is used only for the log message; if it cannot be resolved, the message
      // carries null.
      try {
        absolutePath = dataFile.getCanonicalPath();
      } catch (IOException e) {
        String msg = Tool.getExceptionMsg("error in getCaonicalPathing", e);
        locLogger.warn(msg);
      }
      locLogger.debug(resource.getMessage("RealspaceProviderHelper.findData.byPath.fail", absolutePath));
      return null;
    }

    URL dataURL = null;
    byte[] datacontent = null;
    try {
      dataURL = dataFile.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.getData.MalformedURL.fail", dataFile.getAbsolutePath()), e);
    }

    try {
      datacontent = FileUtils.readFileToByteArray(dataFile);
    } catch (IOException e) {
      datacontent = null;
    }
    RealspaceDataResult result = new RealspaceDataResult();
    result.dataContent = datacontent;
    result.dataUrl = dataURL.toString();
    RealspaceDataParam resultParam = new RealspaceDataParam();
    resultParam.dataFindType = DataFindType.FINDBYPATH;
    resultParam.dataName = dataName;
    resultParam.relativePath = relativePath;
    result.dataParam = resultParam;
    return result;
  }

  protected RealspaceDataResult getDataResultByByteData(byte[] datacontent, RealspaceDataParam resultParam) throws RealspaceException {
    // Null or empty input gives null. The array is cloned, so later changes to the caller's array
    // do not reach the result.
    if (ArrayUtils.isEmpty(datacontent)) {
      return null;
    }
    RealspaceDataResult result = new RealspaceDataResult();
    result.dataContent = datacontent.clone();
    result.dataParam = resultParam;
    return result;
  }

  @Override
  public void setWorkspacePace(String workspacePace) {
    this.workspacePath = workspacePace;
  }

  @Override
  public void dispose() {
  }

  /**
   * 设置缓存文件解压后存放的目录</p> 对缓存文件中的诸如索引文件，矢量文件等固定的文件进行解压缩
   *
   * @param filePath
   * @param relativePath
   * @return
   */
  private File getExtractedFile(String filePath, String relativePath) {
    // The data directory is the config file's parent, or its grandparent for ModelLayer; a null
    // layer fails here.
    File cacheFile = new File(filePath);
    File dataDir = cacheFile.getParentFile();
    if (layer.layer3DType.equals(Layer3DType.ModelLayer)) {
      dataDir = dataDir.getParentFile();
    }
    // An existing file inside the data directory is returned directly without extraction; a path
    // escaping the directory gives null.
    File dataFile = new File(dataDir, relativePath);
    if (!isInsideDir(dataDir, dataFile)) {
      return null;
    }
    if (dataFile.exists())
      return dataFile;
    // 解压缩
    // 首先判断该缓存文件是否存在
    File outPutFile = new File(new File(this.outPutDir), this.layer.dataName);
    File file = new File(outPutFile, relativePath);
    if (!isInsideDir(outPutFile, file)) {
      return null;
    }
    if (!file.getParentFile().exists()) {
      // 文件夹创建失败直接返回
      if (!file.getParentFile().mkdirs()) {
        return null;
      }
    }
    // Extraction runs only when the target is absent, so repeated requests reuse the earlier
    // extracted file; it passes the not-yet-existing source path and the layer's cachePassword.
    if (!file.exists()) {
      Toolkit.extractCacheFile(dataFile.getAbsolutePath(), file.getParentFile().getAbsolutePath(), this.layer.cachePassword);
    }
    return file;
  }

  /**
   * 根据行号、列号、缩放级等级来设置文件存放文件夹
   *
   * @param x
   * @param y
   * @param level
   * @return
   */
  protected static String getTileDataDirNameByIndex(int x, int y, int level, String root, boolean isCompact, boolean ignoreLevel) {
    // Compact layout keeps x and y and yields root/level/row/. Otherwise level_ = (2*level+1)/3
    // and x, y are divided by 2^(level+1-level_) and 2^(level-level_). For level 4, level_ is 3,
    // so x=13 becomes 3 and y=6 becomes 3, giving root/4/0003/0003/. ignoreLevel drops the level
    // segment. Each result ends with a separator.
    int x_ = 0;
    int y_ = 0;
    if (isCompact) {
      x_ = x;
      y_ = y;
    } else {
      int level_ = (2 * level + 1) / 3;
      int levelDiff = level + 1 - level_;
      int levelDiffY = level - level_;
      x_ = x / (1 << (levelDiff));
      y_ = y / (1 << (levelDiffY));
    }
    String ret = root;
    String rootRowId = String.valueOf(y_);
    String rootColId = String.valueOf(x_);
    // Left-pads with zeros to four characters; longer numbers are kept as they are.
    for (; rootRowId.length() < 4; rootRowId = "0" + rootRowId) {
      ;
    }
    for (; rootColId.length() < 4; rootColId = "0" + rootColId) {
      ;
    }

    if (isCompact) {
      ret = ret + File.separator + level + File.separator + rootRowId + File.separator;
    } else if (ignoreLevel) {
      ret = ret + File.separator + rootRowId + File.separator + rootColId + File.separator;
    } else {
      ret = ret + File.separator + level + File.separator + rootRowId + File.separator + rootColId + File.separator;
    }

    return ret;
  }

  protected static String getTileDataFileName(int xIndex, int yIndex, String supplement, String extension,
                                              boolean isCompact) {
    // Builds row_col_supplement.extension, or row_col.extension when compact. For x=5, y=12, a
    // blank supplement and "s3m", this gives "0012_0005_0000.s3m", or compact "0012_0005.s3m"; the
    // extension is passed without a dot.
    String xString = String.valueOf(xIndex);
    String yString = String.valueOf(yIndex);
    if (StringUtils.isBlank(supplement)) {
      supplement = DEFAULT_VERSION;
    }
    for (; xString.length() < 4; xString = "0" + xString) {
      ;
    }
    for (; yString.length() < 4; yString = "0" + yString) {
      ;
    }

    return (isCompact) ? (yString + "_" + xString + "." + extension) :
      (yString + "_" + xString + "_" + supplement + "." + extension);
  }

  protected File extractCacheFile(String filePath, String outDir, String decompressPassword) {
    // A directory path throws. An existing plain file is returned as is. Otherwise an earlier
    // extraction at outDir/name is reused, or the archive is extracted (with a password when one
    // is given). The returned path is outDir/name.
    File cacheFile = new File(filePath);
    if (cacheFile.isDirectory()) {
      throw new IllegalArgumentException(resource.getMessage("RealspaceProviderHelper.extractCacheFile.path.isDir", new String[]{filePath}));
    }
    if (cacheFile.exists()) {
      return cacheFile;
    }

    String extractedCacheFilename = outDir + File.separator + cacheFile.getName();
    File extractedCacheFile = new File(extractedCacheFilename);
    if (extractedCacheFile.exists()) {
      return extractedCacheFile;
    }

    if (!extractedCacheFile.getParentFile().exists()) {
      extractedCacheFile.getParentFile().mkdirs();
    }

    if (decompressPassword == null) {
      Toolkit.extractCacheFile(filePath, outDir);
    } else {
      Toolkit.extractCacheFile(filePath, outDir, decompressPassword);
    }
    return extractedCacheFile;
  }

  @Override
  public String getVersion(RealspaceDataParam param) throws RealspaceException {
    // Only FINDBYPATH resolves by path; any other value, including null, goes to the index lookup.
    if (DataFindType.FINDBYPATH.equals(param.dataFindType)) {
      return getVersionByPath(param.dataName, param.relativePath);
    } else {
      return getVersionByIndex(param);
    }
  }

  private String getVersionByPath(String dataName, String relativePath) throws RealspaceException {
    // Resolves and, if needed, extracts the file, then derives the version pattern from its name.
    // For "0012_0005_0003.s3m" the extension is "s3m" and the base is "0012_0005". Names without
    // both '.' and '_' throw.
    File fileInfo = resolveDataFile(dataName, relativePath);

    if (!fileInfo.exists()) {
      throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.findData.byPath.fail", fileInfo.getAbsolutePath()));
    }

    File dataDir = fileInfo.getParentFile();
    String name = fileInfo.getName();
    if ((name.indexOf('.') == -1) || (name.indexOf('_') == -1)) {
      throw new RealspaceException(resource.getMessage("RealspaceProviderHelpe.getDataVersion.tileData.dataVersion.notExist"));
    }
    String postFix = name.substring(name.lastIndexOf('.') + 1);
    //从0开始的后缀
    String baseName = name.substring(0, name.lastIndexOf('_'));
    return findLatestVersion(baseName, postFix, dataDir);
  }

  private File resolveDataFile(String dataName, String relativePath) throws RealspaceException {
    // Trims relativePath. The layer config must exist, and paths are rooted at its parent, or its
    // grandparent for ModelLayer.
    insureArgumentNotNull(dataName, strDataName);
    insureArgumentNotNull(relativePath, "relativePath");

    relativePath = relativePath.trim();
    String dataPath = layer.dataConfigPath;

    File dataConfigfile = new File(dataPath);
    if (!dataConfigfile.exists()) {
      throw new RealspaceException(resource.getMessage(strFileNotExist, new String[]{dataName, dataPath}));
    }
    Layer3DType layer3DType = layer.layer3DType;
    String pathPrefix = dataConfigfile.getParent();
    if (layer3DType != null) {
      String suffix = null;
      if (layer3DType.equals(Layer3DType.KMLLayer) || layer3DType.equals(Layer3DType.KMZLayer)) {
        if (relativePath.endsWith(".kml")) {
          suffix = ".kml";
        } else if (relativePath.endsWith(".kmz")) {
          suffix = ".kmz";
        }
        if (suffix != null) {
          // For KML/KMZ, drops the four-character suffix, removes every "_digits" run and
          // re-appends the suffix, e.g. "city_12_3.kml" becomes "city.kml".
          String formatedFileName = relativePath.substring(0, relativePath.length() - 4);
          formatedFileName = formatedFileName.replaceAll("_\\d+", "");
          relativePath = formatedFileName + suffix;
        }
      }

      if (layer3DType.equals(Layer3DType.ModelLayer)) {
        File config = dataConfigfile.getParentFile();
        pathPrefix = config.getParent();
      }
    }
    String sourcePath = pathPrefix + File.separator + relativePath;
    File layerOutputFile = new File(new File(outPutDir), relativePath);
    // Both the source under the config directory and the extraction target under outPutDir must
    // stay inside their bases; the source check is skipped only when the config has no parent.
    if ((pathPrefix != null && !isInsideDir(new File(pathPrefix), new File(sourcePath)))
      || !isInsideDir(new File(outPutDir), layerOutputFile)) {
      throw new RealspaceException(resource.getMessage(strRelativePathError, relativePath));
    }

    return extractCacheFile(sourcePath, layerOutputFile.getParent(), layer.cachePassword);
  }

  /**
   * <p>查找子文件中的最大版本</p>
   * <p><B>注 dir下的非文件夹文件名称都应该符合path所表达的格式！path缺少文件夹路径，且不含文件格式后缀</B></p>
   *
   * @param path
   * @param format
   * @param dir
   * @return
   * @throws RealspaceException
   */
  private String findLatestVersion(String path, String format, File dir) throws RealspaceException {
    // Scans plain files whose names start with the base and end with the extension, strips the
    // extension and its preceding character, then parses the text after the last '_'. For
    // "0012_0005_0002.s3m" and "0012_0005_0010.s3m" this returns "0010". Unparseable versions are
    // logged but still count as a match. No match, or an unlistable directory, throws.
    path = path.trim();
    boolean childExist = false;
    File[] childFiles = dir.listFiles();
    int maxVersion = 0;
    String maxVersionString = "0";
    if (childFiles != null) {
      for (int i = 0; i < childFiles.length; i++) {
        File file = childFiles[i];
        if (!file.isDirectory()) {
          String name = file.getName().trim();
          if (name.startsWith(path) && (name.endsWith(format))) {
            name = name.substring(0, name.lastIndexOf(format) - 1);
            String version = name.substring(name.lastIndexOf('_') + 1);
            childExist = true;
            try {
              int ver = Integer.parseInt(version);
              if (ver > maxVersion) {
                maxVersion = ver;
              }
            } catch (NumberFormatException e) {
              String msg = Tool.getExceptionMsg("error in parasing", e);
              locLogger.warn(msg);
            }
          }
        }
      }
    }

    if (!childExist) {
      throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.getLatestVersion.dir.childFile.notExist"));
    }

    // The largest version found is padded to at least four digits; if none parsed, it is "0000".
    maxVersionString = String.valueOf(maxVersion);
    for (; maxVersionString.length() < 4; maxVersionString = "0" + maxVersionString) {
      ;
    }

    return maxVersionString;
  }

  private String getVersionByIndex(RealspaceDataParam param) throws RealspaceException {
    // Old-cache layouts throw here, so the index path below always uses the non-compact directory
    // layout.
    boolean oldCache = layer.oldCache;
    if (oldCache) {
      throw new RealspaceException(resource.getMessage("RealspaceProviderHelpe.getDataVersion.getByOldCacheModel.notSupported"));
    }
    boolean isVectorDataset = layer.layer3DType.equals(Layer3DType.VectorLayer);

    // getConfig(null) supplies the config that roots the tile directory; vector layers use the
    // layout without a level segment.
    String config = getConfig(null).getAbsolutePath();
    String dataPath = getDataFileParentByIndex(param.dataName, param.xIndex, param.yIndex, param.level, config, oldCache, isVectorDataset);

    File dataDir = new File(dataPath);
    // A missing tile directory means no versions yet, so the default "0000" is returned instead of
    // throwing.
    if (!dataDir.exists()) {
      return DEFAULT_VERSION;
    }
    String xIndex = String.valueOf(param.xIndex);
    String yIndex = String.valueOf(param.yIndex);

    for (; xIndex.length() < 4; xIndex = "0" + xIndex) {
      ;
    }
    for (; yIndex.length() < 4; yIndex = "0" + yIndex) {
      ;
    }
    // The base name is row_col, each padded to four digits, e.g. y=12, x=5 gives "0012_0005",
    // matching getTileDataFileName.
    String baseName = (yIndex + "_" + xIndex).trim();
    return findLatestVersion(baseName, param.fileExtension, dataDir);
  }

  protected String getDataFileParentByIndex(String dataName, int xIndex, int yIndex, int level, String config,
                                            boolean oldCache, boolean isVectorDataset) throws RealspaceException {
    // The config must exist. The root is its parent, or its grandparent for ModelLayer, consistent
    // with getExtractedFile; oldCache is passed as the compact flag and isVectorDataset as
    // ignoreLevel.
    File configFile = new File(config);
    if (!configFile.exists()) {
      throw new RealspaceException(resource.getMessage("DATA_CONFIGFILE_NOTEXIST", dataName));
    }
    String path = configFile.getParent();
    if (Layer3DType.ModelLayer.equals(layer.layer3DType)) {
      path = configFile.getParentFile().getParent();
    }

    return AbstractDatasetRealspaceDataReader.getTileDataDirNameByIndex(xIndex, yIndex, level, path, oldCache, isVectorDataset);
  }

  @Override
  public PrjCoordSys getLayerPrj() {
    // Requires setDataset to have run; converts the dataset's coordinate system into the service
    // type.
    return CommontypesConversion.getPrjCoordSys(dataset.getPrjCoordSys());
  }
}
