package com.example.servicejar;

import android.content.Context;

/**
 * Passes the raw response and its request type to ApiFactory.parserJson.
 */
final class JsonParseCallbackThird implements ResultCallback{
	private final Context context;
	
	JsonParseCallbackThird(Context context){
		this.context = context;
	}
	
	@Override
	public final void onResult(String result, int type) {
		ApiFactory.parserJson(result, context, type);
	}
}
