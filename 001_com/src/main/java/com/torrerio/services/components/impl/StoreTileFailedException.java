/*
 * Checked exception that wraps the underlying cause when storing a tile fails.
 */
package com.torrerio.services.components.impl;

/**
 * 存储瓦片错误异常
 */
public class StoreTileFailedException extends Exception{

    private static final long serialVersionUID = -6069469548589170362L;

    public StoreTileFailedException(Throwable t) {
        super(t);
    }
    
}
