package com.torrerio.services.components.commontypes;

/**
 * A search of the request records: the keywords the records contain, the field they are ordered
 * by, and the paging and ordering of {@link SearchParameter}.
 */
public class RequestSearchParameter extends SearchParameter {

    private static final long serialVersionUID = 5630282957011367845L;

    /**
     * This field hides the keywords of SearchParameter. The two are separate fields, and which one
     * is read depends on the static type used.
     */
    public String[] keywords;

    public String orderField;

    public RequestSearchParameter() {
    }
}
