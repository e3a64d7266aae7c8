package com.torrerio.services.components;

import java.util.List;

/**
 * What the @GeneralComponent mark of a class says, kept by capability: the business component and
 * interface classes it serves and the marked class itself.
 */
public class GeneralComponentInfo {

    public String capability;

    /**
     * Public fields with no initial values: the lists stay null until they are filled.
     */
    public List<String> bizComponentClasses;

    public List<String> interfaceClasses;

    public Class<?> generalComponentClz;
}
