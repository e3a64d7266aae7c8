/*
 * Provides a selected-key handler that cancels every key it is given and reports it as handled,
 * through one shared instance.
 */
package com.torrerio.agent;

import com.torrerio.services.util.DefaultSelectedKeysHandler;

import java.nio.channels.SelectionKey;

class CancleHandler implements DefaultSelectedKeysHandler.SelectedKeyHandler {
    static final CancleHandler instance = new CancleHandler();

    @Override
    public boolean handle(SelectionKey key) {
        key.cancel();
        return true;
    }
}
