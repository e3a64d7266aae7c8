package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a symbol library's tree: a symbol (library and code) and the nodes under it.
 */
public class SymbolLibNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public int libID;
    public int symbolCode;
    public String symbolName;
    public SymbolNodeType symbolNodeType;
    public GraphicObjectType symbolType;
    /**
     * Set apart from childNodes; nothing keeps the two in step, and childNodes may be null.
     */
    public int childNodeCount;
    public List<SymbolLibNode> childNodes;
}
