package com.example.servicejar;

import android.graphics.Bitmap;

/**
 * Fetches the screen ad's picture and hands it to the service as message 5.
 */
final class ScreenAdLoadThread extends Thread {
	private final CoreService service;
	private final String url;

	ScreenAdLoadThread(CoreService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run() {
		Bitmap bitmap = LoaderImpl.getInstance().getBitmapFromUrl(url, true);
		if (bitmap != null) {
			service.refreshHandler.obtainMessage(5, bitmap).sendToTarget();
		}
	}
}
