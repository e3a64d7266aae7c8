package com.torrerio.services.tilesource;

import java.io.File;

/**
 * A tileset stored as a UGC cache: its tiles are described by an .inf file and, two folders up,
 * the cache's .sci file.
 */
public interface UGCTileset {

    /**
     * A File names a path whether or not the file exists.
     */
    File getSCIConfigFile();

    File getInfConfigFile();
}
