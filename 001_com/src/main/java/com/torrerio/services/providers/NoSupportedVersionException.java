/*
 * Checked exception that carries no state beyond its message and cause.
 */
package com.torrerio.services.providers;

/**
 * 没有支持的版本号。
 */
public class NoSupportedVersionException extends Exception {

    private static final long serialVersionUID = 3296982064032516028L;

}
