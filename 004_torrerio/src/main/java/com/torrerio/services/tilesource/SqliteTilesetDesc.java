/*
 * Describes a tileset kept in one file by adding a public file path to the inherited tileset
 * description. Two descriptions are equal only when the superclass equals holds and the file path
 * and name also match. hashCode mixes just the file path and name.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SqliteTilesetDesc extends TilesetDesc {

    public String filePath;

    public SqliteTilesetDesc() {
    }

    public SqliteTilesetDesc(SqliteTilesetDesc sqliteTilesetDesc) {
        // Java requires super(...) first, so a null argument reaches the TilesetDesc constructor
        // before the check below.
        super(sqliteTilesetDesc);
        
        if (sqliteTilesetDesc == null) {
            throw new IllegalArgumentException();
        }
        
        this.filePath = sqliteTilesetDesc.filePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is TilesetDesc, so this is false and super.equals always takes
        // part.
        boolean isExtendObject = SqliteTilesetDesc.class.getSuperclass().equals(Object.class);
        return isExtendObject || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof SqliteTilesetDesc)) {
            return false;
        }

        SqliteTilesetDesc other = (SqliteTilesetDesc) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.filePath, other.filePath);
        // name is inherited, yet it is compared here alongside the file path.
        eb.append(this.name, other.name);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hc = new HashCodeBuilder(120000013, 120000015);
        hc.append(this.filePath);
        hc.append(this.name);
        return hc.toHashCode();
    }
}
