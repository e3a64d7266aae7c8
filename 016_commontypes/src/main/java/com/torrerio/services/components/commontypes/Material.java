/*
 * Describes a surface material for rendering: a name, four java.awt.Color components, a shininess
 * factor and a texture file path, all held as public fields. equals compares all seven fields,
 * nulls included, and hashCode mixes the same seven.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Material implements Serializable{

    public String name;
    public java.awt.Color ambient;
    public java.awt.Color diffuse;
    public java.awt.Color emission;
    public java.awt.Color specular;
    public double shininess;
    public String textureFile;

    @Override
	public boolean equals(Object object) {
        // instanceof is false for null, so this one test also handles a null argument.
        if (!(object instanceof Material)) {
            return false;
        }
        Material material = (Material) object;
        return new EqualsBuilder()
                .append(name, material.name)
                .append(ambient, material.ambient)
                .append(diffuse, material.diffuse)
                .append(emission, material.emission)
                .append(specular, material.specular)
                .append(shininess, material.shininess)
                .append(textureFile, material.textureFile)
                .isEquals();
    }

    @Override
	public int hashCode() {
        return new HashCodeBuilder(99, 101)
                .append(name)
                .append(ambient)
                .append(diffuse)
                .append(emission)
                .append(specular)
                .append(shininess)
                .append(textureFile)
                .hashCode();
    }
}
