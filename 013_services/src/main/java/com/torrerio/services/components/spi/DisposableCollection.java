package com.torrerio.services.components.spi;

import java.util.ArrayList;
import java.util.List;

/**
 * Resources released together: each one added is disposed, latest first, when the collection is.
 */
public class DisposableCollection implements Disposable {

    private final List<Disposable> disposables = new ArrayList<Disposable>();

    /**
     * Adds a resource and answers it, so a field can be built and registered in one expression.
     */
    public synchronized Disposable add(Disposable disposable) {
        disposables.add(disposable);
        return disposable;
    }

    @Override
    public synchronized void dispose() {
        // If one dispose throws, the earlier-added resources are not disposed and the list is not
        // cleared.
        for (int i = disposables.size() - 1; i >= 0; i--) {
            disposables.get(i).dispose();
        }
        // Cleared, so a second dispose does not release the same resources again.
        disposables.clear();
    }
}
