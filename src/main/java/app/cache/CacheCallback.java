/*
 * Contract for delivering one result with its handler, or a batch list keyed by cache keys.
 */
package app.cache;

import java.util.List;

import app.value.ResultHandler;

public interface CacheCallback {
	void onResult(Object object, ResultHandler handler);
	
    void onBatch(CacheKey batchId, int totalCount, List list, CacheKey token);
}
