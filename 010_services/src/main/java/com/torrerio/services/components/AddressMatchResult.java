package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Point2D;

/**
 * 表示地址匹配的返回结果信息，主要包括地址匹配的整体情况，其中包括整体的匹配或是部分匹配情况。
 * 主要的信息有： 1.关键字{@link #keyWord},2.地理位置{@link #location},3. 匹配到的地址情况{@link #matchedAddress},4. 地址匹配图示的图像 URL {@link #imageUrl}
 */
public class AddressMatchResult {

    /**
     * 表示该地址匹配结果时传入的关键字。
     */
    public String keyWord;

    /**
     * 表示地址匹配结果的地理位置信息。
     */
    public Point2D location;

    /**
     * 表示匹配到的地址信息，通过地址名称加以表示。
     */
    public String matchedAddress;

    /**
     * 表示地址匹配结果的图形描述信息，即地址所标示的图片。
     */
    public String imageUrl;

}
