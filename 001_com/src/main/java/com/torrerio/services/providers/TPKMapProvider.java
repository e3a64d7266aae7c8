/*
 * Serves tiles from a tile package file by opening it as a zip file system and handing its root
 * directory to the inherited cache base class. getRootPath resolves the package path and opens or
 * reuses the zip file system. getCompactTileStream reads compact tiles through the inherited
 * reader with the cache's packet size, and dispose closes the file system. getMapName falls back
 * to the package file name, which depends on getRootPath having set packagePath first.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class TPKMapProvider extends ArcGISCacheV1ProviderBase {

  public TPKMapProvider(TPKMapProviderSetting setting) {
    super(setting);
  }

  @Override
  protected TiledMapProviderBase.TileDataConverter newDefaultTileDataConverter(MapProviderSetting setting) {
    // Only a TPKMapProviderSetting carries the replaceTRNS flag; any other setting type gets a
    // converter with it off.
    if (setting instanceof TPKMapProviderSetting) {
      return new ArcGISCacheProviderBase.DefaultTileDataConverter(((TPKMapProviderSetting) setting).isReplaceTRNS());
    }
    return new ArcGISCacheProviderBase.DefaultTileDataConverter(false);
  }

  public TPKMapProvider() {
    super();
  }

  private FileSystem fileSystem;
  private boolean tmpFile;
  private String packagePath;

  @Override
  public Path getRootPath() {
    // An already set root path is returned without reopening the package.
    if (this.rootPath != null) {
      return this.rootPath;
    }
    // get root path
    TPKMapProviderSetting mapProviderSetting = (TPKMapProviderSetting) getMapProviderSetting();
    String tpk = mapProviderSetting.getTilePackagePath();
    if (StringUtils.isBlank(tpk)) {
      return null;
    }

    tmpFile = mapProviderSetting.isTmpFile();

    // Backslashes become forward slashes to suit the URI and the name extraction in getMapName;
    // for example, C:\tiles\world.tpk becomes C:/tiles/world.tpk.
    packagePath = Tool.getApplicationPath(mapProviderSetting.getTilePackagePath()).replaceAll("\\\\", "/");
    try {
      // the tile package is read as a zip file system
      URI zipUri = new URI("jar:" + new File(packagePath).toURI());
      fileSystem = openFileSystem(zipUri);
      // A zip file system has a single root, so the first root directory is the package root.
      return fileSystem.getRootDirectories().iterator().next();
    } catch (URISyntaxException e) {
      LogUtil.logException(logger, e);
    } catch (IOException e) {
      LogUtil.logException(logger, e);
    }
    return null;
  }

  @Override
  protected InputStream getCompactTileStream(int z, int y, int x) {
    try {
      return this.cacheV1Reader.getCompactTileStream(z, y, x, metaData.cacheStorageInfo.packetSize, tmpFile);
    } catch (IOException e) {
      LogUtil.logException(logger, e);
      return null;
    }
  }

  private FileSystem openFileSystem(URI zipUri) throws IOException {
    FileSystem fs;
    final Map<String, String> env = new HashMap<String, String>();
    env.put("encoding", "utf-8");

    try {
      // An already open file system for this URI is reused; a new one is created with UTF-8 entry
      // names only when none exists.
      fs = FileSystems.getFileSystem(zipUri);
    } catch (FileSystemNotFoundException ex) {
      LogUtil.logException(logger, ex);
      fs = FileSystems.newFileSystem(zipUri, env);
    }
    return fs;
  }

  @Override
  public void dispose() {
    super.dispose();
    IOUtils.closeQuietly(fileSystem);
  }

  @Override
  public String getMapName() {
    if (StringUtils.isNoneBlank(mapName)) {
      return mapName;
    }
    // Takes the text between the last slash and the last dot, so /data/world.tpk yields world.
    return packagePath.substring(packagePath.lastIndexOf('/') + 1, packagePath.lastIndexOf('.'));
  }

  @Override
  protected String[] getDefaultCachePath() {
    // Candidate layer folders inside the package, listed with and without the v101 prefix and in
    // two spellings of the folder name.
    return new String[] {"v101/Layers", "v101/图层", "Layers", "图层"};
  }


}
