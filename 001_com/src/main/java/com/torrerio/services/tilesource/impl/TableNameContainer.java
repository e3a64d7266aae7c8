/*
 * Builds per-tileset table names by joining a fixed prefix, an underscore and the tileset name
 * with its hyphens turned into underscores. getTilesetName reverses this for metadata-info tables
 * by taking the text after the prefix and turning underscores back into hyphens.
 */
package com.torrerio.services.tilesource.impl;

import org.apache.commons.lang3.StringUtils;

/**
 * 管理数据库的表名
 */
class TableNameContainer {
    private static final String UNDERSCORE = "_";
    private static final String HYPHEN = "-";
    private static final String META_DATA_INFOS_PREFIX = "metadataInfos";
    private static final String TILES_PREFIX = "tiles";
    private static final String IMAGES_PREFIX = "images";

    /**
     * For "city-map" this gives "metadataInfos_city_map". A null name becomes null after
     * replacement, which StringBuilder appends as "null".
     */
    public static String getMetaDataInfosTableName(String tilesetName) {
        return joinNames(META_DATA_INFOS_PREFIX, UNDERSCORE, hyphenToUnderscore(tilesetName));
    }

    public static String getTilesTableName(String tilesetName) {
        return joinNames(TILES_PREFIX, UNDERSCORE, hyphenToUnderscore(tilesetName));
    }

    public static String getImagesTableName(String tilesetName) {
        return joinNames(IMAGES_PREFIX, UNDERSCORE, hyphenToUnderscore(tilesetName));
    }

    /**
     * The prefix "metadataInfos_" that marks metadata-info table names.
     */
    public static String getMetaDataInfosTableFlag() {
        return joinNames(META_DATA_INFOS_PREFIX, UNDERSCORE);
    }

    /**
     * "metadataInfos_my_set" gives "my-set". Underscores that were in the tileset name also become
     * hyphens, so "a_b" and "a-b" share one table name. A name without the prefix yields "".
     */
    public static String getTilesetName(String metaDataInfosTableName) {
        String name = StringUtils.substringAfter(metaDataInfosTableName, getMetaDataInfosTableFlag());
        return underscoreToHyphen(name);
    }

    private static String hyphenToUnderscore(String name) {
        return StringUtils.replace(name, HYPHEN, UNDERSCORE);
    }

    /**
     * Returns null for null input, otherwise a new array with each name converted.
     */
    private static String[] underscoreToHyphenAll(String[] names) {
        if (names == null) {
            return null;
        }
        String[] tilesetName = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            tilesetName[i] = underscoreToHyphen(names[i]);
        }
        return tilesetName;
    }

    private static String underscoreToHyphen(String name) {
        return StringUtils.replace(name, UNDERSCORE, HYPHEN);
    }

    /**
     * Plain concatenation without separators; the callers pass the underscore as its own element.
     */
    private static String joinNames(String... names) {
        final StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(name);
        }
        return builder.toString();
    }

}
