package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;

import java.util.List;

/**
 * 地址匹配组件，能够根据提供的地址名称进行地址匹配，并返回相关匹配结果数组。
 * <p>
 *     注意：其依赖于通过的 MapProvider 组件。
 * </p>
 */
public interface AddressMatch {

    /**
     * <p>
     *     其通过提供地址对地址进行匹配，并返回相关的匹配结果{@link AddressMatchResult}，
     * 如{@link AddressMatchResult#keyWord}, {@link AddressMatchResult#matchedAddress},
     * {@link AddressMatchResult#location}, {@link AddressMatchResult#imageUrl}
     * </p>
     *
     * @param keyword 进行地址匹配的关键字
     * @return 与所提供的“keyword”匹配的结果集合。
     */
    AddressMatchResult[] match(String keyword);

    /**
     * The places of an address (the REST geocoding resource calls it), found by the component's
     * address-match provider.
     */
    List<GeoAddress> geocoding(GeoCodingParam param);

    /**
     * The addresses near a place (the REST geodecoding resource calls it), found by the component's
     * address-match provider.
     */
    List<GeoAddress> geodecoding(GeoDecodingParam param);

    /**
     * Rebuilds the provider's address index (the management index-update resource calls it).
     */
    void updateIndex(IndexUpdateParameter param);

    boolean isUpdatingIndex();
}
