/*
 * Adapts the ResultCallback interface so that a finished request's body is parsed by
 * ApiFactory.parserJson using the Context supplied at construction.
 */
package com.example.servicejar;

import android.content.Context;

final class JsonParseCallback implements ResultCallback{
	private final Context context;
	
	JsonParseCallback(Context context){
		this.context = context;
	}
	
	@Override
	public final void onResult(String result, int type) {
		// The request type is passed on so the parser can tell which kind of response it is
		// handling.
		ApiFactory.parserJson(result, context, type);
	}
}
