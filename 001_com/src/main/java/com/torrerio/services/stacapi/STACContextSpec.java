package com.torrerio.services.stacapi;

import java.io.Serializable;

/**
 * Context of a search answer: how many items matched and how many are returned.
 */
public class STACContextSpec implements Serializable {
    private static final long serialVersionUID = -1640716209797734575L;
    /**
     * Both counts default to 0, so a context that was never filled reports 0 matched and 0
     * returned.
     */
    private int matched;
    private int returned;

    public int getMatched() {
        return matched;
    }

    public void setMatched(int matched) {
        this.matched = matched;
    }

    public int getReturned() {
        return returned;
    }

    public void setReturned(int returned) {
        this.returned = returned;
    }
}
