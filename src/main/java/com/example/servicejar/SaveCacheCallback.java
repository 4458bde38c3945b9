/*
 * Stores a finished request's body under ApiFactory.TOPCACHE_KEY through ApiFactory.saveObject, so
 * a later reader can use the response without a new request.
 */
package com.example.servicejar;

import android.content.Context;

final class SaveCacheCallback implements ResultCallback{
	private final Context context;
	
	SaveCacheCallback(Context context){
		this.context = context;
	}
	
	@Override
	public final void onResult(String result, int type) {
		// The type argument is ignored, so every request that uses this callback writes to the
		// same key, and the last writer wins.
		ApiFactory.saveObject(result, ApiFactory.TOPCACHE_KEY, context);
	}
}
