package com.torrerio.services.ogc.filter;

/**
 * A literal value of a filter expression.
 */
public class Literal extends Filter {

    private static final long serialVersionUID = 1L;

    private String value;

    /**
     * Holds the raw text. FilterParser decides whether to quote it from the compared property's
     * type.
     */
    public Literal(String value) {
        super("Literal", 0);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Literal;
    }
}
