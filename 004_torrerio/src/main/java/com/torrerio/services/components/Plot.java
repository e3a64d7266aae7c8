/*
 * Declares plotting operations: listing symbol libraries by integer ID and fetching one, fetching
 * a graphic object, and saving, reading, deleting and paging SML files addressed by a string file
 * ID. Every method declares the checked PlotException.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.SMLInfo;
import com.torrerio.services.components.commontypes.SymbolLib;

import java.util.List;

public interface Plot {
    public int[] getSymbolLibIDs() throws PlotException;

    public SymbolLib getSymbolLib(int symbolLibId) throws PlotException;

    public GeoGraphicObject getGraphicObject(GetGraphicObjectParameter paramter)
            throws PlotException;

    /**
     * The object arrives as JSON text, and the replace flag is a boxed Boolean, so it may be null.
     */
    public boolean saveAsSMLFile(String geographicObjectJson, String fileName,
            Boolean isEntireReplaced) throws PlotException;

    public String getSMLFileContent(String fileId) throws PlotException;

    public Boolean deleteSMLFile(String fileId) throws PlotException;

    public byte[] getSMLFileBinary(String fileId) throws PlotException;

    public List<SMLInfo> getSMLInfos(int pageIndex, int pageSize) throws PlotException;
}
