package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 指定查询数据时所使用的查询模式。 单值查询 NONE 0 快速查询 QUADTREE 1 快速按距离查询 KDTREEFIXEDRADIUS 2 快速按个数查询 KDTREEFIXEDCOUNT 3
 * @field 没有查询模式,即不采用快速查询的方式。
 * @field 快速查询模式。
 * @field 快速按距离查询。
 * @field 快速按个数查询。
 */

class SearchMode extends Enum {

    private static final long serialVersionUID = 1L;

    /**
     * These numbers are stored with each constant, so existing values must not be renumbered.
     */
    public static final SearchMode NONE = new SearchMode(0);
    public static final SearchMode QUADTREE = new SearchMode(1);
    public static final SearchMode KDTREEFIXEDRADIUS = new SearchMode(2);
    public static final SearchMode KDTREEFIXEDCOUNT = new SearchMode(3);

    /**
     * This constructor is public, so values other than the four constants can be created.
     */
    public SearchMode(int value) {
        super(value);
    }
}
