package com.torrerio.services.stacapi;

import java.util.List;
import java.util.Objects;

/**
 * A STAC catalog: the landing page of the image service (id, title, description, links and the
 * conformance classes).
 */
public class STACCatalogSpec extends STACBaseSpec {
    private static final long serialVersionUID = 8093136787003563458L;
    private String id;//required
    private String title;
    private String description;//required
    private List<String> conformsTo;

    public STACCatalogSpec() {

    }

    public String getType() {
        // Fixed, with no field or setter, so a catalog's type cannot be set. Subclasses override
        // it, and equals leaves it out because the class check already covers it.
        return "Catalog";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getConformsTo() {
        return conformsTo;
    }

    public void setConformsTo(List<String> conformsTo) {
        this.conformsTo = conformsTo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check keeps a catalog from equaling a collection with the same fields.
        // The parent's equality must hold as well.
        if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            return false;
        }
        STACCatalogSpec that = (STACCatalogSpec) o;
        return Objects.equals(id, that.id) && Objects.equals(title, that.title)
                && Objects.equals(description, that.description) && Objects.equals(conformsTo, that.conformsTo);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, with the parent's hash included. Keep the two
        // in step when a field is added.
        return Objects.hash(super.hashCode(), id, title, description, conformsTo);
    }
}
