package com.torrerio.services.providers;

import java.util.concurrent.FutureTask;

/**
 * The bounds check of one published map, run once by the background thread of
 * AsyncValidateMapBoundsContainer or by the first caller asking for that map; get() tells whether
 * the map is valid.
 */
class ValidateMapBoundsTask extends FutureTask<Boolean> {

	/**
	 * FutureTask runs the callable at most once, so later get() calls reuse its result.
	 */
	ValidateMapBoundsTask(ValidateMapBoundsCallable callable) {
		super(callable);
	}
}
