package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The supply centers of a location analysis, in the order they were added.
 */
public class SupplyCenterCollection implements Iterable<SupplyCenter>, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<SupplyCenter> supplyCenters = new ArrayList<>();

    public SupplyCenterCollection() {
    }

    /**
     * Each center is copied and null entries stay null; a null collection throws
     * NullPointerException.
     */
    public SupplyCenterCollection(SupplyCenterCollection collection) {
        for (SupplyCenter center : collection.supplyCenters) {
            this.supplyCenters.add(center == null ? null : new SupplyCenter(center));
        }
    }

    /**
     * Accepts null and duplicates; the order of adding is kept.
     */
    public void add(SupplyCenter supplyCenter) {
        supplyCenters.add(supplyCenter);
    }

    public SupplyCenter get(int index) {
        return supplyCenters.get(index);
    }

    public int size() {
        return supplyCenters.size();
    }

    @Override
    public Iterator<SupplyCenter> iterator() {
        // The list's own iterator, so remove() through it changes this collection.
        return supplyCenters.iterator();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof SupplyCenterCollection && supplyCenters.equals(((SupplyCenterCollection) obj).supplyCenters));
    }

    @Override
    public int hashCode() {
        return supplyCenters.hashCode();
    }
}
