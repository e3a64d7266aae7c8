package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.rest.util.JsonConverter;

import org.json.JSONException;

/**
 * The transferLines parameter of a traffic transfer path request: a JSON array of the lines to
 * take (as a transfer solution lists them), read into TransferLine objects.
 */
public class TransferLinesParameter {
    /**
     * Callers check this flag; toCommonType answers null whenever parsing failed.
     */
    public boolean isInvalidValue = false;

    private TransferLine[] transferLines;

    /**
     * A null argument throws NullPointerException from trim; only JSONException is caught.
     */
    public TransferLinesParameter(String transferLines) {
        try {
            this.transferLines = new JsonConverter().to(transferLines.trim(), TransferLine[].class);
        } catch (JSONException e) {
            isInvalidValue = true;
        }
        // A text that parses to null is as invalid as one that throws.
        if (this.transferLines == null) {
            isInvalidValue = true;
        }
    }

    public TransferLine[] toCommonType() {
        return transferLines;
    }
}
