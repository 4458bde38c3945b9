/*
 * Performs one HTTP POST on its own thread, with a list of parameters, to the URL chosen by
 * ApiFactory.switchURL for the request type. A usable body is given to the ResultCallback together
 * with the type.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;

final class PostRequestThread extends Thread {
	private final Context context;
	private final int type;
	private final ArrayList params;
	private final ResultCallback callback;

	PostRequestThread(Context context, int type, ArrayList params,
			ResultCallback callback) {
		this.context = context;
		this.type = type;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public final void run() {
		String result;
		try {
			// An exception from the POST ends the thread before the result check, so onResult is
			// not reached.
			result = ApiClient.http_post(context, ApiFactory.switchURL(type),
					this.params);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				Message message = Message.obtain();
				message.arg1 = type;
				message.what = -1;
				message.obj = "err";
			}
			return;
		}
		// A null body and the literal "err" both end the thread here without calling onResult.
		if (result == null || (result != null && result.equals("err"))) {
			if (callback != null) {
				Message message = Message.obtain();
				message.arg1 = type;
				message.what = -1;
				message.obj = "err";
			}
			return;
		}

		// Unlike the GET thread, there is no null check here, so the constructor expects a
		// non-null callback.
		callback.onResult(result, this.type);
	}
}
