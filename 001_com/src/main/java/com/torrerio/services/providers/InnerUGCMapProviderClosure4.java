/*
 * Reads the image of one sprite, the file spriteName + ".png" in the map's "sprites" output
 * folder, as raw bytes. get() returns null in three cases: the resolved file lies outside that
 * folder, the file is absent, or reading fails, and a failed read is logged at debug level.
 * generateFailedValue is also null.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.MapParameter;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

  class InnerUGCMapProviderClosure4 extends InnerUGCMapProvider.MBStyleHelper<byte[]> {
  final String spriteName;

  InnerUGCMapProviderClosure4(InnerUGCMapProvider provider, MapParameter mapParameter, String spriteName) {
    provider.super(mapParameter);
    this.spriteName = spriteName;
  }

  private File getSpritesDir() {
    File outputPath = getMVTOutputPath(mapHashCode);
    return new File(outputPath, "sprites");
  }

  @Override
  public boolean exist() {
    return this.getSpritesDir().exists();
  }

  @Override
  public byte[] get() {
    File spritesDir = this.getSpritesDir();
    File spriteFile = new File(spritesDir, this.spriteName + ".png");
    // The containment check runs before the existence check, so a name such as "../x" never reads
    // a PNG outside the sprites folder.
    if (isInsideDir(spritesDir, spriteFile) && spriteFile.exists()) {
      try {
        byte[] content = FileUtils.readFileToByteArray(spriteFile);
        return content;
      } catch (IOException e) {
        InnerUGCMapProvider.logger.debug("Read sprite pic file failed, sprite path '" + spriteFile.getAbsolutePath() + "'", e);

        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public byte[] generateFailedValue() {
    return null;
  }

  private static boolean isInsideDir(File dir, File file) {
    try {
      String basePath = dir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // Canonical paths resolve ".." and symbolic links. Adding the separator keeps a sibling such
      // as "sprites2" from passing a bare "sprites" prefix test. An IOException while resolving
      // counts as outside.
      return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    } catch (IOException e) {
      return false;
    }
  }
}
