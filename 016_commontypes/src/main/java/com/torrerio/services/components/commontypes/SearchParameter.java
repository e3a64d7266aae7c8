package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Paging and ordering of a search. Pages are counted from 1.
 */
public class SearchParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum OrderType {
        ASC,
        DESC
    }

    public int currentPage = 1;

    public int pageSize = 10;

    public OrderType orderType = OrderType.ASC;

    /**
     * 查询关键字
     */
    public String[] keywords;

    public SearchParameter() {
    }
}
