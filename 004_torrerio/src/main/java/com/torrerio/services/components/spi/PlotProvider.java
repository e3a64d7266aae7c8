package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.SMLInfo;
import com.torrerio.services.components.commontypes.SymbolLib;

import java.util.List;

/**
 * What a plotting service's provider does: read its symbol libraries, make graphic objects from
 * their symbols, and keep plotting (SML) files.
 */
public interface PlotProvider {
    int[] getSymbolLibIDs();

    SymbolLib getSymbolLib(int libID);

    GeoGraphicObject getGraphicObject(GetGraphicObjectParameter getGOParameters);

    /**
     * isCover is a boxed Boolean, so callers may pass null as well as true or false.
     */
    boolean saveAsSMLFile(String smlContent, String smlFileName, Boolean isCover);

    String getSMLFileContent(String smlFileName);

    Boolean deleteSMLFile(String smlFileName);

    byte[] getSMLFileBinary(String smlFileName);

    /**
     * start and count select which range of the SML infos is returned.
     */
    List<SMLInfo> getSMLInfos(int start, int count);
}
