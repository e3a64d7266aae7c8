package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * A plotting symbol library: its description, how many symbols (dot and algorithm symbols) it
 * holds, where its symbol icons are, and the tree of its symbols.
 */
public class SymbolLib implements Serializable {
    private static final long serialVersionUID = 1L;

    public int libID;
    public String symbolLibName;
    /**
     * The three counts and the tree are set independently; nothing here keeps them consistent.
     */
    public int symbolCount;
    public int dotCount;
    public int algoCount;
    public String classFication;
    public String creator;
    public String createTime;
    public String modifyTime;
    public String version;
    public String rootSymbolIconUrl;
    public SymbolLibNode rootSymbolLibNode;
}
