/*
 * Performs one HTTP GET on its own thread and hands the response body to a ResultCallback. The
 * request type picks the base URL through ApiFactory.switchURL, and ApiClient.makeURL joins the
 * params map onto it. The same type value is passed to onResult, so one callback class can handle
 * several request kinds.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Message;

import java.util.Map;

final class GetRequestThread extends Thread {
	private final Context context;
	private final int type;
	private final Map params;
	private final ResultCallback callback;
	
	GetRequestThread(Context context, int type, Map params,ResultCallback callback){
		this.context = context;
		this.type = type;
		this.params = params;
		this.callback = callback;
	}
	
	@Override
	public final void run(){
		String result = null;
		try {
			// Any exception from building the URL or from the request itself ends the thread here
			// without reaching onResult.
			result = ApiClient.http_get(context,
					ApiClient.makeURL(ApiFactory.switchURL(type), params));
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
		
		// The literal "err" is treated the same as a missing body, so neither reaches the
		// callback.
		if (result == null || (result != null && result.equals("err"))) {
			if (callback != null) {
				Message message = Message.obtain();
				message.arg1 = type;
				message.what = -1;
				message.obj = "err";
			}
			return;
		}

		// The callback is optional: a null callback makes the request fire-and-forget.
		if (callback != null){
			callback.onResult(result, type);
		}
	}
	
}
