package com.torrerio.services.util;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each key that a {@link SelectionKeyDispatcher} selects to the handler registered with its
 * channel. A handler that returns true is done with its key, which is then forgotten.
 */
public class DefaultSelectedKeysHandler implements SelectionKeyDispatcher.SelectedKeysHandler {

    /**
     * Handles one selected key; true when the key needs no more handling.
     */
    public static interface SelectedKeyHandler {
        boolean handle(SelectionKey key);
    }

    private final Selector selector;
    private final Map<SelectionKey, SelectedKeyHandler> handlers = new ConcurrentHashMap<SelectionKey, SelectedKeyHandler>();

    public DefaultSelectedKeysHandler(Selector selector) {
        this.selector = selector;
    }

    /**
     * Registers the channel with the selector for the given operations; the selector is woken so
     * that a select in progress takes the new key.
     */
    public SelectionKey register(SelectableChannel channel, int ops, Object attachment, SelectedKeyHandler handler)
            throws ClosedChannelException {
        SelectionKey key = channel.register(selector, ops, attachment);
        handlers.put(key, handler);
        // Wakes a select that began before the key existed, so the new key is watched without
        // waiting for another event.
        selector.wakeup();
        return key;
    }

    public void removeKey(SelectionKey key) {
        if (key != null) {
            // Only the handler is forgotten; the key stays registered and is cancelled when it is
            // next selected.
            handlers.remove(key);
        }
    }

    @Override
    public void onKeysSelected(Set<SelectionKey> keys) {
        for (Iterator<SelectionKey> iterator = keys.iterator(); iterator.hasNext();) {
            SelectionKey key = iterator.next();
            // Removed first, or the selector would report the key again on the next select even
            // after it was handled.
            iterator.remove();
            SelectedKeyHandler handler = handlers.get(key);
            // A key with no handler, e.g. one passed to removeKey, is cancelled so it is not
            // selected again.
            if (handler == null) {
                key.cancel();
                continue;
            }
            if (handler.handle(key)) {
                // The key itself stays registered unless the handler cancelled it.
                handlers.remove(key);
            }
        }
    }

    @Override
    public void onException(Throwable error) {
    }

    @Override
    public void onQuit() {
        // Keys stay registered; only the handlers are dropped.
        handlers.clear();
    }
}
