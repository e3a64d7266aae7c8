/*
 * Checked exception for scene tile data that could not be found; its four constructors forward to
 * the matching Exception constructors for a message, a cause, both or neither.
 */
package com.torrerio.services.components.commontypes;

/**
 * 定义了查找场景瓦片数据时，数据无法找到而产生的异常。</br> 该异常除了继承 <code>Exception</code> 的属性和方法外，没有额外属性和方法。
 */
public class RealspaceTileDataNotFonudException extends Exception {

    private static final long serialVersionUID = 742970257314745038L;

    public RealspaceTileDataNotFonudException() {
        super();
    }

    public RealspaceTileDataNotFonudException(String message) {
        super(message);
    }

    public RealspaceTileDataNotFonudException(String message, Throwable cause) {
        super(message, cause);
    }

    public RealspaceTileDataNotFonudException(Throwable cause) {
        super(cause);
    }
}
