/*
 * Describes a whole process: an id and text, plus lists of input, output and environment
 * descriptions. Equality walks into those lists, so it relies on the element classes' content
 * equality. List order matters because List.equals compares the lists position by position.
 */
package com.torrerio.services.rest.commontypes.description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Geoprocessing Process Description
 */
public class ProcessDescription implements Serializable {
    private static final long serialVersionUID = 3920375994985847420L;

    public String id;

    public String title;

    public String description;

    public List<InputDescription> inputs;

    public List<OutputDescription> outputs;

    public List<EnvDescription> environments;

    /**
     * Strings start empty, and the three lists start empty and mutable so callers can add entries.
     */
    public ProcessDescription() {
        id = StringUtils.EMPTY;
        title = StringUtils.EMPTY;
        description = StringUtils.EMPTY;
        inputs = new ArrayList<>();
        outputs = new ArrayList<>();
        environments = new ArrayList<>();
    }

    /**
     * Each list is a new ArrayList, so adding or removing entries in the copy leaves the source's
     * lists unchanged. The element objects themselves are shared, though, so editing an input's
     * fields through the copy changes the source too.
     */
    public ProcessDescription(ProcessDescription processDescription) {
        id = processDescription.id;
        title = processDescription.title;
        description = processDescription.description;
        inputs = new ArrayList<>();
        inputs.addAll(processDescription.inputs);
        outputs = new ArrayList<>();
        outputs.addAll(processDescription.outputs);
        environments = new ArrayList<>();
        environments.addAll(processDescription.environments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcessDescription that = (ProcessDescription) o;
        return id.equals(that.id) &&
               Objects.equals(title, that.title) &&
               Objects.equals(description, that.description) &&
               Objects.equals(inputs, that.inputs) &&
               Objects.equals(outputs, that.outputs) &&
               Objects.equals(environments, that.environments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, inputs, outputs, environments);
    }
}
