package com.torrerio.services.components.commontypes;

/**
 * 缓存空洞切片分析在一个区域内标识出来的存在空洞地图切片的情况。
 */
public class BlankRegionSummary {
    /**
     * 包含空洞的区域的总数。
     */
    public int total;

    /**
     * 被标记为重建缓存的空洞区域的数量。
     */
    public int markedReTile;

    /**
     * 被标记为不做处理的空洞区域的数量。
     */
    public int markedNormal;

    /**
     * 未标定类型的空洞区域的数量。
     */
    public int marking;

    /**
     * 缓存空洞切片分析在一个区域内标识出来的存在空洞地图切片的情况。
     */
    public BlankRegionSummary() {
    }

    /**
     * 根据给定参数，创建一个缓存空洞切片的摘要对象。
     *
     * @param total 包含空洞的区域的总数。
     * @param markedReTile 被标记为重建缓存的空洞区域的数量。
     * @param markedNormal 被标记为不做处理的空洞区域的数量。
     * @param marking 未标定类型的空洞区域的数量。
     */
    public BlankRegionSummary(int total, int markedReTile, int markedNormal, int marking) {
        // Counts are stored as given; nothing checks that markedReTile, markedNormal and marking
        // add up to total.
        this.total = total;
        this.markedReTile = markedReTile;
        this.markedNormal = markedNormal;
        this.marking = marking;
    }
}
