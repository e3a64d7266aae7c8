/*
 * Holds the outcome of marking blank regions: region ids grouped as valid, invalid or unmarked,
 * the region geometries to include or exclude, and two flags saying whether all regions were
 * marked valid or invalid.
 */
package com.torrerio.services.components.commontypes;

public class BlankRegionMarkInfo {
    /**
    * 标记有效的区域对应的id集合
    */
    public String[] validRegionIds;

    /**
     * 标记无效的区域对应的id集合
     */
    public String[] invalidRegionIds;

    /**
     * 未标记的区域对应的id集合
     */
    public String[] noneRegionIds;

    /**
     * 是否全部标记过(标记有效)
     */
    public boolean markedAllValid;

    /**
     * 没有标记或者标记有效的区域坐标集合
     */
    public Geometry[] includedRegions;

    /**
     * 没有标记为有效的区域坐标集合
     */
    public Geometry[] excludedRegions;

    /**
     * 是否全部标记过(标记无效)。<br>
     *
     */
    public boolean markedAllInvalid;
}
