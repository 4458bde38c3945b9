package com.example.servicejar;

import com.example.servicejar.common.util.SLog;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The answer to a stats request carries nothing; a failure is only logged.
 */
final class TongjiCallBack extends AjaxCallBack<Object> {
	@Override
	public final void onFailure(Throwable t, int errorNo, String strMsg) {
		SLog.e("tongji", "failed: " + errorNo + " " + strMsg);
	}
}
