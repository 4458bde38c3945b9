package com.example.servicejar;

import android.view.View;

/**
 * A tap on the screen ad downloads its app.
 */
final class ScreenAdClickListener implements View.OnClickListener {
	private CoreService service;

	ScreenAdClickListener(CoreService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		service.onScreenAdClicked();
	}
}
