package com.example.servicejar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Message 3 (AppTop.loadSuccess): the page has loaded, so the progress bar goes.
 */
final class TopHandler extends Handler {
	private TopActivity activity;

	TopHandler(TopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 3) {
			activity.progressBar.setVisibility(View.GONE);
		}
	}
}
