/*
 * Static lookups that fetch a stored analysis result by repository name and id and turn it into a
 * return value or an exception. A stored IllegalStateException or IllegalArgumentException is
 * rethrown as is. A stored result with succeed false becomes an HTTP 400 carrying its message. An
 * object of any other type yields null.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;

public final class SpatialAnalystRepository {

    private SpatialAnalystRepository() {
    }

    public static DatasetSpatialAnalystResult getDatasetResult(String respositoryName, String id) {
        Object object = TempObjRepository.getInstance().getArithResult(respositoryName, id);

        // Null means nothing is stored under this id. This check returns early, although
        // rethrowIfError would also pass null through.
        if (object == null) {
            return null;
        }

        rethrowIfError(object);

        if (object instanceof DatasetSpatialAnalystResult) {
            DatasetSpatialAnalystResult result = (DatasetSpatialAnalystResult)object;
            if (result.succeed) {
                return result;
            } else {
                throw new HttpException(400, result.message);
            }
        }

        return null;
    }

    /**
     * Only these two exception types are rethrown. Any other stored exception falls through to the
     * instanceof check and ends as a null return.
     */
    private static void rethrowIfError(Object object) {
        if (object instanceof IllegalStateException) {
            throw (IllegalStateException)object;
        } else if (object instanceof IllegalArgumentException) {
            throw (IllegalArgumentException)object;
        }
    }

    public static GeometrySpatialAnalystResult getGeometryResult(String respositoryName, String id) {
        Object object = TempObjRepository.getInstance().getArithResult(respositoryName, id);

        // Unlike getDatasetResult there is no early null check. A null object fails both
        // instanceof tests, so null is still returned.
        rethrowIfError(object);

        if (object instanceof GeometrySpatialAnalystResult) {
            GeometrySpatialAnalystResult result = (GeometrySpatialAnalystResult)object;
            if (result.succeed) {
                return result;
            } else {
                throw new HttpException(400, result.message);
            }
        }

        return null;
    }

}
