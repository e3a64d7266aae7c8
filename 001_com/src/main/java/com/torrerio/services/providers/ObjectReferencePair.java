/*
 * Pairs an object with the references held on it, so callers can count remaining holders. add
 * ignores a reference already present, remove drops one, and refSize reports how many remain. All
 * three take the same lock.
 */
package com.torrerio.services.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ObjectReferencePair<O, R> {
    public O obj;
    public List<R> referenceList = new ArrayList<>();
    /**
     * Only the three methods below take this lock; referenceList itself is public.
     */
    private ReentrantLock lock = new ReentrantLock();
    public ObjectReferencePair(O o) {
        this.obj = o;
    }

    /**
     * The first reference goes through add, so a null reference is stored like any other.
     */
    public ObjectReferencePair(O o, R r) {
        this.obj = o;
        add(r);
    }

    public boolean add(R r) {
        lock.lock();
        try {
            for ( int i = 0; i < referenceList.size(); i++ ) {
                // Identity comparison, so two equal but distinct objects both count as references.
                if ( r == referenceList.get(i) ) { return false; }
            }
            return referenceList.add(r);
        } finally {
            lock.unlock();
        }
    }

    public void remove(R r) {
        lock.lock();
        try {
            // Removes only the first identical entry; a reference not present leaves the list
            // unchanged.
            for ( int i = 0; i < referenceList.size(); i++ ) {
                if ( r == referenceList.get(i) ) {
                    referenceList.remove(i);
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public int refSize() {
        lock.lock();
        try {
            return referenceList.size();
        } finally {
            lock.unlock();
        }
    }
}
