/*
 * Serves one realspace cache tile located by level, row and column. It validates the request,
 * works out the tile's folder and file name inside the configured cache, extracts that file into a
 * local output directory and builds the result from the extracted file. Path building, extraction
 * and the layer, outPutDir and resource state all come from the base class. A separate quadkey
 * decoder turns a tile key string into x, y and level.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.io.File;

class GeneralStaticRealspaceDataReader extends AbstractStaticRealspaceReader {

  @Override public void init() {

  }

  class Info {
    public int x = 0;
    public int y = 0;
    public int level = 0;

    public Info() {
    }
  }

  /**
   * The parameter checks and the dataName check both throw before any path is built or any file is
   * extracted.
   */
  public RealspaceDataResult getDataByIndex(RealspaceDataParam realspaceParam) throws RealspaceException {
    // 参数合法性
    checkDataParam(realspaceParam);

    boolean isOldVersion = layer.oldCache;
    String cacheBaseFolder = layer.dataConfigPath;
    boolean isSlpkFormat = layer.layer3DType.equals(Layer3DType.VectorLayer);

    // 根据压缩包名（如：nj/*.s3m）解析切片所在文件夹名（如：nj_0/Layers），nj是0级
    String dataName = realspaceParam.dataName;
    // dataName is joined into both the cache path and the output path, so any segment equal to ..
    // is refused.
    if (hasParentSegment(dataName)) {
      throw new IllegalArgumentException("dataName");
    }
    String cacheFileFolder = getDataFileParentByIndex(dataName, realspaceParam.xIndex, realspaceParam.yIndex, realspaceParam.level, cacheBaseFolder,
        isOldVersion, isSlpkFormat);
    // 根据行列号、版本号解析 缓存文件名，如0_0.b3dm
    String dataFileName = getTileDataFileName(realspaceParam.xIndex, realspaceParam.yIndex, realspaceParam.dataVersion, realspaceParam.fileExtension,
        isOldVersion);
    String dataPath = cacheFileFolder + dataFileName;
    // 构建本地磁盘缓存目录 如 c://tmp/data/nj_6/
    String cacheDirDisk = outPutDir + File.separator + dataName;
    // 根据 行列号 构建单个数据在本地磁盘的缓存目录 可能如 c://tmp/data/nj_6/Layers （按实际拆分）
    String disDataPath = getTileDataDirNameByIndex(realspaceParam.xIndex, realspaceParam.yIndex, realspaceParam.level, cacheDirDisk, isOldVersion, isSlpkFormat);

    File outPutPath = extractCacheFile(dataPath, disDataPath, layer.cachePassword);
    return getDataResultByDataFile(outPutPath, dataName, realspaceParam.relativePath);
  }

  /**
   * Each character adds one bit per axis, highest bit first. By the bit tests, '3' gives (0,0),
   * '2' gives (1,0), '0' gives (0,1) and '1' gives (1,1). E.g. "21" gives level 1, x 3, y 1, and
   * an empty key gives level -1.
   */
  protected Info quadKeyToTileXY(String quadKey) {
    int tileX = 0;
    int tileY = 0;
    int levelOfDetail = quadKey.length() - 1;

    for (int i = levelOfDetail; i >= 0; i--) {
      int mask = 1 << i;
      char c = quadKey.charAt(levelOfDetail - i);
      if (hasBit(c, 2)) {
        if (!hasBit(c, 1)) {
          tileX |= mask;
        }
      } else {
        tileY |= mask;
        if (hasBit(c, 1)) {
          tileX |= mask;
        }
      }
    }
    Info info = new Info();
    info.x = tileX;
    info.y = tileY;
    info.level = levelOfDetail;
    return info;
  }

  private boolean hasBit(char c, int bit) {
    return (c & bit) != 0;
  }

  private static boolean hasParentSegment(String name) {
    if (name == null) {
      return false;
    }
    // Both slash kinds split segments and each segment is trimmed, so "nj/ ../x" and "nj\..\x" are
    // both caught.
    for (String segment : name.split("[/\\\\]")) {
      if ("..".equals(segment.trim())) {
        return true;
      }
    }
    return false;
  }

  private void checkDataParam(RealspaceDataParam realspaceParam) {
    insureArgumentNotNull(realspaceParam.fileExtension, "filePostfix");
    // Negative indices are rejected only for FINDBYINDEX requests, while the file extension is
    // required for every find type.
    if (DataFindType.FINDBYINDEX.equals(realspaceParam.dataFindType)) {
      if (realspaceParam.xIndex < 0) {
        throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "xIndex"));
      }
      if (realspaceParam.yIndex < 0) {
        throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "yIndex"));
      }
      if (realspaceParam.level < 0) {
        throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "level"));
      }
    }
  }

}
