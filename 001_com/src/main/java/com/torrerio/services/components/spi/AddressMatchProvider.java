package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;

import java.util.List;

/**
 * An address-match provider: finds the places of an address (geocoding) and the addresses near a
 * place (reverse geocoding), over its own address index.
 */
public interface AddressMatchProvider {

    List<GeoAddress> geocoding(GeoCodingParam param);

    List<GeoAddress> geodecoding(GeoDecodingParam param);

    /**
     * Returns nothing; isUpdatingIndex is the only call shown here that tells whether an update is
     * still under way.
     */
    void updateIndex(IndexUpdateParameter param);

    boolean isUpdatingIndex();

    String getUid();
}
