package com.torrerio.services.util;

import com.torrerio.data.IDisposable;

/**
 * Releases the native engine objects given; nulls and objects that hold nothing to release are
 * skipped.
 */
public class UGODisposer {

    private UGODisposer() {
    }

    public static void dispose(Object... objects) {
        for (Object object : objects) {
            // Anything that is not IDisposable, null included, is passed over, so callers can pass
            // mixed or missing objects.
            if (object instanceof IDisposable) {
                ((IDisposable) object).dispose();
            }
        }
    }
}
