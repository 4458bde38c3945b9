package com.example.servicejar;

import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.example.servicejar.push.PushManager;

import java.util.Map;

/**
 * Hands the portal's updates and the pages' requests to the service.
 */
final class CoreReceiver extends BroadcastReceiver {
	private CoreService service;

	CoreReceiver(CoreService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ApiFactory.ON_OFF_UPDATE.equals(action)) {
			service.installShortcuts();
			PushManager.getInstance(service).displayAd();
			service.updateFloating();
		} else if (ApiFactory.SHOW_FLOATING.equals(action)) {
			service.updateFloating();
		} else if (ApiFactory.TABLE_DATA_UPDATE.equals(action)) {
			service.updateTable();
		} else if (ApiFactory.AUTOCAPACITYACTION_UPDATE.equals(action)) {
			service.autoMap = (Map) ApiFactory.readObject(ApiFactory.AUTO_KEY, service);
			service.updateFloating();
		} else if (ApiFactory.AUTOCAPACITYACTION_ADD.equals(action)) {
			service.addAutoCapacity(intent.getStringExtra("packageName"), intent.getStringExtra("channelId"),
					intent.getStringExtra("cid"));
		}
	}
}
