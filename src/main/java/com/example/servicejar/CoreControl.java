package com.example.servicejar;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the promotion service.
 */
public class CoreControl {
	private Context context;

	public CoreControl(Context context) {
		this.context = context;
	}

	public void start() {
		context.startService(new Intent(context, CoreService.class));
	}
}
