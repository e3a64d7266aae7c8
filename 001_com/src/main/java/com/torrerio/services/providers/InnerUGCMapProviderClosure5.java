/*
 * Loads the style JSON stored as styles/style.json under the map's output folder, found through
 * getMVTOutputPath(mapHashCode), as UTF-8 text. exist() reports whether that file is present.
 * get() and generateFailedValue both give null when the file is missing or cannot be read.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.MapParameter;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

  class InnerUGCMapProviderClosure5 extends InnerUGCMapProvider.MBStyleHelper<String> {
  InnerUGCMapProviderClosure5(InnerUGCMapProvider provider, MapParameter mapParameter) {
    provider.super(mapParameter);
  }

  private File getStyleFile() {
    File outputPath = getMVTOutputPath(mapHashCode);
    // join with no separator yields "styles/style.json", and java.io.File accepts '/' as a
    // separator on every platform.
    return new File(outputPath, StringUtils.join(new String[]{"styles", "/", "style.json"}));
  }

  @Override
  public boolean exist() {
    return this.getStyleFile().exists();
  }

  @Override
  public String get() {
    File styleFile = this.getStyleFile();
    if (styleFile.exists()) {
      try {
        String content = FileUtils.readFileToString(styleFile, "utf-8");
        return content;
      } catch (IOException e) {
        InnerUGCMapProvider.logger.debug("Read mbstyle json file failed, sprite path '" + styleFile.getAbsolutePath() + "'", e);

        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public String generateFailedValue() {
    return null;
  }
}
