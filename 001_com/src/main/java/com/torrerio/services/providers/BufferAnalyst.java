/*
 * Package-private wrapper that hands buffer creation to the static createBuffer methods of the
 * spatial analyst library, one method for a whole dataset and one for a recordset. The results are
 * written into resultDataset.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Recordset;

class BufferAnalyst {

	public BufferAnalyst() {
	}

	public boolean createBuffer(DatasetVector sourceDataset, DatasetVector resultDataset, BufferAnalystParameter bufferAnalystParameter, boolean isUnion, boolean isAttributeRetained) {
		// The fully qualified name is needed because this class's own simple name BufferAnalyst
		// shadows the library class.
		return com.torrerio.analyst.spatialanalyst.BufferAnalyst.createBuffer(sourceDataset, resultDataset, bufferAnalystParameter, isUnion, isAttributeRetained);
	}

	boolean createBufferFromRecordset(Recordset sourceRecordset, DatasetVector resultDataset, BufferAnalystParameter bufferAnalystParameter, boolean bUnion, boolean bAttributeRetained) {
		return com.torrerio.analyst.spatialanalyst.BufferAnalyst.createBuffer(sourceRecordset, resultDataset, bufferAnalystParameter, bUnion, bAttributeRetained);
	}

}
