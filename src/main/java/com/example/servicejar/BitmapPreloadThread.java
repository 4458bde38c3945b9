/*
 * Runs one background fetch of a bitmap from a URL through the shared LoaderImpl instance, so the
 * caller's thread is not blocked. The URL and Context are fixed at construction, and start() runs
 * the fetch once on the new thread.
 */
package com.example.servicejar;

import android.content.Context;

final class BitmapPreloadThread extends Thread {
	private final String url;
	private final Context context;

	BitmapPreloadThread(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public final void run() {
		// The returned bitmap is not kept here, so any benefit of this thread comes from whatever
		// the loader does with the fetched image.
		LoaderImpl.getInstance().getBitmapFromUrl(this.url, this.context);
	}
}
