package com.torrerio.services.components.commontypes;

/**
 * 标绘符号库中节点的类型，与引擎的节点类型同名。
 */
public enum SymbolNodeType {
    /**
     * 符号库的根节点。
     */
    ROOT,
    /**
     * 符号分组节点。
     */
    GROUP,
    /**
     * 符号节点。
     */
    SYMBOL
}
