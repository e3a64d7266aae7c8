package com.torrerio.services.util;

import java.util.concurrent.Callable;

/**
 * Runs several steps as if each were in the finally block of the one before: every step runs even
 * when an earlier one throws, and the first failure is thrown once all have run.
 */
public class FinallyCallUtil {

    private FinallyCallUtil() {
    }

    public static void call(Callable<?>... calls) {
        RuntimeException first = null;
        for (Callable<?> call : calls) {
            // Errors are not caught, so one Error ends the run at once.
            try {
                // Null steps are skipped.
                if (call != null) {
                    call.call();
                }
            } catch (RuntimeException e) {
                // Later failures are dropped; only the first one is thrown.
                first = first == null ? e : first;
            } catch (Exception e) {
                // Checked exceptions are wrapped so that call need declare none.
                first = first == null ? new IllegalStateException(e) : first;
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
