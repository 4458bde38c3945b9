package com.example.servicejar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * The service's main-thread work: 1 and 3 glide the spirit, 2 checks the app in front, 4 loads
 * the screen ad, 5 shows its loaded picture.
 */
final class RefreshHandler extends Handler {
	private CoreService service;

	RefreshHandler(CoreService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 3:
			service.glide();
			break;
		case 2:
			service.checkForeground();
			break;
		case 4:
			service.loadScreenAd();
			break;
		case 5:
			service.showScreenAd((Bitmap) msg.obj);
			break;
		default:
			break;
		}
	}
}
