package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The description a saved plotting (SML) file carries, and the name it is saved under.
 */
public class SMLInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String SMLFileName;
    public String SMLName;
    public String SMLAuthor;
    public String SMLDepat;
    public String SMLDesc;
    public String SMLSeclevel;
    /**
     * Kept as plain text; no date format is checked here.
     */
    public String SMLTime;
}
