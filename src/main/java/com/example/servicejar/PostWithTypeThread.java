/*
 * Performs one HTTP POST with a map of parameters and an explicit timeout on its own thread, then
 * hands a usable body to the ResultCallback. The request type picks the URL through
 * ApiFactory.switchURL and is also passed back to onResult. Exceptions, null bodies and the "err"
 * literal all end the thread early.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Message;

import java.util.Map;

final class PostWithTypeThread extends Thread {
	private final Context context;
	private final int type;
	private final Map params;
	/**
	 * The timeout is forwarded unchanged to ApiClient.http_post, and its unit is whatever that
	 * method expects.
	 */
	private final int timeout;
	private final ResultCallback callback;
	
	PostWithTypeThread(Context context, int type, Map params,int timeout, ResultCallback callback){
		this.context = context;
		this.type = type;
		this.params = params;
		this.timeout = timeout;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		String result ;
		try {
			result = ApiClient.http_post(context,
					ApiFactory.switchURL(type), params,this.timeout);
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
		
		// This covers both a null body and the "err" marker string.
		if (result == null || (result != null && result.equals("err"))) {
			if (callback != null) {
				Message message = Message.obtain();
				message.arg1 = type;
				message.what = -1;
				message.obj = "err";
			}
			return;
		}
		
		// The callback is dereferenced without a null check, so callers must supply one.
		this.callback.onResult(result, type);
	}
}
