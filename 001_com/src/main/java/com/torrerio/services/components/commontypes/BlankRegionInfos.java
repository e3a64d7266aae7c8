package com.torrerio.services.components.commontypes;

/**
 * 缓存空洞切片分析之后得到的一个区域内所有级别的空洞信息。
 *
 */
public class BlankRegionInfos extends BlankRegionSummary {

    /**
     * 缓存空洞切片分析之后得到的一个区域内所有级别的空洞信息。
     */
    public BlankRegionInfo[] scaleInfos;
}
