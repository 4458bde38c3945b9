/*
 * Reacts to a tap on the service's floating button. With a network it hides the floating view,
 * opens TopActivity for type 0 or ApplyActivity for type 1 with the service's current package
 * (type 0 also passes the category key and id), then reports the click through service.tongji.
 * Without a network it only shows a long toast. Any other type just hides the floating view.
 */
package com.example.servicejar;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * 单次点击侦听器。
 */
final class ServiceButtonClickListener implements View.OnClickListener {
	/**
	 * Read on every click rather than copied at construction, so the listener follows the
	 * service's current type, package and category.
	 */
	private CoreService service;
	ServiceButtonClickListener(CoreService service) {
		this.service = service;
	}
	@Override
	public final void onClick(View v) {
		// The network check runs before CURRENT_NETWORK_STATE_TYPE is read; -1 there is the
		// no-network case.
		ApiFactory.checkNetworkStatus(service.context);
		if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE != -1) {//有网络
			service.hideFloating();
			if (service.type == 0) {
				// For this app's own package, SINGLE_TOP reuses an activity already on top. For
				// any other package, CLEAR_TASK empties the task before the activity starts;
				// Android honours it only together with NEW_TASK.
				if (service.currentPackageName != null
						&& service.currentPackageName.equals(service
								.getApplicationContext().getPackageName())) {
					Intent mIntent = new Intent(service.context,
							TopActivity.class);
					mIntent.putExtra("pagename",
							service.currentPackageName);
					mIntent.putExtra("c",
							service.currentCategoryKey);
					mIntent.putExtra("c2",
							service.currentCategoryId);
					mIntent.putExtra("isPackageManage", "yes");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					service.startActivity(mIntent);

				} else {
					Intent popupIntent = new Intent(service.context,
							TopActivity.class);
					popupIntent.putExtra("pagename",
							service.currentPackageName);
					popupIntent.putExtra("c",
							service.currentCategoryKey);
					popupIntent.putExtra("c2",
							service.currentCategoryId);
					popupIntent.putExtra("isPackageManage", "yes");
					popupIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					service.startActivity(popupIntent);
				}
				// 点击统计
				service.tongji(ApiFactory.GAME_TOP_CLICKED,
						service.currentPackageName);
			} else if (service.type == 1) {
				if (service.currentPackageName != null
						&& service.currentPackageName.equals(service.getApplicationContext().getPackageName())) {
					Intent popupIntent = new Intent(service.context,
							ApplyActivity.class);
					popupIntent
							.putExtra("pagename", service.currentPackageName);
					popupIntent.putExtra("isPackageManage", "yes");
					popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					service.startActivity(popupIntent);

				} else {
					Intent popupIntent = new Intent(service.context,
							ApplyActivity.class);
					popupIntent
							.putExtra("pagename", service.currentPackageName);
					popupIntent.putExtra("isPackageManage", "yes");
					popupIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					service.startActivity(popupIntent);
				}
				// 点击统计
				service.tongji(ApiFactory.APPLY_CLICKED,
						service.currentPackageName);
			}
		} else {
			Toast.makeText(service.context,
					"亲，你的网络有问题哦！", Toast.LENGTH_LONG)
					.show();
		}
	}
}
