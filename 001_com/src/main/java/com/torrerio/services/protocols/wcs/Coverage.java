/*
 * Carries the metadata of one coverage, plus optional raw bytes, with a copy constructor and
 * equality over every field. The metadata covers identity, text, keywords, bounding boxes,
 * possible values, references, and supported formats and CRSs. The copy constructor deep-copies
 * the bounding boxes, references and possible values through each type's own copy constructor and
 * gives the copy new string lists. It shares the coverageData array and the wgs84BoundingBox
 * object with the source. Both equals and hashCode read all fourteen fields, so two coverages
 * match only when every field matches, list contents included.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Coverage {
    public String identifier;
    public String name;
    public String title;
    public String description;
    public List<String> keywords;
    public String type;
    /**
     * Unlike the other lists, this one starts empty rather than null, so boxes can be added to a
     * new Coverage at once.
     */
    public List<BoundingBox> boundingBoxList = new ArrayList<BoundingBox>();
    public BoundingBox wgs84BoundingBox;
    public PossibleValues values;
    public String noValue;
    public List<Reference> referenceList;
    public List<String> supportedFormatList;
    public List<String> supportedCRSList;
    /**
     * EqualsBuilder and HashCodeBuilder both treat a byte array by its contents, so two different
     * arrays holding the same bytes count as equal.
     */
    public byte[] coverageData;

    public Coverage() {
    }

    /**
     * Throws IllegalArgumentException on null.
     */
    public Coverage(Coverage obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
        this.identifier = obj.identifier;
        this.name = obj.name;
        this.title = obj.title;
        this.description = obj.description;
        this.type = obj.type;

        if (obj.boundingBoxList != null) {
            this.boundingBoxList = new ArrayList<>();
            // Each box goes through the BoundingBox copy constructor, so a null entry in the
            // source list makes it throw IllegalArgumentException.
            for (BoundingBox bbox : obj.boundingBoxList) {
                this.boundingBoxList.add(new BoundingBox(bbox));
            }
        } else {
            // This line is needed because the field initializer already made an empty list.
            // Without it, a null source list would come out as an empty list and the copy would
            // not equal its source.
            this.boundingBoxList = null;
        }

        if (obj.values != null) {
            this.values = new PossibleValues(obj.values);
        }

        this.noValue = obj.noValue;

        // The remaining lists start null, so a null source list simply leaves them null.
        if (obj.keywords != null) {
            this.keywords = new ArrayList<>();
            for (String string : obj.keywords) {
                this.keywords.add(string);
            }
        }

        if (obj.referenceList != null) {
            this.referenceList = new ArrayList<>();
            for (Reference ref : obj.referenceList) {
                this.referenceList.add(new Reference(ref));
            }
        }


        if (obj.supportedFormatList != null) {
            this.supportedFormatList = new ArrayList<>();
            for (String string : obj.supportedFormatList) {
                this.supportedFormatList.add(string);
            }
        }

        if (obj.supportedCRSList != null) {
            this.supportedCRSList = new ArrayList<>();
            for (String string : obj.supportedCRSList) {
                this.supportedCRSList.add(string);
            }
        }

        // The byte array and the WGS84 box are shared rather than copied, so changing either one
        // through the copy also changes the source.
        this.coverageData = obj.coverageData;
        this.wgs84BoundingBox = obj.wgs84BoundingBox;
    }

    public boolean equals(Object obj) {
        // Follows the same pattern as the other WCS types: first the identity check, then a
        // superclass check that is always true, then a comparison field by field.
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        return Coverage.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof Coverage)) {
            return false;
        }
        Coverage check = (Coverage) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.identifier;
        current = check.identifier;
        builder.append(value, current);
        value = this.name;
        current = check.name;
        builder.append(value, current);
        value = this.title;
        current = check.title;
        builder.append(value, current);
        value = this.description;
        current = check.description;
        builder.append(value, current);
        value = this.type;
        current = check.type;
        builder.append(value, current);
        value = this.boundingBoxList;
        current = check.boundingBoxList;
        // The comparison relies on List.equals, so box order matters and each BoundingBox is
        // compared with its own equals.
        builder.append(value, current);
        value = this.wgs84BoundingBox;
        current = check.wgs84BoundingBox;
        builder.append(value, current);
        value = this.referenceList;
        current = check.referenceList;
        builder.append(value, current);
        value = this.supportedFormatList;
        current = check.supportedFormatList;
        builder.append(value, current);
        value = this.supportedCRSList;
        current = check.supportedCRSList;
        builder.append(value, current);
        value = this.values;
        current = check.values;
        builder.append(value, current);
        value = this.noValue;
        current = check.noValue;
        builder.append(value, current);
        value = this.keywords;
        current = check.keywords;
        builder.append(value, current);
        // A single differing byte makes two coverages unequal even when all their metadata
        // matches.
        value = this.coverageData;
        current = check.coverageData;
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The fields match those in equals and
        // arrays hash by content, so equal coverages get equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder(11127, 11129);
        builder.append(this.identifier);
        builder.append(this.name);
        builder.append(this.title);
        builder.append(this.description);
        builder.append(this.type);
        builder.append(this.boundingBoxList);
        builder.append(this.wgs84BoundingBox);
        builder.append(this.referenceList);
        builder.append(this.supportedFormatList);
        builder.append(this.supportedCRSList);
        builder.append(this.values);
        builder.append(this.noValue);
        builder.append(this.keywords);
        builder.append(this.coverageData);
        return builder.toHashCode();
    }

}
