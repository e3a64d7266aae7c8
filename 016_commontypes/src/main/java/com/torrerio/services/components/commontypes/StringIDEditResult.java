package com.torrerio.services.components.commontypes;

/**
 * The result of an edit on a dataset whose features are known by text ids (the big-data and
 * blockchain providers): the ids of the edited features as text, "-1" for a feature not added.
 */
public class StringIDEditResult extends EditResult {
    private static final long serialVersionUID = 1L;

    /**
     * Text ids keep their own form; the array is held by reference, not copied.
     */
    public String[] stringIds;
}
