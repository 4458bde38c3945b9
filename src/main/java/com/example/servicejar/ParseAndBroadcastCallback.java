/*
 * Parses a finished request's body with ApiFactory.parserJson and then sends the
 * AUTOCAPACITYACTION_UPDATE broadcast, so that receivers are told about new data.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;

final class ParseAndBroadcastCallback implements ResultCallback {
	private final Context context;

	ParseAndBroadcastCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onResult(String result, int type) {
		ApiFactory.parserJson(result, context, type);
		// The broadcast is sent only after parserJson has returned, so receivers run after the
		// parsed data has been handled.
		context.sendBroadcast(new Intent(ApiFactory.AUTOCAPACITYACTION_UPDATE));
	}
}
