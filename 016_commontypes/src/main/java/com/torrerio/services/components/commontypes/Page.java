package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * One page of search results, with the total count of matching items.
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<T> content;

    public int currentPage;

    public int pageSize;

    public int total;

    public int totalPage;

    public SearchParameter searchParameter;

    public Page() {
    }

    /**
     * Sets totalPage from total and pageSize (the last page may be partly filled).
     */
    public void calculateTotalPage() {
        // Rounds up. For example, total 25 and pageSize 10 give (25 + 9) / 10 = 3 pages, and total
        // 0 gives 0. A pageSize of zero or less gives 0 and avoids dividing by zero.
        totalPage = pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize;
    }

    public void setSearchParameter(SearchParameter searchParameter) {
        this.searchParameter = searchParameter;
    }
}
