package com.torrerio.services.components.commontypes;

/**
 * Raised when a feature, dataset or other data item named by id does not exist.
 */
public class DataIdNotExistsException extends RuntimeException {

    /**
     * Unchecked, so methods throwing it need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public DataIdNotExistsException(String message) {
        super(message);
    }

    public DataIdNotExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
