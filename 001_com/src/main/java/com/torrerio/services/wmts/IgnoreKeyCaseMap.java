/*
 * A String-to-String HashMap whose keys are upper-cased in put, get and containsKey, so "layers",
 * "Layers" and "LAYERS" reach the same entry. Other inherited methods, such as remove, see only
 * the stored upper-case keys.
 */
package com.torrerio.services.wmts;

import java.util.HashMap;
import java.util.Locale;

class IgnoreKeyCaseMap extends HashMap<String, String> {

    private static final long serialVersionUID = -2053815577838841853L;

    @Override
    public String put(String key, String value) {
        // Locale.ENGLISH keeps the upper-casing the same whatever the default locale is; for
        // example, "i" becomes "I" even under Turkish rules.
        key = key == null ? null : key.toUpperCase(Locale.ENGLISH);
        return super.put(key, value);
    }

    @Override
    public String get(Object key) {
        // Non-String keys are passed through unchanged, and a null key stays null, which HashMap
        // allows.
        key = key == null ? null : (key instanceof String ? ((String)key).toUpperCase(Locale.ENGLISH) : key);
        return super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        key = key == null ? null : (key instanceof String ? ((String)key).toUpperCase(Locale.ENGLISH) : key);
        return super.containsKey(key);
    }

}
