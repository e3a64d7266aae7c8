/*
 * Checked exception whose four constructors hand the message and cause, when given, straight to
 * Exception and add no state.
 */
package com.torrerio.services.components.commontypes;

/**
 * <p>
 * 影像、地形资源未找到时抛出
 * </p>
 */
public class RealspaceTileDataNotFonudException extends Exception {

    private static final long serialVersionUID = 742970257314745038L;

    public RealspaceTileDataNotFonudException() {
        super();
    }

    public RealspaceTileDataNotFonudException(String message) {
        super(message);
    }

    public RealspaceTileDataNotFonudException(String s, Throwable cause) {
        super(s, cause);
    }

    public RealspaceTileDataNotFonudException(Throwable t) {
        super(t);
    }
}
