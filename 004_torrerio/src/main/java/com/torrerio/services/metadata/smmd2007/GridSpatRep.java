/*
 * Binds a GridSpatRep element that holds a gridOrder string, row and column counts, and four
 * BigDecimal values. JAXB reads and writes the fields directly and emits the seven children in
 * propOrder sequence. The accessors are plain field reads and writes with no range or null checks.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "gridOrder",
    "gridRows",
    "gridColumns",
    "leftUpLong",
    "leftUpLat",
    "leftUpX",
    "leftUpY"
})
@XmlRootElement(name = "GridSpatRep")
public class GridSpatRep implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String gridOrder;
    // This is a primitive int, so unlike the String and BigDecimal fields it can never be null:
    // JAXB always writes it, and a document that lacks gridRows reads back as 0.
    protected int gridRows;
    // Like gridRows, this is always written even when it was never set, in which case its value is
    // 0.
    protected int gridColumns;
    // BigDecimal keeps the exact decimal text from the XML, so a value such as 116.391 round-trips
    // without binary floating-point error; a null value omits the element.
    @XmlElement(required = true)
    protected BigDecimal leftUpLong;
    @XmlElement(required = true)
    protected BigDecimal leftUpLat;
    @XmlElement(required = true)
    protected BigDecimal leftUpX;
    @XmlElement(required = true)
    protected BigDecimal leftUpY;

    public String getGridOrder() {
        return this.gridOrder;
    }

    public void setGridOrder(String value) {
        this.gridOrder = value;
    }

    public int getGridRows() {
        return this.gridRows;
    }

    public void setGridRows(int value) {
        this.gridRows = value;
    }

    public int getGridColumns() {
        return this.gridColumns;
    }

    public void setGridColumns(int value) {
        this.gridColumns = value;
    }

    public BigDecimal getLeftUpLong() {
        return this.leftUpLong;
    }

    public void setLeftUpLong(BigDecimal value) {
        this.leftUpLong = value;
    }

    public BigDecimal getLeftUpLat() {
        return this.leftUpLat;
    }

    public void setLeftUpLat(BigDecimal value) {
        this.leftUpLat = value;
    }

    public BigDecimal getLeftUpX() {
        return this.leftUpX;
    }

    public void setLeftUpX(BigDecimal value) {
        this.leftUpX = value;
    }

    public BigDecimal getLeftUpY() {
        return this.leftUpY;
    }

    public void setLeftUpY(BigDecimal value) {
        this.leftUpY = value;
    }

}
