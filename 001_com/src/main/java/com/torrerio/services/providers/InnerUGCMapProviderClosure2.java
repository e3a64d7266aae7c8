/*
 * Lists the sprite names in the map's "sprites" output folder, where the folder path comes from
 * getMVTOutputPath(mapHashCode) in the helper base class. Every regular file whose name ends in
 * ".json" contributes its name without the last extension, and generateFailedValue supplies an
 * empty array.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.MapParameter;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

  class InnerUGCMapProviderClosure2 extends InnerUGCMapProvider.MBStyleHelper<String[]> {
  InnerUGCMapProviderClosure2(InnerUGCMapProvider provider, MapParameter mapParameter) {
    provider.super(mapParameter);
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
  public String[] get() {
    File spritesDir = this.getSpritesDir();
    // listFiles gives null when the folder is missing or unreadable, so get() relies on exist()
    // having been true first.
    File[] files = spritesDir.listFiles();
    List spriteNames = Lists.newArrayList();
    File[] fileArray = files;
    int count = files.length;

    for(int i = 0; i < count; ++i) {
      File file = fileArray[i];
      if (file != null && !file.isDirectory()) {
        String fileName = file.getName();
        if (StringUtils.endsWith(fileName, ".json")) {
          // Only the last extension is cut, e.g. "basic.json" gives "basic" and "a.b.json" gives
          // "a.b".
          String spriteName = StringUtils.substringBeforeLast(fileName, ".");
          spriteNames.add(spriteName);
        }
      }
    }

    return (String[])spriteNames.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
  }

  @Override
  public String[] generateFailedValue() {
    return ArrayUtils.EMPTY_STRING_ARRAY;
  }
}
