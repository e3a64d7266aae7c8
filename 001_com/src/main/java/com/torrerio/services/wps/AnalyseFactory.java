/*
 * Maps a WPS operation name to an Analyse implementation, creating a new object on each call so no
 * analysis state is shared between requests.
 */
package com.torrerio.services.wps;

public class AnalyseFactory {
    /**
     * Matching ignores case, so "BUFFER" or "Buffer" both give a Buffer. A null name, an unknown
     * name, or one of the network and profile names in Constants falls through to null, which
     * callers must handle.
     */
    public Analyse getInstance(String operationName) {
        if (Constants.OP_BUFFER.equalsIgnoreCase(operationName)) {
            return new Buffer();
        } else if (Constants.OP_CLIP.equalsIgnoreCase(operationName)) {
            return new Clip();
        } else if (Constants.OP_INTERSECT.equalsIgnoreCase(operationName)) {
            return new Intersect();
        } else if (Constants.OP_ERASE.equalsIgnoreCase(operationName)) {
            return new Erase();
        } else if (Constants.OP_IDENTITY.equalsIgnoreCase(operationName)) {
            return new Identity();
        } else if (Constants.OP_UNION.equalsIgnoreCase(operationName)) {
            return new Union();
        } else if (Constants.OP_UPDATE.equalsIgnoreCase(operationName)) {
            return new Update();
        } else if (Constants.OP_XOR.equalsIgnoreCase(operationName)) {
            return new Xor();
        } else if (Constants.OP_EXTRACTISOLINE.equalsIgnoreCase(operationName)) {
            return new ExtractIsoline();
        } else if (Constants.OP_EXTRACTISOREGION.equalsIgnoreCase(operationName)) {
            return new ExtractIsoregion();
        }
        return null;
    }
}
